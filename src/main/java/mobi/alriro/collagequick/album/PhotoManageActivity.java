/*
 * Runs the photo picker. The grid of photos lives in a MediaListFragment inside a one-page
 * ViewPager, with a folder drop-down, camera and system-picker entries, and a Next button. Every
 * pick goes into the static list videoManageSelect, in the order it was made. The int extra
 * "gallery_type_key" is kept in mFlag and sets two things: the pick limit (maxSelectNumber) and
 * where Next sends the picks. Next either returns a result to the caller or starts an editor,
 * after storing each item as JSON through UnlockChecker. onCreate needs this order: showFlagState,
 * initView, initListener (creates the fragment), initAdapter, then initData.
 */
package mobi.alriro.collagequick.album;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import biz.renvania.sysadslib.lib.BannerNativeAD;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import util.DensityUtils;
import util.StatusBarUtil;
import util.UnlockChecker;

import billing.BillingController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.AIActivity;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MagzineActivity;
import mobi.alriro.collagequick.activity.ScrapBookActivity;
import mobi.alriro.collagequick.activity.SlideActivity;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.activity.TemplateCollageActivity;
import mobi.alriro.collagequick.album.decoration.ItemDecoration;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.CloseActivityEvent;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.ImgUtils;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.album.MediaItemInfo;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdManger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 照片管理类
 */
public class PhotoManageActivity extends FragmentActivityTemplate implements View.OnClickListener {
    /**
     * Values that mFlag is compared with. TEMPLE_ADD_PHOTO (100) also serves as a result code,
     * passed to setResult in startVideoActivity.
     */
    public static final int STICKER_ADD_PHOTO = 101;
    public static final int MAGAZINE_ACTIVITY = 102;
    public static final int STICKER_ADD_MAGAZINE = 103;
    public static final int SCRAP_BOOK_ACTIVITY = 104;
    public static final int STICKER_ADD_SCRAP_BOOK = 105;
    public static final int REPLACE_PHOTO_TEMPLE = 106;
    public static final int REPLACE_PHOTO_MAGAZINE = 107;
    public static final int SLIDE_ACTIVITY = 108;
    public static final int REPLACE_PHOTO_SLIDE = 109;
    public static final int SLIDE_ADD_PHOTO = 110;

    /**
     * The six AI flags share one branch in startVideoActivity. It stores the picks as JSON and
     * starts the target for a result with REQUEST_CODE.
     */
    public static final int AI_GRID_ACTIVITY = 121;
    public static final int AI_REMOVE_BG_ACTIVITY = 122;
    public static final int AI_SR_ACTIVITY = 123;
    public static final int AI_STYLIZE_ACTIVITY = 124;
    public static final int AI_CARTOON_ACTIVITY = 125;
    public static final int AI_MIRNET_ACTIVITY = 127;
    public static final int REPLACE_PHOTO_AI_STYLES = 126;

    public static final int TEMPLE_ADD_PHOTO = 100;
    /**
     * A RESULT_OK for this request code, from the screen the AI branch started, makes
     * onActivityResult show a progress dialog and then an interstitial ad.
     */
    public static final int REQUEST_CODE = 16;

    public static final int SELECT_SINGLE = 3;

    /**
     * Singleton fetched in onCreate. addSelectFolderLayout uses it to scan photo folders and hands
     * it to the fragment.
     */
    MediaInfoProvider mediaInfoProvider;
    private static final List<MediaFolderBean> folders = new ArrayList<>();//视频所有目录
    /**
     * Created as a field, while the activity is built on the main thread, so it posts to the main
     * looper. The hint threads use it for every view change.
     */
    private Handler hintHandler = new Handler();

    /**
     * Static, so the preview screen and other code can reach the current picks. Order is the order
     * of picking, and the single-pick modes send only index 0. clearAllSelectPhoto and onDestroy
     * empty it.
     */
    public static List<MediaItemInfoHolder> videoManageSelect = new ArrayList<>();//预览 待处理
    /**
     * Filled only for flag 21, from JSON stored under "selection_paths_key"; otherwise it stays
     * null. It is handed to the fragment when the fragment is created.
     */
    private List<String> projectSelectPath;//已选择列表
    private int timeSelectProgress = -1;
    /**
     * Stays 100 for modes that showFlagState does not change. Flags that read "max_select_pic_key"
     * get 0 when the extra is absent, and then every add check (size >= limit) is met at once.
     */
    public int maxSelectNumber = 100;
    Handler handler = new Handler();
    /**
     * Set when startVideoActivity runs and reset in onStart, so repeated Next taps before another
     * screen covers this one run the hand-off only once.
     */
    private boolean isStarting = false;

    private int magzineID = 0;
    /**
     * Paths of the picks, kept next to videoManageSelect. initData creates it after initListener
     * has run, which is why the listener code checks it for null.
     */
    private List<String> pathList;

    /**
     * Set just before PreviewAty starts, so the preview reads the same list object the grid shows.
     */
    public static List<MediaItemInfoHolder> mediaItemInfoHolders;

    /**
     * How the preview hands its select button back to this picker, as MediaManageActivity's hook
     * does for that picker; each new instance replaces it.
     */
    public static MediaManageActivity.AddSelectedListTrans addSelectedListTrans;

    /**
     * Set in onCreate from screen width: 640 px or less makes isLowPhone true, up to 720 px makes
     * isMediumPhone true. Only this code sets them, and only to true.
     */
    public static boolean isLowPhone = false;
    public static boolean isMediumPhone = false;

    /**
     * Used as the request code when asking for the CAMERA permission.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE = 120;

    /**
     * Decodes the file only to read its size, and returns null when decoding fails, so an
     * unreadable file is never selected. The new ImageItemInfo takes its own hashCode as id and
     * the file's last-modified time in milliseconds as a string. The bitmap is recycled once the
     * size is read. outputImage is cleared because this is the end of the camera path. The holder
     * is marked selected and appended to videoManageSelect. Callers check the limit before they
     * launch the camera or picker.
     */
    private MediaItemInfoHolder addImagePath(String path, Uri uri) {
        Bitmap bitmap = FileUtils.getLocalBitmap(path);
        if (bitmap == null) {
            return null;
        }
        ImageItemInfo imageItemInfo = new ImageItemInfo();
        imageItemInfo.setType(MediaItemInfo.PHOTO);
        imageItemInfo.setId(imageItemInfo.hashCode());
        imageItemInfo.setWidth(bitmap.getWidth());
        imageItemInfo.setHeight(bitmap.getHeight());
        imageItemInfo.setPath(path);
        imageItemInfo.setUri(uri);
        File file = new File(path);
        String time = String.valueOf(file.lastModified());
        imageItemInfo.setAddedTime(time);
        bitmap.recycle();
        outputImage = null;
        MediaItemInfoHolder mediaItemInfoHolder = new MediaItemInfoHolder(imageItemInfo);
        mediaItemInfoHolder.setSelect(true);
        mediaItemInfoHolder.setTotalNumber();
        videoManageSelect.add(mediaItemInfoHolder);
        videoManageSelect.size();
        return mediaItemInfoHolder;
    }

