/*
 * Lists one numbered thumbnail per child of the project's video layer, followed by one blank
 * spacer item of type 1 at the end. Thumbnails load with Glide from each child's media file path
 * into a rounded CircleImageView. A single selected position is tracked together with an
 * isSelected flag that picks which of two highlight views shows on it, and setSelectPos and
 * setSelected redraw only the rows they affect. Clicks are only reported to SlideThumbListener
 * with the position, so the caller must call setSelectPos itself to move the highlight.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import com.bumptech.glide.Glide;

import util.DensityUtils;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SlideProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.lib.view.image.CircleImageView;

public class SlideThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index of the highlighted thumbnail; setSelectPos treats a previous value of -1 as no row to
     * redraw.
     */
    private int selectPos = 0;

    /**
     * Chooses the highlight style for the row at selectPos: true shows selectedView2, false shows
     * selectedView.
     */
    private boolean isSelected;

    private Context context;

    private  VideoLayerMaterial layerMaterial;

    private SlideThumbListener slideThumbListener;

    private SlideProjectX projectX;

    public SlideThumbAdapter(Context context, SlideProjectX projectX, SlideThumbListener slideThumbListener) {
        this.context = context;
        this.slideThumbListener = slideThumbListener;
        this.projectX = projectX;
        // The layer is read once here, but the item count and binding read its children live, so
        // changes to them need a notify call.
        layerMaterial = projectX.getVideoLayer();
    }

    @Override
    public int getItemCount() {
        // One extra row for the trailing spacer, so an empty layer still yields one item.
        return layerMaterial.getChildSize() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to the child count, which is the last one, is the spacer type.
        if (layerMaterial.getChildSize() == position)return 1;
        return 0;
    }

    //选中状态
    public boolean isSelected() {
        return isSelected;
    }

    public int getSelectPos() {
        return selectPos;
    }

    /**
     * Only selectPos is redrawn, since the flag affects no other row.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
        notifyItemChanged(selectPos);
    }

    public void setSelectPos(int selectPos) {
        int temp = this.selectPos;
        this.selectPos = selectPos;
        // The old row is redrawn only when it differs from the new one and is not -1, and the new
        // row is always redrawn. Example: moving from 2 to 5 redraws rows 2 and 5, while setting 5
        // again redraws only 5.
        if (temp != selectPos && temp != -1){
            notifyItemChanged(temp);
        }
        notifyItemChanged(selectPos);
    }

    /**
     * Changes the stored position without redrawing; rows show it on their next bind.
     */
    public void setSelectPosNotUpdate(int selectPos) {
        this.selectPos = selectPos;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // EndHolder rows get no binding.
        if (holder instanceof MyHolder){
            MyHolder holder1 = (MyHolder) holder;
            MediaPart mediaPart = layerMaterial.getChild(position).getMediaPart();
            // Clears any image a recycled holder still has, so a child without a media file shows
            // nothing rather than an earlier thumbnail.
            Glide.with(context).clear(holder1.circleImageView);
            if (mediaPart != null){
                if (mediaPart.getMediaFile() != null) {
                    String path = mediaPart.getMediaFile().getPath();
                    Glide.with(context).load(path).into(holder1.circleImageView);
                }
            }
            // Numbers are shown starting from 1.
            holder1.numberText.setText((position + 1) + "");
            if (position == selectPos){
                if (isSelected){
                    holder1.selectedView2.setVisibility(View.VISIBLE);
                    holder1.selectedView.setVisibility(View.INVISIBLE);
                }else{
                    holder1.selectedView.setVisibility(View.VISIBLE);
                    holder1.selectedView2.setVisibility(View.INVISIBLE);
                }
            }else{
                holder1.selectedView.setVisibility(View.INVISIBLE);
                holder1.selectedView2.setVisibility(View.INVISIBLE);
            }

            // The lambda captures the position from bind time.
            holder1.itemView.setOnClickListener(v -> {
                if (slideThumbListener != null){
                    slideThumbListener.onSelected(position);
                }
            });

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.view_slide_thumb_item, parent, false);
            return new MyHolder(itemView);
        }else{
            View itemView = new View(context);
            return new EndHolder(itemView);
        }

    }

    public class MyHolder extends RecyclerView.ViewHolder{

        CircleImageView circleImageView;
        TextView numberText;
        View selectedView;
        View selectedView2;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            circleImageView = itemView.findViewById(R.id.icon_image);
            circleImageView.setClipOutLines(true);
            circleImageView.setClipRadius(DensityUtils.dp2px(context, 5));
            numberText = itemView.findViewById(R.id.text_view);
            selectedView = itemView.findViewById(R.id.icon_image_selected);
            selectedView2 = itemView.findViewById(R.id.icon_image_selected2);
            CollageQuickApplication.setMediumFont(numberText);
        }
    }

    public class EndHolder extends RecyclerView.ViewHolder {
        public EndHolder(@NonNull View itemView) {
            super(itemView);
            // The spacer is a blank view 70dp wide and 10dp tall.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(DensityUtils.dp2px(context, 70), DensityUtils.dp2px(context, 10));
            itemView.setLayoutParams(layoutParams);
        }
    }

    public interface SlideThumbListener{
        public void onSelected(int pos);
    }

    public void dispose(){
    }
}
