/*
 * Shows a full-screen, swipeable preview of picked photos and videos and lets the user select or
 * unselect the current one. onCreate takes the media list from a static field on
 * PhotoManageActivity or MediaManageActivity and clears that field, then builds one MyViewHolder
 * per item. MyViewPagerAdapter fills each page as a zoomable image loaded with Glide or as a
 * looping, muted video with a cover bitmap. Saved thumbnail locations drive a grow-in animation
 * from the tapped item and a shrink-back toward the current item. Every exit path goes through
 * finishAty, which pauses playback, animates, dims the background and finishes after 300 ms.
 */
package mobi.alriro.collagequick.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import mobi.alriro.collagequick.tracks.DisposeTack;
import util.UnlockChecker;
import util.StatusBarUtil;
import util.DensityUtils;

import image.AssetBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class PreviewAty extends Activity implements View.OnClickListener {

    /**
     * Pager whose scale and translation are animated on open and close; the pages themselves are
     * never animated.
     */
    private ViewPager viewPager;
    /**
     * One holder per entry of mediaBeanList in the same order, so views.get(i).position is always
     * i; the adapter and every listener index into this list.
     */
    private ArrayList<MyViewHolder> views;
    private ImageView imgSelect;
    private ImageView imgBack;
    /**
     * Dimmed backdrop whose image alpha is driven by dimBackground; tapping it closes the preview.
     */
    private ImageView rootLayout;
    //获取肯定有的数据,控件大小,从第几个开始加载
    private int position;
    /**
     * Cleared by the first video page built on a middle-density device, so only that page gets
     * playVideo=false from VideoIconPool.
     */
    private boolean isFirstOpen = true;
    /**
     * Index of the page now shown; starts at the launch position when it is in range, and is
     * updated by onPageSelected.
     */
    private int selectPosition = 0;//当前选中的元素

    /**
     * Width in pixels the content scales down to when it animates toward a thumbnail; comes from
     * the intent, or is one third of the screen width when missing or not positive.
     */
    private int viewWidth;//预览的打开关闭动画的容器

    /**
     * Taken over from the opening activity's static field, which is then set to null, so each list
     * is consumed once.
     */
    private List<MediaItemInfoHolder> mediaBeanList;

    /**
     * Runs the location lookup on open and the key cleanup on destroy.
     */
    private DisposeTack disposeTack;

    /** The opening picker's hook the select button hands its pick to. */
    private MediaManageActivity.AddSelectedListTrans picker = MediaManageActivity.addSelectedListTrans;


    /**
     * Thumbnail positions parsed from stored JSON; each entry pairs a list index with x and y.
     * Stays null until the lookup passed to disposeTack has run, and both animations skip their
     * work while it is null.
     */
    private List<ViewLocationBean> itemViewLocations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal, fullscreen and translucent status flags are set before setContentView so
        // they apply to the window the layout is placed in.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int currentVersion = Build.VERSION.SDK_INT;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (currentVersion >= Build.VERSION_CODES.P) {
            //android 刘海兼容指南,设置全屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets content extend into the cutout area on the short edges, so the notch shift in
            // setNotchParams applies to it.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.aty_preview);

        viewPager = findViewById(R.id.view_pager);
        imgSelect = findViewById(R.id.img_select);
        imgBack = findViewById(R.id.img_back);
        rootLayout = findViewById(R.id.root_layout);

        imgBack.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        // On P and later the cutout is read from window insets. Older versions pass
        // setTitleLocation to StatusBarUtil.checkNotch as its callback.
        if (currentVersion >= Build.VERSION_CODES.P) {
            setNotchParams();
        } else {
            StatusBarUtil.checkNotch(this, () -> setTitleLocation());
        }

        disposeTack = new DisposeTack();
        //获取数据
        Intent intent = this.getIntent();
        if (intent != null) {
            // onlyPhoto picks which activity's static list and which AddSelectedListTrans hook are
            // used; otherwise the MediaManageActivity hook set in the field initializer stays.
            boolean onlyPhoto = intent.getBooleanExtra("onlyPhoto", false);
            if (onlyPhoto) {
                mediaBeanList = PhotoManageActivity.mediaItemInfoHolders;
                PhotoManageActivity.mediaItemInfoHolders = null;
                picker = PhotoManageActivity.addSelectedListTrans;
            } else {
                mediaBeanList = MediaManageActivity.mediaItemInfoHolders;
                MediaManageActivity.mediaItemInfoHolders = null;
            }


            // Example: no viewWidth extra on a 1080 px wide screen gives 1080 / 3 = 360.
            viewWidth = intent.getIntExtra("viewWidth", 0);
            position = intent.getIntExtra("position", 0);

            if (viewWidth <= 0) {
                viewWidth = DensityUtils.getScreenWidth(CollageQuickApplication.context) / 3;
            }
        }

        views = new ArrayList<>();

        MyViewPagerAdapter adapter = new MyViewPagerAdapter(views, this);

        viewPager.setAdapter(adapter);

        // With no list handed over (the static field was null), there is nothing to page through,
        // so the activity closes before any holders are built.
        if (mediaBeanList == null) {
            finish();
            return;
        }
        // index always equals i, so the page at position becomes current. An out-of-range position
        // leaves selectPosition at 0.
        int index = 0;
        for (int i = 0; i < mediaBeanList.size(); i++) {
            views.add(new MyViewHolder(i));


            if (i == position) {
                viewPager.setCurrentItem(index);
                selectPosition = index;
            }
            index++;
        }

        // Holders were added after setAdapter, so the adapter must be told the count changed
        // before pages are built.
        adapter.notifyDataSetChanged();

        // Fades the backdrop in to 0.85 while the pager grows in.
        dimBackground(0f, 0.85f);


        if (intent != null) {

            disposeTack.execute(() -> {

                Gson gson = new Gson();

                // Reads the stored JSON under item_view_locations_key and parses it with a
                // TypeToken into a typed list of ViewLocationBean.
                itemViewLocations = gson.fromJson(UnlockChecker.getValue(CollageQuickApplication.context, "Tag", "item_view_locations_key"), new TypeToken<List<ViewLocationBean>>() {
                }.getType());

                // Posted to the pager so the enter animation starts on the UI thread, after
                // itemViewLocations has been set.
                viewPager.post(() -> startStartAnim());

            });


        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stops every other page's video and mutes all pages, including the new one.
                // Playback of the new page waits for the scroll to settle.
                selectPosition = position;
                //当前位置对应的那个视频继续播放。

                for (int i = 0; i < views.size(); i++) {
                    if (i != selectPosition) {
                        views.get(i).stopView();
                    }
                    views.get(i).setMute(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:

                        // When the scroll settles, the current page starts playing, and the select
                        // icon is refreshed from that item's select flag.
                        MyViewHolder holder = views.get(selectPosition);
                        holder.playVideo();
                        if (mediaBeanList.get(holder.position).isSelect()) {
                            imgSelect.setImageResource(R.mipmap.img_camera_selected2);
                        } else {
                            imgSelect.setImageResource(R.mipmap.img_camera_unselected);
                        }


                        break;
                    default:
                        break;
                }
            }
        });


        imgSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyViewHolder holder = views.get(selectPosition);
                MediaItemInfoHolder mediaItemInfoHolder = mediaBeanList.get(holder.position);

                // A video with no positive duration can be neither selected nor unselected, so the
                // tap does nothing.
                if (mediaItemInfoHolder.getType() == MediaItemInfo.VIDEO && mediaItemInfoHolder.getDuration() <= 0) {

                } else {
                    // Selecting reports the item to the picker hook and closes the preview at
                    // once. Unselecting only updates the flag, the icon and the hook, and the
                    // preview stays open.
                    if (!mediaItemInfoHolder.isSelect()) {
                        mediaItemInfoHolder.setSelect(true);
                        imgSelect.setImageResource(R.mipmap.img_camera_selected2);

                        if (picker != null) {
                            picker.addMedia(mediaItemInfoHolder, position);
                        }

                        finishAty();
                    } else {
                        mediaItemInfoHolder.setSelect(false);
                        imgSelect.setImageResource(R.mipmap.img_camera_unselected);

                        if (picker != null) {
                            picker.delMedia(mediaItemInfoHolder);
                        }
                    }
                }


            }
        });

    }


    /**
     * Pages are the holders' inflated item views, so isViewFromObject compares identity with the
     * object instantiateItem returned.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private List<MyViewHolder> views;
        private Context context;

        public MyViewPagerAdapter(List<MyViewHolder> views, Context context) {
            this.views = views;
            this.context = context;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MyViewHolder holder = views.get(position);


            // holder.position indexes mediaBeanList, while the position parameter indexes the
            // holder list; the two are equal because holders were created in list order.
            MediaItemInfoHolder mediaItemInfo = mediaBeanList.get(holder.position);

            String imageUrl = mediaItemInfo.getPath();

            if (mediaItemInfo.getType() == MediaItemInfo.VIDEO) {
                //视频
                holder.isVideo = true;

                holder.initView();

                holder.imageView.setBackgroundColor(getResources().getColor(R.color.transparent));

                // Every video page asks VideoIconPool to play except the first one built on a
                // middle-density device, for which isFirstOpen turns false.
                boolean playVideo = true;

                if (SysConfig.isMiddleDensity() && isFirstOpen) {
                    isFirstOpen = false;
                    playVideo = false;
                }

                VideoIconPool.getSingleton().getBitmap(imageUrl, holder.imageView, -1, playVideo, new VideoIconPool.OnBitmapCropListener() {
                    @Override
                    public void onBitmapLoadFinish(Bitmap bitmap) {

                        // The cover bitmap is only applied while the holder still has its views;
                        // destroy nulls videoView, so a late callback for a destroyed page is
                        // ignored.
                        if (holder.imageView != null && holder.videoView != null && bitmap != null) {
                            holder.imageView.setVisibility(View.VISIBLE);
                            if (!bitmap.isRecycled()) {
                                holder.imageView.setImageBitmap(bitmap);
                            }
                        }

                    }
                }, new VideoIconPool.OnGetVideoWidthAndHeightListener() {
                    @Override
                    public void onVideoWidthAndHeight(int width, int height) {

                        if (holder.videoView != null && holder.imageView != null) {


                            // Stores the real video size on the item so finishAty can compute the
                            // closing scale from it, since its animation is skipped when the width
                            // is not positive.
                            mediaItemInfo.setWidth(width);
                            mediaItemInfo.setHeight(height);

                            holder.imageView.setVisibility(View.VISIBLE);

                            int margin = DensityUtils.dp2px(CollageQuickApplication.context, 14);

                            int marginScreen = DensityUtils.dp2px(CollageQuickApplication.context, 56);

                            int width_ = 0;

                            // Same width rule as for images: square or landscape content spans the
                            // screen minus 14 dp per side, portrait content minus 56 dp per side.
                            if (width > height || width == height) {
                                //横向的
                                width_ = DensityUtils.getScreenWidth(CollageQuickApplication.context) - margin * 2;
                            } else {
                                //普通照片
                                width_ = DensityUtils.getScreenWidth(CollageQuickApplication.context) - marginScreen * 2;
                            }

                            ViewGroup.LayoutParams llp = holder.imageView.getLayoutParams();
                            llp.width = width_;
                            llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            holder.imageView.setLayoutParams(llp);
                            holder.imageView.setMaxWidth(width_);
                            holder.imageView.setMaxHeight(5 * width_);
                            holder.imageView.setLayoutParams(llp);

                            ViewGroup.LayoutParams lp = holder.videoView.getLayoutParams();
                            lp.width = width_;
                            // Height keeps the video's aspect ratio at the chosen width. Example:
                            // 1920x1080 video and width_ 996 give 1080 / 1920 * 996 = 560.
                            lp.height = (int) ((float) height / width * width_);
                            holder.layoutContent.setLayoutParams(lp);


                        }
                    }
                });

                // Sets the video source once the cover and size callbacks are registered; playback
                // itself starts from playVideo.
                holder.videoView.setVideoPath(imageUrl, position);


            } else {
                //显示图片
                holder.isVideo = false;
                holder.initView();

                holder.imageView.setBackgroundColor(getResources().getColor(R.color.white));

                int margin = DensityUtils.dp2px(CollageQuickApplication.context, 14);

                int marginScreen = DensityUtils.dp2px(CollageQuickApplication.context, 56);

                int width_ = 0;

                // Example at 1080 px width and density 3: 14 dp is 42 px, so landscape gives 1080
                // - 84 = 996, and 56 dp is 168 px, so portrait gives 1080 - 336 = 744.
                if (mediaItemInfo.getWidth() > mediaItemInfo.getHeight() || mediaItemInfo.getWidth() == mediaItemInfo.getHeight()) {
                    //横向的
                    width_ = DensityUtils.getScreenWidth(CollageQuickApplication.context) - margin * 2;
                } else {
                    //普通照片
                    width_ = DensityUtils.getScreenWidth(CollageQuickApplication.context) - marginScreen * 2;
                }

                ViewGroup.LayoutParams llp = holder.imageView.getLayoutParams();
                llp.width = width_;
                llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.imageView.setLayoutParams(llp);
                holder.imageView.setMaxWidth(width_);
                // Caps the image height at five times its width, so very tall images cannot grow
                // without limit.
                holder.imageView.setMaxHeight(5 * width_);
                holder.imageView.setLayoutParams(llp);

                ViewGroup.LayoutParams lp = holder.videoView.getLayoutParams();
                lp.width = width_;
                // Example: a 4000x3000 photo at width_ 996 gives 3000 / 4000 * 996 = 747.
                lp.height = (int) ((float) mediaItemInfo.getHeight() / mediaItemInfo.getWidth() * width_);
                holder.layoutContent.setLayoutParams(lp);

                Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().into(holder.photoView);
            }

            // The returned view is the page key that isViewFromObject compares against.
            container.addView(holder.itemView);
            return holder.itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Clears the Glide request on the PhotoView so a pending load does not land on a page
            // that has been removed.
            Glide.with(context).clear(views.get(position).photoView);

            // For video holders this also nulls itemView, so initView inflates a fresh layout when
            // the page comes back. Image holders return early and keep and reuse their inflated
            // view.
            views.get(position).destroy();
        }
    }

    /**
     * Holds one page's views and playback state. position is the index in mediaBeanList, and
     * isVideo decides which of the image or video views are shown.
     */
    public class MyViewHolder {

        private View itemView;

        public MyFrameLayout layoutContent;
        public TextureVideoPlayer videoView;
        public ImageView imageView;
        public PhotoView photoView;
        public ImageView btnMute;
        private boolean isVideo = false;//默认是非视频的

        private int layout_id = R.layout.layout_item_preview;

        public int position;
        public boolean isPlay = false;
        public boolean isMute = true;
        /**
         * Stays true until the first video frame renders, and playVideo only shows the mute button
         * once it is false.
         */
        public boolean isFirst = true;

        public MyViewHolder(int position) {
            this.position = position;
        }

        public void pauseView() {
            // Images have nothing to pause, so only video holders change state.
            if (!isVideo) return;

            isPlay = false;
            if (videoView != null) {
                // The mute button is hidden whenever playback stops and shown again by playVideo
                // or at the first rendered frame.
                btnMute.setVisibility(View.GONE);
                videoView.pause();
            }
        }

        public void destroy() {
            // Image holders return early and keep all their views. Video holders release the
            // player, recycle the cover image and reset playback flags.
            if (!isVideo) return;

            if (videoView != null) {
                videoView.destroy();
            }
            if (imageView != null) {
                AssetBitmapLoader.recycle(imageView);
            }

            isFirst = true;
            videoView = null;
            itemView = null;
            layoutContent = null;
            btnMute = null;
            isPlay = false;
            isMute = true;
        }

        public void stopView() {
            if (!isVideo) return;

            isPlay = false;
            if (videoView != null) {
                btnMute.setVisibility(View.GONE);
                videoView.stop();
            }
        }


        /**
         * Inflates the page layout only while itemView is null, so calling this again reuses the
         * existing views. The listeners are attached again on every call.
         */
        public void initView() {

            if (itemView == null) {
                itemView = LayoutInflater.from(viewPager.getContext()).inflate(layout_id, null, false);
                layoutContent = (MyFrameLayout) itemView.findViewById(R.id.layout_content);
                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                btnMute = (ImageView) itemView.findViewById(R.id.btn_mute);
                videoView = (TextureVideoPlayer) itemView.findViewById(R.id.video_view);
                photoView = (PhotoView) itemView.findViewById(R.id.photo_view);
            }

            // Tapping anywhere on the page outside layoutContent closes the preview the same way
            // the back key does.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAty();
                }
            });

            if (isVideo) {
                photoView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                // Each time the player is prepared it is muted and set to loop, so a page always
                // starts silent whatever isMute held before.
                videoView.setOnPreparedListener(new TextureVideoPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        //静音
                        videoView.setVolume(0, 0);
                        isMute = true;
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                switch (what) {
                                    // The cover image stays over the video until the first frame
                                    // renders, then it is hidden and the mute button appears.
                                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                                        isFirst = false;
                                        imageView.setVisibility(View.GONE);
                                        btnMute.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }

                                return true;
                            }
                        });
                    }
                });

                // Tapping the content area toggles between play and pause instead of closing the
                // preview.
                layoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        } else {
                            videoView.start();
                        }
                    }
                });

                btnMute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoView == null) return;
                        // Flips the holder's mute state and keeps the icon and player volume (0 or
                        // 1 on both channels) in step with it.
                        isMute = !isMute;
                        if (isMute) {
                            btnMute.setImageResource(R.mipmap.img_camera_mute);
                            videoView.setVolume(0, 0);
                        } else {
                            btnMute.setImageResource(R.mipmap.img_camera_volume);
                            videoView.setVolume(1, 1);
                        }
                    }
                });
            } else {
                photoView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
        }

        public void playVideo() {
            // Starts only video holders; the mute button stays hidden if no frame has rendered
            // yet, because the render-start callback shows it.
            if (!isVideo) return;

            isPlay = true;
            if (videoView != null) {
                videoView.setVisibility(View.VISIBLE);

                if (!isFirst) {
                    btnMute.setVisibility(View.VISIBLE);
                }

                videoView.start();
            }
        }

        public void setMute(boolean mute) {
            // The flag is stored even before the views exist; icon and volume only change when the
            // player and button are present.
            isMute = mute;
            if (videoView != null && btnMute != null) {
                if (isMute) {
                    btnMute.setImageResource(R.mipmap.img_camera_mute);
                    videoView.setVolume(0, 0);
                } else {
                    btnMute.setImageResource(R.mipmap.img_camera_volume);
                    videoView.setVolume(1, 1);
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finishAty();
                break;
            case R.id.root_layout:
                finishAty();
                break;
            default:
                break;
        }
    }


    /**
     * Set on the first finishAty call so repeated taps or back presses cannot start a second close
     * animation.
     */
    private boolean isFinish = false;


    /**
     * Animates a value from `from` to `to` over 300 ms. The backdrop alpha is value * 255, so 0.85
     * gives 216. The buttons get value * 2, so they reach 1 when the value reaches 0.5.
     */
    private void dimBackground(final float from, final float to) {
        final ValueAnimator alpha = ValueAnimator.ofFloat(from, to);
        alpha.setDuration(300);
        alpha.setInterpolator(new DecelerateInterpolator(1.5f));
        alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rootLayout.setImageAlpha((int) ((float) animation.getAnimatedValue() * 255));
                imgSelect.setAlpha((float) animation.getAnimatedValue() * 2);
                imgBack.setAlpha((float) animation.getAnimatedValue() * 2);

            }
        });

        alpha.start();
    }


    @Override
    public void finish() {
        super.finish();
        // Turns off the window transition, so the scale and dim animation is the only visible
        // exit.
        overridePendingTransition(0, 0);
    }

    /**
     * Runs the closing sequence. It pauses every page, shows the current page's cover image and
     * resets its zoom, then shrinks the pager toward the saved thumbnail location. When no
     * location is found, it shrinks the pager to nothing in place, then finishes after 300 ms.
     */
    private void finishAty() {
        if (isFinish) return;
        isFinish = true;

        for (int i = 0; i < views.size(); i++) {
            views.get(i).pauseView();

            if (i == selectPosition) {
                if (views.get(i).imageView != null) {
                    views.get(i).imageView.setVisibility(View.VISIBLE);
                }
                if (views.get(i).photoView != null) {
                    // Resets the current photo to its minimum zoom so the shrink starts from the
                    // unzoomed layout that the scale is computed for.
                    views.get(i).photoView.getAttacher().setScale(views.get(i).photoView.getAttacher().getMinimumScale(), 0, 0, true);
                }
            }
        }


        //找到当前item的位置.
        ViewLocationBean viewLocation = null;
        if (itemViewLocations != null) {
            for (ViewLocationBean location : itemViewLocations) {
                // Matches the saved location whose list index equals the current page's item. The
                // bounds check keeps views.get from running on an empty or out-of-range list.
                if (selectPosition >= 0 && selectPosition < views.size() && location.getPosition() == views.get(selectPosition).position) {
                    viewLocation = location;
                    break;
                }
            }
        }

        //当前的元素

        if (mediaBeanList == null || mediaBeanList.size() < 1) {
            finish();
            return;
        }

        MediaItemInfoHolder mediaItemInfoHolder = mediaBeanList.get(views.get(selectPosition).position);

        // The scale needs a positive media width; a video whose size callback never ran still has
        // width 0 and takes the plain shrink below.
        if (viewLocation != null && mediaItemInfoHolder.getWidth() > 0) {


            int screenHeight = DensityUtils.getScreenHeight(CollageQuickApplication.context);

            int screenWidth = DensityUtils.getScreenWidth(CollageQuickApplication.context);

            float mediaHeight = mediaItemInfoHolder.getHeight();
            float mediaWidth = mediaItemInfoHolder.getWidth();

            if (mediaWidth == 0) {
                mediaWidth = DensityUtils.dp2px(this, 14);
                mediaHeight = mediaWidth;
            }
            float height_ = 0;
            // height_ is the shorter side of the content as instantiateItem lays it out. Example:
            // 1080 px screen, density 3, 4000x3000 photo gives 0.75 * 996 = 747, and viewWidth 360
            // gives scale 0.48. A portrait item gives 1080 - 336 = 744.
            if (mediaWidth >= mediaHeight) {
                height_ = mediaHeight / mediaWidth * (screenWidth - DensityUtils.dp2px(this, 28));
            } else {
                height_ = screenWidth - DensityUtils.dp2px(this, 112);
            }

            final float scale = this.viewWidth / height_;


            ObjectAnimator objectAnimatorCX = new ObjectAnimator();
            final ObjectAnimator objectAnimatorSX = ObjectAnimator.ofFloat(viewPager, "scaleX", 1.0f, scale);

            ObjectAnimator objectAnimatorCY = new ObjectAnimator();
            final ObjectAnimator objectAnimatorSY = ObjectAnimator.ofFloat(viewPager, "scaleY", 1.0f, scale);


            // Passes both the target scale and the current animated scale to the current page's
            // layoutContent on every frame, one axis per listener.
            objectAnimatorSX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedScale = (float) animation.getAnimatedValue();

                    MyViewHolder holder = views.get(selectPosition);
                    if (holder.layoutContent != null) {
                        holder.layoutContent.setStartScaleX(scale);
                        holder.layoutContent.setmScaleX(animatedScale);
                    }

                }
            });

            objectAnimatorSY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedScale = (float) animation.getAnimatedValue();

                    MyViewHolder holder = views.get(selectPosition);
                    if (holder.layoutContent != null) {
                        holder.layoutContent.setStartScaleY(scale);
                        holder.layoutContent.setmScaleY(animatedScale);
                    }

                }
            });


            ObjectAnimator objectAnimatorTX = new ObjectAnimator();
            // Moves the pager's center onto the center of a viewWidth-wide box whose corner is at
            // the saved x and y. Example: x 0, screen 1080, viewWidth 360 gives 0 - 540 + 180 =
            // -360.
            final ObjectAnimator objectAnimatorTFX = ObjectAnimator.ofFloat(viewPager, "translationX", 0, viewLocation.getX() - screenWidth / 2f + this.viewWidth / 2f);

            ObjectAnimator objectAnimatorTY = new ObjectAnimator();
            final ObjectAnimator objectAnimatorTFY = ObjectAnimator.ofFloat(viewPager, "translationY", 0, viewLocation.getY() - screenHeight / 2f + this.viewWidth / 2f);

            AnimatorSet set = new AnimatorSet();


            // Both playTogether calls add to the same set, so scale and translation run at once
            // over 300 ms.
            set.playTogether(objectAnimatorSX, objectAnimatorSY);
            set.playTogether(objectAnimatorTFX, objectAnimatorTFY);
            set.setDuration(300);
            set.setInterpolator(new DecelerateInterpolator(1.5f));
            set.start();
        } else {
            ObjectAnimator objectAnimatorCX = new ObjectAnimator();
            final ObjectAnimator objectAnimatorSX = ObjectAnimator.ofFloat(viewPager, "scaleX", 1.0f, 0f);

            ObjectAnimator objectAnimatorCY = new ObjectAnimator();
            final ObjectAnimator objectAnimatorSY = ObjectAnimator.ofFloat(viewPager, "scaleY", 1.0f, 0f);
            AnimatorSet set = new AnimatorSet();


            set.playTogether(objectAnimatorSX, objectAnimatorSY);
            set.setInterpolator(new DecelerateInterpolator(1.5f));
            set.setDuration(300);
            set.start();
        }

        // Fades the backdrop and buttons out while the pager shrinks.
        dimBackground(0.85f, 0f);

        // Finishes after 300 ms, the same duration as the animations, so the activity closes as
        // they end.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);

    }

    /**
     * With the status bar translucent, the layout starts at the very top of the screen. So this
     * pushes the select and back buttons down by the status bar height and pulls the pager up by
     * the same amount.
     */
    private void setTitleLocation() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imgSelect.getLayoutParams();
        lp.topMargin = lp.topMargin + StatusBarUtil.getStatusBarHeight(this);
        imgSelect.setLayoutParams(lp);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) imgBack.getLayoutParams();
        lp2.topMargin = lp2.topMargin + StatusBarUtil.getStatusBarHeight(this);
        imgBack.setLayoutParams(lp2);

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        lp3.topMargin = lp3.topMargin - StatusBarUtil.getStatusBarHeight(this);
        viewPager.setLayoutParams(lp3);
    }


    //类似冲截屏的,放大效果
    private void startStartAnim() {

        // Skips the enter animation when no locations were stored. The pager is then simply shown
        // at full size.
        if (itemViewLocations == null) {
            return;
        }

        //找到当前item的位置.
        ViewLocationBean viewLocation = null;
        for (ViewLocationBean location : itemViewLocations) {
            // Matches on the launch index from the intent rather than selectPosition; both are the
            // same unless position was out of range.
            if (location.getPosition() == position) {
                viewLocation = location;
                break;
            }
        }

        //当前的元素

        if (mediaBeanList == null || mediaBeanList.size() < 1) {
            return;
        }
        // Uses position directly as a list index, so the launch position must be within
        // mediaBeanList.
        MediaItemInfoHolder mediaItemInfoHolder = mediaBeanList.get(position);

        // Same scale and offset math as finishAty, run in reverse: the pager starts at the
        // thumbnail's size and place and grows to fill the screen. If nothing is matched, or the
        // width is 0, no animation runs and playVideo is not called from here.
        if (viewLocation != null && mediaItemInfoHolder.getWidth() > 0) {


            int screenHeight = DensityUtils.getScreenHeight(CollageQuickApplication.context);

            int screenWidth = DensityUtils.getScreenWidth(CollageQuickApplication.context);

            float mediaHeight = mediaItemInfoHolder.getHeight();
            float mediaWidth = mediaItemInfoHolder.getWidth();

            if (mediaWidth == 0) {
                mediaWidth = DensityUtils.dp2px(this, 14);
                mediaHeight = mediaWidth;
            }
            float height_ = 0;
            if (mediaWidth >= mediaHeight) {
                height_ = mediaHeight / mediaWidth * (screenWidth - DensityUtils.dp2px(this, 28));
            } else {
                height_ = screenWidth - DensityUtils.dp2px(this, 112);
            }

            final float scale = this.viewWidth / height_;


            ObjectAnimator objectAnimatorCX = new ObjectAnimator();
            final ObjectAnimator objectAnimatorSX = ObjectAnimator.ofFloat(viewPager, "scaleX", scale, 1.0f);

            ObjectAnimator objectAnimatorCY = new ObjectAnimator();
            final ObjectAnimator objectAnimatorSY = ObjectAnimator.ofFloat(viewPager, "scaleY", scale, 1.0f);


            objectAnimatorSX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedScale = (float) animation.getAnimatedValue();

                    MyViewHolder holder = views.get(selectPosition);
                    if (holder.layoutContent != null) {
                        holder.layoutContent.setStartScaleX(scale);
                        holder.layoutContent.setmScaleX(animatedScale);
                    }

                }
            });

            objectAnimatorSY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedScale = (float) animation.getAnimatedValue();

                    MyViewHolder holder = views.get(selectPosition);
                    if (holder.layoutContent != null) {
                        holder.layoutContent.setStartScaleY(scale);
                        holder.layoutContent.setmScaleY(animatedScale);
                    }

                }
            });


            ObjectAnimator objectAnimatorTX = new ObjectAnimator();
            final ObjectAnimator objectAnimatorTFX = ObjectAnimator.ofFloat(viewPager, "translationX", viewLocation.getX() - screenWidth / 2f + this.viewWidth / 2f, 0);

            ObjectAnimator objectAnimatorTY = new ObjectAnimator();
            final ObjectAnimator objectAnimatorTFY = ObjectAnimator.ofFloat(viewPager, "translationY", viewLocation.getY() - screenHeight / 2f + this.viewWidth / 2f, 0);

            // Starts the current page's video only once the grow-in movement has ended, so
            // playback does not begin while the pager is still small.
            objectAnimatorTFX.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    MyViewHolder holder = views.get(selectPosition);
                    holder.playVideo();
                }
            });

            AnimatorSet set = new AnimatorSet();


            set.playTogether(objectAnimatorSX, objectAnimatorSY);
            set.playTogether(objectAnimatorTFX, objectAnimatorTFY);
            set.setInterpolator(new DecelerateInterpolator(1.5f));
            set.setDuration(300);
            set.start();
            return;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Deletes the stored locations and item data keys through disposeTack, so a later preview
        // only sees values stored for it.
        disposeTack.execute(new Runnable() {
            @Override
            public void run() {
                UnlockChecker.removeValue(CollageQuickApplication.context, "Tag", "item_view_locations_key");
                UnlockChecker.removeValue(CollageQuickApplication.context, "Tag", "item_view_data_key");
            }
        });




        // Releases every video holder's player and views. Image holders are left as they are by
        // destroy.
        if (views != null) {
            for (int i = 0; i < views.size(); i++) {
                MyViewHolder holder = views.get(i);
                if (holder != null) {
                    holder.destroy();
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishAty so the shrink animation plays instead of an
        // immediate close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAty();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses every video page whenever the activity leaves the foreground.
        for (MyViewHolder holder : views) {
            holder.pauseView();
        }
    }


    @TargetApi(Build.VERSION_CODES.P)
    public void setNotchParams() {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            // Posted to the decor view because getRootWindowInsets can be null before the view is
            // attached.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    if (insets == null) {

                    } else {
                        if (insets.getDisplayCutout() == null) {

                        } else {
                            List<Rect> rects = insets.getDisplayCutout().getBoundingRects();
                            // Shifts the buttons and pager only when the display reports at least
                            // one cutout rectangle; no insets, no cutout or an empty list leaves
                            // the layout unchanged.
                            if (rects == null || rects.size() == 0) {

                            } else {

                                setTitleLocation();
                            }
                        }
                    }
                }
            });
        }
    }
}
