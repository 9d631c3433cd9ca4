/*
 * Builds the cells for a list of text colors over the entries of SysColors: position 0 shows the
 * flClear frame, and every later position shows a BorderImageView filled with
 * SysColors.getTextColor for that position. Cells are inflated from item_text_color once, then
 * recycled with their views cached in a ViewHolder on the view tag. getItem and getItemId return
 * the position itself.
 */
package mobi.alriro.lib.sysbackground.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import mobi.alriro.lib.sysbackground.R;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.BorderImageView;
import mobi.alriro.lib.view.image.NiceImageView;

public class TextColorAdapter extends BaseAdapter {
	private Context mContext;
	private int mItemWidth = 0;
	private int mItemHeight = 0;

	public TextColorAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Stores each size after passing it through ScreenInfoUtil.dip2px with the adapter's context.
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Without a recycled cell the layout is inflated, and its four child views, including the
		// flClear frame, are found once and kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_text_color, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (BorderImageView) convertView
					.findViewById(R.id.imageView);
			viewHolder.topImageView = (NiceImageView) convertView
					.findViewById(R.id.top_image_view);
			viewHolder.bottomImageView = (NiceImageView) convertView
					.findViewById(R.id.bottom_image_view);
			viewHolder.frameLayout = (FrameLayout) convertView
					.findViewById(R.id.flClear);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The frame and the color image swap between position 0 and the rest, so both are hidden
		// first; without this a cell recycled from position 0 would keep its frame visible next to
		// a color.
		viewHolder.frameLayout.setVisibility(View.GONE);
		viewHolder.bottomImageView.setVisibility(View.GONE);
		viewHolder.imageView.setVisibility(View.GONE);
		// Position 0 never reads a color; for position 3 the image gets SysColors.getTextColor(3)
		// as its background.
		if (position == 0) {
			viewHolder.frameLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView
					.setBackgroundColor(SysColors.getTextColor(position));
		}

		return convertView;
	}

	public class ViewHolder {
		private BorderImageView imageView;
		private NiceImageView topImageView;
		private NiceImageView bottomImageView;
		private FrameLayout frameLayout;
	}

}
