/*
 * Draws a row of text labels where one index is shown as selected, and reports taps to a listener.
 * Position 0 uses its own text view plus a divider view, other positions use the normal text view,
 * and both paint the selected or default background and text color by comparing with
 * selectPosition. The highlighted index changes only through setSelectPosition, which redraws
 * every row; a tap only calls the listener, which is left to call setSelectPosition back.
 */
package mobi.alriro.collagequick.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class LabelsAdapter extends RecyclerView.Adapter<LabelsAdapter.LabelsViewHolder> {

    private List<String> list;
    private Context context;
    /**
     * Starts at 0, so the first label is highlighted until setSelectPosition is called; -1 means
     * no label is selected and makes every tap be ignored.
     */
    private int selectPosition = 0;
    private OnSelectLabelListener listener;

    public LabelsAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // A null list gives zero rows, so onBindViewHolder is never reached with it.
        if (list != null && list.size() > 0) {
            count = list.size();
        }
        return count;
    }

    public void setOnSelectLabelListener(OnSelectLabelListener listener) {
        this.listener = listener;
    }


    public void setSelectPosition(int position) {
        selectPosition=position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull LabelsViewHolder holder, int position) {

        // Holders are reused between position 0 and the others, so both text views and the divider
        // get their visibility set on every bind, leaving only one text view shown.
        if (position==0){
            holder.tv_first_label_name.setText(list.get(position));
            holder.tv_first_label_name.setVisibility(View.VISIBLE);
            holder.tv_label_name.setVisibility(View.GONE);
            holder.view_solid.setVisibility(View.VISIBLE);

            if (selectPosition==0){
                holder.tv_first_label_name.setBackgroundResource(R.drawable.shape_material_label_sel_bg);
                holder.tv_first_label_name.setTextColor(context.getResources().getColor(R.color.label_text_sel_color));
            }
            else {
                holder.tv_first_label_name.setBackgroundResource(R.drawable.shape_material_label_def_bg);
                holder.tv_first_label_name.setTextColor(context.getResources().getColor(R.color.label_text_def_color));
            }

            holder.tv_first_label_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 忽略无选中状态或重复点击当前已选项
                    if (selectPosition != -1 && selectPosition != position){
                        // Reached only when a label is selected and it is not this one: with
                        // selectPosition 2, tapping label 0 calls the listener with 0 and the
                        // first label, while with selectPosition 0 or -1 the tap does nothing.
                        if (listener!=null){
                            listener.onSelectLabel(position,list.get(position));
                        }
                        // Redraws all rows right after the listener returns, so a
                        // setSelectPosition made inside the callback is already shown.
                        notifyDataSetChanged();
                    }
                }
            });
        }
        else {
            holder.tv_label_name.setText(list.get(position));
            holder.tv_label_name.setVisibility(View.VISIBLE);
            holder.tv_first_label_name.setVisibility(View.GONE);
            holder.view_solid.setVisibility(View.GONE);

            if (selectPosition==position){
                holder.tv_label_name.setBackgroundResource(R.drawable.shape_material_label_sel_bg);
                holder.tv_label_name.setTextColor(context.getResources().getColor(R.color.label_text_sel_color));
            }
            else {
                holder.tv_label_name.setBackgroundResource(R.drawable.shape_material_label_def_bg);
                holder.tv_label_name.setTextColor(context.getResources().getColor(R.color.label_text_def_color));
            }

            holder.tv_label_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 同上，忽略重复点击当前已选项
                    if (selectPosition != -1 && selectPosition != position){
                        // Unlike the first label, no redraw is requested here; the highlight moves
                        // only if the listener calls setSelectPosition.
                        if (listener!=null){
                            listener.onSelectLabel(position,list.get(position));
                        }
                    }
                }
            });
        }

    }

    @NonNull
    @Override
    public LabelsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_material_label,viewGroup,false);
        return new LabelsViewHolder(view);
    }

    public class LabelsViewHolder extends RecyclerView.ViewHolder {


        public TextView tv_label_name;
        public TextView tv_first_label_name;
        private View view_solid;
        public LabelsViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_label_name = itemView.findViewById(R.id.tv_label_name);
            tv_first_label_name = itemView.findViewById(R.id.tv_first_label_name);
            view_solid=itemView.findViewById(R.id.view_solid);

            // Both views get the application's bold font once per holder, since the font does not
            // depend on the bound label.
            tv_label_name.setTypeface(CollageQuickApplication.BoldFont);
            tv_first_label_name.setTypeface(CollageQuickApplication.BoldFont);
        }
    }

    public interface OnSelectLabelListener{
         void onSelectLabel(int position, String labelName);
    }

}
