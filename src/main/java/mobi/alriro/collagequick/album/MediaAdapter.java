/*
 * Shows media items as square cells in a RecyclerView grid, drawing photo thumbnails with Glide
 * and video frames through VideoIconPool. Each bind reads selection from the shared
 * videoManageSelect list and forwards clicks, long clicks and remove taps to the fragment
 * listener. Every holder it creates is kept in mediaHolderList, so hideAllSelect, hideAllIconImage
 * and destroyViewHolder can reach views the RecyclerView has not rebound. Call destroyViewHolder
 * once the grid is done: it frees each holder's image and releases the VideoIconPool singleton.
 */
package mobi.alriro.collagequick.album;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import util.DensityUtils;

import image.AssetBitmapLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

/**
 * MediaAdapter
 */

public class MediaAdapter extends RecyclerView.Adapter {

    private List<MediaItemInfoHolder> mediaBeanList;
    private List<MediaInfoHolder> mediaHolderList;
    private int itemIconSize;
    /**
     * Formats the selection count shown on a selected cell.
     */
    private DecimalFormat countFormat = new DecimalFormat("01");
    private boolean onlyPhoto;
    private Activity activity;
    private boolean clickable = true;
    private MediaListFragment.MediaListFragmentListener fragmentListener;
    /**
     * Selected items, shared with the caller; a cell shows as selected when this list holds an
     * equal item.
     */
    private List<MediaItemInfoHolder> videoManageSelect;

    public MediaAdapter(List<MediaItemInfoHolder> mediaBeanList, Activity activity,
                        MediaListFragment.MediaListFragmentListener fragmentListener,List<MediaItemInfoHolder> videoManageSelect, int gridSize) {
        this.mediaBeanList = mediaBeanList;
        this.activity = activity;
        this.fragmentListener = fragmentListener;
        // An odd grid size is rounded down, e.g. 151 becomes 150, and is then used as the square
        // Glide load size.
        this.itemIconSize = gridSize%2!=0?gridSize-1:gridSize;//需要保证是偶数
        mediaHolderList = new ArrayList<>();
        // Video lengths in milliseconds are formatted as if they were times, so "mm:ss" yields
        // minutes within the hour and seconds; hours are added separately in onBindViewHolder.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        //时长按UTC格式化，避免时区偏移影响分钟数
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.videoManageSelect=videoManageSelect;
    }

    /**
     * 显示视频封面时，才使用
     */

    //SimpleDateFormat中的“HH”是24小时制，而“hh”是12小时制
    private SimpleDateFormat formatter;
    /**
     * Expects a "mm:ss" string with a colon. A leading zero minute is dropped, so "02:05" becomes
     * "2:05", and zero minutes return the part from the last colon on, so "00:45" gives ":45".
     */
    private String trimDuration(String duration) {
        String min = duration.substring(0, duration.indexOf(":"));
        String sec = duration.substring(duration.lastIndexOf(":"));
        if (min.equals("00")) {
            return sec;
        } else if (min.indexOf("0") == 0) {
            duration = duration.substring(1);
        }
        return duration;
    }

