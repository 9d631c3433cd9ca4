/*
 * Feeds a RecyclerView with one square thumbnail per draft, taken from the first video path of the
 * draft's current memento and loaded with Glide. onCreateViewHolder builds each cell in code as a
 * rounded CardView holding an ImageView, and the holder pulls that ImageView back out.
 * onBindViewHolder then either starts a Glide load or shows a placeholder. The draft list is kept
 * as passed in, so the caller must notify the adapter after changing it. A tap on a cell hands its
 * draft to the click listener.
 */
package mobi.alriro.collagequick.mementos.ui;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;

import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.mementos.ProjectDraftX;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;

import util.DensityUtils;

public class DraftsThumbAdapter extends RecyclerView.Adapter<DraftsThumbAdapter.ThumbViewHolder> {
    private final Context context;
    private OnItemClickListener onItemClickListener;
    private final List<ProjectDraftX> drafts;
    private final int sizePx;
    private final RequestManager requestManager;

    public interface OnItemClickListener {
        void onItemClick(ProjectDraftX draft);
    }

    public DraftsThumbAdapter(Context context, List<ProjectDraftX> drafts, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.drafts = drafts;
        this.sizePx = DensityUtils.dp(context, 88);
        this.requestManager = Glide.with(context);
    }


    static class ThumbViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ThumbViewHolder(@NonNull View itemView) {
            super(itemView);
            // Cells made by onCreateViewHolder take the first branch. Any other item view must
            // itself be an ImageView, or the cast throws ClassCastException.
            if (itemView instanceof CardView && ((CardView) itemView).getChildCount() > 0
                    && ((CardView) itemView).getChildAt(0) instanceof ImageView) {
                imageView = (ImageView) ((CardView) itemView).getChildAt(0);
            } else {
                this.imageView = (ImageView)itemView;
            }
        }
    }

    private void loadIcon(ImageView view, String iconUrl){
        RequestOptions options = new RequestOptions();
        // RGB_565 uses two bytes per pixel instead of four, halving memory for thumbnails that
        // need no alpha. Center crop cuts the image to fill the square target.
        options = options.format(DecodeFormat.PREFER_RGB_565);
        options = options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        options = options.transform(new CenterCrop());
        requestManager.load(iconUrl)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(view);
    }

    @Override
    public int getItemCount() {
        if (drafts == null) {
            return 0;
        }
        return drafts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {
        ProjectDraftX draft = drafts.get(position);
        String path = null;
        try {
            ProjectXMeo memento = draft.getNowMemento();
            if (memento != null) {
                path = memento.firstVideoPath();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        if(path != null) {
            loadIcon(holder.imageView, path);
        }else {
            // Clearing cancels any Glide load still pending from the draft this recycled holder
            // showed before. Without it, that load could finish later and replace the placeholder
            // with the wrong thumbnail.
            requestManager.clear(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.ic_works_shot);
        }

        // The listener is set again on every bind so the lambda captures the draft now at this
        // position.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(draft);
            }
        });
    }

    @NonNull
    @Override
    public ThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardView cardView = new CardView(context);
        cardView.setRadius(DensityUtils.dp(context, 8));
        cardView.setPreventCornerOverlap(true);
        cardView.setCardElevation(1f);
        cardView.setCardBackgroundColor(context.getColor(R.color.home_draft_placeholder_color));
        // Each cell is an 88 dp square with 6 dp margins on left and right, so it takes 100 dp of
        // row width.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(sizePx, sizePx);
        int px6 = DensityUtils.dp(context, 6);
        layoutParams.setMargins(px6, 0, px6, 0);
        cardView.setLayoutParams(layoutParams);
        ImageView image = new ImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setMaxHeight(sizePx);
        cardView.addView(image);
        return new ThumbViewHolder(cardView);
    }
}
