/*
 * Binds poster templates into two-column cards that show a static cover, a muted looping video
 * that plays on tap, or a swipeable multi-page preview. Preview page URLs are resolved on a single
 * background thread, stored in a concurrent cache keyed per poster, and the matching card is then
 * rebound through notifyItemChanged so it switches from cover to carousel. One video card at a
 * time is recorded in currentlyPlayingHolder: starting another pauses it, and pauseAll/resumeAll
 * let the host react to lifecycle or data changes. Every card tap goes through handlePosterClick,
 * which sends non-VIP users to the pro screen for pro templates before the listener is reached.
 */
package mobi.alriro.collagequick.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import biz.renvania.directuslib.directus.material.PosterPreviewResolver;
import biz.renvania.directuslib.directus.model.Poster;

import com.bumptech.glide.Glide;

import util.DensityUtils;

import billing.BillingController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import imageload.ImageTransitions;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.RecommendProActivity;
import mobi.alriro.collagequick.album.TextureVideoPlayer;
import mobi.alriro.collagequick.utils.PosterVideoCache;
import mobi.alriro.collagequick.utils.ServerHosts;

/**
 * 首页模板卡片适配器。
 *
 * 支持：
 * 1. 图片 / 视频封面
 * 2. 多页模板轮播
 * 3. VIP 标记和点击拦截
 */
