/*
 * Gallery picker screen: the user picks photos and videos from device folders, the picks are shown
 * as collage layout previews, and then either handed back to the launching screen or passed to an
 * editor, depending on the launch flag read from the intent. onCreate has to run initView,
 * showFlagState, initListener, initAdapter and initData in that order, because each step reads
 * views, flags, listeners or stored collage settings set by the one before. MediaListFragment
 * pages report picks through the static addSelectedListTrans into addASelectMedia and
 * delASelectMedia, which keep videoManageSelect, pathList, the crop task and the batch strip in
 * step. Layout previews are built one page at a time by addPuzzle and loadNextPageData and handed
 * to AlbumListAdapter as Runnables, and ratio and padding choices are saved back to the stored
 * collage settings.
 */
package mobi.alriro.collagequick.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import billing.BillingController;

import collage.shape.LayoutUtils;

import mobi.alriro.lib.collage.create.SampleLayoutBuilder;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.collage.create.LayoutFactory;

import util.DensityUtils;
import mobi.alriro.collagequick.tracks.DisposeTack;
import util.StatusBarUtil;
import util.UnlockChecker;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MagzineActivity;
import mobi.alriro.collagequick.activity.ScrapBookActivity;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.album.decoration.ItemDecoration;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.resource.LayoutPuzzleManage;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdManger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import mobi.alriro.lib.collage.utils.ScaleConfig;

public class MediaManageActivity extends FragmentActivityTemplate implements View.OnClickListener {

    /**
     * Launch flags read from the "gallery_type_key" extra into mFlag. Several of them are also
     * used as result codes in backVideoActivity, and raw flags 0, 18, 21, 23 and 24 are compared
     * as plain numbers elsewhere in this class.
     */
    public static final int TEMPLE_ADD_PHOTO = 100;
    public static final int STICKER_ADD_PHOTO = 101;
    public static final int MAGAZINE_ACTIVITY = 102;
    public static final int STICKER_ADD_MAGAZINE = 103;
    public static final int SCRAP_BOOK_ACTIVITY = 104;
    public static final int STICKER_ADD_SCRAP_BOOK = 105;
    public static final int REPLACE_PHOTO_TEMPLE = 106;
    public static final int REPLACE_PHOTO_MAGAZINE = 107;
    public static final int SELECTED_COLLAGE_ACTIVITY = 108;
    public static final int ADD_TEMPLE_MULTIPLE_EDITOR = 109;
    public static final int TEMPLE_ACTIVITY = 110;
    /**
     * Default selection limit. takePhoto also counts BitmapPool entries, but only while
     * maxSelectNumber still equals this value.
     */
    public static final int MAX_SELECT_NUMBER = 100;
    public static final int MAX_VIDEO_SELECT_NUMBER = 20;
    public static final int SELECT_SINGLE = 3;

    /**
     * Read only for SELECTED_COLLAGE_ACTIVITY in startVideoActivity, where they override the image
     * count and template number sent to the editor.
     */
    public static final String SELECT_GRID_ID_KEY = "select_grid_id_key";
    public static final String SELECT_GRID_IMAGE_NUMBER_KEY="select_grid_image_number_key";
    /**
     * When this extra is true, initAdapter builds one photo page instead of three tabs, and the
     * mixed and video tab buttons are hidden.
     */
    public static final String ONLY_SHOW_PHOTO_KEY = "only_show_photo_key";
    private TextView tvHint;
    private TextView tv_tip_hint;
    RecyclerView recyclerView;
    private RecyclerView batchRecyclerView;
    private TextView tvTypeGallery;
    private TextView tvTypeVideos;
    private TextView tvTypePhotos;
    private View recentButton;
    private View videoButton;
    private View photoButton;
    private View galleryButtonLayout;
    private View videoButtonLayout;
    private View photoButtonLayout;
    private View imgDownButton;
    private FrameLayout layoutPopu;
    FrameLayout layoutBack;
    private TextView btnNext;
    private FrameLayout layoutSearch;
    private TextView scale11Button;
    private TextView scale45Button;
    private TextView scale916Button;
    private View viewAllButton;
    private View viewCropButton;
    private View setPaddingButton;
    private View btnMultiple;
    private ImageView imgDownPhotos;
    private MyFrameLayout layoutSelectFolder;
    private ViewGroup layoutSelectMedia;
    /**
     * Created with the activity on the main thread, so the Runnables that the hint threads post
     * here run on the UI thread and can touch views.
     */
    private Handler hintHandler = new Handler();

    private FrameLayout bottomBanner;
    private FrameLayout adView;

    public static List<MediaItemInfoHolder> mediaItemInfoHolders;
    /**
     * Current picks in the order they were made. The same list is handed to every
     * MediaListFragment and to BatchListAdapter, so adapter positions in the batch strip match
     * indexes in this list.
     */
    public List<MediaItemInfoHolder> videoManageSelect = new ArrayList<>();
    public int maxSelectNumber = MAX_SELECT_NUMBER;
    private int timeSelectProgress = -1;
    /**
     * Static bridge that the fragments use to report picks and removals. It is replaced in
     * initListener each time an instance is created, so it routes to the newest screen.
     */
    public static AddSelectedListTrans addSelectedListTrans;
    private boolean isOnlyShowPhoto;

    ViewPager viewPager;

    /**
     * Count passed in by the launching screen. It is added to the current picks in the "(n/max)"
     * label.
     */
    private int importedSize;//已经导入的图片数
    private int mFlag;

    private MediaListFragment mixMediaListFragment;
    private MaxHeightRecyclerview mediaFolderRecyclerView;

    List<MediaFolderBean> videoFolders;
    MediaFolderAdapter mediaFolderAdapter;
    List<MediaListFragment> fragmentsList;

    private BatchListAdapter batchListAdapter;
    AlbumListAdapter albumListAdapter;

    private MediaListFragment.MediaListFragmentListener listFragmentListener;
    private final int SEARCH_FOLD_SUECCESS = 1;
    /**
     * Filled only for flag 21 from stored JSON; for other flags it stays null when handed to each
     * fragment.
     */
    private List<String> projectSelectPath;
    /**
     * Paths of the current picks, kept in the same order as videoManageSelect. Its size selects
     * which layout templates addPuzzle loads. It stays null until initData, so the add paths check
     * it first.
     */
    private List<String> pathList;
    DisposeTack disposeTack;
    MediaInfoProvider mediaInfoProvider;//Folder、视频、图片的数据提供者
    /**
     * Request codes that onActivityResult tells apart. Code 16 is used separately for the editor
     * screens.
     */
    private static int CAMERA_PHOTO = 1213;
    private static int CAMERA_VIDEO = 1214;
    private static int SEARCH_VIDEO = 1215;
    private static int SEARCH_PHOTO = 1216;
    //调用相机拍摄生成的的文件
    private File outputImage;
    /**
     * Target files handed to the camera. onActivityResult sets both back to null at its end, so
     * each file is used for one result only.
     */
    private File outputVideo;
    private AsyncAlumBitmapsCropCollage cropTask;
    Handler handler = new Handler();
    public static boolean isLowPhone;
    public static boolean isMediumPhone;
    /**
     * Blocks a second launch while one is in progress. backVideoActivity and both
     * startVideoActivity methods set it, and onStart clears it when this screen comes back.
     */
    private boolean isStarting = false;
    private String templePath;
    private int magzineID = 0;//跳转MagzineActivity所需要的ID参数
    private List<PuzzleRes> ress;//拼图模版列表
    /**
     * Paging state for layout previews: addPuzzle resets it, loadNextPageData moves
     * currentPageSize forward, and LoadMoreListener moves currentPageNum forward.
     */
    private int totalPage = 1;//总页数
    private int totalSize = 0;//模版总数量
    private int currentPageNum = 1;//当前页，初始值为第一页
    private int pageSize = 10;//每一页显示多少条
    private int currentPageSize = 0;//已经显示多少条
    boolean isTemplateEdit = false;
    /**
     * Set just before an editor is started for result. onStop then frees bitmaps and fragment
     * data, and onResume rebuilds them and clears the flag.
     */
    private boolean isToEditCollage = false;
    /**
     * Ratio used to build previews and passed to editors. It comes from the intent or from
     * collageUse and is updated by the ratio buttons and on return from the editor.
     */
    private ScaleConfig scaleType;

    /**
     * Set in onStop and cleared in onResume. addPuzzle, loadNextPageData and the setImages
     * Runnables check it so previews are not built while the screen is stopped.
     */
    boolean isStop = false;


    /**
     * Mirrors the stored "set_album_icon_corp_type" preference. updateCollageUiState reloads it
     * from storage, with true as the default.
     */
    boolean isIconCenterCropShow = true;//是否显示图片缩略图为中心点裁剪缩略图
    private LinearLayout nativeView;
    private AdView bannerAD;
    private CollageActivityX.CollageUse collageUse;

    /**
     * Ratio applied by the 4:5 button. updateCollageUiState replaces it with any ratio that is not
     * one of the three presets, so that button then re-applies that custom ratio.
     */
    private ScaleConfig customScaleType = ScaleConfig.SCALE_4_TO_5;

    /**
     * True when both stored paddings are zero. loadNextPageData reads it to choose zero spacing
     * between cells.
     */
    private boolean isSeamlessPadding;


