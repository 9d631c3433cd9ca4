/*
 * Shows a vertical list of named magazine groups, each row holding its own horizontal RecyclerView
 * driven by a new MagazineAdapter over that group's sub-list. The outer adapter keeps the
 * buy-material listener and a one-shot selected row. On each bind it hands both down to the inner
 * adapter. Tapping a row's "see all" area posts a TemplateNameEvent carrying that group's name
 * through EventBus.getDefault().post.
 */
package mobi.alriro.collagequick.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.bean.AllMagazineEntity;
import mobi.alriro.collagequick.event.TemplateNameEvent;

import org.greenrobot.eventbus.EventBus;

public class AllMagazineAdapter extends RecyclerView.Adapter<AllMagazineAdapter.MagazineViewHolder> {
    private List<AllMagazineEntity> list;
    private Context context;
    /**
     * Kept so it can be passed to every inner MagazineAdapter created during binding; it is stored
     * only, never called here.
     */
    private MagazineAdapter.OnBuyMaterialClickListener listener;
    /**
     * -1 means no row is marked; any valid index is consumed by the next bind of that row.
     */
    private int selectPosition = -1;
    public AllMagazineAdapter(Context context,List<AllMagazineEntity> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give a count of 0, so the binding methods are never reached
        // with no data.
        if (list != null && list.size() > 0){
            return list.size();
        }
        return 0;
    }

    public void setBuyMaterialListener(MagazineAdapter.OnBuyMaterialClickListener listener) {
        this.listener = listener;
    }

    public void setSelectPosition(int selectPosition) {
        // The full refresh is needed so the marked row is rebound and its inner adapter gets
        // notified.
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MagazineViewHolder holder, final int position) {
        holder.tv_group_name.setText(list.get(position).getName());
        // A new layout manager and inner adapter are created on every bind, so a recycled row
        // never keeps the previous group's items.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(layoutManager);
        MagazineAdapter adapter = new MagazineAdapter(context,list.get(position).getList());
        holder.recyclerView.setAdapter(adapter);
        if (listener != null){
            adapter.setOnBuyMaterialClickListener(listener);
        }
        // The flag is reset after one use so later rebinds of the same row, for example after
        // scrolling, do not notify again.
        if (position == selectPosition){
            adapter.notifyDataSetChanged();
            selectPosition = -1;
        }

        holder.ll_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the name at click time using the position captured when this row was
                // bound.
                TemplateNameEvent templateNameEvent = new TemplateNameEvent(list.get(position).getName());
                EventBus.getDefault().post(templateNameEvent);
            }
        });
    }

    @NonNull
    @Override
    public MagazineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_magazine, parent, false);
        return new MagazineViewHolder(view);
    }

    public class MagazineViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView recyclerView;
        private TextView tv_group_name;
        private TextView tv_see_all;
        private ImageView iv_see_all;
        private LinearLayout ll_see_all;
        public MagazineViewHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.rv_list);
            tv_group_name = view.findViewById(R.id.tv_group_name);
            tv_see_all = view.findViewById(R.id.tv_see_all);
            // Both labels use the app's shared medium typeface, set once when the holder is
            // created.
            tv_see_all.setTypeface(CollageQuickApplication.MediumFont);
            tv_group_name.setTypeface(CollageQuickApplication.MediumFont);
            iv_see_all = view.findViewById(R.id.iv_see_all);
            ll_see_all = view.findViewById(R.id.ll_see_all);
        }
    }
}
