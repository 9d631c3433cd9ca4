/*
 * Lists the filter resources held by an IFilterResManager in a RecyclerView, one cell per manager
 * entry, with each cell's layout chosen from its resource's item type. Binding asks the resource
 * for its icon asynchronously. It also scales the cell's root, selection overlay, icon and label
 * from a 60dp-wide base to the width given through setItemWidthDp or setItemWidthPx. A click
 * passes the position to the registered AdapterView.OnItemClickListener and then moves the
 * highlight through selectFilter. Each holder created is kept in a list, so dispose can clear
 * their icons before disposing the manager.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import filterres.AsyncIconResource;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.FilterArtManager;
import mobi.alriro.lib.resource.WBAsyncPostIconListener;
import mobi.alriro.lib.resource.manager.WBManager;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterHolder> {
	/**
	 * Every holder created by onCreateViewHolder is appended here and never removed, so dispose
	 * also reaches holders that are off screen.
	 */
	private List<FilterHolder> holders;

	/**
	 * Base sizes in dp for a 60dp-wide cell; onBindViewHolder multiplies the cell height and the
	 * icon, margin and label sizes by itemWidthDp/60.
	 */
	private static final float ITEM_ORIG_ROOT_W_DP = 60;
	private static final float ITEM_ORIG_ROOT_H_DP = 76;
	private static final float ITEM_ORIG_ICON_W_DP = 56;
	private static final float ITEM_ORIG_ICON_H_DP = 56;
	private static final float ITEM_ORIG_NAME_W_DP = 56;
	private static final float ITEM_ORIG_NAME_H_DP = 16;
	private static final float ITEM_ORIG_ICON_MARGIN_TOP_DP = 2;

	private static final float GROUP_ORIG_ROOT_W_DP = 60;
	private static final float GROUP_ORIG_ROOT_H_DP = 76;
	private static final float GROUP_ORIG_ICON_W_DP = 56;
	private static final float GROUP_ORIG_ICON_H_DP = 56;
	private static final float GROUP_ORIG_NAME_W_DP = 56;
	private static final float GROUP_ORIG_NAME_H_DP = 16;
	private static final float GROUP_ORIG_ICON_MARGIN_TOP_DP = 2;

	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Caches the cell's views; boundRes holds the resource last bound, so an icon callback that
	 * arrives after the holder was rebound can be recognised and dropped.
	 */
	public class FilterHolder extends RecyclerView.ViewHolder {
		private ImageView icon;
		private TextView name;
		private View img_selected;
		private FrameLayout root_layout;
		private AsyncIconResource boundRes;
		public FilterHolder(View itemView) {
			super(itemView);

			icon = (ImageView) itemView.findViewById(R.id.list_item_image);
			name = (TextView) itemView.findViewById(R.id.filter_item_name_text);
			
			img_selected=itemView.findViewById(R.id.bg_icon_image_mask);
			
			root_layout = (FrameLayout)itemView.findViewById(R.id.root_layout);

			name.setTypeface(CollageQuickApplication.MediumFont);
		}

	}
	/**
	 * Source of the item count and the resources; its dispose is called from the adapter's
	 * dispose.
	 */
	public interface IFilterResManager extends WBManager{
		void dispose();
	}

	public FilterListAdapter(Context context, IFilterResManager manager){
		this.mContext=context;
		this.manager = manager;

		holders= new ArrayList<>();
	}
	private IFilterResManager manager;

	/**
	 * Without an explicit manager, the shared FilterArtManager for this context is used.
	 */
	public FilterListAdapter(Context context){
		this.mContext=context;
		this.manager = FilterArtManager.getSingletManager(context);

		holders= new ArrayList<>();
	}
	private Context mContext;
	/**
	 * Position drawn with the selection border; it starts at 0, and a negative value means no cell
	 * is highlighted.
	 */
	private int selectpos;
	/**
	 * mutate() gives this cell its own drawable state, so restroking one cell's border in its
	 * color leaves the other cells' borders alone; the stroke is 2dp wide.
	 */
	private Drawable getDrawable(int color){
		GradientDrawable d = (GradientDrawable)mContext.getResources().getDrawable(R.drawable.icon_filter_select_border).mutate();
		d.setStroke(DensityUtils.dp2px(mContext, 2), color);
		return d;
	}

	/**
	 * Detaches the icon bitmap from every holder ever created, then disposes the manager if there
	 * is one.
	 */
	public void dispose(){

		for(FilterHolder h: holders){
			h.icon.setImageBitmap(null);
		}
		if(manager!=null)
			manager.dispose();
	}

	@Override
	public int getItemCount() {
		return manager.getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The resource's item type is used as the view type: 1 inflates the "none" layout, 2 the
		// group layout, and any other value the plain filter layout.
		return ((AsyncIconResource) manager.getRes(position)).getItemType();
	}

	/**
	 * Both the new and the old position are notified, so the old cell loses its border and the new
	 * one gains it; negative positions are skipped, so selectFilter(-1) only clears the old
	 * highlight.
	 */
	public void selectFilter(int pos){
		int oldp=selectpos;
		selectpos=pos;
		if(selectpos>=0)
			notifyItemChanged(selectpos);
		if(oldp>=0)
			notifyItemChanged(oldp);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	private float itemWidthDp=60;
	/**
	 * Widths of zero or less are ignored; any other width rebinds every row at the new size.
	 */
	public void setItemWidthDp(float itemWidthDp){
		if(itemWidthDp<=0) return;
		this.itemWidthDp=itemWidthDp;
		notifyDataSetChanged();
	}
	public void setItemWidthPx(int itemWidthPx){
		float density= mContext.getResources().getDisplayMetrics().density;
		// Pixels are converted to dp with the display density; for example, 180px at density 3
		// gives 60dp, the base size.
		float itemWidthDp=itemWidthPx/density;
		setItemWidthDp(itemWidthDp);
	}
	@Override
	public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;

		if (viewType==1) {
			v = inflater.inflate(R.layout.view_filter_none_item, parent, false);
		}else if (viewType==2) {
			v = inflater.inflate(R.layout.view_filter_group_item, parent, false);
		}else{
			v = inflater.inflate(R.layout.view_filter_item, parent, false);
		}

		FilterHolder h=new FilterHolder(v);

		holders.add(h);
		return h;
	}
	private int type=0;
	public void setType(int type) {
		this.type=type;
	}
	@Override
	public void onBindViewHolder(final FilterHolder h, final int pos) {
		final AsyncIconResource r = (AsyncIconResource) manager.getRes(pos);

		// Set before the request so the callback can compare against it; if the holder is rebound
		// before the icon arrives, boundRes no longer matches r.
		h.boundRes = r;
		r.getAsyncIconBitmap(new WBAsyncPostIconListener() {
			@Override
			public void postIcon(final Bitmap bitmap) {
				// Ignores a null or recycled bitmap, or one for a resource no longer bound to this
				// holder, so only a usable bitmap is set on the icon.
				if (h.boundRes == r && bitmap != null && !bitmap.isRecycled()) {
					h.icon.setImageBitmap(bitmap);
				}
			}
		});


		getItemViewType(pos);
		//根布局
		float h_;

		h_ =ITEM_ORIG_ROOT_H_DP;

		// The scale is relative to the 60dp base. For example, itemWidthDp 90 gives 1.5: the root
		// becomes 90dp by 114dp, the icon 84dp square with a 3dp top margin, and the label 84dp by
		// 24dp.
		float scale= itemWidthDp/60;
		int root_w = DensityUtils.dp2px(mContext, itemWidthDp);
		int root_h = DensityUtils.dp2px(mContext, h_*scale);

		// Existing layout params are reused when present and only their size is changed; the
		// selection overlay gets the root's size, so its border frames the whole cell.
		ViewGroup.LayoutParams params = h.root_layout.getLayoutParams();
		if(params==null)
		params	= new FrameLayout.LayoutParams(root_w,root_h);
		else{
			params.width=root_w;
			params.height=root_h;
		}
		h.root_layout.setLayoutParams(params);

		params=h.img_selected.getLayoutParams();
		if(params==null)
		params	= new FrameLayout.LayoutParams(root_w,root_h);
		else{
			params.width=root_w;
			params.height=root_h;
		}
		h.img_selected.setLayoutParams(params);

		//icon
		params=h.icon.getLayoutParams();
		int icon_w;
		int icon_h;
		float margin_top ;
		icon_w = DensityUtils.dp2px(mContext, ITEM_ORIG_ICON_W_DP*scale);
		icon_h = DensityUtils.dp2px(mContext, ITEM_ORIG_ICON_H_DP*scale);
		margin_top = ITEM_ORIG_ICON_MARGIN_TOP_DP*scale;

		// The icon and label are resized only when their views already have params, and the top
		// margin is applied only when those params support margins.
		if(params!=null){
			params.width=icon_w;
			params.height=icon_h;
			if(params instanceof ViewGroup.MarginLayoutParams){
				ViewGroup.MarginLayoutParams p=(ViewGroup.MarginLayoutParams)params;
				p.topMargin= DensityUtils.dp2px(mContext,margin_top);
				h.icon.setLayoutParams(p);
			}else
				h.icon.setLayoutParams(params);
		}
		//name
		params=h.name.getLayoutParams();
		int name_w;
		int name_h;
		name_w = DensityUtils.dp2px(mContext, ITEM_ORIG_NAME_W_DP*scale);
		name_h = DensityUtils.dp2px(mContext, ITEM_ORIG_NAME_H_DP*scale);

		if (params!=null){
			params.width=name_w;
			params.height=name_h;
			h.name.setLayoutParams(params);
		}

		// The resource color fills the label background and also strokes the selection border.
		int co=r.getColor();
		h.name.setBackgroundColor(co);
		h.img_selected.setBackground(getDrawable(co));

		// Visibility is set in both branches because holders are recycled; INVISIBLE keeps the
		// overlay's layout space.
		if(selectpos==pos){
			h.img_selected.setVisibility(View.VISIBLE);
		}else{
			h.img_selected.setVisibility(View.INVISIBLE);
		}


		if(r.getIsShowText()){
			h.name.setTextColor(r.getTextColor());
			h.name.setText(r.getShowText());
			h.name.setVisibility(View.VISIBLE);
		}else
			h.name.setVisibility(View.INVISIBLE);
		// The position is read when the click happens rather than taken from the bound pos. The
		// listener receives a null parent and view and an id of 0, and the selection moves only
		// when a listener is set.
		h.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = h.getAdapterPosition();
				if (pos != RecyclerView.NO_POSITION && itemClickListener != null) {
					itemClickListener.onItemClick(null, null, pos, 0);
					selectFilter(pos);
				}
			}
		});
	}
}