    /**
     * 设置显示图片
     */
    private void setShowListImageView(View view) {
        // Plays the show animation on a view that is being made visible again, replacing any
        // animation still attached.
        if (null != view && null != activity) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.show_video_icon_anim);
            view.clearAnimation();
            view.setAnimation(anim);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_with_header, parent, false);
        MediaInfoHolder holder = new MediaInfoHolder(view);
        // Kept here so the bulk hide and destroy methods can reach every holder, including ones
        // currently off screen.
        mediaHolderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MediaItemInfoHolder item = mediaBeanList.get(position);
        final MediaInfoHolder mediaInfoHolder = (MediaInfoHolder) holder;
        // A null entry leaves an empty cell, and its listeners are removed so a reused holder
        // cannot fire for an earlier item.
        if (item == null) {
            mediaInfoHolder.iconImage.setImageBitmap(null);
            mediaInfoHolder.selectView.setVisibility(View.GONE);
            mediaInfoHolder.iconImage.setOnClickListener(null);
            mediaInfoHolder.iconImage.setOnLongClickListener(null);
            mediaInfoHolder.rel_btn_reduce.setOnClickListener(null);
            return;
        }

        if(fragmentListener.isIconCenterCropShow()){
            mediaInfoHolder.iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else{
            mediaInfoHolder.iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        String path = item.getPath();

        mediaInfoHolder.position = position;
        mediaInfoHolder.imgImported.setVisibility(item.isAddProject() ? View.VISIBLE : View.GONE);

        // indexOf relies on the item's equals, so the selected list may hold different but equal
        // instances.
        if(videoManageSelect.indexOf(item)>=0){
            //选中状态
            if (mediaInfoHolder.selectView.getVisibility() != View.VISIBLE) {
                mediaInfoHolder.selectView.setVisibility(View.VISIBLE);
            }
            int totalItem = item.getTotalNumber();
            // A selected item with a count of zero gets setTotalNumber called on the list entry
            // and is shown as 1.
            if (totalItem == 0) {
                mediaBeanList.get(position).setTotalNumber();
                totalItem = 1;
            }
            mediaInfoHolder.selectCountText.setText(countFormat.format(totalItem));
        } else {
            //未选中状态
            if (mediaInfoHolder.selectView.getVisibility() != View.GONE) {
                mediaInfoHolder.selectView.setVisibility(View.GONE);
            }
        }


        if ((item.getType()) == MediaItemInfo.VIDEO) {
            mediaInfoHolder.isVideo = true;
            mediaInfoHolder.totalLayout.setVisibility(View.VISIBLE);
            // Lengths of an hour or more get the hour count prepended, e.g. 3,725,000 ms gives
            // "1:02:05"; shorter lengths go through trimDuration, e.g. 125,000 ms gives "2:05".
            String durationText = item.getDuration() >= 3600000
                    ? (item.getDuration() / 3600000) + ":" + formatter.format(item.getDuration())
                    : trimDuration(formatter.format(item.getDuration()));

            mediaInfoHolder.totalTime.setText(durationText);
            // The size callback is passed only while the item's width is unknown (zero or less),
            // so each video's size is saved onto its item once and later binds skip it.
            VideoIconPool.getSingleton().getBitmap(item.getPath(), mediaInfoHolder.iconImage,position, false, item.getWidth()<=0?new VideoIconPool.OnGetVideoWidthAndHeightListener() {
                @Override
                public void onVideoWidthAndHeight(int width, int height){
                    //保存视频的宽高信息
                    item.setWidth(width);
                    item.setHeight(height);
                }
            }:null);
        } else if((item.getType()) == MediaItemInfo.PHOTO){
            mediaInfoHolder.isVideo = false;
            mediaInfoHolder.totalLayout.setVisibility(View.GONE);
            // Glide is not started for a destroyed activity, so the cell keeps whatever image it
            // showed before.
            if (null != activity && !activity.isDestroyed()) {

                // Loads at itemIconSize square with no disk cache, fading in over a placeholder
                // colour.
                Glide.with(activity)
                        .load(path)
                        .override(itemIconSize,itemIconSize)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.color.media_manage_list_bg)
                        .into(mediaInfoHolder.iconImage);


                // Brings back an icon hidden by hideAllIconImage, with the show animation.
                if (mediaInfoHolder.iconImage.getVisibility() != View.VISIBLE) {
                    setShowListImageView(mediaInfoHolder.iconImage);
                    mediaInfoHolder.iconImage.setVisibility(View.VISIBLE);
                }
            }
        }


        // Tapping reduce lowers the item's count, tells the listener, then rebinds this cell so
        // the count and selection are redrawn.
        mediaInfoHolder.rel_btn_reduce.setOnClickListener((view)->{            item.reduceTotalNumber();
            fragmentListener.onRemoveItem(item);
            notifyItemChanged(position);
        } );

        // The listener captures the position from this bind, so the bounds check guards against a
        // list that has shrunk since.
        mediaInfoHolder.iconImage.setOnClickListener( (view) -> {
            if (clickable && fragmentListener != null) {
                if (mediaBeanList != null && mediaBeanList.size() > 0 && position < mediaBeanList.size()) {
                    fragmentListener.onItemClick(view, (mediaBeanList.get(position)), position);
                }
            }
        });

        // Returning false while not clickable leaves the long press unconsumed.
        mediaInfoHolder.iconImage.setOnLongClickListener( (view) -> {
            if (!clickable) {
                return false;
            }
            if (fragmentListener != null) {
                fragmentListener.onItemLongClick(view, position);
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mediaBeanList.size();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof MediaInfoHolder) {
            MediaInfoHolder mediaInfoHolder = (MediaInfoHolder) holder;
            if (null != activity && !activity.isDestroyed()) {
                if(mediaInfoHolder.isVideo){
                    //stop为了停止当前加载的Bitmap
                    VideoIconPool.getSingleton().stop(mediaInfoHolder.iconImage);
                }else{
                    Glide.with(activity).clear(mediaInfoHolder.iconImage);
                }
            }
        }
    }

    public void destroyViewHolder() {
        if (mediaHolderList != null) {
            for (MediaInfoHolder holder : mediaHolderList) {
                if (null != holder) {
                    holder.destroy();
                }
            }
            mediaHolderList.clear();
        }
        VideoIconPool.getSingleton().release();
    }

    /**
     * Holds one grid cell's views, the position of its last bind, and whether that bind was a
     * video, which decides how its image is cancelled or freed.
     */
    public class MediaInfoHolder extends RecyclerView.ViewHolder {
        public IgnoreRecycleImageView iconImage;
        public TextView totalTime;
        public View totalLayout;
        public View selectView;
        public TextView selectCountText;
        public RelativeLayout rel_btn_reduce;
        public int position = 0;
        public boolean isVideo;
        public TextView imgImported;

        public MediaInfoHolder(View itemView) {
            super(itemView);
            // Cells are a quarter of the screen width less 20dp, e.g. 1080 px wide at density 3
            // gives (1080 - 60) / 4 = 255 px square.
            int screenWidthPixels = null != MediaAdapter.this.activity
                    ? DensityUtils.getScreenWidth(MediaAdapter.this.activity) - DensityUtils.dip2px(MediaAdapter.this.activity,20) : 0;
            rel_btn_reduce = itemView.findViewById(R.id.rel_btn_reduce);
            totalTime = (TextView) itemView.findViewById(R.id.video_time_text);
            totalLayout = itemView.findViewById(R.id.video_time_text_ll);
            iconImage = (IgnoreRecycleImageView) itemView.findViewById(R.id.img_studio_icon);
            imgImported = itemView.findViewById(R.id.tv_imported);
            selectView = itemView.findViewById(R.id.select_layout);
            selectCountText = itemView.findViewById(R.id.txt_select_count);
            selectView.setBackgroundColor(MediaAdapter.this.activity.getResources().getColor(R.color.photoSelectColor));

            totalTime.setTypeface(CollageQuickApplication.MediumFont);
            selectCountText.setTypeface(CollageQuickApplication.MediumFont);

            ViewGroup.LayoutParams rl = itemView.getLayoutParams();
            // rl and params are the same object; the cast holds because inflating against the
            // RecyclerView parent gives RecyclerView.LayoutParams, which extend
            // MarginLayoutParams.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            int coloum = 4;


            params.width = (screenWidthPixels)/coloum;
            params.height = params.width;

            int space=DensityUtils.dip2px(MediaAdapter.this.activity,2);
            params.setMargins(space,space,space,space);
            // Re-applies the edited params so the new size and 2dp margins take effect.
            itemView.setLayoutParams(rl);
        }

        public void destroy() {
            // Video cells free their bitmap through AssetBitmapLoader; photo cells hand clean-up
            // to Glide.
            if (iconImage != null && null != MediaAdapter.this.activity && !MediaAdapter.this.activity.isDestroyed()) {
                if(isVideo){
                    //释放Bitmap内存
                    AssetBitmapLoader.releaseImage(iconImage);
                }else{
                    Glide.with(MediaAdapter.this.activity).clear(iconImage);
                }
            }
        }
    }

    public List<MediaItemInfoHolder> getMediaBeanList() {
        return mediaBeanList;
    }

    public int getMediaBeanListSize() {
        int size = 0;
        if (mediaBeanList != null) {
            size = mediaBeanList.size();
        }
        return size;
    }

    public void setMediaBeanList(List<MediaItemInfoHolder> mediaBeanList) {
        // Swaps the list without notifying; the caller must trigger a refresh.
        this.mediaBeanList = mediaBeanList;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void hideAllSelect() {
        // Changes views directly rather than through a rebind, so the next bind of a selected item
        // shows its selection again.
        for (MediaInfoHolder holder : mediaHolderList) {
            holder.selectView.setVisibility(View.GONE);
        }
    }

    public void hideAllIconImage() {
        // Hidden icons come back only when a photo is bound, with the show animation.
        for (MediaInfoHolder holder : mediaHolderList) {
            holder.iconImage.setVisibility(View.GONE);
        }
    }

}