    /**
     * Appends the holder and marks it selected. It never checks the limit, so both grid paths
     * compare the list size with maxSelectNumber first.
     */
    private int addMediaItemInfo(MediaItemInfoHolder mediaItemInfo) {
        videoManageSelect.add(mediaItemInfo);
        mediaItemInfo.setSelect(true);
        return videoManageSelect.size() - 1;
    }

    private FrameLayout adView;
    /**
     * Mode read from "gallery_type_key", 0 when the extra is absent; it drives the limit, the
     * camera button, the back action and the target of Next.
     */
    private int mFlag;

    private BannerNativeAD galleryAD;
    private LinearLayout nativeView;
    private FrameLayout btnCameraPhoto;
    private LinearLayout btnTypePhotos;
    private MediaListFragment mediaListFragment;
    private TextView tvTypePhoto;//选择文件夹的地方
    private TextView btnNext;//点击下一步
    private ViewPager viewPager;//媒体管理文件夹页面的地方

    /**
     * A new list on each drop-down opening. The worker scan fills it through handler on the main
     * thread.
     */
    private MaxHeightRecyclerview mediaFolderRecyclerViewPhoto;
    List<MediaFolderBean> videoFolders;

    private MyFrameLayout layoutSelectFolder;//选择视频文件夹整个列表的布局

    private TextView tvHint;
    private TextView tv_tip_hint;
    private ViewGroup layoutSelectMedia;
    private TextView tvSelectCount;
    /**
     * Created on the first opening of the drop-down and kept afterwards. delSelectFolderLayout
     * does nothing while it is still null.
     */
    MediaFolderAdapter photoMediaFolderAdapter;
    private LinearLayout lin_clear_all;
    private FrameLayout layoutBack;
    /**
     * Overlay shown with the folder panel. Its visibility is what the folder toggle and back
     * handling test, and tapping it closes the panel.
     */
    private FrameLayout layoutPopu;
    private ImageView imgDownPhotos;
    private FrameLayout layoutSearch;

    /**
     * Created only for users who are not VIP; otherwise it stays null, and onPause, onResume and
     * onDestroy check for that.
     */
    private AdView bannerAD;

    /**
     * Needs the views from initView and projectSelectPath from showFlagState. It wires clicks to
     * onClick, builds the grid listener, creates the fragment with that listener, and publishes
     * the preview hook. initAdapter depends on the fragment it creates.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        // An empty listener still makes the bar clickable, so taps on it stop there and do not
        // reach views behind it.
        layoutSelectMedia.setOnClickListener(view -> { });
        tvTypePhoto.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        layoutPopu.setOnClickListener(this);
        btnTypePhotos.setOnClickListener(this);
        btnCameraPhoto.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);
        lin_clear_all.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        MediaListFragment.MediaListFragmentListener mediaPoolListener = new MediaListFragment.MediaListFragmentListener() {
            @Override
            public void onHeadItemClick(int position) {
                // In mode 23, tapping a date header does nothing.
                if (mFlag == 23) {
                    return;
                }
                // isSelectAll true means every item of the date group is already picked, so the
                // tap unpicks them all. Otherwise unpicked items are added until the limit.
                // Example: limit 10, 9 picked, group of three unpicked items: the first is added
                // (10), the second hits the limit, a toast shows and the loop stops. That item and
                // the third stay unpicked.
                boolean isSelectAll = mediaListFragment.isSelectAll(position);
                String date = mediaListFragment.getMediaBeanList().get(position).getDate();
                // start and finish hold the first and last index of the date group reached, for
                // the redraw below.
                int finish = -1;
                int start = -1;
                for (int i = 0; i < mediaListFragment.getMediaBeanList().size(); i++) {
                    MediaItemInfoHolder item = mediaListFragment.getMediaBeanList().get(i);
                    if (TextUtils.equals(date, item.getDate())) {
                        if (start == -1) {
                            start = i;
                        }
                        finish = i;
                        if (isSelectAll) {
                            // removeAll is true, so every entry with the same path is dropped from
                            // the selection, including repeats.
                            removeMediaItemInfo(item, true);
                        } else {
                            if (!item.isSelect()) {
                                if (videoManageSelect.size() >= maxSelectNumber) {
                                    showToast(videoManageSelect.size());
                                    break;
                                }
                                addMediaItemInfo(item);
                            }
                        }
                        // Runs for each group item the loop reaches, including ones that were
                        // already picked before the tap.
                        item.setSelect(!isSelectAll);
                    }
                }
                mediaListFragment.refreshSelectAll(position);
                mediaListFragment.notifyItemRangeChanged(start, finish);
                tvSelectCount.setText(videoManageSelect.size() + "");
                updateNextButtonState();
            }

            @Override
            public boolean isIconCenterCropShow() {
                return true;
            }

            @Override
            public void onItemClick(View view, MediaItemInfoHolder mediaItemInfoHolder, int position) {
                // A width of 0 or less from ImgUtils is taken to mean the file is missing or
                // unreadable.
                int width = ImgUtils.getBitmapWidth(mediaItemInfoHolder.getPath());
                if (width <= 0) {
                    Toast.makeText(PhotoManageActivity.this, R.string.file_is_not_exists, Toast.LENGTH_LONG).show();  //"文件不存在"
                    return;
                }
                if (videoManageSelect.size() >= maxSelectNumber) {
                    // The string resource carries a literal "20" that is swapped for the real
                    // limit. With a limit of 9, every "20" in that text becomes "9".
                    String tip = getResources().getString(R.string.max_select_number);  //"最多选择20张"
                    tip = tip.replace("20", String.valueOf(maxSelectNumber));
                    Toast.makeText(PhotoManageActivity.this, tip, Toast.LENGTH_LONG).show();
                    return;
                }
                // setTotalNumber is called on the holder before it joins the selection.
                mediaItemInfoHolder.setTotalNumber();
                addMediaItemInfo(mediaItemInfoHolder);
                mediaListFragment.refreshSelectAll(position);
                mediaListFragment.notifyItemChanged(position);
                updateNextButtonState();

                // pathList follows each addition so it matches videoManageSelect in content and
                // order.
                if (pathList != null) {
                    pathList.add(mediaItemInfoHolder.getPath());
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The back button is hidden while the preview is open; onResume shows it again.
                // The item screen positions and the full grid list go to UnlockChecker as JSON
                // under "item_view_locations_key" and "item_view_data_key". The static
                // mediaItemInfoHolders points at the same list, and the tapped position and cell
                // width travel as extras.
                layoutBack.setVisibility(View.INVISIBLE);
                List<ViewLocationBean> itemViewLocation = mediaListFragment.getItemViewLocation();
                Gson gson = new Gson();
                String locationsJson = gson.toJson(itemViewLocation);
                UnlockChecker.putString(PhotoManageActivity.this, "Tag", "item_view_locations_key", locationsJson);
                String itemsJson = gson.toJson(mediaListFragment.getMediaBeanList());
                UnlockChecker.putString(PhotoManageActivity.this, "Tag", "item_view_data_key", itemsJson);
                Intent intent = new Intent(PhotoManageActivity.this, PreviewAty.class);
                intent.putExtra("viewWidth", view.getWidth());
                intent.putExtra("position", position);
                intent.putExtra("onlyPhoto", true);
                mediaItemInfoHolders = mediaListFragment.getMediaBeanList();
                startActivity(intent);
            }

            @Override
            public void onRemoveItem(MediaItemInfoHolder mediaItemInfoHolder) {
                // Removes the holder by equals, then the first entry with the same path from
                // pathList. This is also the target of the preview's delMedia.
                videoManageSelect.remove(mediaItemInfoHolder);
                updateNextButtonState();

                pathList.remove(mediaItemInfoHolder.getPath());

            }

            @SuppressLint("NotifyDataSetChanged")
            private void removeMediaItemInfo(MediaItemInfo mediaItemInfo, boolean removeAll) {
                List<Integer> index = new ArrayList<>();
                for (int i = 0; i < videoManageSelect.size(); i++) {
                    if (TextUtils.equals(mediaItemInfo.getPath(), videoManageSelect.get(i).getPath())) {
                        index.add(i);
                        if (!removeAll) {
                            break;
                        }
                    }
                }
                Collections.reverse(index);
                if (index.size() > 0) {
                    for (int i = 0; i < index.size(); i++) {
                        MediaItemInfoHolder removed = videoManageSelect.remove((int) index.get(i));
                        if (removed != null) {
                            removed.setSelect(false);
                        }
                    }
                }
            }
        };
        // projectSelectPath is null in every mode except 21.
        mediaListFragment = MediaListFragment.newInstance(projectSelectPath, mediaPoolListener, true, mediaInfoProvider);
        // A pick in the preview counts as a tap on the grid, with its checks.
        addSelectedListTrans = new MediaManageActivity.AddSelectedListTrans() {
            @Override
            public void addMedia(MediaItemInfoHolder mediaInfoHolder, int position) {
                // onItemClick never reads its view argument, so null works here. A preview pick
                // goes through the same missing-file and limit checks as a grid tap.
                mediaPoolListener.onItemClick(null, mediaInfoHolder, position);
            }
            @Override
            public void delMedia(MediaItemInfoHolder mediaInfoHolder) {
                mediaPoolListener.onRemoveItem(mediaInfoHolder);
            }
        };
    }

    /**
     * Places an AdMob banner with the gallery unit id in the admob_ad container and lets AdManger
     * load it; onCreate calls this only for users who are not VIP.
     */
    private void initAd() {
        bannerAD = new AdView(activity);
        bannerAD.setAdUnitId(SysConfig.admob_gallery_native_id);
        nativeView.addView(bannerAD);
        AdManger.getInstance(getApplicationContext()).loadBanner(bannerAD, PhotoManageActivity.this, nativeView);
    }

