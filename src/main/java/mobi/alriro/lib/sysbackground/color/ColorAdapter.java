/*
 * Supplies one cell per entry of SysColors, each an inflated item_gallery_text_color layout whose
 * BorderImageView is filled with SysColors.getColor for that position. getView reuses recycled
 * cells through a ViewHolder kept in the view tag, so the lookups by id run only when a cell is
 * first inflated. getItem and getItemId both return the position itself.
 */
package mobi.alriro.lib.sysbackground.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import mobi.alriro.lib.sysbackground.R;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.BorderImageView;
import mobi.alriro.lib.view.image.NiceImageView;

public class ColorAdapter extends BaseAdapter {

	private Context mContext;
	private int mItemWidth = 0;
	private int mItemHeight = 0;

	public ColorAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Stores each size after passing it through ScreenInfoUtil.dip2px with the adapter's context,
	 * so the fields hold the converted values rather than the raw arguments.
	 */
	public void setItemSize(int itemWidth, int itemHeight) {
		mItemWidth = ScreenInfoUtil.dip2px(mContext, itemWidth);
		mItemHeight = ScreenInfoUtil.dip2px(mContext, itemHeight);
	}

	public int getCount() {
		return SysColors.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// A null convertView means no recycled cell is available, so the layout is inflated here
		// and its three image views are looked up once and cached in the tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gallery_text_color, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (BorderImageView) convertView.findViewById(R.id.imageView);
			viewHolder.topImageView = (NiceImageView) convertView.findViewById(R.id.top_image_view);
			viewHolder.bottomImageView = (NiceImageView) convertView.findViewById(R.id.bottom_image_view);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A recycled cell keeps the visibility it had for its previous position, so all three
		// image views are reset to GONE before the color image is shown again.
		viewHolder.topImageView.setVisibility(View.GONE);
		viewHolder.bottomImageView.setVisibility(View.GONE);
		viewHolder.imageView.setVisibility(View.GONE);

		viewHolder.imageView.setVisibility(View.VISIBLE);
		viewHolder.imageView.setBackgroundColor(SysColors.getColor(position));

		return convertView;
	}

	public class ViewHolder
	{
		private BorderImageView imageView;
		private NiceImageView topImageView;
		private NiceImageView bottomImageView;
	}

}
