/*
 * Adapts a caller-owned list of PopMenuMoreItem for a ListView-style list, building each row in
 * code once and refilling recycled rows with the item's icon and text. The item id, not the
 * position, is what getItemId reports.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import util.DensityUtils;
import mobi.alriro.collagequick.widget.PopMenuMoreItem;

/**
 * Rows of the PopMenuMore list: the item's icon then its label, on one line. It reads the list it
 * is given, so the menu's changes show after notifyDataSetChanged.
 */
public class PopMenuMoreAdapter extends BaseAdapter {

    private final Context context;
    private final List<PopMenuMoreItem> items;

    public PopMenuMoreAdapter(Context context, List<PopMenuMoreItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Listeners of the list therefore receive the menu item's id as their id argument,
        // whichever position it sits at.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is taken to be one built here, with the ImageView at child 0 and the
        // TextView at child 1; the casts below depend on that order of addView calls.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int pad = DensityUtils.dip2px(context, 16);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 16dp at the sides and half that above and below; the text also gets 16dp on its left
            // to sit apart from the icon.
            row.setPadding(pad, pad / 2, pad, pad / 2);
            int size = DensityUtils.dip2px(context, 24);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView text = new TextView(context);
            text.setTextColor(Color.BLACK);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setPadding(pad, 0, 0, 0);
            row.addView(text);
        }
        PopMenuMoreItem item = items.get(position);
        ((ImageView) row.getChildAt(0)).setImageResource(item.getResId());
        ((TextView) row.getChildAt(1)).setText(item.getText());
        return row;
    }
}