    /**
     * The pager holds a single page, the fragment. The folder list gets a vertical linear layout
     * with item decoration. startHint begins the long-press hint countdown.
     */
    private void initAdapter() {
        viewPager.setCurrentItem(0);
        PageFragmentAdapter adapter = new PageFragmentAdapter(getSupportFragmentManager(), mediaListFragment);
        viewPager.setAdapter(adapter);
        mediaFolderRecyclerViewPhoto.setLayoutManager(new LinearLayoutManager(this));
        mediaFolderRecyclerViewPhoto.addItemDecoration(new ItemDecoration());
        LinearLayoutManagerWrapper linearLayoutManagerWrapper = new LinearLayoutManagerWrapper(this);
        linearLayoutManagerWrapper.setOrientation(LinearLayoutManager.HORIZONTAL);
        startHint();
    }

    private void initData() {
        // Copies the paths of picks still in the static list, in order, so pathList starts in step
        // with videoManageSelect.
        pathList = new ArrayList<>();
        for (int i = 0; i < videoManageSelect.size(); i++) {
            pathList.add(videoManageSelect.get(i).getPath());
        }
    }

    /**
     * Only looks up views. Mode 23 already looked up viewPager in showFlagState, which runs
     * earlier.
     */
    private void initView() {
        mediaFolderRecyclerViewPhoto = findViewById(R.id.rec_folder_list_photo);

        viewPager = findViewById(R.id.view_pager);
        tvTypePhoto = findViewById(R.id.tv_type_photos);
        layoutSelectFolder = findViewById(R.id.layout_select_folder_rand);
        //将布局四个角变成圆角
        layoutSelectFolder.setRoundRadius(4f);
        layoutPopu = findViewById(R.id.layout_popu);
        layoutBack = findViewById(R.id.btn_set_back);
        layoutSelectMedia = findViewById(R.id.select_list_bar);
        btnNext = findViewById(R.id.btn_next);
        tvHint = findViewById(R.id.tv_hint);
        tv_tip_hint = findViewById(R.id.tv_tip_hint);
        tvSelectCount = findViewById(R.id.txt_select_count);
        btnTypePhotos = findViewById(R.id.btn_type_photos);
        imgDownPhotos = findViewById(R.id.img_down_photos);

        btnCameraPhoto = findViewById(R.id.btn_camera_photo);
        layoutSearch = findViewById(R.id.layout_search);

        lin_clear_all = findViewById(R.id.lin_clear_all);

        nativeView = findViewById(R.id.admob_ad);

        CollageQuickApplication.setBoldFont(btnNext);
    }

    /**
     * Request codes for onActivityResult. Only CAMERA_PHOTO and SEARCH_PHOTO are sent from the
     * code here.
     */
    private static int CAMERA_PHOTO = 1213;//拍照
    private static int CAMERA_VIDEO = 1214;//摄像
    private static int SEARCH_VIDEO = 1215;//本地选视频
    private static int SEARCH_PHOTO = 1216;//本地选照片

