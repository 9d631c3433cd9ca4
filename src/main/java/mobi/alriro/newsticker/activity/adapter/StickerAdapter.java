/*
 * Shows one sticker category in a grid, taking the count and every item from a StickerManager,
 * which notifyStickerType rebuilds, instead of from the ArrayAdapter's own list. A 25 by 150
 * boolean grid keeps a selection tick per category index and position: setSelected flips a tick
 * and getView draws it, plus a delete badge while delete mode is on. Every ViewHolder getView
 * creates is kept so dispose can recycle all their images.
 */
package mobi.alriro.newsticker.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.newsticker.R;
import mobi.alriro.newsticker.resources.manager.StickerManager;
import mobi.alriro.newsticker.type.StickerTypeEnum;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;

public class StickerAdapter extends ArrayAdapter<StickerImageRes> {
	private Context mContext;
	private boolean isShowDelete;
	private OnItemDeleteListener listener;
	private StickerManager stickerAssetsManager;
	private boolean[][] clickFlag;
	private int stickerIndex;
	private ViewHolder holder;
	private List<ViewHolder> holders;
	private StickerTypeEnum typeEnum;

	public StickerAdapter(Context context, StickerTypeEnum type) {
		super(context,0);
		this.mContext = context;
		this.typeEnum = type;
		holders = new ArrayList<>();
		// Index 1 when the history holds anything, else 0; it chooses which row of the tick grid
		// getView reads.
		if(StickerHistory.getInstance(context).getStickerResHistory().size() > 0){
			stickerIndex = 1;
		}else {
			stickerIndex = 0;
		}
		notifyStickerType(stickerIndex, typeEnum);
		initSelected();
	}
	public interface OnItemDeleteListener {
		void itemDelete(StickerImageRes res);

	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_grid_item, null, true);
		}
		// A holder is made on every call, recycled views included, and kept for dispose.
		holder = new ViewHolder(view);
		holders.add(holder);
		BitmapUtil.RecycleImageView(holder.item);
		final StickerImageRes res = (StickerImageRes) stickerAssetsManager.getRes(position);
		holder.item.setImageBitmap(res.getIconBitmap());
		// Badge and tick visibility are both set on every call because a recycled view keeps
		// whatever state it last showed.
		if (isShowDelete) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.itemDelete(res);
						// Drops the tick of the deleted cell and moves later ticks up one position
						// so they stay with their stickers.
						boolean[] flags = clickFlag[stickerIndex];
						System.arraycopy(flags, position + 1, flags, position, flags.length - position - 1);
						flags[flags.length - 1] = false;
					}
				}
			});
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		
		if(clickFlag[stickerIndex][position]){
			holder.selected.setVisibility(View.VISIBLE);
		}else {
			holder.selected.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	@Override
	public int getCount() {
		return stickerAssetsManager.getCount();
	}

	@Override
	public StickerImageRes getItem(int position) {
		return (StickerImageRes) stickerAssetsManager.getRes(position);
	}

	public void dispose() {
		for (ViewHolder holder : holders) {
			BitmapUtil.RecycleImageView(holder.item);
		}
	}
	private void initSelected(){
		// Category indexes must stay below 25 and positions below 150; larger values throw
		// ArrayIndexOutOfBoundsException in getView, setSelected and the delete shift.
		clickFlag = new boolean[25][150];
		for (int i = 0; i < 25; i++) {
			for (int j = 0; j < 150; j++) {
				clickFlag[i][j] = false;
			}
		}
	}
	public void setSelected(int StickerIndex,int position){
		// Ignored for a negative index or in delete mode; otherwise a second tap on the same cell
		// clears its tick, and the adapter moves to that category row before redrawing.
		if(StickerIndex < 0 || isShowDelete ) return;
		clickFlag[StickerIndex][position] = !clickFlag[StickerIndex][position];
		this.stickerIndex = StickerIndex;
		notifyDataSetChanged();
	}
	
	public void notifyStickerType(int stickerIndex,StickerTypeEnum typeenum){
		if(stickerIndex >= 0) {
			this.typeEnum = typeenum;
			if (this.stickerIndex != stickerIndex) {
				this.stickerIndex = stickerIndex;
			}
			// A new manager is built on each call with a non-negative index, so items are read
			// again even for the same type; a negative index keeps the old manager but still
			// redraws.
			stickerAssetsManager = new StickerManager(mContext, typeenum);
		}
		notifyDataSetChanged();
	}
	public boolean isShowDelete() {
		return isShowDelete;
	}

	public void setShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		private ImageView item;
		private ImageView selected;
		private ImageView delete;

		public ViewHolder(View view){
			item = (ImageView) view.findViewById(R.id.item_icon);
			selected = (ImageView) view.findViewById(R.id.item_selected);
			delete = (ImageView) view.findViewById(R.id.item_delete);
		}
	}
	public void setOnItemDeleteListener(OnItemDeleteListener listener){
		this.listener = listener;
	}
	public StickerManager getStickerAssetsManager(){
		if(stickerAssetsManager != null){
			return stickerAssetsManager;
		}
		return null;
	}
}
