/*
 * Lists the frame resources of the shared FrameImageManager in a RecyclerView, where position 0 is
 * the "no frame" entry and shows a separate image instead of an icon. Online resources load their
 * icon through Glide from a URL passed through ServerHosts.map. They show a download badge when
 * the saved file is missing, or a progress bar while a download runs. Local resources load their
 * icon from the app's assets. A tap records the new selection, reports the position and resource
 * to the OnClickResListener, and notifies the old and new cells so the highlight moves.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.FrameImageManager;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.collagequick.resource.OnLineFrameImageRes;
import mobi.alriro.collagequick.utils.FileUtils;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.collagequick.utils.ServerHosts;

public class FrameListAdapter extends RecyclerView.Adapter<FrameListAdapter.FrameListHolder> {
	public class FrameListHolder extends RecyclerView.ViewHolder {
		private ImageView icon;
		private TextView name;
		private View mask;
		private FrameLayout root_layout;
		private ImageView iv_download;
		private ProgressBar progressBar;
		private ImageView iv_vip_pro;

		private ImageView iv_frame_none;

		public FrameListHolder(View itemView) {
			super(itemView);
			iv_download = (ImageView)itemView.findViewById(R.id.iv_download);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
			icon = (ImageView) itemView.findViewById(R.id.bg_icon_image);

			iv_frame_none = (ImageView) itemView.findViewById(R.id.iv_frame_none);

			mask=itemView.findViewById(R.id.bg_icon_image_mask);
			name = (TextView) itemView.findViewById(R.id.bg_itme_name);
			
			root_layout = (FrameLayout)itemView.findViewById(R.id.root_layout);
			
			iv_vip_pro=(ImageView) itemView.findViewById(R.id.iv_vip_pro);

			CollageQuickApplication.setMediumFont(name);
		}
	}

	private FrameImageManager frameImageManager;
	private Context mContext;

	public FrameListAdapter(Context context){
		this.mContext=context;
		frameImageManager = FrameImageManager.getInstance(context);

	}
	/**
	 * Selected position; it starts at 0, the "no frame" entry.
	 */
	private int selectpos = 0;

	public void dispose() {
	}

	@Override
	public int getItemCount() {
		return frameImageManager.getCount();
	}

	@Override
	public void onViewRecycled(FrameListHolder H) {
	}

	private OnClickResListener onItemClickListener;

	public void setOnItemClickListener(OnClickResListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Sets the selection to the resource's index in the manager and returns that index; no notify
	 * is issued here, so visible cells show the change only once they are rebound.
	 */
	public int setSelectRes(FrameImageRes res){
		selectpos = frameImageManager.getIndexOf(res);
		return selectpos;
	}

	@Override
	public void onBindViewHolder(final FrameListHolder holder, final int position) {
		final FrameImageRes res = (FrameImageRes) frameImageManager.getRes(position);

		// Position 0 swaps the icon for the "no frame" image; both branches set visibility because
		// holders are recycled.
		if (position == 0){
			holder.icon.setVisibility(View.INVISIBLE);
			holder.iv_frame_none.setVisibility(View.VISIBLE);
		}else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.iv_frame_none.setVisibility(View.INVISIBLE);
		}

		// A non-null purchase material marks the frame with the pro badge.
		if (res.getBuyMaterial()!=null){
			holder.iv_vip_pro.setVisibility(View.VISIBLE);
		}else {
			holder.iv_vip_pro.setVisibility(View.INVISIBLE);
		}

		if(res.getIconType() == WBRes.LocationType.ONLINE){
			OnLineFrameImageRes onLineres = (OnLineFrameImageRes) res;
			Log.e("onBindViewHolder", "url=" + onLineres.getIconUrl());
			Glide.with(mContext).load(ServerHosts.map(onLineres.getIconUrl())).into(holder.icon);

			// The download badge shows while the origin file is not saved; a running download then
			// replaces it with the progress bar.
			if (!FileUtils.isExists(onLineres.getSaveOriginPath(), onLineres.getSaveOriginFilePath())) {
				holder.iv_download.setVisibility(View.VISIBLE);
			} else {
				holder.iv_download.setVisibility(View.GONE);
			}
			if(onLineres.isDownload()){
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.iv_download.setVisibility(View.GONE);
			} else{
				holder.progressBar.setVisibility(View.GONE);
			}
		} else {
			// Local icons are loaded by Glide from the APK's assets folder through the
			// android_asset file URI.
			Glide.with(mContext).load("file:///android_asset/" + res.getIconFileName())
					.into(holder.icon);
			holder.iv_download.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
		}

		holder.name.setText(res.getName());
		// The click uses the position and res captured at bind time: it updates selectpos, reports
		// to the listener, then notifies the old and new positions. Without a listener a tap does
		// nothing.
		holder.root_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemClickListener!=null){
					int oldp = selectpos;
					selectpos = position;

					onItemClickListener.onClick(position,res);
					notifyItemChanged(oldp);
					notifyItemChanged(position);

				}
			}
		});
		// The selected cell shows the mask and the main color. The "no frame" image uses
		// frame_none_01 when it is itself selected and frame_none_02 when another cell is
		// selected.
		if(position==selectpos) {
			if (selectpos==0){
				holder.iv_frame_none.setImageResource(R.mipmap.frame_none_01);
			}
			holder.mask.setVisibility(View.VISIBLE);
			holder.name.setTextColor(mContext.getResources().getColor(R.color.mainColor));
		}
		else {
			if (selectpos!=0){
				holder.iv_frame_none.setImageResource(R.mipmap.frame_none_02);
			}
			holder.name.setTextColor(mContext.getResources().getColor(R.color.btnColor));
			holder.mask.setVisibility(View.INVISIBLE);
		}
	}

	public interface OnClickResListener {
		void onClick(int pos,WBRes res);
	}

	@Override
	public FrameListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_bg_image_item, parent, false);
		return new FrameListHolder(v);
	}

}