    /**
     * Reads the mode before any view is set up. Most modes change only maxSelectNumber, and
     * several hide the camera button. Single-photo modes (sticker adds and the replace modes) set
     * the limit to 1. Modes not listed, such as 0, 24 and TEMPLE_ADD_PHOTO, keep 100. Mode 23
     * looks up viewPager itself because it runs before initView.
     */
    private void showFlagState() {
        Intent intent = getIntent();
        mFlag = intent.getIntExtra("gallery_type_key", 0);
        if (mFlag == 21) {
            Gson gson = new Gson();
            String jsonString = UnlockChecker.getString(this, "Tag", "selection_paths_key");
            // Without stored JSON, projectSelectPath stays null.
            if (jsonString != null) {
                projectSelectPath = gson.fromJson(jsonString, new TypeToken<List<String>>() {
                }.getType());
            }
        } else if (mFlag == 23) {
            // Mode 23 hides the bottom photo layout and sets the pager's bottom margin to 0, so
            // the grid fills the space the layout used.
            findViewById(R.id.layout_photo).setVisibility(View.GONE);
            viewPager = findViewById(R.id.view_pager);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            params.bottomMargin = 0;
            viewPager.setLayoutParams(params);
        } else if (mFlag == MAGAZINE_ACTIVITY) {
            // Magazine mode takes both the limit and the magazine id from the caller; the id is
            // later passed on as "magzine_id".
            maxSelectNumber = intent.getIntExtra("max_select_pic_key", 0);
            magzineID = intent.getIntExtra("select_id_key", 0);
        } else if (mFlag == STICKER_ADD_PHOTO) {
            maxSelectNumber = 1;
        } else if (mFlag == STICKER_ADD_MAGAZINE) {
            maxSelectNumber = 1;
        } else if (mFlag == STICKER_ADD_SCRAP_BOOK) {
            maxSelectNumber = 1;
        } else if (mFlag == SCRAP_BOOK_ACTIVITY) {
            findViewById(R.id.btn_camera_photo).setVisibility(View.GONE);
            maxSelectNumber = getIntent().getIntExtra("max_select_pic_key", 0);
        } else if (mFlag == REPLACE_PHOTO_TEMPLE) {
            findViewById(R.id.btn_camera_photo).setVisibility(View.GONE);
            maxSelectNumber = 1;
        } else if (mFlag == REPLACE_PHOTO_MAGAZINE) {
            findViewById(R.id.btn_camera_photo).setVisibility(View.GONE);
            maxSelectNumber = 1;
        } else if (mFlag == SLIDE_ACTIVITY) {
            maxSelectNumber = intent.getIntExtra("max_select_pic_key", 0);
        } else if (mFlag == REPLACE_PHOTO_SLIDE) {
            findViewById(R.id.btn_camera_photo).setVisibility(View.GONE);
            maxSelectNumber = 1;
        } else if (mFlag == SLIDE_ADD_PHOTO) {
            findViewById(R.id.btn_camera_photo).setVisibility(View.GONE);
            maxSelectNumber = getIntent().getIntExtra("max_select_pic_key", 0);
        } else if (mFlag == REPLACE_PHOTO_AI_STYLES) {
            findViewById(R.id.btn_camera_photo).setVisibility(View.GONE);
            maxSelectNumber = 1;
        } else if (mFlag == AI_GRID_ACTIVITY || mFlag == AI_REMOVE_BG_ACTIVITY || mFlag == AI_SR_ACTIVITY
                || mFlag == AI_STYLIZE_ACTIVITY || mFlag == AI_CARTOON_ACTIVITY || mFlag == AI_MIRNET_ACTIVITY) {
            findViewById(R.id.btn_camera_photo).setVisibility(View.GONE);
            maxSelectNumber = intent.getIntExtra("max_select_pic_key", 0);
        }
    }

    /**
     * Applies the app's shared bold and medium fonts. It must run after initView, since it uses
     * the views found there.
     */
    private void setTextTypeface() {
        tvTypePhoto.setTypeface(CollageQuickApplication.BoldFont);
        btnNext.setTypeface(CollageQuickApplication.BoldFont);
        tvSelectCount.setTypeface(CollageQuickApplication.MediumFont);
        tvHint.setTypeface(CollageQuickApplication.MediumFont);
        TextView tvMyFolder = findViewById(R.id.tv_my_folder);
        tvMyFolder.setTypeface(CollageQuickApplication.MediumFont);
    }