    /**
     * Turns the arrow to 180 degrees when opening and to 360 when closing, then resets to 0 at the
     * end of the close. The next open therefore turns 0 to 180 again instead of starting from 360.
     */
    private void rotateView(final View view, final boolean isOpen) {
        view.animate()
                .rotation(isOpen ? 180f : 360f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isOpen) {
                            view.setRotation(0f);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                })
                .start();
    }

    /**
     * Starts from the opposite alpha so the fade always runs the full 300 ms. Visibility is left
     * to the callers, which set it before or after this call.
     */
    private void fadeShowView(final View view, final boolean show) {
        view.setAlpha(show ? 0f : 1f);
        view.animate()
                .alpha(show ? 1f : 0f)
                .setDuration(300)
                .start();
    }

    /**
     * Builds the enabled Next button background from two shapes recoloured in code. A
     * StateListDrawable uses the first entry whose states all match, so pressed-and-enabled and
     * focused-and-enabled get the pressed shape and a plain enabled button gets the default shape.
     */
    private StateListDrawable getGalleryNextBg(){
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_gallery_next_def);
        drawable.setColor(Color.parseColor("#B6FA2D"));
        GradientDrawable drawablePressed = (GradientDrawable) getResources().getDrawable(R.drawable.shape_gallery_next_sel);
        drawablePressed.setColor(Color.parseColor("#80B6FA2D"));
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawablePressed);
        bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, drawablePressed);
        bg.addState(new int[]{android.R.attr.state_enabled}, drawable);
        bg.addState(new int[]{android.R.attr.state_focused}, drawablePressed);
        bg.addState(new int[]{android.R.attr.state_window_focused}, drawablePressed);
        bg.addState(new int[]{}, drawable);
        return bg;
    }

    /**
     * Runs when a fragment reports a pick through addSelectedListTrans. It appends the item,
     * redraws that cell on the visible page and refreshes the Next button. Once initData has
     * created pathList, it also restarts preview paging, clears the chosen layout and queues the
     * path for cropping. The crop size follows the new count: with 5 picks and an image quality of
     * 1000, getIconCollageCropSize gives 1000/10 = 100.
     */
    final void addASelectMedia(MediaItemInfoHolder mediaInfoHolder, int position) {
        mediaInfoHolder.setTotalNumber();
        addMediaItemInfo(mediaInfoHolder);
        MediaListFragment fragment = fragmentsList.get(viewPager.getCurrentItem());
        fragment.refreshSelectAll(position);
        fragment.notifyItemChanged(position);
        updateNextButtonState();

        if(pathList!=null){
            pathList.add(mediaInfoHolder.getPath());
            loadMoreListener.initData();
            albumListAdapter.resetSelectedPos();
            cropTask.setMaxSize(getIconCollageCropSize(sys_img_quality, videoManageSelect.size()));
            cropTask.addExecute(mediaInfoHolder.getPath());
        }

    }

    /**
     * 添加一个视频或图片的数据源
     * @param mediaItemInfoHolder 视频或图片数据源
     * @return 返回该数据在videoManageSelect的位置
     */
    final int addMediaItemInfo(MediaItemInfoHolder mediaItemInfoHolder) {
        // Also marks the holder selected. The batch strip is told only when it has already been
        // created, because initBatchRecyclerView builds it lazily.
        videoManageSelect.add(mediaItemInfoHolder);
        mediaItemInfoHolder.setSelect(true);
        if (batchListAdapter != null) {
            batchListAdapter.notifyItemInserted(videoManageSelect.size() - 1);
            batchRecyclerView.smoothScrollToPosition(videoManageSelect.size());
        }
        return videoManageSelect.size() - 1;
    }

    final void delASelectMedia(MediaItemInfoHolder mediaInfoHolder) {
        // The index is read before removal so notifyItemRemoved gets the old position. An item not
        // in the list gives -1 and the strip is not notified.
        int index = videoManageSelect.indexOf(mediaInfoHolder);
        videoManageSelect.remove(mediaInfoHolder);
        updateNextButtonState();
        albumListAdapter.resetSelectedPos();
        pathList.remove(mediaInfoHolder.getPath());
        cropTask.delExecute(mediaInfoHolder.getPath());
        if(index != -1 && batchListAdapter != null){
            batchListAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * 添加过场动效
     */
    private void addSelectFolderLayout(){

        // The folder chooser loads its result into mixMediaListFragment, which sits on page 0, so
        // the pager is moved there first and the mixed tab is highlighted unless only photos are
        // shown.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            if(!isOnlyShowPhoto) {
                selectMixGallery();
            }
        }

        mediaInfoProvider.clearMediaFolders();
        // While the popup is open, tapping the video or photo tab toggles the popup instead of
        // switching pages. delSelectFolderLayout and a successful folder pick put this activity
        // back as the listener.
        videoButton.setOnClickListener(v -> {
            if (layoutPopu.getVisibility() == View.VISIBLE) {
                delSelectFolderLayout();
            } else {
                addSelectFolderLayout();
            }
        });

        photoButton.setOnClickListener(v -> {
            if (layoutPopu.getVisibility() == View.VISIBLE) {
                delSelectFolderLayout();
            } else {
                addSelectFolderLayout();
            }
        });

        fadeShowView(layoutSelectFolder, true);
        rotateView(imgDownPhotos, true);
        layoutPopu.setVisibility(View.VISIBLE);
        layoutSelectFolder.setVisibility(View.VISIBLE);
        videoFolders = new ArrayList<>();
        mediaFolderRecyclerView.setVisibility(View.VISIBLE);
        // After the first call the adapter exists and the method returns here, so the adapter
        // setup and folder scan below run only on the first open of this screen.
        if (mediaFolderAdapter != null) {
            return;
        }
        mediaFolderAdapter = new MediaFolderAdapter(this, videoFolders, false);
        mediaFolderRecyclerView.setAdapter(mediaFolderAdapter);
        mediaFolderRecyclerView.scrollToPosition(mediaFolderAdapter.getSelectPosition());
        // The pick is applied 150 ms later, after the close animation has started. A folder named
        // like the "recent" string is swapped for an empty MediaFolderBean, the same bean the
        // camera path passes to requestMediaFile. The media type is 1 for photo-only and 3
        // otherwise, matching the type the page was created with.
        mediaFolderAdapter.setOnMediaFolderListener((view, mediaFolderBean) -> handler.postDelayed(() -> {
            delSelectFolderLayout();
            MediaFolderBean bean = mediaFolderBean;
            if(TextUtils.equals(bean.getName(),getString(R.string.recent))){
                bean= new MediaFolderBean();
            }
            mixMediaListFragment.setMediaType(isOnlyShowPhoto ? 1 : 3);
            boolean result = mixMediaListFragment.requestMediaFile(bean);

            // Tab highlights and listeners are reset only when the fragment accepted the request.
            if(result) {
                videoButton.setOnClickListener(MediaManageActivity.this);
                photoButton.setOnClickListener(MediaManageActivity.this);
                galleryButtonLayout.setBackgroundResource(R.drawable.btn_gallery_scale_selected);
                videoButtonLayout.setBackground(null);
                photoButtonLayout.setBackground(null);
                recentButton.setSelected(true);
                videoButton.setSelected(false);
                photoButton.setSelected(false);
            }
        }, 150));
        // The background thread keeps this reference so it fills the same list the adapter was
        // built on, even though the field is reassigned on later opens.
        final List<MediaFolderBean> folders = videoFolders;
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<MediaFolderBean> folderBeans;
                // Launch flags 18, 21 and 23 list image folders only; all others list mixed
                // folders. The scan runs off the main thread, and the result is put into
                // videoFolders and the adapter notified on the main thread.
                if (mFlag == 18 || mFlag == 21 || mFlag == 23) {
                    folderBeans = mediaInfoProvider.getImageBeans();
                } else {
                    folderBeans = mediaInfoProvider.getMixBeans();
                }
                handler.post(() -> {
                    folders.clear();
                    folders.addAll(folderBeans);
                    mediaFolderAdapter.notifyDataSetChanged();
                });
            }
        }.start();
    }

    /**
     * 删除过场动效
     */
     private void delSelectFolderLayout(){
        // Listeners are restored before the early return, so tabs go back to switching pages even
        // when the popup was already closed or never built. Hiding waits 300 ms, the length of the
        // fade in fadeShowView.
        videoButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        if (layoutSelectFolder.getVisibility() != View.VISIBLE || mediaFolderAdapter == null) {
            return;
        }

        rotateView(imgDownPhotos, false);
        fadeShowView(layoutSelectFolder, false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutSelectFolder.setVisibility(View.GONE);
                layoutPopu.setVisibility(View.GONE);
            }
        }, 300);

    }

    private void delLayoutCamera() {
        // Hides the dimmed popup backdrop after the same 300 ms used by the folder fade-out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutPopu.setVisibility(View.GONE);
            }
        }, 300);
    }

    private void backVideoActivity() {
        // Used for flags whose Next tap hands the picks straight back or on to another screen.
        // Paths and URIs are collected in two lists with matching indexes. Single-pick flags read
        // index 0, which onClick guarantees exists by returning early on an empty selection. When
        // CollageActivityX.isProjectXDestroying is set, the case breaks without finishing, and
        // isStarting stays set until onStart.
        if(!isStarting) {
            isStarting = true;
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<Uri> uriList = new ArrayList<>();
            for (int i = 0; i < videoManageSelect.size(); i++) {
                CollageItemInfo collageItemInfo = videoManageSelect.get(i).getMediaItemInfo();
                paths.add(collageItemInfo.getPath());
                uriList.add(collageItemInfo.getUri());
            }
            Intent intent;
            switch (mFlag){
                // Returns every path under "paths" with result code TEMPLE_ADD_PHOTO. The sticker
                // cases below return one path, URI and size, some with TEMPLE_ADD_PHOTO and some
                // with RESULT_OK as their result code.
                case TEMPLE_ADD_PHOTO:
                    if(CollageActivityX.isProjectXDestroying){
                        break;
                    }
                    intent = new Intent(MediaManageActivity.this, CollageActivityX.class);
                    intent.putStringArrayListExtra("paths", paths);
                    this.setResult(TEMPLE_ADD_PHOTO, intent);
                    MediaManageActivity.this.finish();
                    break;
                case STICKER_ADD_PHOTO:
                    if(CollageActivityX.isProjectXDestroying){
                        break;
                    }
                    intent = new Intent(MediaManageActivity.this, CollageActivityX.class);
                    intent.putExtra("path", paths.get(0));
                    intent.putExtra("uri", uriList.get(0));
                    intent.putExtra("width", videoManageSelect.get(0).getWidth());
                    intent.putExtra("height", videoManageSelect.get(0).getHeight());
                    this.setResult(TEMPLE_ADD_PHOTO, intent);
                    MediaManageActivity.this.finish();
                    break;
                // Unlike the return cases, this starts the magazine screen with all paths and URIs
                // plus magzineID, then finishes this screen.
                case MAGAZINE_ACTIVITY:
                    intent = new Intent(MediaManageActivity.this, MagzineActivity.class);
                    intent.putStringArrayListExtra("uris", paths);
                    intent.putExtra("uriList", uriList);
                    intent.putExtra("magzine_id", magzineID);
                    startActivity(intent);
                    MediaManageActivity.this.finish();
                    break;
                case SCRAP_BOOK_ACTIVITY:
                    // Picks go through UnlockChecker storage, not the intent: the count under one
                    // key and each item's JSON under "gallery_select_video_info_key" followed by
                    // its index, so three picks use suffixes 0, 1 and 2.
                    UnlockChecker.putInt(MediaManageActivity.this, "Tag", "gallery_video_info_number_key",  videoManageSelect.size());
                    Gson gson = new Gson();
                    for (int j = 0; j< videoManageSelect.size(); j++) {
                        UnlockChecker.putString(this, "Tag","gallery_select_video_info_key" + j, gson.toJson(videoManageSelect.get(j).getMediaItemInfo()));
                    }
                    intent = new Intent(MediaManageActivity.this, ScrapBookActivity.class);
                    intent.putExtra("image_Number",  videoManageSelect.size());
                    intent.putExtra("templateNumber", 0);
                    startActivity(intent);
                    finish();
                    break;
                case STICKER_ADD_MAGAZINE:
                    intent = new Intent(MediaManageActivity.this, MagzineActivity.class);
                    intent.putExtra("path", paths.get(0));
                    intent.putExtra("uri", uriList.get(0));
                    intent.putExtra("width", videoManageSelect.get(0).getWidth());
                    intent.putExtra("height", videoManageSelect.get(0).getHeight());
                    this.setResult(TEMPLE_ADD_PHOTO, intent);
                    finish();
                    break;
                case STICKER_ADD_SCRAP_BOOK:
                    intent = new Intent(MediaManageActivity.this, ScrapBookActivity.class);
                    intent.putExtra("path", paths.get(0));
                    intent.putExtra("uri", uriList.get(0));
                    intent.putExtra("width", videoManageSelect.get(0).getWidth());
                    intent.putExtra("height", videoManageSelect.get(0).getHeight());
                    this.setResult(RESULT_OK, intent);
                    MediaManageActivity.this.finish();
                    break;
                case REPLACE_PHOTO_MAGAZINE:
                    intent = new Intent(MediaManageActivity.this, MagzineActivity.class);
                    intent.putExtra("uri", uriList.get(0));
                    intent.putExtra("path", paths.get(0));
                    this.setResult(RESULT_OK, intent);
                    MediaManageActivity.this.finish();
                    break;
                case REPLACE_PHOTO_TEMPLE:
                    if(CollageActivityX.isProjectXDestroying){
                        break;
                    }
                    intent = new Intent(MediaManageActivity.this, CollageActivityX.class);
                    intent.putExtra("uri", uriList.get(0));
                    intent.putExtra("path", paths.get(0));
                    this.setResult(RESULT_OK, intent);
                    MediaManageActivity.this.finish();
                    break;
                // Stores the picks the same way and opens the editor for result 16 without
                // finishing, so this screen stays underneath and onActivityResult handles the
                // return.
                case 0:
                case 18:
                    if(CollageActivityX.isProjectXDestroying){
                        break;
                    }
                    UnlockChecker.putInt(MediaManageActivity.this, "Tag", "gallery_video_info_number_key",  videoManageSelect.size());
                    Gson gson1 = new Gson();
                    for (int j = 0; j< videoManageSelect.size(); j++) {
                        UnlockChecker.putString(this, "Tag","gallery_select_video_info_key" + j, gson1.toJson(videoManageSelect.get(j).getMediaItemInfo()));
                    }
                    Intent intent1 = new Intent(MediaManageActivity.this, CollageActivityX.class);
                    intent1.putExtra("image_Number",  videoManageSelect.size());
                    intent1.putExtra("templateNumber", 0);
                    startActivityForResult(intent1, 16);
                    break;
                // Sends the ratio name and the chosen layout preview position along with the
                // paths, so the editor can open the same layout at the same ratio.
                case ADD_TEMPLE_MULTIPLE_EDITOR:
                    if(CollageActivityX.isProjectXDestroying){
                        break;
                    }
                    Intent intent2 = new Intent(MediaManageActivity.this, CollageActivityX.class);
                    intent2.putStringArrayListExtra("paths", paths);
                    if(scaleType!=null){
                        intent2.putExtra("open_scale_collage", scaleType.name());
                    }
                    intent2.putExtra("templateNumber",albumListAdapter.getSelectedItemPos());
                    this.setResult(TEMPLE_ADD_PHOTO, intent2);
                    this.finish();
                    break;

            }
        }
    }

    final Runnable addPuzzle() {
        // Loads the templates for the current pick count and resets paging to page 1. totalPage is
        // a ceiling division: 23 templates with pageSize 10 gives 2 + 1 = 3 pages, and 20 gives
        // exactly 2. It returns the first page's Runnable, or null when the screen is destroyed or
        // stopped.
        if(isDestroyed()||isStop){
            return null;
        }
        ress = LayoutPuzzleManage.getSingletManager(MediaManageActivity.this).getPuzzleRess(pathList.size());
        totalSize = ress.size();
        pageSize = 10;//每一页显示多少条
        currentPageNum = 1;
        currentPageSize = 0;//已经显示多少条
        totalPage = totalSize/pageSize+(totalSize%pageSize==0?0:1);
        return loadNextPageData();
    }

    private Runnable loadNextPageData(){
        // Builds one page of templates, from index currentPageSize up to pageSize more, or up to
        // totalSize on the last page. With 23 templates, page 3 covers indexes 20 to 22. Page 1
        // replaces the adapter's list through refresh, and later pages are appended. Both return a
        // Runnable that callers pass to setImages.
        if(isDestroyed()||isStop){
            return null;
        }
        ArrayList<LayoutPuzzle> list = new ArrayList<>();
        int firstIndex = currentPageSize;
        if(totalPage==currentPageNum){
            currentPageSize = totalSize;
        } else {
            currentPageSize = currentPageSize + pageSize;
        }

        for (int i = firstIndex; i < currentPageSize; i++) {
            PuzzleRes res = ress.get(i);
            LayoutFactory parser = new LayoutFactory();
            // Padding is 140, or 55 on small screens. Cell spacing is 0 when seamless, otherwise 6
            // on small screens and 12 elsewhere.
            int paddingDpi = 140;
            SampleLayoutBuilder builder;
            if (isSeamlessPadding) {
                if(SysConfig.isMinScreen()){
                    paddingDpi = 55;
                }
                builder = new SampleLayoutBuilder(this, paddingDpi, 0f);
            } else {
                if(SysConfig.isMinScreen()){
                    paddingDpi = 55;
                }
                if(SysConfig.isMinScreen()){
                    builder = new SampleLayoutBuilder(this, paddingDpi, 6f);
                } else {
                    builder = new SampleLayoutBuilder(this, paddingDpi, 12f);
                }
            }

            // With a ratio set, each template is parsed at that ratio. Without one, the parser's
            // own form is used.
            if(scaleType!=null){
                parser.parse(res.getJsonObject(),builder,scaleType);
            }else{
                parser.parse(res.getJsonObject(), builder);
            }

            list.add(builder.getResult());
        }
        if (currentPageNum == 1) {
            return albumListAdapter.refresh(list);
        } else {
            return albumListAdapter.addTemples(list);
        }
    }

    /**
     * 添加本地图片的方法
     * @param path    图片的路径
     * @param uri    图片的Uri地址
     */
    private MediaItemInfoHolder addImagePath(String path, Uri uri){
        // Decodes the whole bitmap only to read its size, then recycles it. A file that does not
        // decode gives null and nothing is added. The added time is the file's lastModified value
        // in milliseconds. Unlike addASelectMedia, this does not touch pathList or the crop task;
        // the onActivityResult callers do that.
        Bitmap bitmap = FileUtils.getLocalBitmap(path);
        if(bitmap==null) return null;
        ImageItemInfo imageItemInfo = new ImageItemInfo();
        imageItemInfo.setType(MediaItemInfo.PHOTO);
        imageItemInfo.setId(imageItemInfo.hashCode());
        imageItemInfo.setWidth(bitmap.getWidth());
        imageItemInfo.setHeight(bitmap.getHeight());
        imageItemInfo.setPath(path);
        imageItemInfo.setUri(uri);

        File file = new File(path);
        String addDate = String.valueOf(file.lastModified());
        imageItemInfo.setAddedTime(addDate);
        bitmap.recycle();

        // Cleared here so the camera file is not reused once it has become a pick.
        outputImage = null;
        MediaItemInfoHolder holder = new MediaItemInfoHolder(imageItemInfo);
        holder.setSelect(true);
        holder.setTotalNumber();
        videoManageSelect.add(holder);
        if(batchListAdapter != null) {
            batchListAdapter.notifyItemInserted(videoManageSelect.size() - 1);
        }
        return holder;
    }

    private int getIconCollageCropSize(int image_quality, int count) {
        // Shrinks the preview crop size as the pick count grows: up to 4 picks use quality/5, up
        // to 20 use /10, up to 40 use /15, up to 80 use /20, and more use /25. For example,
        // quality 1000 with 30 picks gives 1000/15 = 66 after integer division.
        if(count <= 4) {
            return image_quality / 5;
        } else if (count <= 20) {
            return image_quality/10;
        } else if (count <= 40) {
            return image_quality/15;
        } else if (count <= 80) {
            return image_quality/20;
        } else {
            return image_quality/25;
        }
    }

    /**
     * Created in initData. Callers run its initData before rebuilding previews from page 1.
     */
    LoadMoreListener loadMoreListener;

    /**
     * 显示Toast
     * @param itemNumber    选择图片的数量
     */
    private void showToast(int itemNumber){
        // Shows only at or beyond the limit. Every "20" in the resource text is replaced with the
        // real limit, so a limit of 9 shows 9.
        if (itemNumber >= maxSelectNumber) {
            String toasString = getResources().getString(R.string.max_select_number);
            toasString = toasString.replace("20",String.valueOf(maxSelectNumber));
            Toast.makeText(MediaManageActivity.this, toasString, Toast.LENGTH_LONG).show();
        }
    }

    // AD
    private void initAd(){
        // Called from onCreate only for users without the paid tier. The banner is added to the
        // nativeView container and loaded through AdManger; onPause, onResume and onDestroy then
        // manage it.
        bannerAD = new AdView(activity);
        bannerAD.setAdUnitId(SysConfig.admob_gallery_native_id);
        nativeView.addView(bannerAD);
        AdManger.getInstance(getApplicationContext()).loadBanner(bannerAD, this, nativeView);
    }

    /**
     * 开始显示提示隐藏提示
     */
    private void startHint() {
        // Runs on a worker thread because it sleeps. On the very first visit it writes the marker
        // value 2 and zeroes the counter. It then raises the counter and, only while it is 5 or
        // less, shows the long-press hint one second later and hides it five seconds after that.
        // The sixth visit stores 6 and shows nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int firstHint = UnlockChecker.getInt(CollageQuickApplication.context, "TAG","first_launch_media_manage");
                if(firstHint!=2){
                    UnlockChecker.putInt(CollageQuickApplication.context, "TAG","first_launch_media_manage",2);
                    UnlockChecker.putInt(CollageQuickApplication.context, "TAG","media_select_long_press_hint_key",0);
                }
                int number = UnlockChecker.getInt(CollageQuickApplication.context, "TAG", "media_select_long_press_hint_key")+1;
                UnlockChecker.putInt(CollageQuickApplication.context, "TAG","media_select_long_press_hint_key",number);
                if(number<=5){
                    try {
                        Thread.sleep(1000);
                        hintHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(tvHint != null){
                                    setShowAnimToView(tvHint);
                                    tvHint.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        Thread.sleep(5000);
                        hintHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(tvHint != null){
                                    setHideAnimToView(tvHint);
                                    tvHint.setVisibility(View.GONE);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    /**
     * Clears any view animation that is still running so the new one replaces it. Callers change
     * visibility right after this call.
     */
    private void setHideAnimToView(View view) {
        if (view!=null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
            view.clearAnimation();
            view.setAnimation(hideAnim);
        }
    }

    private void setShowAnimToView(View view) {
        if (view!=null) {
            Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
            view.clearAnimation();
            view.setAnimation(showAnim);
        }
    }

    /**
     * Clears the end listener left by hideBannerWithAnimation. That listener stays on the view's
     * animator, so without this step the end of this fade would hide the banner again.
     */
    private void showBannerWithAnimation() {
        bottomBanner.setAlpha(0f);
        bottomBanner.setVisibility(View.VISIBLE);
        bottomBanner.animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(null)
                .start();
    }

    /**
     * Visibility becomes GONE only when the fade ends, so the banner fades out instead of
     * vanishing at once.
     */
    private void hideBannerWithAnimation() {
        bottomBanner.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bottomBanner.setVisibility(View.GONE);
                    }
                })
                .start();
    }


    /**
     * 根据启动参数设置界面状态
     */
    private void showFlagState() {
        // Reads the launch extras and sets the selection limit and visible controls for each flag.
        // It needs the views from initView and collageUse loaded first, and it must finish before
        // initAdapter reads isOnlyShowPhoto and projectSelectPath.
        importedSize = getIntent().getIntExtra("gallery_select_video_number_key", 0);
        importedSize += getIntent().getIntExtra("gallery_select_photo_number_key", 0);
        mFlag = getIntent().getIntExtra("gallery_type_key", 0);
        isOnlyShowPhoto = getIntent().getBooleanExtra(ONLY_SHOW_PHOTO_KEY, false);
        isTemplateEdit = getIntent().getBooleanExtra("single_edit_mode_key", false);
        // A ratio passed in "open_scale_collage" fixes the ratio and hides the ratio bar;
        // ScaleConfig.valueOf throws for a name that is not a constant. Otherwise the stored
        // collageUse ratio is used, so collageUse must be loaded before this runs.
        String openScaleCollageStr = getIntent().getStringExtra("open_scale_collage");
        if(openScaleCollageStr!=null){
            scaleType = ScaleConfig.valueOf(openScaleCollageStr);
            findViewById(R.id.btn_scale_layout).setVisibility(View.GONE);
        }else{
            scaleType = collageUse.scaleType;
        }
        // The multiple-edit button is shown only for flag 18 outside template edit.
        // updateNextButtonState then enables or dims it.
        if (mFlag==18 && !isTemplateEdit){
            btnMultiple.setVisibility(View.VISIBLE);
        }
        switch (mFlag) {
            case TEMPLE_ADD_PHOTO:
                int maxSelectNumber = getIntent().getIntExtra("max_select_pic_key", -1);
                // -1 means no extra was passed, so the default of 100 stays.
                if(maxSelectNumber!=-1){
                    this.maxSelectNumber=maxSelectNumber;
                }
                findViewById(R.id.select_recycler_view_layout).setVisibility(View.GONE);
                break;
            case STICKER_ADD_PHOTO:
            case STICKER_ADD_MAGAZINE:
            case STICKER_ADD_SCRAP_BOOK:
            case REPLACE_PHOTO_TEMPLE:
            case REPLACE_PHOTO_MAGAZINE :
                this.maxSelectNumber=1;
                findViewById(R.id.select_recycler_view_layout).setVisibility(View.GONE);
                break;
            case MAGAZINE_ACTIVITY:
                // With no extra the limit becomes 0 here, unlike TEMPLE_ADD_PHOTO, which keeps the
                // default.
                this.maxSelectNumber = getIntent().getIntExtra("max_select_pic_key", 0);
                magzineID = getIntent().getIntExtra("select_id_key", 0);
                findViewById(R.id.select_recycler_view_layout).setVisibility(View.GONE);
                break;
            case SCRAP_BOOK_ACTIVITY:
                this.maxSelectNumber = 9;
                findViewById(R.id.select_recycler_view_layout).setVisibility(View.GONE);
                break;
            case TEMPLE_ACTIVITY:
                this.maxSelectNumber = getIntent().getIntExtra("max_select_pic_key", 0);
                templePath = getIntent().getStringExtra("temple_path_key");
                findViewById(R.id.select_recycler_view_layout).setVisibility(View.GONE);
                break;
            case SELECTED_COLLAGE_ACTIVITY:
                this.maxSelectNumber = getIntent().getIntExtra("max_select_pic_key", 9);
                findViewById(R.id.select_recycler_view_layout).setVisibility(View.GONE);
                break;
            case 21:
                Gson gson = new Gson();
                String jsonStr = UnlockChecker.getString(this, "Tag", "selection_paths_key");
                // Gson returns null for null JSON, so with nothing stored projectSelectPath stays
                // null.
                projectSelectPath = gson.fromJson(jsonStr, new TypeToken<List<String>>() {
                }.getType());
                break;
            case 23:
                findViewById(R.id.layout_gallery).setVisibility(View.GONE);
                // Flag 23 hides the gallery tab row and removes the pager's bottom margin so the
                // pages fill that space.
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                params1.bottomMargin = 0;
                viewPager.setLayoutParams(params1);
                break;
            case ADD_TEMPLE_MULTIPLE_EDITOR:
                int maxSelectNumber1 = getIntent().getIntExtra("max_select_pic_key", -1);
                if(maxSelectNumber1!=-1){
                    this.maxSelectNumber=maxSelectNumber1;
                }
                break;
            default:
                break;
        }

        // Template edit comes after the switch, so its limit of 1 overrides whatever the flag set.
        if(isTemplateEdit){
            findViewById(R.id.btn_next).setVisibility(View.GONE);
            findViewById(R.id.txt_selected_number).setVisibility(View.GONE);
            this.maxSelectNumber = 1;
            findViewById(R.id.select_recycler_view_layout).setVisibility(View.GONE);
        }

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Binds the views and makes the mixed tab the selected one at start. videoButton and
        // videoButtonLayout are found by the same id, and so are photoButton and
        // photoButtonLayout, so each pair is one view.
        mediaFolderRecyclerView = findViewById(R.id.rec_folder_list_photo);
        recyclerView = findViewById(R.id.select_recycler_view);
        batchRecyclerView = findViewById(R.id.batch_recycler_view);
        viewPager = findViewById(R.id.view_pager);
        layoutSelectFolder = findViewById(R.id.layout_select_folder_rand);
        layoutSelectFolder.setRoundRadius(4);
        tvTypeGallery = findViewById(R.id.tv_type_gallery);
        tvTypeVideos = findViewById(R.id.tv_type_videos);
        tvTypePhotos = findViewById(R.id.tv_type_photos);
        galleryButtonLayout =  findViewById(R.id.layout_gallery);
        photoButtonLayout =  findViewById(R.id.layout_photos);
        videoButtonLayout =  findViewById(R.id.layout_videos);
        layoutPopu =  findViewById(R.id.layout_popu);
        layoutBack =  findViewById(R.id.btn_set_back);
        layoutSelectMedia = findViewById(R.id.select_list_bar);
        btnNext = findViewById(R.id.btn_next);
        btnMultiple = findViewById(R.id.txt_multiple);
        selectNumber = findViewById(R.id.txt_selected_number);
        tvHint = findViewById(R.id.tv_hint);
        tv_tip_hint = findViewById(R.id.tv_tip_hint);
        imgDownPhotos = findViewById(R.id.img_down_gallery);
        recentButton = findViewById(R.id.btn_type_gallery);
        videoButton = findViewById(R.id.layout_videos);
        photoButton = findViewById(R.id.layout_photos);
        imgDownButton = findViewById(R.id.btn_down_gallery);
        scale11Button = findViewById(R.id.btn_scale_1_1);
        scale45Button = findViewById(R.id.btn_scale_4_5);
        scale916Button = findViewById(R.id.btn_scale_9_16);
        viewAllButton = findViewById(R.id.btn_item_view_all);
        viewCropButton = findViewById(R.id.btn_item_view_crop);
        layoutSearch = findViewById(R.id.layout_search);
        nativeView = this.findViewById(R.id.admob_ad);
        CollageQuickApplication.setBoldFont(btnNext);
        recentButton.setSelected(true);
        videoButton.setSelected(false);
        photoButton.setSelected(false);
        setPaddingButton = findViewById(R.id.btn_set_padding);
        bottomBanner = findViewById(R.id.bottomBanner);
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {

        //防止条目点击事件穿透
        layoutSelectMedia.setOnClickListener(v -> {
        });
        // Tabs, back, popup backdrop, search and Next all go through onClick below, which
        // debounces fast repeat taps.
        imgDownButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        recentButton.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        layoutPopu.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // Must exist before initAdapter, which passes it to every fragment it creates.
        listFragmentListener = new MediaListListener(this);

        addSelectedListTrans = new AddSelectedListTrans() {
            @Override
            public void addMedia(MediaItemInfoHolder mediaInfoHolder, int position) {
                addASelectMedia(mediaInfoHolder, position);
            }
            @Override
            public void delMedia(MediaItemInfoHolder mediaInfoHolder) {
                delASelectMedia(mediaInfoHolder);
            }
        };

        // Toggles between normal spacing (12 and 12) and seamless spacing (0 and 0). For example,
        // stored values 0 and 0 become 12 and 12 with isSeamlessPadding false. The choice is
        // saved, previews are rebuilt only when something is picked, and the padding icon is
        // refreshed.
        setPaddingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collageUse.layoutPadding == 0 && collageUse.spacePadding == 0) {
                    collageUse.layoutPadding = 12f;
                    collageUse.spacePadding = 12f;
                    isSeamlessPadding = false;
                } else {
                    collageUse.layoutPadding = 0;
                    collageUse.spacePadding = 0;
                    isSeamlessPadding = true;
                }

                saveNowCollageUse();

                if (videoManageSelect.size() > 0) {
                    loadMoreListener.initData();
                    Runnable setting = addPuzzle();
                    // setImages receives a Runnable to run later, so the Runnable checks destroyed
                    // and stopped again. Setting type 2 lets LoadMoreListener start loading
                    // further pages, then the strip scrolls back to the first layout.
                    albumListAdapter.setImages(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed() || isStop) {
                                return;
                            }
                            if (setting != null) {
                                albumListAdapter.setType(2);
                                setting.run();
                            }
                            recyclerView.scrollToPosition(0);
                        }
                    });
                }
                updateCollageUiState();
            }
        });

        // Stores "whole image" thumbnails and redraws every page. updateCollageUiState reads the
        // preference back, so the field and both buttons follow the stored value.
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnlockChecker.putBoolean(MediaManageActivity.this, "user_preferences", "set_album_icon_corp_type", false);
                isIconCenterCropShow = false;
                for (MediaListFragment fragment : fragmentsList) {
                    fragment.updateShowItem();
                }
                updateCollageUiState();
            }
        });
        viewCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnlockChecker.putBoolean(MediaManageActivity.this, "user_preferences", "set_album_icon_corp_type", true);
                isIconCenterCropShow = true;
                for (MediaListFragment fragment : fragmentsList) {
                    fragment.updateShowItem();
                }
                updateCollageUiState();
            }
        });

        // Uses customScaleType, which may be a custom ratio found by updateCollageUiState rather
        // than 4:5. Each ratio button sets collageUse and scaleType, updates the buttons, rebuilds
        // the previews and saves.
        scale45Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collageUse.scaleType = customScaleType;
                scaleType = collageUse.scaleType;
                updateCollageUiState();
                updateLayoutIcon();
                saveNowCollageUse();
            }
        });

        scale11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collageUse.scaleType = ScaleConfig.SCALE_1_TO_1;
                scaleType = collageUse.scaleType;
                updateCollageUiState();
                updateLayoutIcon();
                saveNowCollageUse();
            }
        });

        scale916Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collageUse.scaleType = ScaleConfig.SCALE_9_TO_16;
                scaleType = collageUse.scaleType;
                updateCollageUiState();
                updateLayoutIcon();
                saveNowCollageUse();
            }
        });
        // Attached to the multiple button only by updateNextButtonState, for flag 18 with 1 to 99
        // picks. The batch strip adapter is created on the first switch into multiple mode.
        multipleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMultipleEdit = !isMultipleEdit;
                if (isMultipleEdit) initBatchRecyclerView();
                updateMultipleState();
            }
        };

    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Photo-only mode builds one page of media type 1. Otherwise three pages of types 3, 1 and
        // 2 are built, which onPageSelected maps to the mixed, photo and video tabs. All pages
        // share mediaInfoProvider, the pick list and disposeTack.
        fragmentsList = new ArrayList<>();
        if (isOnlyShowPhoto) {
            mixMediaListFragment = MediaListFragment.newInstance(projectSelectPath, listFragmentListener, false, mediaInfoProvider,1,videoManageSelect).setDisposeTack(disposeTack);
            fragmentsList.add(mixMediaListFragment);

            galleryButtonLayout.setVisibility(View.GONE);
            videoButtonLayout.setVisibility(View.GONE);

            selectPhotoGallery();

        } else {
            mixMediaListFragment = MediaListFragment.newInstance(projectSelectPath,listFragmentListener, false, mediaInfoProvider,3,videoManageSelect).setDisposeTack(disposeTack);
            fragmentsList.add(mixMediaListFragment);

            fragmentsList.add(MediaListFragment.newInstance(projectSelectPath, listFragmentListener, false,  mediaInfoProvider,1,videoManageSelect).setDisposeTack(disposeTack));
            fragmentsList.add(MediaListFragment.newInstance(projectSelectPath, listFragmentListener, false, mediaInfoProvider,2,videoManageSelect).setDisposeTack(disposeTack));

        }

        viewPager.setCurrentItem(0);

        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragmentsList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The newly shown page redraws its selection marks, because picks may have changed
                // while another page was visible.
                fragmentsList.get(position).notifyAllSelectChanged();
                if(isOnlyShowPhoto){
                    selectPhotoGallery();
                } else {
                    switch (position) {
                        case 0:
                            selectMixGallery();
                            break;
                        case 1:
                            selectPhotoGallery();
                            break;
                        case 2:
                            selectVideoGallery();
                            break;

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 3 keeps all three pages alive, so a page keeps its list and scroll position
        // when swiped away.
        viewPager.setOffscreenPageLimit(3);

        mediaFolderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mediaFolderRecyclerView.addItemDecoration(new ItemDecoration());
        LinearLayoutManager layoutManager = new LinearLayoutManagerWrapper(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The layout strip keeps no spare holders of view type 0, so each of its cells is created
        // fresh rather than reused.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        startHint();

    }


    /**
     * Recursively turns enabled, click and long-click on or off for every descendant.
     * updateMultipleState uses it to lock the ratio bar in multiple mode. Any exception is only
     * logged.
     */
    private void setChildrenEnabled(ViewGroup mRoot, boolean isEnable) {
        try {
            if (mRoot != null) {
                for (int i = 0; i < mRoot.getChildCount(); i++) {
                    View childView = mRoot.getChildAt(i);
                    childView.setEnabled(isEnable);
                    childView.setClickable(isEnable);
                    childView.setLongClickable(isEnable);
                    if (childView instanceof ViewGroup) {
                        setChildrenEnabled((ViewGroup) childView, isEnable);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isMultipleEdit;
    private View.OnClickListener multipleClickListener;
    /**
     * Uses the faded background when nothing is picked and the state-list background otherwise,
     * then refreshes the count label. For flag 18 the multiple button is active only for 1 to 99
     * picks, and at 0 or 100 it is dimmed with no listener.
     */
    private void updateNextButtonState() {
        int selectCount = videoManageSelect.size();
        if (selectCount <= 0) {
            GradientDrawable nextDrawableGone = (GradientDrawable) getResources().getDrawable(R.drawable.btn_gallery_next_gone);
            nextDrawableGone.setColor(Color.parseColor("#80B6FA2D"));
            btnNext.setBackground(nextDrawableGone);
        } else {
            btnNext.setBackground(getGalleryNextBg());
        }
        updateSelectedCount();
        if(mFlag == 18){
            if (selectCount > 0 && selectCount < 100) {
                btnMultiple.setAlpha(1);
                btnMultiple.setOnClickListener(multipleClickListener);
            } else {
                btnMultiple.setAlpha(0.3f);
                btnMultiple.setOnClickListener(null);
            }
        }
    }

    private void updateSelectedCount() {
        TextView txtSelectedNumber = findViewById(R.id.txt_selected_number);
        // Counts imported items plus current picks against the limit: 2 imported, 3 picked and a
        // limit of 9 show "(5/9)".
        txtSelectedNumber.setText("(" + (importedSize + videoManageSelect.size()) + "/" + maxSelectNumber + ")");
    }

    private void initBatchRecyclerView() {
        // Built once on first use. Later calls keep the existing adapter, which already points at
        // videoManageSelect.
        if(batchListAdapter == null) {
            batchListAdapter = new BatchListAdapter(this, videoManageSelect);
            batchRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            batchRecyclerView.setAdapter(batchListAdapter);
        }
    }

    private TextView selectNumber;
    private int sys_img_quality;
    /**
     * Sets up the layout preview strip. The adapter starts at type 1, so LoadMoreListener loads no
     * pages until a rebuild switches it to type 2. pathList is seeded from picks that already
     * exist, and seamless mode is turned on when both stored paddings are zero.
     */
    private void initData() {


        cropTask = new AsyncAlumBitmapsCropCollage(CollageQuickApplication.context, pathList, 100);
        LayoutUtils.initSize(DensityUtils.getScreenWidth(this), DensityUtils.dp2px(CollageQuickApplication.context, 200));

        pathList = new ArrayList<>();
        for(int i = 0; i < videoManageSelect.size(); i ++){
            pathList.add(videoManageSelect.get(i).getPath());
        }

        sys_img_quality = SysConfig.getImageQuality();

        albumListAdapter = new AlbumListAdapter(this, cropTask);
        albumListAdapter.setType(1);

        if (scaleType != null) {
            albumListAdapter.setScaleConfig(scaleType);
        }
        if (collageUse.layoutPadding==0 && collageUse.spacePadding == 0) {
            isSeamlessPadding = true;
        }
        // Predictive animations are off and no item animator is set, and IndexOutOfBoundsException
        // thrown while laying out is logged instead of thrown. Together these keep rapid page
        // replacement in the adapter from stopping layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(MediaManageActivity.this, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(albumListAdapter);

        loadMoreListener = new LoadMoreListener(layoutManager);
        recyclerView.addOnScrollListener(loadMoreListener);

        // Tapping a preview marks that layout as chosen. Its position later becomes templateNumber
        // in startVideoActivity and backVideoActivity.
        albumListAdapter.setOnAlumSelectPosition(new AlbumListAdapter.OnAlumSelectPosition() {
            @Override
            public void onClickPosition(int position) {
                albumListAdapter.setSelected(position);
            }

            @Override
            public void onOriginAlumClick() {
                originState();
            }
        });

        cropTask.setOnBitmapCropListener(new AlbumCropListener(this));

        updateCollageUiState();
    }


    /**
     * Normal and template-edit modes keep separate stored settings. getUpdatedCollageUse reads the
     * same two keys, so each mode remembers its own ratio and padding.
     */
    private void saveNowCollageUse() {
        if (isTemplateEdit) {
            CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, "EDIT_MODE");
        } else {
            CollageQuickApplication.saveCollageUse(CollageQuickApplication.context, collageUse, "BASE_COLLAGE_MODE");
        }
    }

    private CollageActivityX.CollageUse getUpdatedCollageUse() {
        if (isTemplateEdit) {
            return CollageQuickApplication.getCollageUse(MediaManageActivity.this, "EDIT_MODE");
        } else {
            return CollageQuickApplication.getCollageUse(MediaManageActivity.this, "BASE_COLLAGE_MODE");
        }
    }

    /**
     * 短暂显示选择提示
     */
    private void originState() {
        // Shows the tip hint 300 ms later and hides it after 3 seconds, using a worker thread for
        // the sleeps and hintHandler for the view changes. onClick calls it when Next is tapped
        // with nothing picked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    hintHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(tvHint != null){
                                setShowAnimToView(tv_tip_hint);
                                tv_tip_hint.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    Thread.sleep(3000);
                    hintHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(tvHint != null){
                                setHideAnimToView(tv_tip_hint);
                                tv_tip_hint.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Loads the next preview page when the strip scrolls near its end. Nothing loads while the
     * adapter is type 1. With totalPage 3, calls load pages 2 and 3; later calls raise
     * currentPageNum past 3 and build nothing.
     */
    class LoadMoreListener extends LoadMoreOnScrollListener {


        public LoadMoreListener(LinearLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int currentPage) {
            if(albumListAdapter.getType()!=1){
                currentPageNum++;
                if(currentPageNum <= totalPage){
                    Runnable setting = loadNextPageData();
                    albumListAdapter.setImages(setting);
                }
            }
        }
    }


    /**
     * Rounds toward negative infinity at one decimal place: 2.56 gives 2.5, and -2.51 gives -2.6.
     */
    public static Double saveOneBitOne(Double d){
        BigDecimal decimal = new BigDecimal(d);
        return decimal.setScale(1, BigDecimal.ROUND_FLOOR).doubleValue();
    }

    /**
     * The three tab methods each highlight exactly one tab's text and background and clear the
     * other two.
     */
    private void selectVideoGallery(){
        recentButton.setSelected(false);
        videoButton.setSelected(true);
        photoButton.setSelected(false);
        galleryButtonLayout.setBackground(null);
        videoButtonLayout.setBackgroundResource(R.drawable.btn_gallery_scale_selected);
        photoButtonLayout.setBackground(null);
    }

    private void selectPhotoGallery(){
        recentButton.setSelected(false);
        videoButton.setSelected(false);
        photoButton.setSelected(true);

        galleryButtonLayout.setBackground(null);
        videoButtonLayout.setBackground(null);
        photoButtonLayout.setBackgroundResource(R.drawable.btn_gallery_scale_selected);
    }

    private void selectMixGallery(){
        recentButton.setSelected(true);
        videoButton.setSelected(false);
        photoButton.setSelected(false);
        galleryButtonLayout.setBackgroundResource(R.drawable.btn_gallery_scale_selected);
        videoButtonLayout.setBackground(null);
        photoButtonLayout.setBackground(null);
    }


    /**
     * Bold type for tabs, Next and the count label, and medium type for the ratio buttons and
     * hints. It must run after initView has bound these views.
     */
    private void setTextTypeface(){
        tvTypeGallery.setTypeface(CollageQuickApplication.BoldFont);
        tvTypeVideos.setTypeface(CollageQuickApplication.BoldFont);
        tvTypePhotos.setTypeface(CollageQuickApplication.BoldFont);
        scale45Button.setTypeface(CollageQuickApplication.MediumFont);
        scale11Button.setTypeface(CollageQuickApplication.MediumFont);
        scale916Button.setTypeface(CollageQuickApplication.MediumFont);
        btnNext.setTypeface(CollageQuickApplication.BoldFont);
        tvHint.setTypeface(CollageQuickApplication.MediumFont);
        selectNumber.setTypeface(CollageQuickApplication.BoldFont);
        ((TextView)findViewById(R.id.tv_my_folder)).setTypeface(CollageQuickApplication.MediumFont);
    }

    /**
     * Sends the ratio to the adapter and rebuilds previews from page 1, as the padding toggle
     * does, but without checking whether anything is picked.
     */
    private void updateLayoutIcon(){
        if(scaleType!=null){
            albumListAdapter.setScaleConfig(scaleType);
        }
        loadMoreListener.initData();
        Runnable setting = addPuzzle();
        albumListAdapter.setImages(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isStop) {
                    return;
                }
                if (setting != null) {
                    albumListAdapter.setType(2);
                    setting.run();
                }
                recyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Highlights the ratio button that matches collageUse. Any ratio other than 1:1, 4:5 or 9:16
     * is shown on the 4:5 button and stored in customScaleType. Its label comes from the constant
     * name, so SCALE_2_TO_3 becomes "2:3"; both original-size constants show "Original", and the
     * banner constant shows a fixed label.
     */
    private void updateCollageUiState() {
        if (collageUse != null) {
            if (collageUse.scaleType == ScaleConfig.SCALE_1_TO_1) {//点击切换到1:1
                scale45Button.setText("Post 4:5");
                scale45Button.setBackground(null);
                scale45Button.setTextColor(Color.parseColor("#A2A2A6"));
                scale11Button.setBackgroundResource(R.drawable.btn_gallery_scale_selected);
                scale11Button.setTextColor(Color.parseColor("#F3F2F7"));
                scale916Button.setBackground(null);
                scale916Button.setTextColor(Color.parseColor("#A2A2A6"));
            } else if (collageUse.scaleType == ScaleConfig.SCALE_4_TO_5) {//点击切换到4:5
                scale45Button.setText("Post 4:5");
                scale11Button.setBackground(null);
                scale11Button.setTextColor(Color.parseColor("#A2A2A6"));
                scale45Button.setBackgroundResource(R.drawable.btn_gallery_scale_selected);
                scale45Button.setTextColor(Color.parseColor("#F3F2F7"));
                scale916Button.setBackground(null);
                scale916Button.setTextColor(Color.parseColor("#A2A2A6"));
            } else if (collageUse.scaleType == ScaleConfig.SCALE_9_TO_16) {//点击切换到9:16
                scale45Button.setText("Post 4:5");
                scale45Button.setTextColor(Color.parseColor("#A2A2A6"));
                scale45Button.setBackground(null);
                scale11Button.setBackground(null);
                scale11Button.setTextColor(Color.parseColor("#A2A2A6"));
                scale916Button.setBackgroundResource(R.drawable.btn_gallery_scale_selected);
                scale916Button.setTextColor(Color.parseColor("#F3F2F7"));
            } else {//自由比例
                customScaleType = collageUse.scaleType;
                String layoutRatio;
                ScaleConfig scaleRatio = collageUse.scaleType;
                if (scaleRatio == ScaleConfig.SCALE_BY_ORIGINAL_0 || scaleRatio == ScaleConfig.SCALE_BY_ORIGINAL) {
                    layoutRatio = "Original";
                } else if (scaleRatio == ScaleConfig.SCALE_FACEBOOK_BANNER) {
                    layoutRatio = "1.91:1";
                } else {
                    String name = scaleRatio.name();
                    layoutRatio = name.replaceAll(".*?(\\d+)_TO_(\\d+)", "$1:$2");
                }
                scale45Button.setText("Ratio :" + layoutRatio);
                scale11Button.setBackground(null);
                scale11Button.setTextColor(Color.parseColor("#A2A2A6"));
                scale45Button.setBackgroundResource(R.drawable.btn_gallery_scale_selected);
                scale45Button.setTextColor(Color.parseColor("#F3F2F7"));
                scale916Button.setBackground(null);
                scale916Button.setTextColor(Color.parseColor("#A2A2A6"));
            }

            // The padding icon follows the same rule as isSeamlessPadding: both paddings at zero
            // means seamless.
            ImageView img = findViewById(R.id.img_layout_padding_select);
            if (collageUse.layoutPadding == 0 && collageUse.spacePadding == 0) {
                img.setImageResource(R.mipmap.img_seamless_1);
            } else {
                img.setImageResource(R.mipmap.img_seamless_2);
            }
        }
        isIconCenterCropShow = UnlockChecker.getBoolean(this, "user_preferences","set_album_icon_corp_type", true);
        if (isIconCenterCropShow) {
            viewCropButton.setSelected(true);
            viewAllButton.setSelected(false);
        } else {
            viewCropButton.setSelected(false);
            viewAllButton.setSelected(true);
        }
    }

    /**
     * Multiple mode swaps the layout strip for the batch strip, fades the banner in, and dims and
     * locks the ratio bar, because ratio and layout choices do not apply there. Leaving the mode
     * reverses each step.
     */
    private void updateMultipleState() {
        ImageView imgMulti = findViewById(R.id.img_multiple);
        ViewGroup scaleLayout = findViewById(R.id.scale_bar_rl);
        if(isMultipleEdit){
            imgMulti.setImageResource(R.mipmap.img_gallery_multi_01);
            batchRecyclerView.setVisibility(View.VISIBLE);
            batchRecyclerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show_anim));
            recyclerView.setVisibility(View.GONE);
            recyclerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.hide_anim));
            showBannerWithAnimation();
            scaleLayout.setAlpha(0.3f);
            setChildrenEnabled(scaleLayout, false);
        } else {
            imgMulti.setImageResource(R.mipmap.img_gallery_multi);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show_anim));
            batchRecyclerView.setVisibility(View.GONE);
            batchRecyclerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.hide_anim));
            hideBannerWithAnimation();
            scaleLayout.setAlpha(1f);
            setChildrenEnabled(scaleLayout, true);
        }
    }

    /**
     * Draws under a translucent status bar, and on Android P and later into the short-edge cutout.
     * It starts preloading the template manager on disposeTack and registers for EventBus, which
     * onDestroy undoes. Screens up to 640 px wide count as low and 641 to 720 px as medium.
     * collageUse is read before showFlagState because that method may take its ratio from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int version = Build.VERSION.SDK_INT;
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (version >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; //内容延伸到刘海区域
            window.setAttributes(lp);
        }
        setContentView(R.layout.aty_video_manage);
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.bg_gallery_main_color));

        disposeTack = new DisposeTack();
        disposeTack.execute(() -> LayoutPuzzleManage.getSingletManager(CollageQuickApplication.context));
        mediaInfoProvider = MediaInfoProvider.getInstance();
        EventBus.getDefault().register(this);

        CollageQuickApplication.context = MediaManageActivity.this;
        int w = DensityUtils.getScreenWidth(MediaManageActivity.this);
        if (w <= 640) {
            isLowPhone = true;
        } else if (w <= 720) {
            isMediumPhone = true;
        }

        collageUse = getUpdatedCollageUse();

        initView();
        showFlagState();

        // From Android R the file-picker entry is hidden and the folder popup gets a fixed 245 by
        // 235 dp size with a 20 dp left margin.
        if (version >= Build.VERSION_CODES.R) {
            layoutSearch.setVisibility(View.GONE);
            layoutSearch.setEnabled(false);
            int width = 245;
            int height = 235;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dp2px(this, width), DensityUtils.dp2px(this, height));
            params.setMargins(DensityUtils.dp2px(CollageQuickApplication.context, 20), 0, 0, 0);
            layoutSelectFolder.setLayoutParams(params);
        }
        setTextTypeface();
        initListener();
        initAdapter();
        initData();
        BillingController billingController = BillingController.initInstance(CollageQuickApplication.context);
        if (!billingController.isVipUser()) {
            //如果不是VIP用户，展示广告
            initAd();
        }
    }

    /**
     * An open popup is closed first and the screen stays. Otherwise, for flags not in the list,
     * the class passed as "gallery_back_activity" is started when one was given, and then this
     * screen finishes.
     */
    @Override
    protected boolean onMyBackPressedHandle() {
        if (layoutPopu.getVisibility() == View.VISIBLE) {
            delSelectFolderLayout();
            delLayoutCamera();
        } else {
            if (mFlag != 23
                    && mFlag != 24
                    && mFlag != 21
                    && mFlag != ADD_TEMPLE_MULTIPLE_EDITOR
                    && mFlag != REPLACE_PHOTO_TEMPLE
                    && mFlag != TEMPLE_ADD_PHOTO
                    && mFlag != STICKER_ADD_PHOTO) {
                Class activity = (Class)this.getIntent().getSerializableExtra("gallery_back_activity");
                if (activity != null) {
                    Intent intent = new Intent(MediaManageActivity.this, activity);
                    startActivity(intent);
                }
            }
            MediaManageActivity.this.finish();
        }
        return false;
    }

    /**
     * Taps in quick succession are dropped before any branch runs.
     */
    @Override
    public void onClick(View v) {
        if (XClickUtil.isFastDoubleClick(v)) {
            return;
        }
        if (v.getId() == R.id.btn_down_gallery) {
            if (layoutPopu.getVisibility() == View.VISIBLE) {
                delSelectFolderLayout();
            } else {
                addSelectFolderLayout();
            }
            // Stops any fling on the mixed page so it does not keep scrolling under the popup.
            mixMediaListFragment.stopRecyclerView();
        } else if (v.getId() == R.id.btn_set_back) {
            // Back reopens "gallery_back_activity" except for flags 21, 23 and 24. That is a
            // shorter list than the back key uses, so the two paths differ for the return flags.
            if (mFlag != 21 && mFlag != 24 && mFlag != 23) {
                Class activity = (Class) this.getIntent().getSerializableExtra("gallery_back_activity");
                if (activity != null) {
                    Intent intent = new Intent(MediaManageActivity.this, activity);
                    startActivity(intent);
                }
            }
            finish();
        } else if (v.getId() == R.id.btn_type_gallery) {
            // While the popup is open, a tab tap only closes it. In photo-only mode the mixed and
            // video tabs do nothing, and the photo tab maps to page 0.
            if(layoutPopu.getVisibility()==View.VISIBLE){
                delSelectFolderLayout();
                return;
            }
            if(isOnlyShowPhoto){
                return;
            }
            viewPager.setCurrentItem(0);
            selectMixGallery();
        } else if (v.getId() == R.id.layout_photos) {
            if(layoutPopu.getVisibility()==View.VISIBLE){
                delSelectFolderLayout();
                return;
            }
            if(isOnlyShowPhoto){
                viewPager.setCurrentItem(0);
                selectPhotoGallery();
            }else {
                viewPager.setCurrentItem(1);
                selectPhotoGallery();
            }
        } else if (v.getId() == R.id.layout_videos) {
            if(layoutPopu.getVisibility()==View.VISIBLE){
                delSelectFolderLayout();
                return;
            }
            if(isOnlyShowPhoto){
                return;
            }else {
                viewPager.setCurrentItem(2);
                selectVideoGallery();
            }
        } else if (v.getId() == R.id.layout_popu) {
            delSelectFolderLayout();
            delLayoutCamera();
        } else if (v.getId() == R.id.btn_next) {
            // With nothing picked, Next shows the tip instead. The listed flags hand picks back
            // through backVideoActivity, and the rest open an editor with the chosen layout
            // position.
            if(videoManageSelect.isEmpty()){
                originState();
                return;
            }
            if(mFlag==TEMPLE_ADD_PHOTO||mFlag==STICKER_ADD_PHOTO||mFlag==STICKER_ADD_SCRAP_BOOK
                    ||mFlag==REPLACE_PHOTO_TEMPLE||mFlag==ADD_TEMPLE_MULTIPLE_EDITOR) {
                backVideoActivity();
            } else {
                startVideoActivity(albumListAdapter.getSelectedItemPos());
            }
        } else if (v.getId() == R.id.layout_search) {
            // The system content picker is used for one image. A device with no app to handle it
            // raises an exception, which shows the toast. The result comes back as SEARCH_PHOTO.
            int itemNumber = videoManageSelect.size();
            if (itemNumber >= maxSelectNumber) {
                showToast(itemNumber);
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, SEARCH_PHOTO);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(MediaManageActivity.this, "Please install a File Manager！", Toast.LENGTH_SHORT).show();
            }
            delSelectFolderLayout();
        }
    }

    /*
     * 启动图片编辑的方法
     */
    private void startVideoActivity(int templateNumber) {
        // Does anything only for flags 0, 18, MAGAZINE_ACTIVITY, TEMPLE_ACTIVITY,
        // SCRAP_BOOK_ACTIVITY and SELECTED_COLLAGE_ACTIVITY, though isStarting is set before that
        // check. Picks go through storage as in backVideoActivity, and the editor is started for
        // result 16.
        if(CollageActivityX.isProjectXDestroying||isStarting){
            return;
        }
        isStarting = true;
        Gson gson = new Gson();
        if (mFlag == 0 || mFlag == 18 || mFlag == MAGAZINE_ACTIVITY || mFlag==TEMPLE_ACTIVITY || mFlag==SCRAP_BOOK_ACTIVITY || mFlag==SELECTED_COLLAGE_ACTIVITY) {
            UnlockChecker.putInt(MediaManageActivity.this, "Tag", "gallery_video_info_number_key",  videoManageSelect.size());
            for (int j = 0; j< videoManageSelect.size(); j++) {
                UnlockChecker.putString(this, "Tag","gallery_select_video_info_key" + j, gson.toJson(videoManageSelect.get(j).getMediaItemInfo()));
            }
            Intent intent;
            if (mFlag ==SCRAP_BOOK_ACTIVITY) {
                intent = new Intent(this, ScrapBookActivity.class);
            } else {
                intent= new Intent(this, CollageActivityX.class);
            }
            if (mFlag == MAGAZINE_ACTIVITY) {
                intent.putExtra("magzine_id", magzineID);
                intent.putExtra("magazine_mode_key", true);
            }
            if (mFlag == TEMPLE_ACTIVITY) {
                intent.putExtra("temple_path_key",templePath);
                intent.putExtra("project_type_key",4);
                intent.putExtra("temple_mode_key", true);


            } else if(mFlag == SELECTED_COLLAGE_ACTIVITY){
                intent.putExtra("image_Number",getIntent().getIntExtra(SELECT_GRID_IMAGE_NUMBER_KEY, videoManageSelect.size()));
                intent.putExtra("templateNumber",getIntent().getIntExtra(SELECT_GRID_ID_KEY, templateNumber));
            } else {
                // Multiple mode builds a new intent with the multi-edit flag and template 0.
                // Otherwise the chosen layout position and ratio are sent.
                if(isMultipleEdit){
                    intent= new Intent(this, CollageActivityX.class);
                    intent.putExtra("multi_editing_mode_key", true);
                    intent.putExtra("image_Number", videoManageSelect.size());
                    intent.putExtra("templateNumber", 0);
                } else {
                    if (scaleType != null) {
                        intent.putExtra("open_scale_collage", scaleType.name());
                    }
                    intent.putExtra("image_Number", videoManageSelect.size());
                    intent.putExtra("templateNumber", templateNumber);
                }
            }
            isToEditCollage = true;
            startActivityForResult(intent, 16);
        }
    }

    /**
     * In single-image edit mode a tapped item goes straight to the editor, the way a camera shot
     * does.
     */
    final void backToContent(MediaItemInfoHolder mediaInfoHolder) {
        startVideoActivity(mediaInfoHolder);
    }

    /*
     * 拍照后直接进入单图编辑的方法
     */
    private void startVideoActivity(MediaItemInfoHolder mediaInfoHolder) {
        // Used after a camera shot or a tap in template edit. It stores every pick, sends their
        // paths and URIs, and passes the template-edit flag. The pick list is cleared after the
        // editor is started, so returning starts with no picks.
        if (isStarting || CollageActivityX.isProjectXDestroying) {
            return;
        }
        isStarting = true;
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Uri> uriList = new ArrayList<>();
        for (int i = 0; i < videoManageSelect.size(); i++) {
            CollageItemInfo collageItemInfo = videoManageSelect.get(i).getMediaItemInfo();
            paths.add(collageItemInfo.getPath());
            uriList.add(collageItemInfo.getUri());
        }
        UnlockChecker.putInt(MediaManageActivity.this, "Tag", "gallery_video_info_number_key",  videoManageSelect.size());
        Gson gson = new Gson();
        for (int j = 0; j< videoManageSelect.size(); j++) {
            UnlockChecker.putString(this, "Tag","gallery_select_video_info_key" + j, gson.toJson(videoManageSelect.get(j).getMediaItemInfo()));
        }
        Intent intent = new Intent(this, CollageActivityX.class);
        intent.putStringArrayListExtra("uris", paths);
        intent.putExtra("uriList", uriList);
        intent.putExtra("image_Number", paths.size());
        intent.putExtra("image_Number", videoManageSelect.size());
        intent.putExtra("templateNumber", 0);
        isToEditCollage = true;
        intent.putExtra("single_edit_mode_key", isTemplateEdit);
        startActivityForResult(intent, 16);
        videoManageSelect.clear();
    }


    private File createSaveFolder() {
        // Photos go to a folder under public DCIM named from the path string plus "_Camera",
        // created when missing.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + getString(R.string.path) + "_Camera");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /*
     * 跳转相机初始化相关参数的方法
     */
    public void takePhoto() {
        // When the limit is still the default of 100, bitmaps held in BitmapPool also count: 98
        // picks plus 2 pooled reach 100 and show the toast. The file is named with the current
        // time in milliseconds and shared through a FileProvider URI so the camera app can write
        // to it.
        int itemNumber = maxSelectNumber == MAX_SELECT_NUMBER ? videoManageSelect.size()+ BitmapPool.getSingleton().getBitmapList().size() : videoManageSelect.size();
        if (itemNumber >= maxSelectNumber) {
            showToast(itemNumber);
            return;
        }
        try {
            File folder = createSaveFolder();
            //用当前时间给取得的图片命名
            outputImage = new File(folder, "DCIM_" + new Date().getTime() + ".jpg");
            final Uri uri = FileProvider.getUriForFile(this.getApplicationContext(), CollageQuickApplication.context.getPackageName() + ".fileprovider", outputImage);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CAMERA_PHOTO);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Runs only for RESULT_OK or RESULT_CANCELED, and always clears both camera file fields at the
     * end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if (requestCode == 16 && data != null) {
                // An interstitial is shown 200 ms later unless the editor reports that it already
                // showed an ad. The stored settings are then read again so ratio, padding and
                // button states follow what is stored now.
                boolean isShowAd = data.getBooleanExtra("is_show_ad", false);
                Log.i("MyData", "isShowAd: " + isShowAd);
                if (!isShowAd) {
                    MediaManageActivity activity = MediaManageActivity.this;
                    handler.postDelayed(() -> {
                        AdManger ad = AdManger.getInstance(activity.getApplicationContext());
                        if (ad != null) {
                            ad.showGalleryInterAd(activity);
                        }
                    }, 200);
                }

                collageUse = getUpdatedCollageUse();
                scaleType = collageUse.scaleType;
                updateCollageUiState();
                if (collageUse.layoutPadding == 0 && collageUse.spacePadding == 0) {
                    isSeamlessPadding = true;
                } else {
                    isSeamlessPadding = false;
                }
                albumListAdapter.setScaleConfig(scaleType);
            }
            if (requestCode == CAMERA_PHOTO) {
                if (outputImage != null) {
                    // The path and URI are copied into finals before the delayed post, because
                    // outputImage is set to null at the end of this method, before the Runnable
                    // runs. The scan broadcast lets the media store list the new file.
                    final String path = outputImage.getAbsolutePath();

                    //通过广播更新相册图片
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    final Uri uri = Uri.fromFile(outputImage);
                    scanIntent.setData(uri);
                    sendBroadcast(scanIntent);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reloads the page with an empty folder bean and then adds the photo
                            // as a pick. In template edit it goes straight to the editor;
                            // otherwise it is queued for cropping.
                            MediaFolderBean bean = new MediaFolderBean();
                            mixMediaListFragment.requestMediaFile(bean);
                            MediaItemInfoHolder mediaInfoHolder = addImagePath(path, uri);
                            if(mediaInfoHolder!=null){
                                mixMediaListFragment.addImageData(mediaInfoHolder);

                                updateNextButtonState();
                                if(isTemplateEdit){
                                    startVideoActivity(mediaInfoHolder);
                                } else if(pathList!=null){
                                    pathList.add(path);
                                    cropTask.addExecute(path);
                                }
                            }
                        }
                    }, 200);
                }
            } else if(requestCode == CAMERA_VIDEO){
                if(outputVideo != null){
                    //通过广播更新相册视频
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(outputVideo);
                    scanIntent.setData(uri);
                    sendBroadcast(scanIntent);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mixMediaListFragment.refreshData();
                        }
                    }, 200);
                }
            } else if (requestCode == SEARCH_VIDEO || requestCode == SEARCH_PHOTO) {
                // The path comes from the content resolver for content URIs or straight from file
                // URIs. Any other scheme leaves it null, and a failed lookup ends the method
                // early. Only image files become picks, followed by the same paging reset and crop
                // queueing as addASelectMedia.
                Uri uri = data.getData();
                String path = null;
                String scheme = uri.getScheme();
                if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    try {
                        path = FileUtils.getPath(MediaManageActivity.this, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                    path = uri.getPath();
                }
                if (!TextUtils.isEmpty(path) && FileUtils.isImageFile(path)) {
                    MediaItemInfoHolder mediaInfoHolder = addImagePath(path, uri);
                    if (mediaInfoHolder != null) {
                        mixMediaListFragment.addImageData(mediaInfoHolder);
                        updateNextButtonState();
                        if(pathList!=null){
                            pathList.add(path);
                            loadMoreListener.initData();
                            albumListAdapter.resetSelectedPos();
                            cropTask.setMaxSize(getIconCollageCropSize(sys_img_quality, videoManageSelect.size()));
                            cropTask.addExecute(path);
                        }
                    }
                }
            }
        }else if(resultCode == RESULT_CANCELED){
            // A cancelled camera leaves an empty file behind, so zero-length outputs are deleted
            // and files with data are kept.
            if (outputVideo != null && outputVideo.exists() && outputVideo.length() == 0) {
                outputVideo.delete();
            }
            if (outputImage != null && outputImage.exists() && outputImage.length() == 0) {
                outputImage.delete();
            }
        }
        outputImage = null;
        outputVideo = null;
    }

    /**
     * Implemented in initListener. Fragments call it through the static addSelectedListTrans.
     */
    public interface AddSelectedListTrans {
        void addMedia(MediaItemInfoHolder mediaInfoHolder, int position);
        void delMedia(MediaItemInfoHolder mediaInfoHolder);
    }

    /**
     * Delivered on the main thread, so finish is called on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent event){
        MediaManageActivity.this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAD != null) {
            bannerAD.pause();
        }
    }

    /**
     * Clears isStop, refreshes Next and hides the ad area for paid users or when no banner was
     * made. After an editor visit it redraws every page and, outside template edit, queues every
     * path for cropping again with a progress dialog, rebuilding what onStop freed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;

        layoutBack.setVisibility(View.VISIBLE);
        updateNextButtonState();
        BillingController billingController = BillingController.initInstance(CollageQuickApplication.context);
        if (billingController.isVipUser()) {
            this.nativeView.setVisibility(View.GONE);
        } else {
            if (bannerAD != null) {
                bannerAD.resume();
            } else if (this.nativeView != null) {
                this.nativeView.setVisibility(View.GONE);
            }
        }
        if (albumListAdapter != null) {
            albumListAdapter.onResume();
        }

        if (cropTask != null) {
            cropTask.onResume();
        }
        if (isToEditCollage) {
            isToEditCollage = false;
            for(MediaListFragment fragment : fragmentsList){
                fragment.notifyDataSetChanged();
            }
            if (!isTemplateEdit) {
                if(cropTask!=null) {
                    cropTask.addExecuteAllPath();
                    showProcessDialog();
                }
            }
        }
    }

    /**
     * Unregisters before super so no event reaches a destroyed screen. The static folder positions
     * are reset to 0 so the next instance starts at the first folder, and shared icons and preview
     * bitmaps are freed.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (bannerAD != null) {
            bannerAD.destroy();
            bannerAD = null;
        }
        MediaFolderAdapter.vSelectPosition = 0;
        MediaFolderAdapter.aSelectPosition = 0;
        VideoIconPool.getSingleton().release();
        albumListAdapter.clearBitmaps();
        cropTask.destroy();
    }

    /**
     * Clearing isStarting here lets Next launch again after the launched screen returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isStarting = false;
    }

    /**
     * Setting isStop makes preview building bail out. When leaving for an editor, fragment data,
     * icon pools, preview bitmaps and crop bitmaps are freed and the dialog dismissed; onResume
     * rebuilds them.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
        if (isToEditCollage) {
            for(MediaListFragment fragment : fragmentsList){
                fragment.release();
            }

            VideoIconPool.getSingleton().release();
            if (albumListAdapter != null) {
                albumListAdapter.clearBitmaps();
            }
            if (cropTask != null) {
                cropTask.clearBitmap();
            }
            dismissProcessDialog();
        }
        if (albumListAdapter != null) {
            albumListAdapter.onStop();
        }
    }


    /**
     * Posted to the decor view so its window insets are attached when read. The title is moved
     * only when the cutout reports at least one bounding rect.
     */
    @TargetApi(Build.VERSION_CODES.P)
    @Override
    public void setNotchParams(){
        View decorView = getWindow().getDecorView();
        if (decorView!=null) {
            decorView.post(() -> {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        List<Rect> rects = cutout.getBoundingRects();
                        if (rects == null || rects.size() == 0) {
                            return;
                        }
                        setTitleLocation();
                    }
                }
            });
        }
    }

    /**
     * Shows the status-bar spacer with a top padding equal to the status bar height, so the title
     * sits below the cutout.
     */
    @Override
    public void setTitleLocation() {
        FrameLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        statusBar.setPadding(0, StatusBarUtil
                .getStatusBarHeight(this),0, 0);
    }
}