public class HomePosterCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 模板点击回调。
     */
    public interface OnPosterClickListener {
        /**
         * Reached only from handlePosterClick, and only after the VIP gate lets the poster
         * through.
         */
        void onPosterClick(Poster poster);
    }

    private static final String TAG = "HomePosterCardAdapter";
    /**
     * Passed as the base to every PosterPreviewResolver call, so relative readme, folder and media
     * paths become absolute URLs.
     */
    private static final String DIRECTUS_BASE_URL = "https://material.example/";
    /**
     * View types from getItemViewType; a card is a video card only when its cover path ends in a
     * known video extension.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_VIDEO = 1;

    /**
     * 所有 Holder 的公共视图与 Pager 管理能力。
     */
    static class BasePosterViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final ImageView playButton;
        final ImageView vipBadgeView;

        /**
         * Each holder gets its own PreviewPagerAdapter on first carousel bind, and the registered
         * page callback is kept so it can be unregistered before a new one is added on rebind or
         * recycle.
         */
        final ViewPager2 previewPager;
        final LinearLayout dotsContainer;

        final TextView titleView;
        final TextView metaView;

        /**
         * Kept so a rebind can unregister the old callback before registering a new one.
         */
        PreviewPagerAdapter previewAdapter;
        ViewPager2.OnPageChangeCallback pageChangeCallback;

        BasePosterViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_home_poster_cover);
            playButton = itemView.findViewById(R.id.iv_home_poster_play);
            vipBadgeView = itemView.findViewById(R.id.iv_home_poster_vip_badge);

            previewPager = itemView.findViewById(R.id.vp_home_poster_preview);
            dotsContainer = itemView.findViewById(R.id.ll_home_poster_dots);

            titleView = itemView.findViewById(R.id.tv_home_poster_title);
            metaView = itemView.findViewById(R.id.tv_home_poster_meta);
        }
    }

    /**
     * 单图封面 Holder。
     *
     * 这类模板也使用统一布局，只是把视频相关控件隐藏掉，
     * 复用同一 item_home_poster 资源即可。
     */
    static class ImagePosterViewHolder extends BasePosterViewHolder {
        /**
         * Image holders inflate the same layout as video holders, so the video view and play
         * button are hidden once here; the null checks let the constructor run on a layout that
         * lacks them.
         */
        ImagePosterViewHolder(@NonNull View itemView) {
            super(itemView);
            View videoView = itemView.findViewById(R.id.vp_home_poster_video);
            if (videoView != null) {
                videoView.setVisibility(View.GONE);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 视频封面模板 Holder。
     * 负责播放、暂停、缓存下载等状态管理。
     */
    static class VideoPosterViewHolder extends BasePosterViewHolder {
        final TextureVideoPlayer videoView;
        // 视频下载中的加载态
        final View loadingView;
        /**
         * isPlaying picks the play or pause icon and decides whether a cover tap pauses or opens
         * the template; pausedByUser is true only after a user pause and is reset when another
         * card or pauseAll pauses this one.
         */
        boolean isPlaying = false;
        boolean pausedByUser = false;
        /**
         * Shared by the play button and the cover/video tap listener, so the 500 ms debounce spans
         * both targets.
         */
        long lastClickTime = 0L;
        // 等待视频缓存下载完成的回调
        PosterVideoCache.DownloadListener downloadListener = null;
        /**
         * Poster id from the latest bind; the download callback compares it with the id captured
         * at tap time so a holder rebound to another poster is left alone.
         */
        String posterId = null;

        VideoPosterViewHolder(@NonNull View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.vp_home_poster_video);
            loadingView = itemView.findViewById(R.id.pb_home_poster_loading);
        }
    }

    /**
     * 多页模板预览 Adapter。
     * ViewPager2 需要一个轻量级 RecyclerView.Adapter，这里就是专门提供的预览数据源。
     */
    private static class PreviewPagerAdapter extends RecyclerView.Adapter<PreviewPagerAdapter.PreviewPageViewHolder> {
        private final Context context;
        private final List<String> pageUrls = new ArrayList<>();
        private View.OnClickListener clickListener;

        PreviewPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list
         * don't reach the pager; null gives an empty pager.
         */
        void submit(List<String> urls) {
            pageUrls.clear();
            if (urls != null) {
                pageUrls.addAll(urls);
            }
            notifyDataSetChanged();
        }

        /**
         * bindCarousel calls this before submit, so the full refresh from submit rebinds every
         * page with the new listener.
         */
        void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @NonNull
        @Override
        public PreviewPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_poster_preview_page, parent, false);
            return new PreviewPageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PreviewPageViewHolder holder, int position) {
            // Each URL goes through ServerHosts.map before loading; placeholder and error both
            // show the list background colour.
            String url = pageUrls.get(position);
            Glide.with(context)
                    .load(ServerHosts.map(url))
                    .placeholder(R.color.media_manage_list_bg)
                    .error(R.color.media_manage_list_bg)
                    .centerCrop()
                    .transition(ImageTransitions.defaultTransition())
                    .into(holder.imageView);
            // Page taps run the card's click listener, so carousel cards still go through the VIP
            // gate.
            holder.imageView.setOnClickListener(clickListener);
        }

        @Override
        public int getItemCount() {
            return pageUrls.size();
        }

        static class PreviewPageViewHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;

            PreviewPageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_home_poster_preview_page);
            }
        }
    }

    private final Context context;
    /**
     * Mutated in place by updatePosters, so the caller must pass a modifiable list.
     */
    private final List<Poster> posters;
    private final OnPosterClickListener listener;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Card width from the constructor; resolveItemHeight scales it by the poster's aspect ratio.
     */
    private final int itemWidth;
    private RecyclerView attachedRecyclerView;
    private final ExecutorService previewExecutor = createPreviewExecutor();
    /**
     * Written on the executor thread and read on the main thread, hence the concurrent map;
     * entries are never removed.
     */
    private final Map<String, List<String>> previewUrlsCache = new ConcurrentHashMap<>();
    /**
     * Keys with a load in flight, so repeated binds of the same poster queue only one task.
     */
    private final Set<String> previewLoadingKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    // 单线程执行器，空闲后线程自动退出，有新任务时再创建。
    private static ExecutorService createPreviewExecutor() {
        // One core and one max thread with an unbounded queue run preview loads one at a time in
        // submission order; with core timeout on, the thread exits after 60 s idle.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    // 记录当前正在播放的视频卡片，确保同一时刻只播放一个视频。
    private VideoPosterViewHolder currentlyPlayingHolder = null;

    public HomePosterCardAdapter(Context context, List<Poster> posters, OnPosterClickListener listener) {
        this.context = context;
        this.posters = posters;
        this.listener = listener;
        // Width is (screen − 40dp padding − 10dp gap) / 2, floored at 120dp; at 3 px per dp on a
        // 1080 px screen: (1080 − 120 − 30) / 2 = 465 px, above the 360 px floor.
        int sidePadding = DensityUtils.dp2px(context, 40.0F);
        int columnSpacing = DensityUtils.dp2px(context, 10.0F);
        int screenWidth = DensityUtils.getScreenWidth(context);
        int computedWidth = (screenWidth - sidePadding - columnSpacing) / 2;
        this.itemWidth = Math.max(DensityUtils.dp2px(context, 120.0F), computedWidth);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here.
        return posters == null ? 0 : posters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // viewType 只区分“静态图封面”还是“视频封面”，多页轮播还是通过同一布局内部切换。
        return isVideo(posters.get(position).getCoverPath()) ? TYPE_VIDEO : TYPE_IMAGE;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored when attached and cleared in onDetachedFromRecyclerView.
        attachedRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types inflate the same card layout; the holder class decides which parts are
        // used.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_home_poster, parent, false);
        if (viewType == TYPE_VIDEO) {
            return new VideoPosterViewHolder(itemView);
        }
        return new ImagePosterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Guards against a position that no longer fits the list, logging and leaving the holder
        // as it was.
        if (position < 0 || position >= posters.size()) {
            Log.w(TAG, "Invalid position: " + position);
            return;
        }

        Poster poster = posters.get(position);
        BasePosterViewHolder baseHolder = (BasePosterViewHolder) holder;
        // Falls back to the internal name when the display name is null or empty.
        baseHolder.titleView.setText(!TextUtils.isEmpty(poster.getDisplayName())
                ? poster.getDisplayName()
                : poster.getInternalName());
        baseHolder.metaView.setText(buildMetaText(poster));
        baseHolder.vipBadgeView.setVisibility(poster.isPro() ? View.VISIBLE : View.GONE);

        String coverUrl = poster.getCoverPath();
        // Computed once and applied to whichever of cover, video or pager ends up visible.
        int targetHeight = resolveItemHeight(poster);

        // 单图/视频模板和多页轮播模板这里二选一：
        // - 多页模板走 ViewPager 轮播
        // - 单页模板走统一封面展示
        View.OnClickListener clickListener = v -> handlePosterClick(poster);
        // On a poster's first bind this returns empty and starts an async load; when it finishes,
        // notifyPosterChanged rebinds the card, which then gets the carousel. Only more than one
        // URL turns the carousel on, so a single resolved page keeps the cover.
        List<String> previewUrls = getOrLoadPreviewUrls(poster);
        boolean useCarousel = previewUrls.size() > 1;

        if (holder instanceof VideoPosterViewHolder) {
            VideoPosterViewHolder videoHolder = (VideoPosterViewHolder) holder;
            // Carousel and video share one card, so the video is stopped and its controls hidden
            // before the pager takes over.
            if (useCarousel) {
                // 轮播项和视频播放互斥：切换到图片轮播时，统一清理视频状态。
                videoHolder.videoView.stop();
                videoHolder.videoView.setVisibility(View.GONE);
                if (videoHolder.playButton != null) {
                    videoHolder.playButton.setVisibility(View.GONE);
                }
                if (videoHolder.loadingView != null) {
                    videoHolder.loadingView.setVisibility(View.GONE);
                }
                // Only this holder's own playback is paused here, so a video on another visible
                // card keeps playing.
                if (currentlyPlayingHolder == videoHolder) {
                    pauseAll();
                }
                bindCarousel(baseHolder, previewUrls, targetHeight, clickListener);
                return;
            }

            // Restores cover mode and drops any pager callback left from an earlier carousel bind
            // of this holder.
            hideCarousel(baseHolder);
            // 先重置视频下载态，等待缓存命中或新下载任务回调再决定是否显示图标/缩略图。
            if (videoHolder.loadingView != null) {
                videoHolder.loadingView.setVisibility(View.GONE);
            }
            // isLocal is true when a non-null path other than the cover URL comes back, which the
            // code takes to mean the video is already cached.
            String playUrl = PosterVideoCache.getCachedPathOrDownload(context, poster);
            boolean isLocal = playUrl != null && !playUrl.equals(coverUrl);

            // Recorded before any tap so a pending download callback can tell whether this holder
            // still shows the same poster.
            videoHolder.posterId = poster.getId();

            // 绑定时只显示封面图，等用户点播放按钮时再开始播放。
            ViewGroup.LayoutParams coverParams = videoHolder.coverView.getLayoutParams();
            // Cover and video get the same height, so swapping between them doesn't change the
            // card height.
            coverParams.height = targetHeight;
            videoHolder.coverView.setLayoutParams(coverParams);

            ViewGroup.LayoutParams videoParams = videoHolder.videoView.getLayoutParams();
            videoParams.height = targetHeight;
            videoHolder.videoView.setLayoutParams(videoParams);

            videoHolder.coverView.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load(ServerHosts.map(playUrl))
                    .placeholder(R.color.media_manage_list_bg)
                    .error(R.color.media_manage_list_bg)
                    .centerCrop()
                    .transition(ImageTransitions.defaultTransition())
                    .into(videoHolder.coverView);

            // 这里控制播放按钮初始显隐和图标，是否真正开始播放由播放按钮的点击回调处理。
            if (baseHolder.playButton != null) {
                // The rest of the video wiring, including cover and video tap handling, runs only
                // when the layout has a play button. The loading view stays up only when the video
                // isn't cached and a listener from an earlier tap is still registered.
                if (!isLocal && videoHolder.downloadListener != null) {
                    if (videoHolder.loadingView != null) {
                        videoHolder.loadingView.setVisibility(View.VISIBLE);
                        baseHolder.playButton.setVisibility(View.GONE);
                    }
                } else {
                    baseHolder.playButton.setVisibility(View.VISIBLE);
                }
                // isPlaying lives on the holder, so a rebind of a playing holder keeps the pause
                // icon.
                baseHolder.playButton.setImageResource(videoHolder.isPlaying ? R.drawable.ic_pause_white : R.drawable.ic_play_white);
                baseHolder.playButton.setOnClickListener(v -> {
                    long now = System.currentTimeMillis();
                    // Taps within 500 ms of the last accepted tap on this holder are dropped; a
                    // tap at 1000 ms followed by one at 1300 ms only handles the first.
                    if (now - videoHolder.lastClickTime < 500) {
                        return;
                    }
                    videoHolder.lastClickTime = now;
                    if (!videoHolder.isPlaying) {
                        // Captured at tap time and later compared with posterId, which rebinding
                        // may have changed.
                        final String currentId = poster.getId();
                        // Without a cached video the tap only starts waiting: loading view on,
                        // listener registered, no playback. When the download finishes, the play
                        // icon returns and the user must tap again.
                        if (!PosterVideoCache.hasCachedVideo(context, poster)) {
                            if (videoHolder.loadingView != null) {
                                videoHolder.loadingView.setVisibility(View.VISIBLE);
                                baseHolder.playButton.setVisibility(View.GONE);
                            }

                            // 点击时如果还没缓存，就把当前 holder 作为下载完成后的唯一消费者。
                            if (videoHolder.downloadListener != null) {
                                PosterVideoCache.removeDownloadListener(poster.getId(), videoHolder.downloadListener);
                                videoHolder.downloadListener = null;
                            }

                            // The listener first unregisters itself, then posts UI work to the
                            // main thread. That work runs only if the holder is still bound and
                            // still shows the poster captured at tap time.
                            videoHolder.downloadListener = (id, path) -> {
                                PosterVideoCache.removeDownloadListener(id, videoHolder.downloadListener);
                                videoHolder.downloadListener = null;
                                mainHandler.post(() -> {
                                    int pos = baseHolder.getBindingAdapterPosition();
                                    if (pos != RecyclerView.NO_POSITION && TextUtils.equals(videoHolder.posterId, currentId)) {
                                        if (videoHolder.loadingView != null) videoHolder.loadingView.setVisibility(View.GONE);
                                        if (baseHolder.playButton != null) {
                                            baseHolder.playButton.setVisibility(View.VISIBLE);
                                            baseHolder.playButton.setImageResource(R.drawable.ic_play_white);
                                        }
                                        videoHolder.coverView.setVisibility(View.VISIBLE);
                                        // Reloads the cover from the path the cache now returns.
                                        Glide.with(context)
                                                .load(ServerHosts.map(PosterVideoCache.getCachedPathOrDownload(context, poster)))
                                                .placeholder(R.color.media_manage_list_bg)
                                                .error(R.color.media_manage_list_bg)
                                                .centerCrop()
                                                .transition(ImageTransitions.defaultTransition())
                                                .into(videoHolder.coverView);
                                    }
                                });
                            };
                            PosterVideoCache.addDownloadListener(poster.getId(), videoHolder.downloadListener);
                            return;
                        }
                        // Cached path: reveal the video view, load the file, and play it looped
                        // with volume 0.
                        videoHolder.videoView.setVisibility(View.VISIBLE);
                        String cachedVideoPath = PosterVideoCache.getCachedPathOrDownload(context, poster);
                        videoHolder.videoView.setVideoPath(cachedVideoPath, position);
                        videoHolder.videoView.setLooping(true);
                        videoHolder.videoView.setVolume(0f, 0f);
                        videoHolder.videoView.setPlayStateListener(new TextureVideoPlayer.PlayStateListener() {
                            @Override
                            public void onVideoPrepared() {
                                // 视频就绪后延迟隐藏封面。
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoHolder.coverView.setVisibility(View.GONE);
                                    }
                                }, 300);
                            }
                            @Override
                            public void onVideoCompletion() {
                                // 播放完成后回到可再次点击播放的状态，同时清除当前播放引用。
                                videoHolder.coverView.setVisibility(View.VISIBLE);
                                videoHolder.isPlaying = false;
                                videoHolder.pausedByUser = false;
                                if (baseHolder.playButton != null) {
                                    baseHolder.playButton.setVisibility(View.VISIBLE);
                                    baseHolder.playButton.setImageResource(R.drawable.ic_play_white);
                                }
                                clearActivePlayingHolderIfMatches(videoHolder);
                            }
                            // Error resets the card exactly as completion does, so the user can
                            // tap play again.
                            @Override
                            public void onVideoError() {
                                videoHolder.coverView.setVisibility(View.VISIBLE);
                                videoHolder.isPlaying = false;
                                videoHolder.pausedByUser = false;
                                if (baseHolder.playButton != null) {
                                    baseHolder.playButton.setVisibility(View.VISIBLE);
                                    baseHolder.playButton.setImageResource(R.drawable.ic_play_white);
                                }
                                clearActivePlayingHolderIfMatches(videoHolder);
                            }
                        });
                        // Registered before start so any other playing card is paused first,
                        // keeping one video playing.
                        setActivePlayingHolder(videoHolder);
                        videoHolder.videoView.start();
                        videoHolder.isPlaying = true;
                        videoHolder.pausedByUser = false;
                        baseHolder.playButton.setImageResource(R.drawable.ic_pause_white);
                        // Fades the button out over 180 ms, then hides it and restores alpha 1 so
                        // its next appearance isn't invisible.
                        baseHolder.playButton.animate().alpha(0f).setDuration(180).withEndAction(() -> {
                            baseHolder.playButton.setVisibility(View.GONE);
                            baseHolder.playButton.setAlpha(1f);
                        }).start();
                    } else {
                        // User pause: pausedByUser set true and this holder released as the
                        // playing one.
                        videoHolder.videoView.pause();
                        videoHolder.isPlaying = false;
                        videoHolder.pausedByUser = true;
                        if (baseHolder.playButton != null) {
                            baseHolder.playButton.setVisibility(View.VISIBLE);
                            baseHolder.playButton.setImageResource(R.drawable.ic_play_white);
                        }
                        clearActivePlayingHolderIfMatches(videoHolder);
                    }
                });
                // 未播放时点击封面或视频区域走模板点击；播放中点击时，按钮可见则暂停，否则显示暂停按钮。
                View.OnClickListener smartClickListener = v -> {
                    // Same 500 ms debounce and lastClickTime as the play button, so a cover tap
                    // right after a button tap is ignored.
                    long now = System.currentTimeMillis();
                    if (now - videoHolder.lastClickTime < 500) {
                        return;
                    }
                    videoHolder.lastClickTime = now;

                    // While playing, the first tap fades in a pause button over 180 ms and a
                    // second tap while it is visible pauses. When not playing, the tap falls
                    // through to the template click.
                    if (videoHolder.isPlaying) {
                        if (baseHolder.playButton == null || baseHolder.playButton.getVisibility() != View.VISIBLE) {
                            if (baseHolder.playButton != null) {
                                baseHolder.playButton.setAlpha(0f);
                                baseHolder.playButton.setImageResource(R.drawable.ic_pause_white);
                                baseHolder.playButton.setVisibility(View.VISIBLE);
                                baseHolder.playButton.animate().alpha(1f).setDuration(180).start();
                            }
                        } else {
                            try { videoHolder.videoView.pause(); } catch (Exception ignored) {}
                            videoHolder.isPlaying = false;
                            videoHolder.pausedByUser = true;
                            if (baseHolder.playButton != null) {
                                baseHolder.playButton.setVisibility(View.VISIBLE);
                                baseHolder.playButton.setImageResource(R.drawable.ic_play_white);
                            }
                            clearActivePlayingHolderIfMatches(videoHolder);
                        }
                        return;
                    }

                    if (clickListener != null) clickListener.onClick(v);
                };
                // Both cover and video view get the same listener, so a tap anywhere on the media
                // area behaves the same.
                videoHolder.coverView.setOnClickListener(smartClickListener);
                videoHolder.videoView.setOnClickListener(smartClickListener);
            }
        } else if (holder instanceof ImagePosterViewHolder) {
            ImagePosterViewHolder imageHolder = (ImagePosterViewHolder) holder;
            if (useCarousel) {
                bindCarousel(baseHolder, previewUrls, targetHeight, clickListener);
                return;
            }

            hideCarousel(baseHolder);
            // Image cards size the cover from the poster's aspect ratio, like video cards.
            ViewGroup.LayoutParams params = imageHolder.coverView.getLayoutParams();
            params.height = targetHeight;
            imageHolder.coverView.setLayoutParams(params);
            imageHolder.coverView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(ServerHosts.map(coverUrl))
                    .placeholder(R.color.media_manage_list_bg)
                    .error(R.color.media_manage_list_bg)
                    .centerCrop()
                    .transition(ImageTransitions.defaultTransition())
                    .into(imageHolder.coverView);

            imageHolder.coverView.setOnClickListener(clickListener);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Stops and hides the video, resets icons, and unregisters any pending download listener
        // so a finished download can't touch a holder reused for another poster. Also clears the
        // playing reference so pauseAll never acts on a recycled holder.
        super.onViewRecycled(holder);
        if (holder instanceof VideoPosterViewHolder) {
            VideoPosterViewHolder videoHolder = (VideoPosterViewHolder) holder;
            videoHolder.videoView.setPlayStateListener(null);
            videoHolder.videoView.stop();
            videoHolder.videoView.setVisibility(View.GONE);
            videoHolder.coverView.setVisibility(View.VISIBLE);
            videoHolder.isPlaying = false;
            if (videoHolder.playButton != null) {
                videoHolder.playButton.setImageResource(R.drawable.ic_play_white);
                videoHolder.playButton.setVisibility(View.GONE);
            }
            if (videoHolder.loadingView != null) {
                videoHolder.loadingView.setVisibility(View.GONE);
            }
            if (videoHolder.downloadListener != null && videoHolder.posterId != null) {
                PosterVideoCache.removeDownloadListener(videoHolder.posterId, videoHolder.downloadListener);
                videoHolder.downloadListener = null;
            }
            if (currentlyPlayingHolder == videoHolder) {
                currentlyPlayingHolder = null;
            }
        }
        // Every card type may have a pager callback from a carousel bind, so it is removed
        // regardless of type.
        if (holder instanceof BasePosterViewHolder) {
            clearPagerCallback((BasePosterViewHolder) holder);
        }
    }

    /**
     * 设置当前播放项，并暂停之前正在播放的视频。
     */
    private void setActivePlayingHolder(VideoPosterViewHolder holder) {
        // Null is ignored. Passing the current holder only reassigns it; a different previous
        // holder is paused with pausedByUser false, since the user didn't pause it.
        if (holder == null) {
            return;
        }
        if (currentlyPlayingHolder != null && currentlyPlayingHolder != holder) {
            try { currentlyPlayingHolder.videoView.pause(); } catch (Exception ignored) {}
            currentlyPlayingHolder.isPlaying = false;
            currentlyPlayingHolder.pausedByUser = false;
            if (currentlyPlayingHolder.playButton != null) {
                currentlyPlayingHolder.playButton.setVisibility(View.VISIBLE);
                currentlyPlayingHolder.playButton.setImageResource(R.drawable.ic_play_white);
            }
        }
        currentlyPlayingHolder = holder;
    }

    /**
     * 仅当传入的 holder 是当前播放项时清除引用，不额外暂停另一个卡片。
     */
    void clearActivePlayingHolderIfMatches(VideoPosterViewHolder holder) {
        // Leaves the reference alone when another card is playing, so finishing or pausing one
        // card never clears another's state.
        if (holder != null && currentlyPlayingHolder == holder) {
            currentlyPlayingHolder = null;
        }
    }

    /**
     * 统一暂停当前正在播放的视频卡片。
     */
    public void pauseAll() {
        // The finally block clears the reference even if pause throws, so a failed pause never
        // leaves a stale playing holder.
        if (currentlyPlayingHolder == null) {
            return;
        }
        try {
            currentlyPlayingHolder.videoView.pause();
            currentlyPlayingHolder.isPlaying = false;
            currentlyPlayingHolder.pausedByUser = false;
            if (currentlyPlayingHolder.playButton != null) {
                currentlyPlayingHolder.playButton.setVisibility(View.VISIBLE);
                currentlyPlayingHolder.playButton.setImageResource(R.drawable.ic_play_white);
            }
        } catch (Exception ignored) {
        } finally {
            currentlyPlayingHolder = null;
        }
    }

    /**
     * 若当前播放项仍处于播放状态，则重新开始播放。
     */
    public void resumeAll() {
        // Restarts only a holder still recorded with isPlaying true; after pauseAll the reference
        // is null, so this returns at once.
        if (currentlyPlayingHolder == null) {
            return;
        }
        try {
            if (currentlyPlayingHolder.isPlaying) {
                currentlyPlayingHolder.videoView.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 用最新 posters 数据整体刷新列表。
     */
    public void updatePosters(List<Poster> newPosters) {
        // Null leaves the list unchanged. The list is replaced in place and playback paused before
        // the full refresh; previewUrlsCache is kept, so posters with the same key reuse resolved
        // URLs.
        if (newPosters == null) {
            return;
        }
        posters.clear();
        posters.addAll(newPosters);
        pauseAll();
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Pauses playback before the adapter detaches, then drops the stored view reference.
        pauseAll();
        super.onDetachedFromRecyclerView(recyclerView);
        attachedRecyclerView = null;
    }

    private void handlePosterClick(Poster poster) {
        // A pro poster tapped by a non-VIP user opens RecommendProActivity and never reaches the
        // listener. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (poster != null && poster.isPro() && !BillingController.getInstance().isVipUser()) {
            Intent intent = new Intent(context, RecommendProActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }

        if (listener != null) {
            listener.onPosterClick(poster);
        }
    }

    // 判断当前模板是否需要走“多页预览轮播”逻辑。
    private boolean shouldUsePreviewCarousel(Poster poster) {
        // A carousel needs more than one page plus a non-empty readme path and preview folder;
        // failing any check means no background load is started.
        return poster != null
                && poster.getPages() != null
                && poster.getPages() > 1
                && !TextUtils.isEmpty(poster.getReadmePath())
                && !TextUtils.isEmpty(poster.getPreviewFolder());
    }

    // 列表项高度由模板宽高比决定，缺失时使用默认高度。
    private int resolveItemHeight(Poster poster) {
        // Height = itemWidth × height / width, floored at 60dp; e.g. itemWidth 465 and a 1080×1350
        // poster give ratio 1.25 and 581 px. A missing or non-positive size gives 180dp.
        Integer posterWidth = poster.getWidth();
        Integer posterHeight = poster.getHeight();
        if (posterWidth == null || posterHeight == null || posterWidth <= 0 || posterHeight <= 0) {
            return DensityUtils.dp2px(context, 180.0F);
        }

        float ratio = posterHeight / (float) posterWidth;
        return Math.max(DensityUtils.dp2px(context, 60.0F), Math.round(itemWidth * ratio));
    }

    // key 优先使用 Directus item id，没有时退回 readme 路径。
    private String buildPreviewCacheKey(Poster poster) {
        // An empty key makes getOrLoadPreviewUrls skip caching and loading. The readme fallback is
        // non-empty whenever the carousel check has passed.
        if (poster == null) {
            return "";
        }
        if (!TextUtils.isEmpty(poster.getId())) {
            return poster.getId();
        }
        return poster.getReadmePath();
    }

    // 通过 PosterPreviewResolver 解析预览资源地址。
    private String toAbsoluteUrl(String pathOrUrl) {
        return PosterPreviewResolver.toAbsoluteUrl(pathOrUrl, DIRECTUS_BASE_URL);
    }

    private String toAbsoluteFolderUrl(String previewFolder) {
        return PosterPreviewResolver.toAbsoluteFolderUrl(previewFolder, DIRECTUS_BASE_URL);
    }

    /**
     * Called only inside the executor task in getOrLoadPreviewUrls, never on the main thread.
     */
    private List<String> readPreviewMediaPathsFromReadme(String readmePath) {
        return PosterPreviewResolver.readPreviewMediaPaths(readmePath, DIRECTUS_BASE_URL);
    }

    private List<String> buildPreviewUrls(String previewFolder, List<String> mediaPaths) {
        return PosterPreviewResolver.buildPreviewUrls(previewFolder, DIRECTUS_BASE_URL, mediaPaths);
    }

    /**
     * 从 posters 中查找指定模板所在的 item，并定点刷新它。
     */
    private void notifyPosterChanged(String targetKey) {
        // Linear scan that refreshes only the first poster with a matching key; if the list
        // changed and the key is gone, nothing is refreshed. Later duplicates pick up the cached
        // URLs on their next bind.
        for (int i = 0; i < posters.size(); i++) {
            String itemKey = buildPreviewCacheKey(posters.get(i));
            if (TextUtils.equals(targetKey, itemKey)) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    // 给多图 item 绑定轮播容器，并同步更新小圆点。
    private void bindCarousel(BasePosterViewHolder holder, List<String> previewUrls, int targetHeight, View.OnClickListener clickListener) {
        // Hides the cover and shows pager and dots at the computed height, turning on swiping.
        holder.coverView.setVisibility(View.GONE);
        holder.previewPager.setVisibility(View.VISIBLE);
        holder.dotsContainer.setVisibility(View.VISIBLE);
        holder.previewPager.setUserInputEnabled(true);

        ViewGroup.LayoutParams params = holder.previewPager.getLayoutParams();
        params.height = targetHeight;
        holder.previewPager.setLayoutParams(params);

        // The page adapter is created once per holder and reused by later carousel binds.
        if (holder.previewAdapter == null) {
            holder.previewAdapter = new PreviewPagerAdapter(context);
            holder.previewPager.setAdapter(holder.previewAdapter);
        }
        holder.previewAdapter.setClickListener(clickListener);
        holder.previewAdapter.submit(previewUrls);

        // Removing the old callback first keeps one callback per pager, so stale callbacks don't
        // redraw dots with an old page count.
        clearPagerCallback(holder);
        holder.pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Uses the URL list from this bind, so dot count matches the pages just submitted.
                updateDots(holder.dotsContainer, previewUrls.size(), position);
            }
        };
        holder.previewPager.registerOnPageChangeCallback(holder.pageChangeCallback);

        // Keeps the current page across rebinds while it is in range; a pager on page 3 rebound
        // with 2 URLs falls back to page 0.
        int currentPage = holder.previewPager.getCurrentItem();
        if (currentPage < 0 || currentPage >= previewUrls.size()) {
            currentPage = 0;
        }
        final int initialPage = currentPage;
        holder.previewPager.setCurrentItem(initialPage, false);
        updateDots(holder.dotsContainer, previewUrls.size(), initialPage);
        // A second update is posted to the pager's queue so the last dot update to run marks
        // initialPage.
        holder.previewPager.post(() -> updateDots(holder.dotsContainer, previewUrls.size(), initialPage));
    }

    // 普通图片/视频模板还原成单封面展示模式。
    private void hideCarousel(BasePosterViewHolder holder) {
        // Removes the pager callback too, so a hidden pager can no longer redraw dots.
        holder.previewPager.setVisibility(View.GONE);
        holder.dotsContainer.setVisibility(View.GONE);
        holder.coverView.setVisibility(View.VISIBLE);
        clearPagerCallback(holder);
    }

    // 移除之前注册的翻页回调。
    private void clearPagerCallback(BasePosterViewHolder holder) {
        if (holder.pageChangeCallback != null) {
            holder.previewPager.unregisterOnPageChangeCallback(holder.pageChangeCallback);
            holder.pageChangeCallback = null;
        }
    }

    // 读取当前模板的轮播 URL：
    // - 已缓存则直接返回；
    // - 第一次看到则异步读取 readme；
    // - 正在加载中时不重复触发。
    private List<String> getOrLoadPreviewUrls(Poster poster) {
        // Cached URLs are returned as is, including an empty or one-item list; that means a poster
        // whose resolution yields at most one URL stays on its cover and is never reloaded.
        if (!shouldUsePreviewCarousel(poster)) {
            return Collections.emptyList();
        }

        String cacheKey = buildPreviewCacheKey(poster);
        if (TextUtils.isEmpty(cacheKey)) {
            return Collections.emptyList();
        }

        List<String> cachedUrls = previewUrlsCache.get(cacheKey);
        if (cachedUrls != null) {
            return cachedUrls;
        }

        // add returns false when a load for this key is already running, so the second bind gets
        // an empty list without queuing another task.
        if (!previewLoadingKeys.add(cacheKey)) {
            return Collections.emptyList();
        }

        String readmePath = poster.getReadmePath();
        String previewFolder = poster.getPreviewFolder();
        // The finally block frees the key and posts a rebind even if resolving throws; with no
        // cache entry, a later bind can try again.
        previewExecutor.execute(() -> {
            try {
                List<String> mediaPaths = readPreviewMediaPathsFromReadme(readmePath);
                List<String> urls = buildPreviewUrls(previewFolder, mediaPaths);
                previewUrlsCache.put(cacheKey, urls);
            } finally {
                previewLoadingKeys.remove(cacheKey);
                mainHandler.post(() -> notifyPosterChanged(cacheKey));
            }
        });
        return Collections.emptyList();
    }

    // 圆点示意当前模板预览页位置。
    private void updateDots(LinearLayout container, int count, int activeIndex) {
        // Rebuilds every dot on each call. Count 3 with activeIndex 1 gives three 6dp dots, 4dp
        // left margin on the second and third, and the middle one drawn active; count of one or
        // less hides the row.
        container.removeAllViews();
        if (count <= 1) {
            container.setVisibility(View.GONE);
            return;
        }

        container.setVisibility(View.VISIBLE);
        int dotSize = DensityUtils.dp2px(context, 6.0F);
        int dotMargin = DensityUtils.dp2px(context, 4.0F);
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            if (i > 0) {
                params.leftMargin = dotMargin;
            }
            dot.setLayoutParams(params);
            dot.setBackgroundResource(i == activeIndex ? R.drawable.bg_home_poster_dot_active : R.drawable.bg_home_poster_dot_inactive);
            container.addView(dot);
        }
    }

    /**
     * Compares the lowercased path's extension only, so a URL with a query string after ".mp4"
     * isn't treated as a video.
     */
    private boolean isVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String normalized = url.toLowerCase();
        return normalized.endsWith(".mp4") || normalized.endsWith(".mov") || normalized.endsWith(".mkv") || normalized.endsWith(".avi");
    }

    // 生成形如 "12 Photos • 4:5 • 3 Pages" 的卡片说明文字。
    private String buildMetaText(Poster poster) {
        // Separators go only between parts present; media count null, ratio "1:1" and 1 page give
        // just "1:1".
        StringBuilder builder = new StringBuilder();

        if (poster.getInputMediaCount() != null && poster.getInputMediaCount() > 0) {
            builder.append(poster.getInputMediaCount()).append(" Photos");
        }

        if (!TextUtils.isEmpty(poster.getRatio())) {
            if (builder.length() > 0) {
                builder.append("  •  ");
            }
            builder.append(poster.getRatio());
        }

        if (poster.getPages() != null && poster.getPages() > 1) {
            if (builder.length() > 0) {
                builder.append("  •  ");
            }
            builder.append(poster.getPages()).append(" Pages");
        }

        return builder.toString();
    }
}
