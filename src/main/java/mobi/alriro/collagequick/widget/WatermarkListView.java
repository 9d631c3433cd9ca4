/*
 * Shows a result image next to a horizontal list of watermark icons from WatermarkManager; tapping
 * an icon moves the selection marker and reports the choice to the listener. Every holder created
 * is kept in holderList so that dispose can recycle the image views of all of them, including ones
 * that are off screen.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import image.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.WatermarkManager;
import mobi.alriro.collagequick.resource.WatermarkRes;

public class WatermarkListView extends FrameLayout {
	private FrameLayout btnBack;
	private RecyclerView recyclerView;
	private ImageView imgResult;
	private WatermarkManager watermarkManager;
	private WatermarkListAdapter adapter;
	private int selectPos;
	private SelectWatermarkListener listener;

	/**
	 * Holds each created holder once, because recycled holders are bound again but not created
	 * again.
	 */
	private List<WatermarkHolder> holderList;

	public WatermarkListView(Context context, WatermarkManager watermarkManager, int selectPos) {
		super(context);
		this.watermarkManager = watermarkManager;
		this.selectPos = selectPos;

		holderList=new ArrayList<>();

		iniView();
	}

	private void iniView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_watermark_list, this, true);

		// setOnClickListener makes the root clickable even with a null listener, so it consumes
		// taps instead of passing them to views behind it.
		findViewById(R.id.root_water).setOnClickListener(null);

		imgResult = (ImageView) findViewById(R.id.img_result);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		btnBack = (FrameLayout) findViewById(R.id.btn_water_back);

		adapter = new WatermarkListAdapter();
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Detaches the adapter first so no more binding happens, then recycles every icon view; the
	 * view cannot show the list again after this.
	 */
	public void dispose(){
		recyclerView.setAdapter(null);
		adapter=null;

		for (WatermarkHolder holder:holderList){
			AssetBitmapLoader.recycleImageView(holder.itemImage);
		}
		holderList.clear();
	}

	public void setBackOnClcikListener(View.OnClickListener backOnClcikListener) {
		this.btnBack.setOnClickListener(backOnClcikListener);
	}

	public void setImageBitmap(Bitmap bm) {
		this.imgResult.setImageBitmap(bm);
	}

	public void setListener(SelectWatermarkListener listener) {
		this.listener = listener;
	}

	public interface SelectWatermarkListener {
		void onSelectWatermark(WatermarkRes res, int position);
	}

	public class WatermarkListAdapter extends RecyclerView.Adapter<WatermarkHolder> {

		@Override
		public WatermarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.item_watermark_list, parent, false);
			WatermarkHolder holder = new WatermarkHolder(view);
			holderList.add(holder);
			return holder;
		}

		@Override
		public void onBindViewHolder(WatermarkHolder holder, int position) {
			WatermarkRes res = watermarkManager.getRes(position);

			// The icon view of a reused holder is passed to recycleImageView before the new icon
			// is set.
			AssetBitmapLoader.recycleImageView(holder.itemImage);
		    holder.itemImage.setImageBitmap(res.getIconBitmap());

			if (position == selectPos) {
				holder.selected.setVisibility(VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the marker's space, so items do not change size
				// when the selection moves.
				holder.selected.setVisibility(INVISIBLE);
			}

			holder.itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeSelectPos(position);
					// Not null-checked, so setListener must be called before the user taps an
					// icon; position and res are the values captured at bind time.
					listener.onSelectWatermark(res, position);
				}
			});
		}

		/**
		 * Rebinds both the old and the new position; for example, moving from 1 to 3 redraws items
		 * 1 and 3. Tapping the current item notifies the same position twice.
		 */
		public void changeSelectPos(int pos) {
			notifyItemChanged(selectPos);

			selectPos = pos;

			notifyItemChanged(pos);
		}

		@Override
		public int getItemCount() {
			// The item count comes straight from the manager, so the positions passed to getRes
			// always lie from 0 to count-1.
			return watermarkManager.getCount();
		}
	}

	public class WatermarkHolder extends RecyclerView.ViewHolder {
		ImageView itemImage;
		ImageView selected;

		public WatermarkHolder(View itemView) {
			super(itemView);

			itemImage = (ImageView) itemView.findViewById(R.id.item_image);
			selected = (ImageView) itemView.findViewById(R.id.item_selected);

		}
	}

}
