/*
 * Lists transition effects from a given list of TransRes, each with an icon loaded by Glide from
 * its mapped server address, a name on a colored pill and a selection mark. Rows are spaced wider
 * where the group name changes from the row before, so groups appear apart. The selected position
 * is a static field shared by every TransAdapter instance, set either by IniSelectedPos without a
 * redraw or by setSelectedPos with one. A click reports the transition, its position and whether
 * it has a buy material to TransAdapterListener, then selects that row.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.widget.RadiusCardView;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.collagequick.utils.ServerHosts;

public class TransAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<MyHolder> holderList;
    private TransAdapterListener listener;

    public void  setListener(TransAdapterListener listener){
        this.listener =listener;
    }
    public interface TransAdapterListener {
        void onSelectTrans(TransRes item, int position,boolean isFree);
    }


    /**
     * Static, so it outlives any one adapter and is shared by all instances; -1 means nothing is
     * selected.
     */
    public static int selectedPos = -1;

    private final List<TransRes> transResList;

    public TransAdapter(Context context, List<TransRes> transResList){
        this.context = context;
        holderList = new ArrayList<>();
        this.transResList = transResList;
    }

    /**
     * Sets the shared position without notifying, so only rows bound afterwards show it.
     */
    public static void IniSelectedPos(int selectedPos) {
        TransAdapter.selectedPos=selectedPos;
    }

  private void setShowAnimToView(View animView) {
        if (animView != null) {
            if (context != null) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.show_video_icon_anim);
                animView.clearAnimation();
                animView.setAnimation(animation);
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        if (transResList != null && transResList.size()>0)
            return transResList.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
       MyHolder myHolder= (MyHolder) holder;
        TransRes transRes = transResList.get(position);


        Glide.with(context).load(ServerHosts.map(transRes.getIconFileName())).into(myHolder.transitionItem);


        String currentGroupName = transRes.getGroupName();
        RecyclerView.LayoutParams params =  new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,RecyclerView.LayoutParams.MATCH_PARENT);

        // The first row keeps the default zero start margin, and later rows get 22dp at a group
        // change and 10dp inside a group. Group names are compared with equals, so the current
        // row's group name must not be null.
        if(position!=0){

            String prevGroupName = transResList.get(position - 1).getGroupName();

            if (!currentGroupName.equals(prevGroupName)) {
                //上一项的类型 != 当前项的类型
                params.setMarginStart(DensityUtils.dp2px(holder.itemView.getContext(), 22));
            }else{
                params.setMarginStart(DensityUtils.dp2px(holder.itemView.getContext(), 10));
            }

        }

        myHolder.layout.setLayoutParams(params);



        // mutate gives this view its own drawable state, so setting the color does not recolor
        // other rows that share the same background.
        GradientDrawable shpe = (GradientDrawable) myHolder.transitionName.getBackground().mutate();
        shpe.setColor(transRes.getColor());


        String transResName = transRes.getName();
        // Names longer than nine characters keep their first nine and gain "..". Example:
        // "Slideshows" has 10 characters and becomes "Slideshow..".
        if (!TextUtils.isEmpty(transResName) && transResName.length() > 9) {
            transResName = transResName.substring(0, 9) + "..";
        }
        myHolder.transitionName.setText(transResName);



        // The listener is told before the selection moves, and the selection moves only when a
        // listener is set.
        myHolder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The third argument is true when getBuyMaterial returns a non-null value.
                listener.onSelectTrans(transRes, position,transRes.getBuyMaterial()!=null);
                setSelectedPos(position);
            }
        });

      // Rows compare against the shared static position, so a selection set by another instance or
      // by IniSelectedPos also shows here.
      if(selectedPos == position) {
            myHolder.transitionSelected.setVisibility(View.VISIBLE);
      }else {
          myHolder.transitionSelected.setVisibility(View.INVISIBLE);
      }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.layout_trans_item, parent, false);
        MyHolder holder = new MyHolder(itemView);
        holderList.add(holder);
        return holder;
    }
    static class MyHolder extends RecyclerView.ViewHolder{
       View  layout;
        ImageView lock_transition_watch_ad;
        RadiusCardView frameLayout;
        ImageView transitionItem, transitionSelected;
        TextView transitionName;

        public MyHolder(View itemView) {
            super(itemView);
            layout = itemView;
            frameLayout = (RadiusCardView) itemView.findViewById(R.id.item_layout);
            transitionSelected = (ImageView) itemView.findViewById(R.id.transition_selected);
            transitionName = (TextView) itemView.findViewById(R.id.transition_name);
            lock_transition_watch_ad = (ImageView) itemView.findViewById(R.id.lock_transition_watch_ad);
            transitionItem = (ImageView) itemView.findViewById(R.id.transition_item);
        }
    }

    /**
     * Redraws the previous row unless it is -1, then the new one unless the new one is -1.
     */
    public void setSelectedPos(int selectedPos){
        // Example: moving from 4 to -1 redraws only row 4, and moving from -1 to 2 redraws only
        // row 2.
        int temp = TransAdapter.selectedPos;
        TransAdapter.selectedPos = selectedPos;
        if (temp != -1) {
            notifyItemChanged(temp);
        }
        if (TransAdapter.selectedPos != -1) {
            notifyItemChanged(selectedPos);
        }

    }

}
