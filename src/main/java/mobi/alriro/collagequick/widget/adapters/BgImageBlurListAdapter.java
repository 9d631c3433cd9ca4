package mobi.alriro.collagequick.widget.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.BlurImageRes;
import mobi.alriro.collagequick.view.CollageOperationView;
import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * The blurred-photo backgrounds: one row per photo of the collage (from its cells, or from the
 * given uris), each showing a blurred icon made off the main thread while the loading listener is
 * told; a tap marks the row. The marked row is shared by all lists, like BlurListAdapter's.
 */
public class BgImageBlurListAdapter extends RecyclerView.Adapter<BgImageBlurListAdapter.ViewHolder> {

    /** Told which photo (and which position of the group and its child) was chosen. */
    public interface ClickBlurListener {
        void onClickItem(Uri uri, int position, int childPosition);
    }

    private static int selectpos = -1;
    private final Context mContext;
    private final List<BlurImageRes> resList = new ArrayList<>();
    private final List<Bitmap> icons = new ArrayList<>();
    private final List<ViewHolder> holderList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Rows for the photos of the collage's cells (none when layouts is null). */
    public BgImageBlurListAdapter(Context context, List<ImageLayout> layouts, CollageOperationView.CollageLoadingListener loadingListener) {
        this(context, urisOf(layouts), null, loadingListener);
    }

    /** Rows for the given photo uris; their paths are not needed here. */
    public BgImageBlurListAdapter(Context context, List<Uri> uris, List<String> paths, CollageOperationView.CollageLoadingListener loadingListener) {
        this.mContext = context;
        if (uris != null) {
            for (Uri uri : uris) {
                BlurImageRes res = new BlurImageRes();
                res.setContext(context);
                res.setUriPath(uri);
                resList.add(res);
            }
        }
        loadIcons(loadingListener);
    }

    private static List<Uri> urisOf(List<ImageLayout> layouts) {
        List<Uri> uris = new ArrayList<>();
        if (layouts != null) {
            for (ImageLayout layout : layouts) {
                if (layout.getOriImageUri() != null) uris.add(layout.getOriImageUri());
            }
        }
        return uris;
    }

    /** Blurs every icon on a worker thread, then shows them. */
    private void loadIcons(CollageOperationView.CollageLoadingListener loadingListener) {
        if (loadingListener != null) loadingListener.startLoading();
        new Thread(() -> {
            List<Bitmap> made = new ArrayList<>();
            for (BlurImageRes res : resList) {
                made.add(res.getIconBitmap());
            }
            handler.post(() -> {
                icons.addAll(made);
                notifyDataSetChanged();
                if (loadingListener != null) loadingListener.endLoading();
            });
        }).start();
    }

    /** Marks the row at s (-1 marks none), for every blur list. */
    public static void setSelectpos(int s) {
        selectpos = s;
    }

    /** Frees the icons. */
    public void dispose() {
        for (ViewHolder holder : holderList) {
            holder.icon.setImageBitmap(null);
        }
        for (Bitmap icon : icons) {
            if (icon != null) icon.recycle();
        }
        icons.clear();
    }

    @Override
    public int getItemCount() {
        return resList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_bg_image_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.icon.setImageBitmap(position < icons.size() ? icons.get(position) : null);
        holder.name.setText("B" + (position + 1));
        holder.mask.setVisibility(position == selectpos ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int old = selectpos;
            selectpos = holder.getAdapterPosition();
            if (old >= 0) notifyItemChanged(old);
            notifyItemChanged(selectpos);
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final View mask;
        final TextView name;

        public ViewHolder(@NonNull View v) {
            super(v);
            icon = v.findViewById(R.id.bg_icon_image);
            mask = v.findViewById(R.id.bg_icon_image_mask);
            name = v.findViewById(R.id.bg_itme_name);
        }
    }
}
