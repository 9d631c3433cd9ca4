/*
 * Shows every blend mode from the shared BlendMananger as a row with an asset icon, a name in the
 * app font, the layer's alpha as a number and a marker on the selected row. The constructor reads
 * the starting row and alpha from the PipMaterial, so the list opens matching the layer. A tap on
 * a different row writes that mode back into the PipMaterial and raises a MATERIAL_CHANGE project
 * event. A tap on the row already selected goes to the OnItemClickListener instead.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.ProjectX;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.BlendMananger;
import mobi.alriro.collagequick.resource.BlendModelRes;
import mobi.alriro.lib.resource.WBRes;

import app.material.PipMaterial;

public class BlendModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row index of the current blend mode. The constructor looks it up from the material's mode,
     * and setSelectedPos moves it.
     */
    private int selectedPos = 0;
    private BlendMananger blendMananger;
    private Context mContext;
    private MyProjectX projectX;
    private PipMaterial pipWrapper;
    private int alpha;
    private List<MyHolder> holderList;

    private OnItemClickListener listener;


    public BlendModelAdapter(Context context, MyProjectX project, PipMaterial pipWrapper) {
        this.mContext = context;
        this.pipWrapper = pipWrapper;
        this.projectX = project;

        blendMananger = BlendMananger.getInstance(context);

        holderList = new ArrayList<>();


        selectedPos = blendMananger.getIndexOfBlendModel(pipWrapper.getBlendMode());
        // Stored as a whole percentage: a material alpha of 0.75 becomes 75, and the cast
        // truncates, so 0.759 also becomes 75.
        alpha = (int) (pipWrapper.getAlpha() * 100);
    }

    /**
     * The listener fires only when the tapped row is already selected, so it never sees a change
     * of mode. A new row updates the material and the project first, then rebinds the new row and
     * the old one so the marker moves.
     */
    private void setSelectedPos(int pos) {
        if (pos == selectedPos) {
            if (listener != null) {
                listener.itemClick(pos);
            }
            return;
        }
        int oldPos = selectedPos;
        selectedPos = pos;
        BlendModelRes res=blendMananger.getRes(pos);
        pipWrapper.setBlendMode(res.getBlendMode());
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);

        notifyItemChanged(selectedPos);
        notifyItemChanged(oldPos);
    }

    @Override
    public int getItemCount() {
        return blendMananger.getCount();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder2, final int pos) {
        MyHolder holder = (MyHolder) holder2;
        WBRes res = blendMananger.getRes(pos);

        // Glide loads the icon from the APK assets folder, using the resource's icon file name as
        // a path relative to it.
        Glide.with(holder2.itemView.getContext()).load("file:///android_asset/" + res.getIconFileName()).into(holder.item);
        holder.name.setText(res.getName());
        holder.name.setTypeface(CollageQuickApplication.TextFont);

        holder2.itemView.setTag(res);
        // Every row shows the same layer alpha, not a value tied to its own mode.
        holder.alpha.setText(alpha+"");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position this row had when it was bound.
                setSelectedPos(pos);
            }
        });

        if (selectedPos == pos) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_blend_model_item, null, true);
        MyHolder holder = new MyHolder(v);
        holderList.add(holder);
        return holder;
    }


    /**
     * Expects the alpha already as a percentage. Only the selected row is rebound, so other rows
     * on screen show the new number once they are bound again.
     */
    public void setAlpha(int a) {
        alpha = a;
        notifyItemChanged(selectedPos);
    }


    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView item;
        private View selected;
        private TextView name;
        private TextView alpha;

        public MyHolder(View v) {
            super(v);

            item = (ImageView) v.findViewById(R.id.blend_item);
            selected = v.findViewById(R.id.blend_selected);
            name = v.findViewById(R.id.blend_name);
            alpha=v.findViewById(R.id.blend_alpha_text);
        }
    }


    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }


    public interface OnItemClickListener {
        void itemClick(int pos);
    }

    public void release() {

    }
}
