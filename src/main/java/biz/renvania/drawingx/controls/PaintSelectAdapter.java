/*
 * Feeds a list with one rounded icon per paint preset held by PaintManager and overlays a mask on
 * the selected row. Position is used directly as the preset index, and the item count comes from
 * the same manager. A click passes the position to the item click listener and then moves the
 * selection. selectPaint rebinds the old and the new row so that only one mask shows.
 */
package biz.renvania.drawingx.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.drawingx.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import drawing.preset.PaintManager;
import drawing.preset.PaintRes;

import com.bumptech.glide.request.RequestOptions;

public class PaintSelectAdapter extends RecyclerView.Adapter<PaintSelectAdapter.PaintHolder> {

    /**
     * Holds the previous selection so that its row can be rebound to hide its mask when the
     * selection moves.
     */
    private int lastIndex = 0;

    private int selectedIndex;

    private Context context;

    private PaintManager paintManager;

    private AdapterView.OnItemClickListener itemClickListener;

    private List holders;

    public PaintSelectAdapter(Context context) {
        super();
        this.context = context;
        paintManager = PaintManager.getInstance(context);
        holders = new ArrayList();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public PaintHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_paint_select_item, parent, false);
        PaintHolder holder = new PaintHolder(v);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final PaintHolder holder, final int position) {
        final PaintRes resource = (PaintRes) paintManager.getRes(position);

        //设置数据
        String iconPath = resource.getIconFileName();

        // INVISIBLE hides the mask but keeps its layout space, so rows do not change size when the
        // selection moves.
        if (selectedIndex == position) {
            holder.mask.setVisibility(View.VISIBLE);
        } else {
            holder.mask.setVisibility(View.INVISIBLE);
        }
        iconPath = resource.getIconFileName();

        //icon
        RequestOptions imageOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtils.dp2px(context, 10)));
        Glide.with(context).load("file:///android_asset/" + iconPath)
        		.apply(imageOptions)
                .into(holder.image);

        //click
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection moves only when a listener is set. The listener gets a null
                // parent, a null view, id 0, and it runs before the mask moves.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, null, position, 0);
                    selectPaint(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paintManager.getCount();
    }

    /**
     * For example, if the selection is 2, selectPaint(5) sets lastIndex to 2 and selectedIndex to
     * 5 and rebinds rows 5 and 2. Reselecting the same index notifies that one row twice.
     */
    public void selectPaint(int index) {
        lastIndex = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(selectedIndex);
        notifyItemChanged(lastIndex);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class PaintHolder extends RecyclerView.ViewHolder {
        @SuppressWarnings("unused")
        private FrameLayout rootLayout;
        private ImageView image;
        private View mask;

        /**
         * Finds the icon, the selection mask and the root layout inside the inflated item view.
         */
        public PaintHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.list_item_image);

            mask = v.findViewById(R.id.bg_icon_image_mask);

            rootLayout = (FrameLayout) v.findViewById(R.id.root_layout);

        }

    }

}