    /**
     * Runs on a worker thread because it reads and writes counters through UnlockChecker and
     * sleeps. When "first_launch_media_manage" is not 2, it sets it to 2 and resets the hint
     * counter to 0. Each call then adds one to the counter and shows the hint only while the count
     * is 5 or less. Example: first opening gives 1 and the hint shows; from the sixth opening
     * nothing shows. The hint appears after 1 s and is hidden 5 s later.
     */
    private void startHint() {
        new Thread(() -> {
            int firstHint = UnlockChecker.getInt(CollageQuickApplication.context, "TAG", "first_launch_media_manage");
            if (firstHint != 2) {
                UnlockChecker.putInt(CollageQuickApplication.context, "TAG", "first_launch_media_manage", 2);
                //重置一下提示次数
                UnlockChecker.putInt(CollageQuickApplication.context, "TAG", "media_select_long_press_hint_key", 0);
            }

            int hintCount = UnlockChecker.getInt(CollageQuickApplication.context, "TAG", "media_select_long_press_hint_key") + 1;
            UnlockChecker.putInt(CollageQuickApplication.context, "TAG", "media_select_long_press_hint_key", hintCount);
            if (hintCount > 5) {
                return;
            }

            try {
                Thread.sleep(1000);
                // The view changes are posted to hintHandler because this thread is not the main
                // thread.
                hintHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tvHint != null) {
                            setShowAnimToView(tvHint);
                            tvHint.setVisibility(View.VISIBLE);
                        }
                    }
                });
                Thread.sleep(5000);
                hintHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tvHint != null) {
                            setHideAnimToView(tvHint);
                            tvHint.setVisibility(View.GONE);
                        }
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Any running animation is cleared first, so the hide animation replaces it instead of running
     * alongside it.
     */
    private void setHideAnimToView(View view) {
        if (view != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
            view.clearAnimation();
            view.setAnimation(hideAnim);
        }
    }

    /**
     * Same as setHideAnimToView, but with the show animation.
     */
    private void setShowAnimToView(View view) {
        if (view != null) {
            Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
            view.clearAnimation();
            view.setAnimation(showAnim);
        }
    }

    private void startVideoActivity() {
        Intent intent;
        if (isStarting) {
            return;
        }
        isStarting = true;
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList<>();

        for (int i = 0; i < videoManageSelect.size(); i++) {
            MediaItemInfo mediaItemInfo = videoManageSelect.get(i).getMediaItemInfo();
            paths.add(mediaItemInfo.getPath());
            uris.add(Uri.parse("file://" + mediaItemInfo.getPath()));
        }
        // Modes 0 and STICKER_ADD_PHOTO return the first photo's path, uri, width and height with
        // result code TEMPLE_ADD_PHOTO.
        if (mFlag == 0 || mFlag == STICKER_ADD_PHOTO) {
            intent = new Intent(this, TemplateCollageActivity.class);
            intent.putExtra("path", paths.get(0));
            intent.putExtra("uri", uris.get(0));
            intent.putExtra("width", videoManageSelect.get(0).getWidth());
            intent.putExtra("height", videoManageSelect.get(0).getHeight());
            setResult(TEMPLE_ADD_PHOTO, intent);
            finish();
            return;
        }
        switch (mFlag) {
            case AI_GRID_ACTIVITY:
            case AI_REMOVE_BG_ACTIVITY:
            case AI_SR_ACTIVITY:
            case AI_STYLIZE_ACTIVITY:
            case AI_CARTOON_ACTIVITY:
            case AI_MIRNET_ACTIVITY:
                // The receiver reads the count under "gallery_video_info_number_key" and each
                // item's JSON under that key with its index appended. For two picks the keys are
                // "gallery_select_video_info_key0" and "gallery_select_video_info_key1".
                // Remove-background, MIRNet, cartoon and super-resolution open AIActivity with
                // their boolean extra; grid and stylize fall to CollageActivityX and get their own
                // flag below.
                Gson gson2 = new Gson();
                UnlockChecker.putInt(PhotoManageActivity.this, "Tag", "gallery_video_info_number_key", videoManageSelect.size());
                for (int i = 0; i < videoManageSelect.size(); i++) {
                    MediaItemInfo mediaItemInfo = videoManageSelect.get(i).getMediaItemInfo();
                    String mediaItemInfoJson = gson2.toJson(mediaItemInfo);
                    UnlockChecker.putString(PhotoManageActivity.this, "Tag", "gallery_select_video_info_key" + i, mediaItemInfoJson);
                }
                if (mFlag == AI_REMOVE_BG_ACTIVITY) {
                    intent = new Intent(this, AIActivity.class);
                    intent.putExtra("ai_remove_background_mode_key", true);
                } else if (mFlag == AI_MIRNET_ACTIVITY) {
                    intent = new Intent(this, AIActivity.class);
                    intent.putExtra("ai_mirnet_mode_key", true);
                } else if (mFlag == AI_CARTOON_ACTIVITY) {
                    intent = new Intent(this, AIActivity.class);
                    intent.putExtra("ai_white_cartoon_mode_key", true);
                } else if (mFlag == AI_SR_ACTIVITY) {
                    intent = new Intent(this, AIActivity.class);
                    intent.putExtra("ai_super_resolution_mode_key", true);
                } else {
                    intent = new Intent(this, CollageActivityX.class);
                }
                if (mFlag == AI_GRID_ACTIVITY) {
                    intent.putExtra("ai_grid_mode_key", true);
                } else if (mFlag == AI_STYLIZE_ACTIVITY) {
                    intent.putExtra("ai_stylize_mode_key", true);
                }
                // The RESULT_OK of this request is what triggers the
                // interstitial in onActivityResult.
                startActivityForResult(intent, REQUEST_CODE);
                // The picks are already stored, so clearing them 500 ms later leaves an empty grid
                // for when the user comes back.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearAllSelectPhoto();
                    }
                }, 500);
                return;
            // The single replace modes (AI styles, slide, template, magazine) return the first
            // pick's uri and path with RESULT_OK. The intent's target class only carries the
            // extras.
            case REPLACE_PHOTO_AI_STYLES:
                intent = new Intent(this, CollageActivityX.class);
                intent.putExtra("uri", uris.get(0));
                intent.putExtra("path", paths.get(0));
                setResult(RESULT_OK, intent);
                finish();
                return;
            // Uses the same storage keys as the AI branch, opens SlideActivity with the count as
            // "image_Number", stays open and clears the picks after 500 ms.
            case SLIDE_ACTIVITY:
                Gson gson1 = new Gson();
                intent = new Intent(this, SlideActivity.class);
                UnlockChecker.putInt(this, "Tag", "gallery_video_info_number_key", videoManageSelect.size());
                for (int i = 0; i < videoManageSelect.size(); i++) {
                    MediaItemInfo mediaItemInfo = videoManageSelect.get(i).getMediaItemInfo();
                    String mediaItemInfoJson = gson1.toJson(mediaItemInfo);
                    UnlockChecker.putString(this, "Tag", "gallery_select_video_info_key" + i, mediaItemInfoJson);
                }
                intent.putExtra("image_Number", videoManageSelect.size());
                startActivity(intent);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearAllSelectPhoto();
                    }
                }, 500);
                return;
            case REPLACE_PHOTO_SLIDE:
                intent = new Intent(this, SlideActivity.class);
                intent.putExtra("uri", uris.get(0));
                intent.putExtra("path", paths.get(0));
                setResult(RESULT_OK, intent);
                finish();
                return;
            case REPLACE_PHOTO_TEMPLE:
                intent = new Intent(this, TemplateCollageActivity.class);
                intent.putExtra("uri", uris.get(0));
                intent.putExtra("path", paths.get(0));
                setResult(RESULT_OK, intent);
                finish();
                return;
            // Returns every path as "uris" and every uri as "uriList" with result code
            // TEMPLE_ADD_PHOTO. This mode keeps the default limit of 100.
            case TEMPLE_ADD_PHOTO:
                intent = new Intent(this, TemplateCollageActivity.class);
                intent.putStringArrayListExtra("uris", paths);
                intent.putExtra("uriList", uris);
                setResult(TEMPLE_ADD_PHOTO, intent);
                finish();
                return;
            case REPLACE_PHOTO_MAGAZINE:
                intent = new Intent(this, MagzineActivity.class);
                intent.putExtra("uri", uris.get(0));
                intent.putExtra("path", paths.get(0));
                setResult(RESULT_OK, intent);
                finish();
                return;
            case SLIDE_ADD_PHOTO:
                // Writes to the "_1_" count key and the "_1" item keys, a separate set from the
                // SLIDE_ACTIVITY keys; onClick writes the same set for mode 21. The result is
                // RESULT_OK with the count as "image_Number".
                Gson gson = new Gson();
                intent = new Intent(this, SlideActivity.class);
                UnlockChecker.putInt(this, "Tag", "gallery_video_info_number_key_1_", videoManageSelect.size());
                for (int i = 0; i < videoManageSelect.size(); i++) {
                    MediaItemInfo mediaItemInfo = videoManageSelect.get(i).getMediaItemInfo();
                    String mediaItemInfoJson = gson.toJson(mediaItemInfo);
                    UnlockChecker.putString(this, "Tag", "gallery_select_video_info_key_1" + i, mediaItemInfoJson);
                }
                intent.putExtra("image_Number", videoManageSelect.size());
                setResult(RESULT_OK, intent);
                finish();
                handler.postDelayed(new Runnable() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void run() {
                        clearAllSelectPhoto();
                    }
                }, 500);
                return;
            // Starts ScrapBookActivity with paths, uris and count, stays open and clears the picks
            // after 500 ms; break here has the same effect as return.
            case SCRAP_BOOK_ACTIVITY:
                intent = new Intent(this, ScrapBookActivity.class);
                intent.putStringArrayListExtra("uris", paths);
                intent.putExtra("uriList", uris);
                intent.putExtra("image_number", paths.size());
                startActivity(intent);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearAllSelectPhoto();
                    }
                }, 500);
                break;
            // Starts the magazine editor with paths, uris and magzineID, then finishes; onDestroy
            // clears the static selection.
            case MAGAZINE_ACTIVITY:
                intent = new Intent(this, MagzineActivity.class);
                intent.putStringArrayListExtra("uris", paths);
                intent.putExtra("uriList", uris);
                intent.putExtra("magzine_id", magzineID);
                startActivity(intent);
                finish();
                break;
            // Sticker adds to the magazine and scrapbook return the first photo with its size. The
            // magazine one uses result code TEMPLE_ADD_PHOTO, the scrapbook one RESULT_OK.
            case STICKER_ADD_MAGAZINE:
                intent = new Intent(this, MagzineActivity.class);
                intent.putExtra("path", paths.get(0));
                intent.putExtra("uri", uris.get(0));
                intent.putExtra("width", videoManageSelect.get(0).getWidth());
                intent.putExtra("height", videoManageSelect.get(0).getHeight());
                setResult(TEMPLE_ADD_PHOTO, intent);
                this.finish();
                break;
            case STICKER_ADD_SCRAP_BOOK:
                intent = new Intent(this, ScrapBookActivity.class);
                intent.putExtra("path", paths.get(0));
                intent.putExtra("uri", uris.get(0));
                intent.putExtra("width", videoManageSelect.get(0).getWidth());
                intent.putExtra("height", videoManageSelect.get(0).getHeight());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * The file the camera app is asked to write. takePhoto sets it; onActivityResult reads it and
     * nulls it at the end.
     */
    private File outputImage;
    private File outputVideo;

    /**
     * With the default limit of 100, bitmaps held in BitmapPool count too. Example: 90 picked plus
     * 10 pooled is 100, so the toast shows instead of the camera. Otherwise it creates DCIM_<epoch
     * millis>.jpg in the save folder, wraps it with the "<package>.fileprovider" authority, and
     * starts ACTION_IMAGE_CAPTURE with that uri as EXTRA_OUTPUT. Any exception, such as no camera
     * app, is printed and nothing starts.
     */
    public void takePhoto() {
        int count = videoManageSelect.size();
        if (maxSelectNumber == 100) {
            count = videoManageSelect.size() + BitmapPool.getSingleton().getBitmapList().size();
        }
        if (count >= maxSelectNumber) {
            showToast(count);
        } else {
            try {
                File photoSaveFolder = createSaveFolder();
                outputImage = new File(photoSaveFolder, "DCIM_" + (new Date()).getTime()  +   ".jpg");
                Uri imageUri = FileProvider.getUriForFile(getApplicationContext(),
                        CollageQuickApplication.context.getPackageName() + ".fileprovider", outputImage);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, CAMERA_PHOTO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The folder is <public DCIM>/<R.string.path>_Camera, created with any missing parents on
     * first use.
     */
    private File createSaveFolder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + File.separator + getString(R.string.path) + "_Camera");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Shows the limit toast only when the size passed in has reached maxSelectNumber, using the
     * same "20" swap as the grid tap.
     */
    private void showToast(int size) {
        if (size >= maxSelectNumber) {
            String tip = getResources().getString(R.string.max_select_number);  //"最多选择20张"
            tip = tip.replace("20", String.valueOf(maxSelectNumber));
            Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                // Shows the progress dialog, then 200 ms later closes it and asks AdManger for the
                // gallery interstitial.
                handler.post(() -> {
                    showProcessDialog();
                    handler.postDelayed(() -> {
                        dismissProcessDialog();
                        AdManger adManger = AdManger.getInstance(getApplicationContext());
                        if (adManger != null) adManger.showGalleryInterAd(PhotoManageActivity.this);
                    }, 200);
                });
            }
            if (requestCode == CAMERA_PHOTO) {
                if (outputImage != null) {
                    String path = outputImage.getAbsolutePath();
                    // The scan broadcast lets the media store index the new file. 200 ms later the
                    // grid reloads with an empty MediaFolderBean, the same one a "recent" folder
                    // tap uses, and the photo is added as a pick. The runnable uses the captured
                    // path and contentUri because outputImage is null by then.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(outputImage);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MediaFolderBean mediaFolderBean = new MediaFolderBean();
                            mediaListFragment.requestMediaFile(mediaFolderBean, 1);
                            MediaItemInfoHolder infoHolder = addImagePath(path, contentUri);
                            if (infoHolder != null) {
                                mediaListFragment.addImageData(infoHolder);
                                updateNextButtonState();

                                if (pathList != null) {
                                    pathList.add(path);
                                }
                            }
                        }
                    }, 200);

                }
            } else if (requestCode == CAMERA_VIDEO) {
                if (outputVideo != null) {
                    String path = outputVideo.getAbsolutePath();
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(outputVideo);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaListFragment.refreshData();
                        }
                    }, 200);

                }
            } else if (requestCode == SEARCH_VIDEO || requestCode == SEARCH_PHOTO) {
                // content uris are resolved to a file path by FileUtils.getPath, and a failure
                // ends the method early. file uris give their path directly. Any other scheme
                // leaves path null and the result is ignored.
                Uri uriSearch = data.getData();
                String scheme = uriSearch.getScheme();
                String path = null;
                if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                    // uri路径为content类型时的处理方式
                    try {
                        path = FileUtils.getPath(this, uriSearch);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                    // 为File类型时的处理方式
                    path = uriSearch.getPath();
                }
                // Only non-empty image paths that the grid does not already hold are added, and
                // each is added as a pick.
                if (path != null && !TextUtils.isEmpty(path) && (FileUtils.isImageFile(path))) {
                    if (mediaListFragment.isNewImage(path)) {
                        MediaItemInfoHolder infoHolder = addImagePath(path, uriSearch);
                        if (infoHolder != null) {
                            mediaListFragment.addImageData(infoHolder);
                            updateNextButtonState();

                            if (pathList != null) {
                                pathList.add(path);
                            }
                        }

                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Only files with zero length are deleted; non-empty files are kept.
            if (outputVideo != null) {
                if (outputVideo.exists() && outputVideo.length()== 0) {
                    outputVideo.delete();
                }
            }
            if (outputImage != null) {
                if (outputImage.exists() && outputImage.length() == 0) {
                    outputImage.delete();
                }
            }
        }
        outputImage = null;
        outputVideo = null;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onClick(View v) {
        if (XClickUtil.isFastDoubleClick(v)) {
            return;
        }
        // The toggle decides open or close from the overlay's visibility, not the panel's.
        if (v.getId() == R.id.tv_type_photos || v.getId() == R.id.btn_type_photos) {
            if (layoutPopu.getVisibility() == View.VISIBLE) {
                delSelectFolderLayout();
            } else {
                addSelectFolderLayout();
            }
            mediaListFragment.stopRecyclerView();
        } else if (v.getId() == R.id.btn_set_back) {
            // Modes 21, 24 and 23 just close. Other modes first start the class passed as
            // "gallery_back_activity", when given, then finish; onMyBackPressedHandle does the
            // same.
            if (mFlag == 21 || mFlag == 24 || mFlag == 23) {
                PhotoManageActivity.this.finish();
            }
            else {
                Class goBackActivity = (Class) getIntent().getSerializableExtra("gallery_back_activity");
                if (goBackActivity != null) {
                    Intent intent = new Intent(PhotoManageActivity.this, goBackActivity);
                    startActivity(intent);
                }
                PhotoManageActivity.this.finish();
            }
        } else if (v.getId() == R.id.layout_popu) {
            delSelectFolderLayout();
            delLayoutCamera();
        } else if (v.getId() == R.id.btn_next) {
            // With no picks, Next shows the tip from originState instead of continuing.
            if (videoManageSelect.size() <= 0) {
                originState();
            } else {
                // Mode 21 stores the picks under the "_1_" and "_1" keys, returns result code 100
                // with no data and finishes. Every other mode goes through startVideoActivity.
                if (mFlag == 21) {
                    showProcessDialog();
                    Gson gson = new Gson();
                    UnlockChecker.putInt(this, "Tag", "gallery_video_info_number_key_1_", videoManageSelect.size());
                    for (int i = 0; i < videoManageSelect.size(); i++) {
                        MediaItemInfo mediaItemInfo = videoManageSelect.get(i).getMediaItemInfo();
                        String mediaItemInfoJson = gson.toJson(mediaItemInfo);
                        UnlockChecker.putString(this, "Tag", "gallery_select_video_info_key_1" + i, mediaItemInfoJson);
                    }
                    setResult(100);
                    PhotoManageActivity.this.finish();
                }  else{
                    startVideoActivity();
                }
            }
        } else if (v.getId() == R.id.btn_camera_photo) {
            // requestPermission returns true when CAMERA is missing and has just been requested,
            // so the camera opens only when the permission was already granted.
            if (!requestPermission()) {
                takePhoto();
            }
            delLayoutCamera();
        } else if (v.getId() == R.id.layout_search) {
            // The limit is checked before the system picker opens, because addImagePath does not
            // check it. onCreate hides this entry from Android R on. A launch failure shows a
            // toast.
            if (videoManageSelect.size() >= maxSelectNumber) {
                showToast(videoManageSelect.size());
                return;
            }
            try {
                Intent search_intent = new Intent(Intent.ACTION_GET_CONTENT);
                search_intent.setType("image/*");
                search_intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(search_intent, SEARCH_PHOTO);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Please install a File Manager！", Toast.LENGTH_SHORT).show();
            }
            delSelectFolderLayout();
        } else if (v.getId() == R.id.lin_clear_all) {//全部清除
            clearAllSelectPhoto();
        }
    }

    /**
     * Shows tv_tip_hint after 300 ms and hides it 3 s later. The sleeps run on a worker thread and
     * the view changes go through hintHandler.
     */
    private void originState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    hintHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tvHint != null) {
                                setShowAnimToView(tv_tip_hint);
                                tv_tip_hint.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    Thread.sleep(3000);
                    hintHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tvHint != null) {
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
     * 清除所有图片
     */
    @SuppressLint("NotifyDataSetChanged")
    public void clearAllSelectPhoto() {
        if (pathList != null) {
            pathList.clear();
        }
        videoManageSelect.clear();
        mediaListFragment.refreshAdapter();
        List<MediaItemInfoHolder> mediaBeans = mediaListFragment.getMediaBeanList();
        if (mediaBeans != null) {
            for (int i = 0; i < mediaBeans.size(); i++) {
                MediaItemInfoHolder holder = mediaBeans.get(i);
                holder.setTotalNumberAll();
            }
        }

        MediaFolderAdapter.vSelectPosition = 0;
        MediaFolderAdapter.aSelectPosition = 0;
        VideoIconPool.getSingleton().release();
        updateNextButtonState();
    }

    //隐藏相机布局
    private void delLayoutCamera() {
        // The 300 ms delay matches the fade length used for the folder panel.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutPopu.setVisibility(View.GONE);
            }
        }, 300);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void addSelectFolderLayout() {
        mediaInfoProvider.clearMediaFolders();
        fadeShowView(layoutSelectFolder, true);
        rotateView(imgDownPhotos, true);
        layoutPopu.setVisibility(View.VISIBLE);
        layoutSelectFolder.setVisibility(View.VISIBLE);
        videoFolders = new ArrayList<>();
        mediaFolderRecyclerViewPhoto.setVisibility(View.VISIBLE);
        if (photoMediaFolderAdapter != null) {
            return;
        }
        photoMediaFolderAdapter = new MediaFolderAdapter(PhotoManageActivity.this, videoFolders, false);
        mediaFolderRecyclerViewPhoto.setAdapter(photoMediaFolderAdapter);
        mediaFolderRecyclerViewPhoto.scrollToPosition(photoMediaFolderAdapter.getSelectPosition());
        photoMediaFolderAdapter.setOnMediaFolderListener(new MediaFolderAdapter.OnMediaFolderListener() {
            @Override
            public void onItemClick(View view, MediaFolderBean mediaFolderBean) {
                // The panel closes first; 150 ms later the chosen folder loads from page 1. The
                // entry whose name equals R.string.recent is replaced by an empty MediaFolderBean,
                // the same one the camera path uses.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        delSelectFolderLayout();
                        MediaFolderBean folder = mediaFolderBean;
                        if (TextUtils.equals(folder.getName(), getString(R.string.recent))) {
                            folder = new MediaFolderBean();
                        }
                        mediaListFragment.requestMediaFile(folder, 1);
                    }
                }, 150);
            }
        });

        new Thread() {
            @Override
            public void run() {
                // Scanning the photos runs on a worker thread. The folder list is filled and the
                // adapter refreshed on the main thread through handler.
                mediaInfoProvider.initPhotos(CollageQuickApplication.context);
                // The folder list is copied on the worker thread, and the main thread receives
                // that copy, not the provider's own list.
                List<MediaFolderBean> folders = new ArrayList<>(mediaInfoProvider.getMediaFolders());
                handler.post(() -> {
                    videoFolders.clear();
                    videoFolders.addAll(folders);
                    if (photoMediaFolderAdapter != null) {
                        photoMediaFolderAdapter.refresh(videoFolders);
                    }
                });
            }
        }.start();
    }

    private void fadeShowView(View view, boolean visible) {
        // Setting the start alpha first makes every fade run fully, 0 to 1 or 1 to 0, whatever
        // state the last one left; 300 ms matches the delayed hides.
        view.setAlpha(visible ? 0 : 1);
        view.animate().alpha(visible ? 1 : 0).setDuration(300).start();
    }

    /**
     * Opening turns the arrow to 180 degrees. Closing turns it on to 360 and then sets 0 when the
     * animation ends, so the next opening again goes from 0 to 180 in the same direction.
     */
    private void rotateView(ImageView view, final boolean visible) {
        view.animate()
                .rotation(visible ? 180 : 360)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (!visible) {
                            view.setRotation(0);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();
    }

    //收起文件夹列表布局
    private void delSelectFolderLayout() {
        // Does nothing when the panel is already hidden or the adapter was never built. Otherwise
        // it turns the arrow back, fades the panel out and hides panel and overlay after the 300
        // ms fade.
        MediaFolderAdapter folderAdapter = photoMediaFolderAdapter;
        if (layoutSelectFolder.getVisibility() != View.VISIBLE || folderAdapter == null) {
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

    /**
     * With picks, the button gets the state-list background from getGalleryNextBg; with none, it
     * gets the btn_gallery_next_gone shape in the dimmer color string. Both paths write the count
     * first, so it reads 0 when the selection is empty.
     */
    private void updateNextButtonState() {
        tvSelectCount.setText(videoManageSelect.size() + "");
        if (videoManageSelect.size() > 0) {
            btnNext.setBackground(getGalleryNextBg());
            tvSelectCount.setText(videoManageSelect.size() + "");
        } else {
            GradientDrawable drawable_def = (GradientDrawable) getResources().getDrawable(R.drawable.btn_gallery_next_gone);
            drawable_def.setColor(Color.parseColor("#80B6FA2D"));
            btnNext.setBackground(drawable_def);
        }
    }

    private StateListDrawable getGalleryNextBg() {
        // A StateListDrawable uses the first entry whose states all match, so order matters. The
        // pressed+enabled entry must come before enabled alone, or a pressed enabled button would
        // show the normal shape. The empty set at the end matches any state left over.
        GradientDrawable drawable_nor = (GradientDrawable) getResources().getDrawable(R.drawable.shape_gallery_next_def);
        drawable_nor.setColor(Color.parseColor("#B6FA2D"));
        GradientDrawable drawable_pre = (GradientDrawable) getResources().getDrawable(R.drawable.shape_gallery_next_sel);
        drawable_pre.setColor(Color.parseColor("#80B6FA2D"));
        StateListDrawable tabDraw = new StateListDrawable();
        //设置按下状态
        tabDraw.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, drawable_pre);
        tabDraw.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, drawable_pre);
        //设置可用状态
        tabDraw.addState(new int[]{android.R.attr.state_enabled}, drawable_nor);
        //再设置一个焦点状态
        tabDraw.addState(new int[]{android.R.attr.state_focused}, drawable_pre);
        tabDraw.addState(new int[]{android.R.attr.state_window_focused}, drawable_pre);
        //非选中状态
        tabDraw.addState(new int[]{}, drawable_nor);
        return tabDraw;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int sdkVersion = Build.VERSION.SDK_INT;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (sdkVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.aty_photo_manage);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.bg_gallery_main_color));
        mediaInfoProvider = MediaInfoProvider.getInstance();
        EventBus.getDefault().register(this);//注册
        CollageQuickApplication.context = this;
        int screenWidth = DensityUtils.getScreenWidth(this);
        // Example: a width of 720 px makes isMediumPhone true, 640 px makes isLowPhone true, and
        // 1080 px sets neither.
        if (screenWidth <= 640) {
            isLowPhone = true;
        } else if (screenWidth <= 720) {
            isMediumPhone = true;
        }

        showFlagState();

        initView();

        // From Android R on, the search entry is hidden and disabled, and the folder panel becomes
        // 245 by 235 dp, centred by a left margin. Example: a 1080 px screen at density 3 gives a
        // width of 735 px and a margin of (1080 - 735) / 2 = 172.
        if (sdkVersion >= Build.VERSION_CODES.R) {
            layoutSearch.setVisibility(View.GONE);
            layoutSearch.setEnabled(false);
            int width = DensityUtils.dip2px(this, 245);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, DensityUtils.dip2px(this, 235));
            layoutParams.setMargins((DensityUtils.getScreenWidth(CollageQuickApplication.context) - width) / 2, 0, 0, 0);
            layoutSelectFolder.setLayoutParams(layoutParams);
        }

        setTextTypeface();

        initListener();

        initAdapter();

        initData();
        // The banner is created only for users who are not VIP; onResume hides the container in
        // the other cases.
        BillingController billingController = BillingController.initInstance(CollageQuickApplication.context);
        if (!billingController.isVipUser()) {
            initAd();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);//解绑
        super.onDestroy();
        videoManageSelect.clear();
        if (bannerAD != null) {
            bannerAD.destroy();
            bannerAD = null;
        }
        MediaFolderAdapter.vSelectPosition = 0;
        MediaFolderAdapter.aSelectPosition = 0;

        VideoIconPool.getSingleton().release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//订阅
    public void onEvent(CloseActivityEvent event) {
        finish();
    }

    @Override
    protected boolean onMyBackPressedHandle() {
        if (layoutPopu.getVisibility() == View.VISIBLE) {
            delSelectFolderLayout();
            delLayoutCamera();
        } else {
            if (mFlag == 21 || mFlag == 24 || mFlag == 23) {
                PhotoManageActivity.this.finish();
            }
            else {
                Class goBackActivity = (Class) getIntent().getSerializableExtra("gallery_back_activity");
                if (goBackActivity != null) {
                    Intent intent = new Intent(PhotoManageActivity.this, goBackActivity);
                    startActivity(intent);
                }
                PhotoManageActivity.this.finish();
            }
        }
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAD != null) {
            bannerAD.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        layoutBack.setVisibility(View.VISIBLE);
        updateNextButtonState();
        BillingController billingController = BillingController.initInstance(CollageQuickApplication.context);
        if (billingController.isVipUser()) {
            nativeView.setVisibility(View.GONE);
            return;
        }
        if (bannerAD != null) {
            bannerAD.resume();
            return;
        }
        if (nativeView != null) {
            nativeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets Next start a hand-off again once this screen is back in front.
        isStarting = false;
    }


    /**
     * Returns true after asking for CAMERA with EXTERNAL_STORAGE_REQ_CODE when it is not granted.
     * Returns false when it is granted, and only then does onClick start the camera.
     */
    public boolean requestPermission() {
        //判断是否有权限
        if (checkSelfPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, EXTERNAL_STORAGE_REQ_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, EXTERNAL_STORAGE_REQ_CODE);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when CAMERA is not granted; both API branches check that one permission.
     */
    private boolean checkSelfPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = {android.Manifest.permission.CAMERA};
            return ContextCompat.checkSelfPermission(this, permissions[0]) !=
                    PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.P)
    @Override
    public void setNotchParams() {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            List<Rect> rects = displayCutout.getBoundingRects();
                            if ((rects == null) || (rects.size() == 0)) {
                                return;
                            } else {
                                setTitleLocation();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setTitleLocation() {
        FrameLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        statusBar.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }
}
