/*
 * Shows each template from the TemplateManager singleton as an icon and a name. One selected row
 * has its background marked selected and shows the template's selected icon instead of its normal
 * one. A row click reports the position through an AdapterView.OnItemClickListener and then moves
 * the selection with selectTemplate. Every holder created is kept so dispose can clear their
 * bitmaps before disposing the manager.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.TemplateManager;
import mobi.alriro.collagequick.resource.TemplateRes;

public class TemplateListAdapter extends RecyclerView.Adapter<TemplateListAdapter.MyHolder> {
    private TemplateManager templateManager;
    private Context mContext;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Starts at 0, so the first template shows as selected before any call to selectTemplate.
     */
    private int selectpos;
    private List<MyHolder> holders;

    public class MyHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private TextView name;
        private View bg;
        public MyHolder(View view) {
            super(view);
            bg = view.findViewById(R.id.fl_icon);
            icon = (ImageView) view.findViewById(R.id.icon_image);
            name = (TextView) view.findViewById(R.id.item_name);
            name.setTypeface(CollageQuickApplication.MediumFont);
        }
    }

    public TemplateListAdapter(Context context) {
        mContext = context;
        templateManager = TemplateManager.getSingletManager(context);
        holders = new ArrayList<>();
    }

    /**
     * Removes the bitmaps from every holder ever created, then disposes the shared manager.
     */
    public void dispose(){
        for (MyHolder holder :holders) {
            holder.icon.setImageBitmap(null);
        }
        if (templateManager != null){
            templateManager.dispose();
        }
    }

    @Override
    public int getItemCount() {
        return templateManager.getCount();
    }

    @Override
    public TemplateListAdapter.MyHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_template_item, parent, false);
        MyHolder holder = new MyHolder(view);
        holders.add(holder);
        return holder;
    }


    /**
     * Redraws the new row, then the old one, skipping any negative index, so passing -1 clears the
     * selection. Example: moving from 3 to 7 redraws 7, then 3.
     */
    public void selectTemplate(int pos){
        int temp = selectpos;
        selectpos = pos;
        if(pos >= 0) {
            notifyItemChanged(pos);
        }
        if(temp >= 0) {
            notifyItemChanged(temp);
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position ) {

        TemplateRes templateList = templateManager.getRes(position);
        // The selected state is set first so the next check can read it back to pick which icon to
        // show.
        holder.bg.setSelected(selectpos == position);

        if (holder.bg.isSelected()) {
            holder.icon.setImageBitmap(templateList.getSelectedIcon());
        } else {
            holder.icon.setImageBitmap(templateList.getIconBitmap());
        }

        holder.name.setText(templateList.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection moves only when a listener is set, and only after the listener has
                // been told.
                if(itemClickListener != null){
                    itemClickListener.onItemClick(null,null,position,0);
                    selectTemplate(position);
                }
            }
        });
    }

    private int type = 0;
}
