/*
 * Lists one blur background per image Uri, each wrapped in a BlurImageRes built from the context
 * and that Uri, and labelled B1, B2 and so on. The highlighted row is held in a static field, so
 * every instance shares it, and setSelectpos can set it without an adapter instance. A tap reports
 * the row to the OnItemClickListener and then moves the highlight with selectFilter. dispose
 * passes the icon of every holder created so far to AssetBitmapLoader.recycle.
 */
package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtils;

import image.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.BlurImageRes;

public class BlurListAdapter extends RecyclerView.Adapter<BlurListAdapter.ViewHolder>{
    private static int selectpos=0;
    private Context mContext;
    private List<Uri> uris;
    private List<BlurImageRes> resList;

    /**
     * Every holder ever created, including those now off screen, so dispose can reach all their
     * icons.
     */
    private List<ViewHolder> holderList;

    private OnItemClickListener listener;

    public BlurListAdapter(Context context,List<Uri> uris) {
        this.mContext=context;
        resList=new ArrayList<>();
        this.uris=uris;

        holderList=new ArrayList<>();

        // Builds the resources once, in Uri order, so position n in resList matches uris.get(n).
        for(Uri uri:uris)
        {
            BlurImageRes res=new BlurImageRes();
            res.setContext(context);
            res.setUriPath(uri);
            resList.add(res);
        }
    }

    public static void setSelectpos(int s){
        selectpos=s;
    }

    public void dispose() {
        for(ViewHolder holder:holderList){
            AssetBitmapLoader.recycle(holder.icon);
        }
    }



    @Override
    public int getItemCount() {
        return uris.size();
    }

    /**
     * A pos of -1 clears the highlight but rebinds nothing. Otherwise the new row is rebound, and
     * the old row too unless it was -1. For example, moving from 2 to 5 rebinds rows 5 and 2.
     */
    public void selectFilter(int pos) {
        int old = selectpos;
        selectpos = pos;
        if(pos!=-1) {
            notifyItemChanged(pos);
            if(old!=-1) {
                notifyItemChanged(old);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    public interface OnItemClickListener {
        void itemClick(View v,int pos);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int pos) {
        BlurImageRes res = resList.get(pos);
        viewHolder.icon.setImageBitmap(res.getIconBitmap());

        // Labels count from 1: position 0 shows B1.
        viewHolder.name.setText("B" + (pos + 1));

        if (pos == selectpos) {
            viewHolder.mask.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mask.setVisibility(View.INVISIBLE);
        }

        viewHolder.itemView.setTag(res);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection only moves while a listener is set. With none, taps change
                // nothing.
                if (listener != null) {
                    listener.itemClick(viewHolder.itemView, pos);
                    selectFilter(pos);
                }

            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_bg_image_item, parent, false);
        // On small screens the item is shrunk. The root becomes 70dp wide and fills the height,
        // the top frame becomes 50dp wide, and the icon box becomes a 50dp square.
        if(SysConfig.isMinScreen()){
            View root_layout =  v.findViewById(R.id.root_layout);
            root_layout.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(mContext,70),ViewGroup.LayoutParams.MATCH_PARENT));
            root_layout.setMinimumWidth(DensityUtils.dpToPx(mContext,70));

            int size = DensityUtils.dpToPx(mContext,50);
            View itemTopLayout =  v.findViewById(R.id.bg_item_top_rl);
            itemTopLayout.setLayoutParams(new FrameLayout.LayoutParams(size,ViewGroup.LayoutParams.WRAP_CONTENT));

            View itemLayout = v.findViewById(R.id.bg_item_layout);
            itemLayout.setLayoutParams(new LinearLayout.LayoutParams(size,size));
        }
        ViewHolder holder=new ViewHolder(v);
        holderList.add(holder);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private View mask;
        private TextView name;

        public ViewHolder(@NonNull View v) {
            super(v);
            icon = v.findViewById(R.id.bg_icon_image);
            mask = v.findViewById(R.id.bg_icon_image_mask);
            name = (TextView) v.findViewById(R.id.bg_itme_name);
            name.setTypeface(CollageQuickApplication.TextFont);
        }

    }
}
