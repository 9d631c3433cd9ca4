/*
 * Shows each typeface from InstaTextView.getTfList() as a row that writes the app's name in that
 * font, with a mask over the selected row. The typeface list and the name are read once, in the
 * constructor. Each bound row keeps its index as a tag, so a tap reports that index to the
 * listener and then moves the selection, which rebinds the old and new rows. Text size and padding
 * are applied when a holder is built, not when it is bound.
 */
package mobi.alriro.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import java.util.List;

import mobi.alriro.animtext.R;
import mobi.alriro.lib.rate.PackageAppNames;
import mobi.alriro.lib.instatextview.textview.InstaTextView;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder> {
    private Context mContext;
    private OnItemPositionListener onItemPositionListener;
    private int selectionItem=0;  //默认选中第一个
    private List<Typeface> tfList;
    private String appName;
    /**
     * -1 means unset; the layout's own size and padding then stay.
     */
    private float textSize=-1;
    private int textPadding=-1;

    public FontAdapter(Context mContext) {
        this.mContext =mContext;
        tfList = InstaTextView.getTfList();
        appName = PackageAppNames.getAppName(mContext.getPackageName());
    }

    @Override
    public int getItemCount() {
        return tfList.size();
    }

    public void setOnItemPositionListener(OnItemPositionListener onItemPositionListener) {
        this.onItemPositionListener = onItemPositionListener;
    }

    /**
     * Rebinds the previous and the new row so the mask moves; it does not call the listener.
     */
    public void setSelection(int position) {
        int previous=selectionItem;
        selectionItem=position;
        notifyItemChanged(previous);
        notifyItemChanged(selectionItem);
    }
    /**
     * Padding and text size are read in the holder's constructor, so only rows created after these
     * setters run get the new values; existing rows keep theirs.
     */
    public void setTextPadding(int padding){
        textPadding=padding;
    }
    public void setTextSize(float textSize){
        this.textSize=textSize;
    }
    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        int index = position;
        // The index check guards only the text setup; the mask is still set for any position.
        if(index < tfList.size()) {
            holder.textView1.setText(appName);
            holder.textView1.setTypeface(tfList.get(position));
            holder.textView1.setTag(index);
            holder.textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index comes from the tag set at bind time; this local shadows the outer
                    // position.
                    int position = (int) v.getTag();
                    if(onItemPositionListener != null)
                        onItemPositionListener.onClickItem(position);
                    setSelection(position);
                }
            });
        }
        if(selectionItem==position){
            holder.mask.setVisibility(View.VISIBLE);
        }else {
            holder.mask.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root= inflater.inflate(R.layout.item_anim_font_list,null);
        return new FontAdapter.Holder(root);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public TextView textView1;
        public View mask;
        public Holder(View itemView) {
            super(itemView);
            textView1 = itemView.findViewById(R.id.text_view);
            if(textSize!=-1){
                textView1.setTextSize(textSize);
            }
            mask = itemView.findViewById(R.id.mask_view);
            // Each row spans the parent's width and is dip2px(mContext, 60) tall; a set padding
            // goes on all four sides.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,DensityUtils.dip2px(mContext, 60)));
            if(textPadding!=-1){
                itemView.setPadding(textPadding,textPadding,textPadding,textPadding);
            }
        }
    }
    public interface OnItemPositionListener{
        void onClickItem(int index);
    }
}
