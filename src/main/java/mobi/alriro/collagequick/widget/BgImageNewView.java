/*
 * Shows background choices as an expandable list: an optional gallery group, then one group per
 * BgIconManager resource. Constructors collect source uris and paths, then start a thread that
 * caches blurred thumbnails. initData then builds groupList and subscribes to the manager, before
 * iniView inflates the layout and wires the adapters. A header tap expands a group, or first
 * fetches and unzips a zipped online group; a child tap may fetch one online item before
 * applyBackgroundSelection reports it and tracks paid selections. HTTP callbacks run off the main
 * thread, so UI changes go through postDownloadUiUpdate, which drops them once the view is
 * disposed or detached.
 */
package mobi.alriro.collagequick.widget;

import util.DensityUtil;
import util.NetworkUtil;

import cache.CacheUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.directuslib.directus.Directus;
import biz.renvania.directuslib.directus.model.QuickGridBg;
import biz.renvania.directuslib.directus.service.MaterialService;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.SysConfig;
import mobi.alriro.collagequick.activity.adapter.BgExpandableAdapter;
import mobi.alriro.collagequick.album.VideoIconPool;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.bean.ChildEntity;
import mobi.alriro.collagequick.bean.ExpandableGroupEntity;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.resource.BgColorImageRes;
import mobi.alriro.collagequick.resource.BgIconManager;
import mobi.alriro.collagequick.resource.BgImageManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BgResType;
import mobi.alriro.collagequick.resource.OnLineBgImageRes;
import mobi.alriro.collagequick.utils.BitmapPool;
import mobi.alriro.collagequick.utils.FileUtils;
import mobi.alriro.collagequick.utils.ImgUtils;
import mobi.alriro.collagequick.view.CollageOperationView;
import mobi.alriro.collagequick.view.materialtouch.ColorPickerView;
import mobi.alriro.collagequick.widget.adapters.BgIconRecyelerViewAdapter;
import mobi.alriro.collagequick.widget.adapters.BgImageBlurListAdapter;
import mobi.alriro.collagequick.widget.adapters.BgImageListAdapter;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.instatextview.utils.SelectorImageView;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.systextlib.view.ColorPickerPanelView;

import vip.VipManager;

import bitmap.BitmapUtils;

import http.HttpClient;
import http.HttpRequest;

import mobi.alriro.lib.collage.create.LayoutPuzzle;

import blur.BitmapBlur;

public class BgImageNewView extends FrameLayout {

    /**
     * Source image uris, kept parallel to stringList by index; the blur thread and the BLUR
     * children read both lists at the same index, so entries must be added in pairs.
     */
    List<Uri> uris;
    /**
     * File paths of the source images; each one is used as the BitmapPool key and as the uri
     * string stored on a blur child.
     */
    private List<String> stringList;
    private Context context;
    /**
     * Set only by the CollageModel constructor; when non-null, clickBlurBar builds its blur
     * adapter from the model's image layouts instead of from uris and stringList.
     */
    private LayoutPuzzle puzzle;

    private View listLayout;

    private RecyclerView recyclerView;
    private View bgLoadingOverlay;
    private View colorPickerButton;
    /**
     * Mirrors BgIconManager's remote-loading flag; while it is true, child taps are ignored, the
     * overlay is shown and the group list is disabled.
     */
    private boolean isBgLoading;
    /**
     * When true, UI group 0 is a gallery entry, so every UI group position is one greater than the
     * matching BgIconManager index and each mapping subtracts one.
     */
    private boolean isShowGallery = true;
    private ColorPickerPanelView colorPickerPanelView;
    /**
     * Reassigned in iniView for the second list; the header list keeps its own manager instance
     * through its RecyclerView, so this field ends up pointing at the second list's manager.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Group to preselect when the panel opens; together with bgChildPosition it is handed to the
     * adapter in iniNewView.
     */
    private int bgPosition;
    /**
     * Name of the previously chosen resource; getChildEntityList moves bgChildPosition to the
     * child whose resource has this name.
     */
    private String bgColorName;
    /**
     * Child index to preselect; it can be overwritten while groups are built, so its final value
     * depends on bgColorName.
     */
    private int bgChildPosition;
    private CollageOperationView.CollageLoadingListener loadingListener;
    private ColorPickerView picker;

    /**
     * Target recorded by smoothMoveToPosition when the item lies past the last visible one; it is
     * paired with mShouldScroll.
     */
    private int mToPosition;

    /**
     * Backing data of bgExpandableAdapter, indexed by UI group position including the gallery
     * slot; rebuildGroupListFromManager refills it in place so the adapter keeps the same list
     * instance.
     */
    ArrayList<ExpandableGroupEntity> groupList;
    private RecyclerView recyclerViewBg;
    private BgIconRecyelerViewAdapter adapter;
    BgExpandableAdapter bgExpandableAdapter;
    BgImageManager imageManager;
    BgIconManager bgIconManager;
    /**
     * Volatile because HTTP callback threads and posted runnables read it; dispose and detach set
     * it, and attach clears it.
     */
    volatile boolean isViewDisposed;
    /**
     * The listeners are held in fields so the same instances can be removed in dispose and before
     * re-adding in initData; a fresh lambda each time could not be matched for removal.
     */
    private final BgIconManager.OnDataChangedListener bgDataChangedListener =
            () -> onBgDataChanged();
    private final BgIconManager.OnLoadingStateChangedListener bgLoadingStateChangedListener =
            loading -> onBgLoadingStateChanged(loading);
    /**
     * The prefix plus the hex color forms the custom color's name; for the default 0xFF888888,
     * Integer.toHexString gives "ff888888", so the name is "custom_color_ff888888".
     */
    private static final String CUSTOM_COLOR_NAME_PREFIX = "custom_color_";
    /**
     * Color shown on the picker entry and loaded into the panel; it is updated by setSelectRes for
     * color resources and by every panel change.
     */
    private int customPickerColor = 0xFF888888;
    /**
     * Selections waiting for a single online item download, keyed by the item's absolute target
     * path; runOnlineBgItemCallbacks drains a key once, and a failed download clears it.
     */
    private final ConcurrentMap<String, CopyOnWriteArrayList<Runnable>> pendingOnlineBgItemCallbacks =
            new ConcurrentHashMap<>();
    /**
     * Target paths with a request in progress; Set.add returning false for a repeat tap keeps it
     * to one request per file.
     */
    final Set<String> inFlightOnlineBgItems =
            ConcurrentHashMap.newKeySet();
    /**
     * Group directory keys whose first-item download count is already claimed by a running
     * request, so two parallel first items in an empty group are counted once.
     */
    final Set<String> pendingFirstBgGroupCounts =
            ConcurrentHashMap.newKeySet();
    /**
     * Archive paths of zipped groups with a download in progress, so a repeat header tap does not
     * start a second download of the same archive.
     */
    final Set<String> inFlightZipGroupDownloads =
            ConcurrentHashMap.newKeySet();

    /**
     * Host callback fired when a color is taken from the external picker, telling the host that
     * the list selection has been cleared.
     */
    public interface CancelSelectUseBg{
        void onCancelUseBg();
    }
    private BgImageNewView.OnClickListener listener;
    private CancelSelectUseBg cancelSelectUseBg;
    /**
     * True while the current selection is a paid item that cannot be used yet; back gestures then
     * call onPromptClick instead of onBack, and isCanClose returns false.
     */
    boolean isSelectBuyRes = false;

    /**
     * UI group of that paid selection, or -1 when there is none; refreshVipBg unlocks only this
     * group.
     */
    int needBuyBgGroupPosition = -1 ;

    /**
     * The slop is compared with raw getY differences, so it is measured in pixels and not scaled
     * by screen density.
     */
    private int mTouchSlop = 50; // 切换的距离
    //上一次Y轴的坐标
    private int mLastMotionY = 0;
    private boolean mBackFired = false;

    public void setListener(BgImageNewView.OnClickListener listener) {
        this.listener = listener;
    }

    public void setLoadingListener(CollageOperationView.CollageLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Host callbacks for the back handle and panel taps: onBack when the panel may close,
     * onPromptClick when a locked paid item is selected.
     */
    public interface OnClickListener {
        void onBack();

        void onPromptClick();
    }

    /**
     * Builds the children for one built-in type. BLUR children come from the source photos; the
     * other types need a non-empty BgImageManager and keep the resources whose type matches. A
     * COLOR group gets a synthetic picker entry at index 0, which shifts the real colors one slot
     * to the right. A final pass sets bgChildPosition to the last child whose name equals
     * bgColorName.
     */
    private ArrayList<ChildEntity> getChildEntityList(BgResType bgResType) {

        ArrayList<ChildEntity> children = new ArrayList<>();

        // Read up front but only used by the non-blur branch; when it is zero, every non-blur type
        // gets an empty list.
        int size = imageManager.getCount();
        if (BgResType.BLUR == bgResType) {
            int len = stringList.size();
            // Blur children are capped at 20, the number of cacheNames slots the blur thread can
            // fill.
            if (len >= 20) {
                len = 20;
            }

            int count = len;
            // Each clamp keeps index below the length of every array read in the loop; for
            // example, 3 paths but 2 uris gives 2 children.
            count = Math.min(count, cacheNames.length);
            count = Math.min(count, stringList.size());
            count = Math.min(count, uris.size());
            for (int index = 0; index < count; index++) {
                ChildEntity childEntity = new ChildEntity();
                childEntity.setPath(cacheNames[index]);
                childEntity.setUriString(stringList.get(index));
                childEntity.setUri(uris.get(index));
                // The child label is "B" plus the index, so the third photo becomes "B2".
                childEntity.setChild(new StringBuffer("B").append(String.valueOf(index)).toString());
                children.add(childEntity);
            }
        } else if (size > 0 ) {
            // The picker entry carries its own usable color resource, named from
            // customPickerColor, so a previously chosen custom color of the same value matches
            // bgColorName below.
            if (BgResType.COLOR == bgResType) {
                ChildEntity colorPickerEntity = new ChildEntity();
                colorPickerEntity.setColorPickerEntry(true);
                colorPickerEntity.setChild(getResources().getString(R.string.customer_color));
                colorPickerEntity.setCustomColor(customPickerColor);
                BgColorImageRes colorImageRes = new BgColorImageRes();
                colorImageRes.setContext(getContext());
                colorImageRes.setBgType(BgResType.COLOR);
                colorImageRes.setColor(customPickerColor);
                colorImageRes.setName(CUSTOM_COLOR_NAME_PREFIX + Integer.toHexString(customPickerColor));
                colorImageRes.setShowName(getResources().getString(R.string.customer_color));
                colorImageRes.setCanUse(true);
                colorPickerEntity.setBgImageRes(colorImageRes);
                children.add(colorPickerEntity);
            }
            for (int i = 0; i < size; i++) {
                BgImageRes res = imageManager.getRes(i);
                if(bgResType == res.getBgType()){
                    ChildEntity childEntity = new ChildEntity();
                    childEntity.setBgImageRes(res);
                    children.add(childEntity);
                }
            }
            // Every child here carries a resource, so the name comparison never sees a missing
            // entry; with duplicate names, the last one wins.
            for (int i = 0; i < children.size(); i++) {
                WBRes res = children.get(i).getBgImageRes();
                if (TextUtils.equals(bgColorName, res.getName())) {
                    bgChildPosition = i;
                }
            }
        }

        return children;
    }

    /**
     * One child per entry of the online group's list, in list order; that order matters because a
     * child's position plus one later selects its remote item URL.
     */
    private ArrayList<ChildEntity> getChildEntityList(OnLineBgImageRes res) {
        ArrayList<ChildEntity> children = new ArrayList<>();
        List<OnLineBgImageRes> res_list = res.getList();
        for (int i = 0; i < res_list.size(); i++) {
            ChildEntity childEntity = new ChildEntity();
            childEntity.setBgImageRes(res_list.get(i));
            children.add(childEntity);
        }
        return children;
    }

    /**
     * Wires the header list to groupList, so it must run after initData has built that list.
     * Header taps open the gallery, hand off to PNG, expand, or start a zip download. Child taps
     * open the color panel, or route through downloadOnlineBgItemIfNeeded before the selection is
     * applied.
     */
    private void iniNewView() {

        recyclerViewBg = findViewById(R.id.recycler_bg_icon);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerViewBg.setLayoutManager(layoutManager);

        bgExpandableAdapter = new BgExpandableAdapter(getContext(), groupList);
        recyclerViewBg.setAdapter(bgExpandableAdapter);
        bgExpandableAdapter.setOnHeaderClickListener(
                new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder,
                                              int groupPosition) {

                        // realPosition turns the UI group into a BgIconManager index by removing
                        // the gallery slot when one is shown.
                        int realPosition = groupPosition;
                        if (isShowGallery) {
                            if (groupPosition == 0 && clickListener != null) {
                                clickListener.onClickGallery();
                                hidePicker();
                                return;
                            }
                            realPosition = groupPosition - 1;
                        }
                        BgImageRes res = (BgImageRes)bgIconManager.getRes(realPosition);
                        // The group named "Png" is handed to the host instead of being expanded.
                        if (res.getName().equals("Png") && clickListener != null) {
                            clickListener.onClickPNG();
                            hidePicker();
                            return;
                        }

                        // Non-zip online groups expand at once because their items are fetched one
                        // at a time on tap; zip groups need the archive unpacked first.
                        if(res.getBgType().equals(BgResType.ONLINE)){

                            OnLineBgImageRes onLineBgImageRes = (OnLineBgImageRes) res;
                            boolean isZipOriginal = onLineBgImageRes.isZipOriginal();
                            if(!isZipOriginal){
                                setExpandGroup(adapter, groupPosition);
                                return;
                            }

                           // The presence of the extracted origin files decides between expanding
                           // and downloading the whole archive.
                           boolean isExist = FileUtils.isExists(onLineBgImageRes.getSaveOriginPath(),onLineBgImageRes.getSaveOriginFilePath());
                            if(isExist){
                                setExpandGroup(adapter, groupPosition);
                            }else{
                                //下载
                                download(groupPosition,onLineBgImageRes,adapter);

                            }

                        }else{
                            setExpandGroup(adapter, groupPosition);
                        }


                    }
                });

        bgExpandableAdapter.setOnChildClickListener(
                new BgExpandableAdapter.OnChildClickListener() {
                    @Override
                    public void onChildClick(
                            GroupedRecyclerViewAdapter adapter,
                            BaseViewHolder holder,
                            int groupPosition,
                            int childPosition) {
                        ChildEntity childEntity =
                                bgExpandableAdapter.getChild(groupPosition, childPosition);
                        BgImageRes res = childEntity.getBgImageRes();
                        // Taps are dropped while the manager is loading, because groupList can be
                        // rebuilt underneath the adapter during that time.
                        if (isBgLoading) {
                            return;
                        }
                        // The synthetic first entry of the COLOR group opens the color panel
                        // instead of applying a resource.
                        if (childEntity.isColorPickerEntry()) {
                            openColorPickerPanel(groupPosition, childPosition);
                            return;
                        }
                        // A child with no resource but a name (B0, B1...) is a blur entry: its
                        // photo goes to the blur listener, as the split-out listener $2 does.
                        if (res == null && !TextUtils.isEmpty(childEntity.getChild()) && clickBlurListener != null) {
                            needBuyBgGroupPosition = -1;
                            isSelectBuyRes = false;
                            Uri resultUri = childEntity.getUri() != null ? childEntity.getUri() : uris.get(0);
                            clickBlurListener.onClickItem(resultUri, groupPosition, childPosition);
                            return;
                        }
                        // The selection is deferred so it can wait in the queue until a download
                        // completes; for local or already-fetched items it runs immediately.
                        Runnable applySelection = () ->
                                applyBackgroundSelection(res, groupPosition, childPosition);

                        downloadOnlineBgItemIfNeeded(
                                groupPosition, childPosition, res, adapter, applySelection);
                    }
                });

        // A bgPosition of 0 is never preselected, so when the gallery is shown the gallery slot
        // never starts highlighted.
        if (bgPosition != 0) {
            bgExpandableAdapter.setSelectLastPosition(bgPosition, bgChildPosition);
        }
    }

    /**
     * Applies a chosen resource. It records event names, reports the selection to clickListener,
     * hides the picker, and then updates the paid-selection state. A VIP user never gets a locked
     * state. Otherwise an item counts as locked when it has purchase material and isCanUse is
     * false.
     */
    final void applyBackgroundSelection(
            BgImageRes res, int groupPosition, int childPosition) {
        // With no listener nothing happens at all, and selectRes keeps its earlier value.
        if (res == null || clickListener == null) {
            return;
        }

        if (eventManager != null) {
            eventManager.bgGroupNameCollage = res.getName();
            eventManager.bgNameCollage = "_" + res.getName();
        }
        clickListener.onClickRes(res, groupPosition, childPosition);
        hidePicker();
        selectRes = res;
        // The VIP check comes after onClickRes, so a paid background is still previewed; only the
        // lock flags depend on it.
        if (VipManager.getInstance(getContext()).isVip()){
            needBuyBgGroupPosition = -1 ;
            isSelectBuyRes = false;
            return;
        }
        if (selectRes.getBuyMaterial() != null && !selectRes.isCanUse()) {
            isSelectBuyRes = true;
            needBuyBgGroupPosition = groupPosition;
        } else {
            needBuyBgGroupPosition = -1 ;
            isSelectBuyRes = false;
        }
    }

    /**
     * Stops download UI work for good: the disposed flag makes postDownloadUiUpdate drop queued
     * tasks, queued selections and in-flight keys are forgotten, and the view unsubscribes from
     * the singleton manager.
     */
    public void dispose(){
        isViewDisposed = true;
        // This handler only carries picker tasks posted from setColorPicker; runnables queued with
        // View.post live on another queue and rely on the disposed flag instead.
        handler.removeCallbacksAndMessages(null);
        pendingOnlineBgItemCallbacks.clear();
        inFlightOnlineBgItems.clear();
        if (bgIconManager != null) {
            bgIconManager.removeOnDataChangedListener(bgDataChangedListener);
            bgIconManager.removeOnLoadingStateChangedListener(bgLoadingStateChangedListener);
        }
        if(bgImageBlurListAdapter != null){
            bgImageBlurListAdapter.dispose();
            bgImageBlurListAdapter = null;
        }
        if (adapter != null){
            adapter = null;
        }
        if (picker != null) {
            picker.hidePicker();
        }
        removeColorPickerPanel();
    }

    /**
     * Disposes the given list adapter when there is one, then releases the image view's bitmap;
     * imageView must not be null.
     */
    private void release(BgImageListAdapter adapter, SelectorImageView imageView) {
        if (adapter != null) {
            adapter.dispose();
        }
        imageView.releaseImage();
    }

    /**
     * Runs on a background thread started by every constructor. For each source image it makes a
     * square len by len thumbnail, blurs it, lightens it with a translucent white wash, and writes
     * the first 20 results to cacheNames. len is 100 on small screens and 160 otherwise.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if(uris != null){
                if(loadingListener != null){
                    loadingListener.startLoading();
                }

                int len =  SysConfig.isMinScreen()?100:160;

                for (int i = 0; i < uris.size(); i++) {
                    Bitmap croppedBitmap = null;
                    // A live pooled bitmap is reused; a missing or recycled one is decoded again
                    // at the thumbnail size.
                    Bitmap bitmap = BitmapPool.getSingleton().getBitmap(stringList.get(i));
                    if (bitmap == null || bitmap.isRecycled()) {
                        bitmap  = getBitmap(stringList.get(i), len);
                    }

                    croppedBitmap = BitmapUtils.cropCenter(bitmap, len, len);

                    Bitmap blur_bitmap = null;
                    try {
                        // Any exception from the blur leaves blur_bitmap null and is only logged.
                        blur_bitmap = BitmapBlur.blur(croppedBitmap, 11, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(blur_bitmap != null && ! blur_bitmap.isRecycled()){
                        Canvas canvas = new Canvas(blur_bitmap);
                        // Alpha (int)(255 * 0.2) is 51, so the white wash covers about a fifth of
                        // the color and lightens the blurred image.
                        canvas.drawColor(Color.argb((int) (255*0.2), 255, 255, 255));
                    }

                    // Only the first 20 images have a cache slot, which matches the cap on BLUR
                    // children.
                    if(i<cacheNames.length) {
                        CacheUtils.saveBitmap(getContext(),cacheNames[i],blur_bitmap);
                    }
                    if(blur_bitmap != null && !blur_bitmap.isRecycled()){
                        // Only the blurred copy is recycled after saving; the pooled source bitmap
                        // is left to its owner.
                        blur_bitmap.recycle();
                    }
                }

            }

        }
    };




    /**
     * Builds the panel from a collage model. Image layouts with equal uri strings are merged, so a
     * repeated photo yields one blur child while its path keeps the same index. cacheNames is
     * filled before the thread starts because the thread reads it. The thread starts before
     * initData and iniView, so blurring overlaps inflation.
     */
    public BgImageNewView(
            Context context,
            LayoutPuzzle puzzle,
            int bgPosition,
            int bgChildPosition,
            String bgColorName) {
        super(context);
        this.context = context;
        this.puzzle = puzzle;
        uris = new ArrayList<Uri>();
        stringList = new ArrayList<String>();
        this.bgPosition = bgPosition;
        this.bgChildPosition = bgChildPosition;
        this.bgColorName = bgColorName;

        // Slots are named "bg_image_blur_cache0.jpg" through "bg_image_blur_cache19.jpg"; the
        // names do not depend on the instance, so a new panel overwrites the previous panel's
        // cache files.
        for (int i = 0; i < cacheNames.length; i++) {
            cacheNames[i] = "bg_image_blur_cache" + i + ".jpg";
        }

        List<ImageLayout> clips = puzzle.getImageLayouts();
        if (clips != null) {
            for (ImageLayout clip : clips) {
                Uri uri = clip.getOriImageUri();
                if (uri != null) {
                    boolean isEquals = false;
                    // Each new uri is compared with every uri already kept, so n layouts take on
                    // the order of n squared string comparisons.
                    for (Uri keptUri : uris) {
                        String keptUriText = keptUri.toString();
                        if (keptUriText != null && keptUriText.toString().equals(uri.toString()))
                            isEquals = true;
                    }
                    if (!isEquals) {
                        uris.add(uri);
                        stringList.add(clip.getOriImagePath());
                    }
                }
            }
        }
        new Thread(runnable).start();

        initData();
        iniView();
    }

    /**
     * Redraws the background groups after the project's background was restored (undo, redo,
     * draft), so the marks follow the restored choice.
     */
    public void refreshChangeBgIcon() {
        if (bgExpandableAdapter != null) {
            bgExpandableAdapter.notifyDataChanged();
        }
    }

    /**
     * Called after a purchase: marks every child of the group recorded by the last locked
     * selection as usable. It does nothing when needBuyBgGroupPosition is -1, and it clears
     * isSelectBuyRes only when the adapter exists.
     */
    public void refreshVipBg(){
        for(int i = 0 ; i < groupList.size(); i++){
            if (i == needBuyBgGroupPosition){
                ArrayList<ChildEntity> children = groupList.get(i).getChildren();
                int numItems = children.size();
                for(int j = 0; j < numItems; j++){
                    BgImageRes cBgImageRes = children.get(j).getBgImageRes();
                    cBgImageRes.setCanUse(true);
                }

                if (bgExpandableAdapter != null){
                    bgExpandableAdapter.notifyDataChanged();
                    isSelectBuyRes = false;
                }

                break;
            }
        }
    }

    /**
     * The panel may close unless a locked paid item is currently selected.
     */
    public boolean isCanClose() {
        return !isSelectBuyRes;
    }

    /**
     * Paths-only constructor that shows the gallery group by default.
     */
    public BgImageNewView(
            Context context,
            List<String> stringList,
            int bgPosition,
            int bgChildPosition,
            String bgColorName) {
        this(context, stringList, bgPosition, bgChildPosition, bgColorName, true);
    }

    /**
     * Each path is parsed into a uri so the two lists stay parallel by index; puzzle stays null,
     * so the blur list is built from these lists.
     */
    public BgImageNewView(
            Context context,
            List<String> stringList,
            int bgPosition,
            int bgChildPosition,
            String bgColorName,
            boolean isShow) {
        super(context);
        this.isShowGallery = isShow;
        this.context = context;
        this.stringList = stringList;
        uris = new ArrayList<Uri>();
        for(String picPath: stringList){
            uris.add(Uri.parse(picPath));
        }
        this.bgPosition = bgPosition;
        this.bgChildPosition = bgChildPosition;
        this.bgColorName = bgColorName;

        for (int i = 0; i < cacheNames.length; i++) {
            cacheNames[i] = "bg_image_blur_cache" + i + ".jpg";
        }

        new Thread(runnable).start();

        initData();
        iniView();
    }

    /**
     * Single-image constructor that hides the gallery group by default.
     */
    public BgImageNewView(
            Context context,
            String path,
            Uri uri,
            int bgPosition,
            int bgChildPosition,
            String bgColorName) {
        this(context, path, uri, bgPosition, bgChildPosition, bgColorName, false);
    }

    /**
     * Builds one uri and path pair from the arguments, so at most one blur child and one cache
     * file are produced.
     */
    public BgImageNewView(
            Context context,
            String path,
            Uri uri,
            int bgPosition,
            int bgChildPosition,
            String bgColorName,
            boolean isShow) {
        super(context);
        this.isShowGallery = isShow;
        this.context = context;
        this.puzzle = puzzle;
        uris = new ArrayList<Uri>();
        stringList = new ArrayList<String>();

        this.bgPosition = bgPosition;
        this.bgChildPosition = bgChildPosition;
        this.bgColorName = bgColorName;

        uris.add(uri);
        stringList.add(path);

        Log.e("BgImageNewView", "uri=" + uri);

        for (int i = 0; i < cacheNames.length; i++) {
            cacheNames[i] = "bg_image_blur_cache" + i + ".jpg";
        }

        new Thread(runnable).start();

        initData();
        iniView();
    }

    /**
     * Two-list constructor that hides the gallery group by default.
     */
    public BgImageNewView(
            Context context,
            List<Uri> uris,
            List<String> stringList,
            int bgPosition,
            int bgChildPosition) {
        this(context, uris, stringList, bgPosition, bgChildPosition, false);
    }

    /**
     * Keeps the caller's lists as they are; when uris is empty it is filled by parsing stringList,
     * which appends to the caller's own list object.
     */
    public BgImageNewView(
            Context context,
            List<Uri> uris,
            List<String> stringList,
            int bgPosition,
            int bgChildPosition,
            boolean isShow) {
        super(context);
        this.isShowGallery = isShow;
        this.uris = uris;
        this.stringList = stringList;
        this.bgPosition = bgPosition;
        this.bgChildPosition = bgChildPosition;
        this.context = context;

        for (int i = 0; i < cacheNames.length; i++) {
            cacheNames[i] = "bg_image_blur_cache" + i + ".jpg";
        }

        if(uris.size()==0) {
            for (String s : stringList) {
                this.uris.add(Uri.parse(s));
            }
        }
        new Thread(runnable).start();

        initData();
        iniView();
    }

    /**
     * Assigned in iniView; applyBackgroundSelection and applyCustomBackgroundColor write the
     * chosen background names into it.
     */
    private EventManager eventManager;

    /**
     * Inflates the layout into this view and makes a tap anywhere on the panel act as back, or as
     * the purchase prompt while a locked item is selected. iniNewView must run before
     * applyBgLoadingState because the loading state toggles recyclerViewBg. Finally it sets up the
     * secondary list and the back handle.
     */
    private void iniView() {
        eventManager = EventManager.getEventManagerInstance();
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bg_image_newlist, this, true);
        setOnClickListener(
                view -> {
                    if (listener != null) {
                        if (!isSelectBuyRes) {
                            listener.onBack();
                        } else {
                            listener.onPromptClick();
                        }
                    }
                });

        tv_bg_title = (TextView) findViewById(R.id.tv_bg_title);
        tv_bg_title.setTypeface(CollageQuickApplication.BoldFont);

        // The overlay id is resolved by name at runtime, so it may be null; applyBgLoadingState
        // checks for that.
        bgLoadingOverlay = findViewByIdByName("bg_loading_overlay");
        iniNewView();
        // Applies the loading flag captured in initData, now that the overlay and the list exist.
        applyBgLoadingState(isBgLoading);

        // The toast only informs the user; online groups stay listed and their downloads check the
        // network again.
        if(!NetworkUtil.isNetworkAvailable(getContext())){
            Toast.makeText(getContext(),R.string.no_internet_connection,Toast.LENGTH_SHORT).show();
        }

        // The secondary list shows per-type lists from clickBtn or clickBlurBar and stays hidden
        // until showListLayout.
        listLayout = findViewById(R.id.bg_select_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // On the back handle, down stores Y; the first later move more than mTouchSlop away calls
        // the listener, or else up does, so it runs once per gesture.
        findViewById(R.id.ll_back).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mLastMotionY = (int) event.getY();
                        mBackFired = false;
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int deltaY = (int) (event.getY() - mLastMotionY);
                        if (Math.abs(deltaY) > mTouchSlop && !mBackFired) {
                            mBackFired = true;
                            if(listener != null){
                                if (!isSelectBuyRes) {
                                    listener.onBack();
                                } else {
                                    listener.onPromptClick();
                                }
                            }
                        }
                    }
                    break;

                    case MotionEvent.ACTION_UP: {
                        if(listener != null && !mBackFired) {
                            if (!isSelectBuyRes) {
                                listener.onBack();
                            } else {
                                listener.onPromptClick();
                            }
                        }
                    }
                    break;

                    // Other actions return false so they are not consumed.
                    default:
                        return false;
                }
                return true;
            }
        });

        // The picker button stays hidden until setColorPicker is called.
        colorPickerButton = findViewById(R.id.btn_color_picker);


    }


    /**
     * Drops the queued selections for a failed download, so a later successful fetch of the same
     * file does not replay taps the user made earlier.
     */
    final void clearOnlineBgItemCallbacks(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        pendingOnlineBgItemCallbacks.remove(key);
    }

    /**
     * compute updates the list for a key atomically, so concurrent appends are never lost; each
     * tap adds an entry, so three taps while fetching queue three runs.
     */
    private void appendOnlineBgItemCallback(String key, Runnable callback) {
        if (TextUtils.isEmpty(key) || callback == null) {
            return;
        }
        pendingOnlineBgItemCallbacks.compute(
                key,
                (ignored, callbacks) -> {
                    if (callbacks == null) {
                        callbacks = new CopyOnWriteArrayList<>();
                    }
                    callbacks.add(callback);
                    return callbacks;
                });
    }

    /**
     * The list is removed before it runs, so each queued callback runs at most once even if
     * completion were reported twice.
     */
    final void runOnlineBgItemCallbacks(String key) {
        CopyOnWriteArrayList<Runnable> callbacks = pendingOnlineBgItemCallbacks.remove(key);
        if (callbacks == null || callbacks.isEmpty()) {
            return;
        }
        for (Runnable callback : callbacks) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Makes sure one online item's file exists before its selection is applied. Non-online
     * resources and items of zip groups run the callback at once; an empty original path does
     * nothing; an existing non-empty file runs the callback. Without a network it shows a toast
     * and drops the tap. Otherwise it queues the callback and starts a request only if none is
     * already running for that file.
     */
    final void downloadOnlineBgItemIfNeeded(
            int groupPosition,
            int childPosition,
            BgImageRes bgImageRes,
            GroupedRecyclerViewAdapter adapter,
            Runnable onDownloaded) {
        if (!(bgImageRes instanceof OnLineBgImageRes)) {
            if (onDownloaded != null) {
                onDownloaded.run();
            }
            return;
        }

        // The zip flag belongs to the group, so the group resource is looked up from the UI
        // position rather than taken from the child.
        OnLineBgImageRes onLineRes = getOnlineGroupResByUiPosition(groupPosition);
        if (onLineRes == null || onLineRes.isZipOriginal()) {
            if (onDownloaded != null) {
                onDownloaded.run();
            }
            return;
        }

        String originalPath = ((OnLineBgImageRes) bgImageRes).getOriginalPath();
        if (TextUtils.isEmpty(originalPath)) {
            return;
        }

        File childFile = new File(originalPath);
        // A zero-length file counts as missing and is fetched again.
        if (childFile.exists() && childFile.length() > 0) {
            if (onDownloaded != null) {
                onDownloaded.run();
            }
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        String key = childFile.getAbsolutePath();
        // The callback is queued before the in-flight check, so a duplicate tap is still applied
        // when the first request completes.
        appendOnlineBgItemCallback(key, onDownloaded);
        // another request for the same item is already running; its completion runs the queued callback
        if (!inFlightOnlineBgItems.add(key)) {
            return;
        }

        // Remote item URLs are 1-based: child 0 maps to item 1.
        String downloadUrl = onLineRes.getRemoteOriginItemUrl(childPosition + 1);
        if (TextUtils.isEmpty(downloadUrl)) {
            inFlightOnlineBgItems.remove(key);
            clearOnlineBgItemCallbacks(key);
            return;
        }
        // The group's download count is raised only for the first item saved into an empty group
        // directory.
        boolean increaseNonZipGroupDownloadCount =
                shouldIncreaseNonZipGroupDownloadCount(onLineRes);
        String groupDownloadCountKey = onLineRes.getSaveOriginFilePath();
        // If another first-item request has already claimed the group key, this request will not
        // count.
        if (increaseNonZipGroupDownloadCount
                && !pendingFirstBgGroupCounts.add(groupDownloadCountKey)) {
            increaseNonZipGroupDownloadCount = false;
        }
        final boolean fIncreaseNonZipGroupDownloadCount = increaseNonZipGroupDownloadCount;
        // On failure to create the staging directory, every claim taken so far is released and the
        // queued callbacks are dropped.
        File itemDir = createOriginalStagingDir(onLineRes, groupPosition);
        if (itemDir == null) {
            if (fIncreaseNonZipGroupDownloadCount) {
                pendingFirstBgGroupCounts.remove(groupDownloadCountKey);
            }
            inFlightOnlineBgItems.remove(key);
            clearOnlineBgItemCallbacks(key);
            return;
        }
        // The body is written to item.cache.tmp, renamed to item.cache, then moved to the final
        // path, so the final path is only written after the whole body has been saved.
        final String itemSavePath = new File(itemDir, "item.cache").getAbsolutePath();
        final String itemTempPath = new File(itemDir, "item.cache.tmp").getAbsolutePath();
        // Marks the child as downloading at 0 before the request goes out.
        updateChildDownloadState(groupPosition, childPosition, adapter, true, 0, true);

        // Callbacks arrive on the HTTP client's thread, so every UI change from them is posted
        // back to the main thread.
        new HttpClient.Builder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .build()
                .newCall(
                        new HttpRequest.Builder()
                                .url(downloadUrl)
                                .build())
                .enqueue(
                        new HttpClient.Callback() {

                            // Shared failure cleanup: it removes the staging directory, releases
                            // the count claim and the in-flight key, drops the queued selections,
                            // and resets the child's state.
                            private void onItemFailed() {
                                deleteDirectoryQuietly(itemDir);
                                if (fIncreaseNonZipGroupDownloadCount) {
                                    pendingFirstBgGroupCounts.remove(groupDownloadCountKey);
                                }
                                inFlightOnlineBgItems.remove(key);
                                clearOnlineBgItemCallbacks(key);
                                postDownloadUiUpdate(
                                        () -> updateChildDownloadState(
                                                groupPosition, childPosition, adapter, false, 0, false));
                            }

                            @Override
                            public void onFailure(HttpClient.Call call, IOException e) {
                                onItemFailed();
                            }

                            @Override
                            public void onFailure(Throwable exception) {
                                onItemFailed();
                            }

                            @Override
                            public void onSuccess(InputStream inputStream, int code) {
                                File saveItemFile = saveFile(
                                        inputStream,
                                        itemDir.getAbsolutePath(),
                                        itemTempPath,
                                        (written, total) -> {
                                            int progress = total <= 0
                                                    ? 0
                                                    : (int) Math.min(100, (written * 100L) / total);
                                            updateChildDownloadProgress(
                                                    groupPosition, childPosition, adapter, progress);
                                        },
                                        -1L);
                                // Any failing step of the three-step save and move is handled as a
                                // failed download.
                                if (saveItemFile == null
                                        || !moveFile(saveItemFile, new File(itemSavePath))
                                        || !moveFile(new File(itemSavePath), childFile)) {
                                    onItemFailed();
                                    return;
                                }
                                deleteDirectoryQuietly(itemDir);
                                // The count is raised only after the file is in place, and the
                                // claim is released only after that.
                                if (fIncreaseNonZipGroupDownloadCount) {
                                    incrementBackgroundDownloadCount(onLineRes);
                                    pendingFirstBgGroupCounts.remove(groupDownloadCountKey);
                                }
                                // The in-flight key is released before the UI post, so a later tap
                                // finds either a running request or the finished file.
                                inFlightOnlineBgItems.remove(key);
                                postDownloadUiUpdate(
                                        () -> {
                                            updateChildDownloadState(
                                                    groupPosition, childPosition, adapter, false, 100, true);
                                            // Queued selections run on the main thread after the
                                            // child is marked done.
                                            runOnlineBgItemCallbacks(key);
                                        });
                            }
                        });
    }

    /**
     * Makes a hidden staging directory beside the group's origin path, or in the app cache
     * directory when that path is empty. The name joins the group and the current milliseconds,
     * for example ".bg_origin_cache_3_" followed by the time. It returns null when no parent
     * exists or mkdirs fails.
     */
    private File createOriginalStagingDir(OnLineBgImageRes res, int groupPosition) {
        File parentDir = null;
        if (res != null && !TextUtils.isEmpty(res.getSaveOriginPath())) {
            parentDir = new File(res.getSaveOriginPath()).getParentFile();
        }
        if (parentDir == null && getContext() != null) {
            parentDir = getContext().getCacheDir();
        }
        if (parentDir == null) {
            return null;
        }
        File stagingDir = new File(
                parentDir,
                ".bg_origin_cache_" + groupPosition + "_" + System.currentTimeMillis());
        // A leftover directory with the same name is cleared first so mkdirs can create a fresh
        // one.
        if (stagingDir.exists()) {
            deleteDirectoryQuietly(stagingDir);
        }
        if (!stagingDir.mkdirs()) {
            return null;
        }
        return stagingDir;
    }

    /**
     * Fetches every item of a group one after another into staging files named 0.cache, 1.cache
     * and so on, then lets the chain commit them to their targets. Pairs with an empty URL or path
     * are skipped. currentIndex is a one-slot array so the nested callbacks can advance a shared
     * counter.
     */
    private void downloadOriginalItemsSequentially(
            int groupPosition,
            OnLineBgImageRes res,
            GroupedRecyclerViewAdapter adapter,
            boolean increaseDownloadCount) {
        // max(1, ...) makes a group reporting 0 items still try item 1.
        int expectedCount = Math.max(1, res.getItemCount());
        int[] currentIndex = new int[] {0};

        List<String> downloadUrls = new ArrayList<>();
        List<String> targetPaths = new ArrayList<>();
        for (int i = 1; i <= expectedCount; i++) {
            String url = res.getRemoteOriginItemUrl(i);
            String path = res.getSaveOriginItemPath(i);
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
                downloadUrls.add(url);
                targetPaths.add(path);
            }
        }

        if (downloadUrls.isEmpty()) {
            postDownloadUiUpdate(
                    () -> {
                        updateGroupDownloadState(groupPosition, adapter, false, 0, false);
                    });
            return;
        }

        File stagingDir = createOriginalStagingDir(res, groupPosition);
        if (stagingDir == null) {
            postDownloadUiUpdate(
                    () -> {
                        updateGroupDownloadState(groupPosition, adapter, false, 0, false);
                    });
            return;
        }

        List<String> stagedPaths = new ArrayList<>();
        for (int i = 0; i < targetPaths.size(); i++) {
            stagedPaths.add(new File(stagingDir, i + ".cache").getAbsolutePath());
        }

        downloadSingleBgOriginItem(
                groupPosition, res, adapter, downloadUrls, targetPaths, stagedPaths, stagingDir,
                currentIndex, increaseDownloadCount);
    }

    /**
     * One link of the sequential chain. Each successful item advances currentIndex and calls this
     * method again from the HTTP thread. Past the last item it commits the staged files and cleans
     * up. Any failure deletes the staging directory and ends the chain, and nothing reaches the
     * targets because the commit only runs at the end.
     */
    final void downloadSingleBgOriginItem(
            int groupPosition,
            OnLineBgImageRes res,
            GroupedRecyclerViewAdapter adapter,
            List<String> downloadUrls,
            List<String> targetPaths,
            List<String> stagedPaths,
            File stagingDir,
            int[] currentIndex,
            boolean increaseDownloadCount) {
        if (currentIndex[0] >= downloadUrls.size()) {
            // The commit stops at the first file that fails; files already moved stay at their
            // targets.
            boolean allSuccess = commitStagedOriginalFiles(targetPaths, stagedPaths);
            deleteDirectoryQuietly(stagingDir);
            postDownloadUiUpdate(
                    () -> {
                        updateGroupDownloadState(
                                groupPosition,
                                adapter,
                                false,
                                allSuccess ? 100 : 0,
                                allSuccess);
                        // The download count and the group expansion happen only when every staged
                        // file was committed.
                        if (allSuccess) {
                            if (increaseDownloadCount) {
                                incrementBackgroundDownloadCount(res);
                            }
                            expandDownloadedGroup(groupPosition, adapter);
                        }
                    });
            return;
        }

        String url = downloadUrls.get(currentIndex[0]);
        String stagedPath = stagedPaths.get(currentIndex[0]);
        File stagedFile = new File(stagedPath);
        String saveDir = stagedFile.getParent();
        // A staged path always lies inside stagingDir, so its parent is non-empty; if it were
        // empty, that item would be skipped.
        if (TextUtils.isEmpty(saveDir)) {
            currentIndex[0]++;
            downloadSingleBgOriginItem(
                    groupPosition,
                    res,
                    adapter,
                    downloadUrls,
                    targetPaths,
                    stagedPaths,
                    stagingDir,
                    currentIndex,
                    increaseDownloadCount);
            return;
        }

        new HttpClient.Builder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .build()
                .newCall(
                        new HttpRequest.Builder()
                                .url(url)
                                .build())
                .enqueue(
                        new HttpClient.Callback() {

                            @Override
                            public void onFailure(HttpClient.Call call, IOException e) {
                                deleteDirectoryQuietly(stagingDir);
                                postDownloadUiUpdate(
                                        () -> {
                                            updateGroupDownloadState(groupPosition, adapter, false, 0, false);
                                        });
                            }

                            @Override
                            public void onFailure(Throwable exception) {
                                deleteDirectoryQuietly(stagingDir);
                                postDownloadUiUpdate(
                                        () -> {
                                            updateGroupDownloadState(groupPosition, adapter, false, 0, false);
                                        });
                            }

                            @Override
                            public void onSuccess(InputStream inputStream, int code) {
                                File saveFile = saveFile(inputStream, saveDir, stagedPath);
                                if (saveFile == null) {
                                    deleteDirectoryQuietly(stagingDir);
                                    postDownloadUiUpdate(
                                            () -> {
                                                updateGroupDownloadState(groupPosition, adapter, false, 0, false);
                                            });
                                    return;
                                }
                                currentIndex[0]++;
                                downloadSingleBgOriginItem(
                                        groupPosition,
                                        res,
                                        adapter,
                                        downloadUrls,
                                        targetPaths,
                                        stagedPaths,
                                        stagingDir,
                                        currentIndex,
                                        increaseDownloadCount);
                            }
                        });
    }

    /**
     * The task is queued on the view and the check repeats at run time, because the view can be
     * disposed or detached between posting and running.
     */
    final void postDownloadUiUpdate(Runnable task) {
        post(
                () -> {
                    if (!canSafelyUpdateDownloadUi()) {
                        return;
                    }
                    task.run();
                });
    }

    /**
     * Sets a group's download state. It is called directly on the main thread and from posted
     * tasks, and does nothing for out-of-range groups. Progress is clamped to 0..100, so 150
     * becomes 100 and -5 becomes 0. BgExpandableAdapter updates its own state; any other adapter
     * gets the entity fields set and a full refresh.
     */
    final void updateGroupDownloadState(
            int groupPosition,
            GroupedRecyclerViewAdapter adapter,
            boolean isDownloading,
            int progress,
            boolean isDownload) {
        if (!canSafelyUpdateDownloadUi()
                || groupPosition < 0
                || groupPosition >= groupList.size()) {
            return;
        }
        int safeProgress = Math.max(0, Math.min(100, progress));
        if (adapter instanceof BgExpandableAdapter) {
            ((BgExpandableAdapter) adapter).updateDownloadStateDirect(
                    groupPosition,
                    isDownloading,
                    safeProgress,
                    isDownload);
            return;
        }
        ExpandableGroupEntity entity = groupList.get(groupPosition);
        entity.setDownload(isDownloading);
        entity.setDownloadProgress(safeProgress);
        adapter.notifyDataSetChanged();
    }

    /**
     * Always posted, even when called on the main thread, and bounds-checked when it runs because
     * groupList may have been rebuilt in the meantime. The entity is written first so a later
     * rebind shows the same state as the direct adapter update.
     */
    final void updateChildDownloadState(
            int groupPosition,
            int childPosition,
            GroupedRecyclerViewAdapter adapter,
            boolean isDownloading,
            int progress,
            boolean isDownload) {
        postDownloadUiUpdate(
                () -> {
                    if (groupPosition < 0 || groupPosition >= groupList.size()) {
                        return;
                    }
                    ArrayList<ChildEntity> children = groupList.get(groupPosition).getChildren();
                    if (children == null || childPosition < 0 || childPosition >= children.size()) {
                        return;
                    }
                    int safeProgress = Math.max(0, Math.min(100, progress));
                    ChildEntity childEntity = children.get(childPosition);
                    childEntity.setDownload(isDownloading);
                    childEntity.setDownloadProgress(safeProgress);
                    if (adapter instanceof BgExpandableAdapter) {
                        ((BgExpandableAdapter) adapter).updateChildDownloadStateDirect(
                                groupPosition,
                                childPosition,
                                isDownloading,
                                safeProgress,
                                isDownload);
                        return;
                    }
                    adapter.notifyDataSetChanged();
                });
    }

    /**
     * Posts a group progress update and skips it when the stored value already equals the clamped
     * one, so repeated percentages from unzip cause no redraw.
     */
    final void updateGroupDownloadProgress(
            int groupPosition,
            GroupedRecyclerViewAdapter adapter,
            int progress) {
        postDownloadUiUpdate(
                () -> {
                    if (groupPosition < 0 || groupPosition >= groupList.size()) {
                        return;
                    }
                    int safeProgress = Math.max(0, Math.min(100, progress));
                    ExpandableGroupEntity entity = groupList.get(groupPosition);
                    if (entity.getDownloadProgress() == safeProgress) {
                        return;
                    }
                    if (adapter instanceof BgExpandableAdapter) {
                        ((BgExpandableAdapter) adapter).updateDownloadProgressDirect(
                                groupPosition,
                                safeProgress);
                        return;
                    }
                    entity.setDownload(true);
                    entity.setDownloadProgress(safeProgress);
                    adapter.notifyDataSetChanged();
                });
    }

    /**
     * Toggles a group open or closed and marks it selected. In gallery mode, UI group 0 is sent to
     * the host as a gallery tap instead.
     */
    private void setExpandGroup(GroupedRecyclerViewAdapter adapter, int groupPosition) {

        BgExpandableAdapter groupedAdapter = (BgExpandableAdapter)adapter;

        if (isShowGallery && groupPosition == 0) {
            if (clickListener != null) {
                clickListener.onClickGallery();
                return;
            }
        }

        bgExpandableAdapter.setSelectGroupPosition(groupPosition);
        if (isShowGallery) {
            if (groupPosition > 0) {
                if (groupedAdapter.isExpand(groupPosition)) {
                    groupedAdapter.collapseGroup(groupPosition, true);
                } else {
                    groupedAdapter.expandGroup(groupPosition, true);

                }
            }
        } else {
            if (groupPosition >= 0) {
                if (groupedAdapter.isExpand(groupPosition)) {
                    groupedAdapter.collapseGroup(groupPosition, true);
                } else {
                    groupedAdapter.expandGroup(groupPosition, true);
                }
            }
        }
        // Remembers the last toggled group; expandDownloadedGroup updates it too.
        lastGroupPosition = groupPosition;
    }

    /**
     * Scrolls so position comes into view. A target before the first visible item uses
     * smoothScrollToPosition. A visible target is scrolled by its left offset; with items 4 to 9
     * visible and target 6, child 2's left edge is used, bringing item 6 to the start. A later
     * target scrolls and records mToPosition.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem =
                mRecyclerView.getChildLayoutPosition(
                        mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));

        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                // The lists are horizontal, so the child's left edge is the scroll distance.
                int left = mRecyclerView.getChildAt(movePosition).getLeft();
                mRecyclerView.smoothScrollBy(left, 0);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    /**
     * Set together with mToPosition when a scroll target lies beyond the visible items.
     */
    private boolean mShouldScroll;


    /**
     * -1 means no group has been toggled yet.
     */
    private int lastGroupPosition = -1;

    /**
     * Returns to the group list: hides the secondary list and restores the panel title.
     */
    private void showBtnsLayout() {

        Animation anim_gallery = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_anim);

        listLayout.clearAnimation();

        recyclerViewBg.setAnimation(anim_gallery);
        recyclerViewBg.clearAnimation();
        recyclerViewBg.setVisibility(View.VISIBLE);

        listLayout.setVisibility(View.GONE);

        tv_bg_title.setText(getContext().getResources().getString(R.string.background));
    }

    /**
     * Shows the secondary list in place of the group list.
     */
    private void showListLayout() {
        Animation anim_gallery = AnimationUtils.loadAnimation(getContext(), R.anim.gallery_anim);

        listLayout.clearAnimation();
        listLayout.setAnimation(anim_gallery);

        recyclerViewBg.clearAnimation();
        recyclerViewBg.setVisibility(View.GONE);

        listLayout.setVisibility(View.VISIBLE);
    }

    private BgImageBlurListAdapter bgImageBlurListAdapter;

    /**
     * Opens the secondary list for one type, or the blur list when the type is null. An item tap
     * there only records selectRes and the event name; it does not report to clickListener. The
     * current selection is preselected when it has the same type.
     */
    private void clickBtn(BgResType bgResType) {
        if (bgResType == null) {
            clickBlurBar();
            return;
        }

        BgImageListAdapter adapterBg = new BgImageListAdapter(getContext(), bgResType);
        adapterBg.setItemClickListener(
                (rv, view, position, subposition) -> {
                    WBRes res =
                            BgImageManager.getInstance(getContext()).getRes(position, bgResType);
                    if (clickListener != null) {
                        BgImageRes bgImageRes = (BgImageRes) res;
                        eventManager.bgNameCollage = "_" + bgImageRes.getName();
                        selectRes = bgImageRes;
                    }
                });

        int select = -1;
        if (selectRes != null && selectRes.getBgType() == bgResType) {
            select = BgImageManager.getInstance(getContext()).indexOf(selectRes, bgResType);
        }

        adapterBg.setSelectPos(select);

        recyclerView.setAdapter(adapterBg);

        showListLayout();
    }

    /**
     * The blur adapter is created once and reused until dispose, built from the model's layouts
     * when a model exists and from uris and stringList otherwise.
     */
    private void clickBlurBar() {
        if (bgImageBlurListAdapter == null){
            if(puzzle != null) {
                bgImageBlurListAdapter = new BgImageBlurListAdapter(getContext(), puzzle.getImageLayouts(), loadingListener);
            }else{
                bgImageBlurListAdapter = new BgImageBlurListAdapter(getContext(), uris, stringList, loadingListener);
            }
        }

        if(selectRes != null) {
            if(selectRes.getBgType() != BgResType.IMAGE)
                BgImageBlurListAdapter.setSelectpos(-1);
        }

        recyclerView.setAdapter(bgImageBlurListAdapter);
        showListLayout();
    }

    /**
     * Saves without progress reporting; saveName is the full target path.
     */
    private File saveFile(InputStream inputStream, String savePath, String saveName) {
        return saveFile(inputStream, savePath, saveName, null, -1L);
    }

    /**
     * Receives the bytes written so far and the expected total, which is -1 or less when unknown.
     */
    interface DownloadProgressListener {
        void onProgress(long writtenBytes, long totalBytes);
    }

    /**
     * Tries a rename first; if that fails, for example across storage volumes, it copies the file
     * and then deletes the source. It returns true once the target holds the data and the source
     * is gone.
     */
    final boolean moveFile(File source, File target) {
        if (source == null || target == null || !source.exists()) {
            return false;
        }
        if (source.renameTo(target)) {
            return true;
        }
        if (!copyFile(source, target)) {
            return false;
        }
        return !source.exists() || source.delete();
    }

    /**
     * Copies in 8 KB chunks after creating the target's parent directory, and returns false on any
     * IOException.
     */
    private boolean copyFile(File source, File target) {
        File targetParent = target.getParentFile();
        if (targetParent != null && !targetParent.exists() && !targetParent.mkdirs()) {
            return false;
        }
        try (FileInputStream inputStream = new FileInputStream(source);
             FileOutputStream outputStream = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * Streams inputStream into the file at saveName after creating savePath and the file's parent,
     * replacing any existing file. With a known total, progress is reported once per whole-percent
     * change; with an unknown total, after every chunk. It returns the file, or null after
     * deleting a partial file on an IOException.
     */
    final File saveFile(
            InputStream inputStream,
            String savePath,
            String saveName,
            DownloadProgressListener progressListener,
            long totalBytes) {
        if (inputStream == null) {
            return null;
        }
        File dir = new File(savePath);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(saveName);
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
            return null;
        }
        if (file.exists()) {
            // 如果文件存在，则删除，重新建立新文件
            file.delete();
        }
        FileOutputStream fileOutputStream = null;
        boolean success = false;
        try {
            fileOutputStream = new FileOutputStream(file);
            byte[] buf = new byte[1024 * 8];
            int ch;
            long writtenBytes = 0;
            // -1 makes the first computed percentage always differ, so the first chunk is
            // reported.
            int lastProgress = -1;
            while ((ch = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, ch);
                writtenBytes += ch;
                if (progressListener != null) {
                    if (totalBytes > 0) {
                        int progress = (int) Math.min(100, (writtenBytes * 100L) / totalBytes);
                        if (progress != lastProgress) {
                            progressListener.onProgress(writtenBytes, totalBytes);
                            lastProgress = progress;
                        }
                    } else if (writtenBytes > 0) {
                        progressListener.onProgress(writtenBytes, totalBytes);
                    }
                }
            }
            fileOutputStream.flush();
            // If the last reported percentage was below 100, one final 100 percent report is sent
            // so listeners always see completion.
            if (progressListener != null && totalBytes > 0 && lastProgress < 100) {
                progressListener.onProgress(totalBytes, totalBytes);
            }
            success = true;
        } catch (IOException e) {
            Log.e("BgImageNewView", "saveFile fail: path=" + saveName, e);
            if (file.exists()) {
                file.delete();
            }
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                // The input stream is always closed here, so callers must not read it afterwards.
                inputStream.close();
            } catch (IOException e) {
                Log.e("BgImageNewView", "saveFile close fail: path=" + saveName, e);
            }
        }
        return success ? file : null;
    }

    /**
     * Stored by setClickBlurListener; this view does not call it.
     */
    BgImageBlurListAdapter.ClickBlurListener clickBlurListener;
    BgItemClickListener clickListener;

    private BgImageRes selectRes;
    private TextView tv_bg_title;

    public void setClickBlurListener(BgImageBlurListAdapter.ClickBlurListener listener) {
        clickBlurListener = listener;
    }

    public void hideList() {
        showBtnsLayout();
    }

    /**
     * Twenty cache file names filled by each constructor before the blur thread starts; slot i
     * names the blurred thumbnail of source image i.
     */
    private String [] cacheNames = new String[20];

    /**
     * Treats a path whose image width cannot be read as a video and returns its mini thumbnail;
     * otherwise it decodes the image scaled by size. It returns null when the application context
     * is missing or decoding throws.
     */
    public Bitmap getBitmap(String filePath, int size) {
        Bitmap bitmap = null;
        if(CollageQuickApplication.context == null){
            return bitmap ;
        }
        try {
            if (ImgUtils.getBitmapWidth(filePath)<=0){
                bitmap= VideoIconPool.getSingleton().getVideoThumbnail(filePath,MediaStore.Video.Thumbnails.MINI_KIND);
            }else{
                bitmap = BitmapUtils.loadBitmap(CollageQuickApplication.context, filePath,size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Main-looper handler used only for picker callbacks; dispose and detach clear it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Resolves a view id by name at runtime and returns null when no such id resource exists.
     */
    private View findViewByIdByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /**
     * Deletes depth-first so each directory is empty before its own delete; it also accepts a
     * plain file, and failed deletes are ignored.
     */
    final void deleteDirectoryQuietly(File directory) {
        if (directory == null || !directory.exists()) {
            return;
        }
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDirectoryQuietly(file);
                }
            }
        }
        directory.delete();
    }

    /**
     * Opens a group after its download finishes. Unlike setExpandGroup it never collapses, so a
     * group the user already opened stays open.
     */
    final void expandDownloadedGroup(int groupPosition, GroupedRecyclerViewAdapter adapter) {
        if (!canSafelyUpdateDownloadUi() || !(adapter instanceof BgExpandableAdapter)) {
            return;
        }
        if (isShowGallery && groupPosition == 0) {
            return;
        }
        BgExpandableAdapter groupedAdapter = (BgExpandableAdapter) adapter;
        bgExpandableAdapter.setSelectGroupPosition(groupPosition);
        if (!groupedAdapter.isExpand(groupPosition)) {
            groupedAdapter.expandGroup(groupPosition, true);
        }
        lastGroupPosition = groupPosition;
    }

    /**
     * True only while the view is not disposed, is attached to a window, and has a group list;
     * every posted download UI task checks it when it runs.
     */
    private boolean canSafelyUpdateDownloadUi() {
        return !isViewDisposed && isAttachedToWindow() && groupList != null;
    }

    /**
     * Counts a download only when the group directory holds no non-empty file; listFiles returns
     * null for a missing directory, which also counts.
     */
    private boolean shouldIncreaseNonZipGroupDownloadCount(OnLineBgImageRes res) {
        if (res == null || res.isZipOriginal()) {
            return false;
        }
        File groupDir = new File(res.getSaveOriginFilePath());
        File[] cachedFiles = groupDir.listFiles(file ->
                file.isFile() && file.length() > 0);
        return cachedFiles == null || cachedFiles.length == 0;
    }

    /**
     * Applies the same rule as the first checks of downloadOnlineBgItemIfNeeded: only items of a
     * non-zip online group are fetched lazily.
     */
    final boolean shouldLazyDownloadOnlineItem(int groupPosition, BgImageRes bgImageRes) {
        if (!(bgImageRes instanceof OnLineBgImageRes)) {
            return false;
        }
        OnLineBgImageRes onLineRes = getOnlineGroupResByUiPosition(groupPosition);
        return onLineRes != null && !onLineRes.isZipOriginal();
    }

    /**
     * Moves each staged file to its target in order, replacing existing targets. The two lists
     * must have the same size, and a missing staged file fails the commit.
     */
    private boolean commitStagedOriginalFiles(List<String> targetPaths, List<String> stagedPaths) {
        if (targetPaths == null || stagedPaths == null || targetPaths.size() != stagedPaths.size()) {
            return false;
        }
        for (int i = 0; i < targetPaths.size(); i++) {
            File stagedFile = new File(stagedPaths.get(i));
            File targetFile = new File(targetPaths.get(i));
            if (!stagedFile.exists()) {
                return false;
            }
            File parentDir = targetFile.getParentFile();
            if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                return false;
            }
            if (targetFile.exists() && !targetFile.delete()) {
                return false;
            }
            if (!moveFile(stagedFile, targetFile)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a UI group to its online resource: with the gallery shown, UI 3 becomes index 2 and UI
     * 0 becomes -1, which returns null, as do non-online resources.
     */
    private OnLineBgImageRes getOnlineGroupResByUiPosition(int groupPosition) {
        if (bgIconManager == null) {
            return null;
        }
        int dataPosition = isShowGallery ? groupPosition - 1 : groupPosition;
        if (dataPosition < 0 || dataPosition >= bgIconManager.getCount()) {
            return null;
        }
        WBRes res = bgIconManager.getRes(dataPosition);
        return res instanceof OnLineBgImageRes ? (OnLineBgImageRes) res : null;
    }

    /**
     * Posts a child progress update and marks the child as downloading, bounds-checking group and
     * child when the task runs.
     */
    final void updateChildDownloadProgress(
            int groupPosition,
            int childPosition,
            GroupedRecyclerViewAdapter adapter,
            int progress) {
        postDownloadUiUpdate(
                () -> {
                    if (groupPosition < 0 || groupPosition >= groupList.size()) {
                        return;
                    }
                    ArrayList<ChildEntity> children = groupList.get(groupPosition).getChildren();
                    if (children == null || childPosition < 0 || childPosition >= children.size()) {
                        return;
                    }
                    int safeProgress = Math.max(0, Math.min(100, progress));
                    ChildEntity childEntity = children.get(childPosition);
                    childEntity.setDownload(true);
                    childEntity.setDownloadProgress(safeProgress);
                    if (adapter instanceof BgExpandableAdapter) {
                        ((BgExpandableAdapter) adapter).updateChildDownloadProgressDirect(
                                groupPosition,
                                childPosition,
                                safeProgress);
                        return;
                    }
                    adapter.notifyDataSetChanged();
                });
    }

    /**
     * Raises the background's remote download count on a separate thread. It needs at least one of
     * the two ids. The count is read and written back, with a missing or non-positive count
     * becoming 1 and 41 becoming 42. Errors are only logged.
     */
    final void incrementBackgroundDownloadCount(OnLineBgImageRes res) {
        if (res == null || getContext() == null) {
            return;
        }
        // The thread uses the application context rather than the view's own context.
        Context appContext = getContext().getApplicationContext();
        String quickGridBgId = res.getQuickGridBgId();
        String materialId = res.getMaterialId();
        if (TextUtils.isEmpty(quickGridBgId) && TextUtils.isEmpty(materialId)) {
            return;
        }
        new Thread(
                () -> {
                    try {
                        MaterialService materialService = Directus.getInstance(
                                        appContext,
                                        "https://material.example/")
                                .getMaterialService();
                        String targetQuickGridBgId = resolveQuickGridBgId(
                                materialService,
                                quickGridBgId,
                                materialId);
                        if (TextUtils.isEmpty(targetQuickGridBgId)) {
                            return;
                        }
                        QuickGridBg currentBg =
                                materialService.getQuickGridBg(targetQuickGridBgId);
                        long nextCount = currentBg == null
                                || currentBg.getDownloadCount() == null
                                || currentBg.getDownloadCount() <= 0
                                ? 1L
                                : currentBg.getDownloadCount() + 1L;
                        QuickGridBg quickGridBg = new QuickGridBg();
                        quickGridBg.setDownloadCount(nextCount);
                        materialService.updateQuickGridBg(targetQuickGridBgId, quickGridBg);
                    } catch (Exception exception) {
                        Log.w("BgImageNewView", "Failed to update QuickGridBG download count", exception);
                    }
                },
                "bg-download-count")
                .start();
    }

    /**
     * An explicit grid id wins. Otherwise it scans the full list for the entry whose material
     * equals materialId, and returns an empty string when there is no match or no input.
     */
    private String resolveQuickGridBgId(
            MaterialService materialService,
            String quickGridBgId,
            String materialId) throws IOException {
        if (!TextUtils.isEmpty(quickGridBgId)) {
            return quickGridBgId;
        }
        if (TextUtils.isEmpty(materialId)) {
            return "";
        }
        List<QuickGridBg> quickGridBgs = materialService.getQuickGridBgs();
        if (quickGridBgs == null || quickGridBgs.isEmpty()) {
            return "";
        }
        for (QuickGridBg quickGridBg : quickGridBgs) {
            if (quickGridBg == null) {
                continue;
            }
            if (TextUtils.equals(materialId, quickGridBg.getMaterial())) {
                return quickGridBg.getId();
            }
        }
        return "";
    }

    /**
     * Fetches and unzips a zipped online group. The archive is saved at savePath, then extracted
     * into the group's origin folder with progress reported; on finish the archive is deleted and
     * the group is expanded. Any failure deletes the archive's whole directory and resets the
     * group state.
     */
    private void download(int groupPosition, OnLineBgImageRes bgImageRes, GroupedRecyclerViewAdapter adapter) {
        if(!NetworkUtil.isNetworkAvailable(getContext())){
            Toast.makeText(getContext(),R.string.no_internet_connection,Toast.LENGTH_SHORT).show();
            return;
        }
        // The group is marked as downloading before the URL checks, so an empty URL resets it
        // right away.
        updateGroupDownloadState(groupPosition, adapter, true, 0, true);

        if (bgImageRes == null || TextUtils.isEmpty(bgImageRes.getOriginUrl())) {
            updateGroupDownloadState(groupPosition, adapter, false, 0, false);
            return;
        }
        // Non-zip groups only expand here; their items are fetched one at a time when tapped.
        if (!bgImageRes.isZipOriginal()) {
            setExpandGroup(adapter, groupPosition);
            return;
        }

        String url = bgImageRes.getOriginUrl();
        String savePath = bgImageRes.getSaveOriginPath();
        if (!inFlightZipGroupDownloads.add(savePath)) {
            return;
        }
        // savePath must contain '/'; for example, "/a/b/c.zip" gives the directory "/a/b".
        String directory = savePath.substring(0, savePath.lastIndexOf("/"));

        Log.e("download", "url=" + url);
        HttpClient httpClient = new HttpClient();
        httpClient.newBuilder()
                .connectTimeout(35, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .build()
                .newCall(
                        new HttpRequest.Builder()
                                .url(url)
                                .build())
                .enqueue(
                        new HttpClient.Callback() {

                            @Override
                            public void onFailure(HttpClient.Call call, IOException e) {
                                deleteDirectoryQuietly(new File(directory));
                                inFlightZipGroupDownloads.remove(savePath);
                                postDownloadUiUpdate(
                                        () -> updateGroupDownloadState(groupPosition, adapter, false, 0, false));
                            }

                            @Override
                            public void onFailure(Throwable exception) {
                                deleteDirectoryQuietly(new File(directory));
                                inFlightZipGroupDownloads.remove(savePath);
                                postDownloadUiUpdate(
                                        () -> updateGroupDownloadState(groupPosition, adapter, false, 0, false));
                            }

                            @Override
                            public void onSuccess(final InputStream inputStream, int code) {

                                File saveFile = saveFile(inputStream, directory, savePath);
                                if (saveFile == null) {
                                    inFlightZipGroupDownloads.remove(savePath);

                                    postDownloadUiUpdate(
                                            () -> updateGroupDownloadState(groupPosition, adapter, false, 0, false));
                                    return;
                                }
                                // Unzip progress goes through updateGroupDownloadProgress, which
                                // posts to the main thread, so it does not matter which thread the
                                // unzip reports from.
                                PZipUtils.unzip(savePath,
                                        bgImageRes.getSaveOriginFilePath() + "/",
                                        new PZipUtils.UnZipProgressListener() {

                                    @Override
                                    public void onBegin(final File newFile) {
                                    }

                                    @Override
                                    public void onProgress(File file, int percentDone) {
                                        updateGroupDownloadProgress(groupPosition, adapter, percentDone);
                                    }

                                    @Override
                                    public void onFinish(final File newFile) {
                                        // The extracted folder, not the archive, is what the
                                        // header tap later checks for, so the archive is deleted
                                        // once extraction finishes.
                                        saveFile.delete();
                                        inFlightZipGroupDownloads.remove(savePath);
                                        postDownloadUiUpdate(
                                                () -> {
                                                    updateGroupDownloadState(groupPosition, adapter, false, 100, true);
                                                    expandDownloadedGroup(groupPosition, adapter);
                                                });
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        deleteDirectoryQuietly(new File(directory));
                                        inFlightZipGroupDownloads.remove(savePath);
                                        postDownloadUiUpdate(
                                                () -> updateGroupDownloadState(groupPosition, adapter, false, 0, false));
                                    }
                                });
                            }
                        });
    }


    public void setBgItemClickListener(BgItemClickListener listener) {
        clickListener = listener;
    }


    /**
     * Host callbacks for choices; the group position passed is the UI position, including the
     * gallery slot when it is shown.
     */
    public interface BgItemClickListener {

        void onClickRes(BgImageRes res, int groupPosition, int childPosition);

        void onClickGallery();

        default void onClickVideo() {}

        default void onClickPNG() {}
    }

    /**
     * A color resource also seeds customPickerColor, which the picker entry uses at the next
     * rebuild and the panel uses when it opens.
     */
    public void setSelectRes(BgImageRes selectRes) {
        this.selectRes = selectRes;
        if(selectRes instanceof BgColorImageRes) {
            customPickerColor = ((BgColorImageRes) selectRes).getColor();
        }
    }

    /**
     * The manager may report from any thread, so the state change is posted to the view.
     */
    private void onBgLoadingStateChanged(boolean loading) {
        post(() -> applyBgLoadingState(loading));
    }

    /**
     * Rebuilds groups on the main thread after a manager change, and skips the rebuild once the
     * view is disposed.
     */
    private void onBgDataChanged() {
        post(() -> {
            if (isViewDisposed) {
                return;
            }
            rebuildGroupListFromManager();
            if (bgExpandableAdapter != null) {
                bgExpandableAdapter.notifyDataChanged();
            }
        });
    }

    /**
     * Records the flag that child clicks check and shows the overlay; either view may still be
     * null during construction.
     */
    private void applyBgLoadingState(boolean loading) {
        isBgLoading = loading;
        if (bgLoadingOverlay != null) {
            bgLoadingOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (recyclerViewBg != null) {
            recyclerViewBg.setEnabled(!loading);
        }
    }

    /**
     * Refills groupList in place from the manager. Online groups list their items, PNG groups get
     * only a footer, and other types get type children. Non-BgImageRes entries are skipped. The
     * gallery group is inserted at index 0 last, so data index i sits at UI position i + 1.
     */
    private void rebuildGroupListFromManager() {
        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        groupList.clear();

        int count = bgIconManager == null ? 0 : bgIconManager.getCount();
        for (int i = 0; i < count; i++) {
            WBRes res = bgIconManager.getRes(i);
            if (!(res instanceof BgImageRes)) {
                continue;
            }

            BgImageRes bgImageRes = (BgImageRes) res;
            ExpandableGroupEntity entity = new ExpandableGroupEntity();
            entity.setRes(bgImageRes);
            if (bgImageRes.getBgType().equals(BgResType.ONLINE)) {
                entity.setChildren(getChildEntityList((OnLineBgImageRes) bgImageRes));
            } else if (bgImageRes.getBgType() == BgResType.PNG) {
                entity.setFooter(bgImageRes.getName());
            } else {
                entity.setChildren(getChildEntityList(bgImageRes.getBgType()));
            }
            groupList.add(entity);
        }

        if (isShowGallery) {
            ExpandableGroupEntity galleryGroup = new ExpandableGroupEntity();
            galleryGroup.setFooter(getResources().getString(R.string.galaxy));
            groupList.add(0, galleryGroup);
        }
    }

    /**
     * Listeners are removed before they are added so repeated calls never register twice with the
     * singleton. The current loading flag is read before the rebuild so iniView can apply it.
     */
    private void initData() {
        groupList = new ArrayList<>();
        imageManager = BgImageManager.getInstance(getContext());
        bgIconManager = BgIconManager.getInstance(getContext());
        bgIconManager.removeOnDataChangedListener(bgDataChangedListener);
        bgIconManager.removeOnLoadingStateChangedListener(bgLoadingStateChangedListener);
        bgIconManager.addOnDataChangedListener(bgDataChangedListener);
        bgIconManager.addOnLoadingStateChangedListener(bgLoadingStateChangedListener);
        isBgLoading = bgIconManager.isLoadingRemote();
        rebuildGroupListFromManager();
    }

    public void setCancelSelectUseBg(CancelSelectUseBg cancelSelectUseBg) {
        this.cancelSelectUseBg = cancelSelectUseBg;
    }

    /**
     * Needs iniView to have run first, because it uses colorPickerButton. When a color is picked,
     * the list selection is cleared and the host is told, on the main thread.
     */
    public void setColorPicker(ColorPickerView picker) {
        this.picker = picker;
        colorPickerButton.setVisibility(View.VISIBLE);
        colorPickerButton.setOnClickListener(
                (view) -> {
                    picker.showPicker();
                    ImageView imageView = findViewById(R.id.img_color_picker);
                    if (imageView != null) {
                        imageView.setImageResource(R.mipmap.img_color_picker_select);
                    }

                    picker.setColorPickerListener(
                            () -> {
                                handler.post(
                                        () -> {
                                            bgExpandableAdapter.unSelectAllPosition();
                                            if (cancelSelectUseBg != null) {
                                                cancelSelectUseBg.onCancelUseBg();
                                            }
                                        });
                            });
                });
    }

    /**
     * Hides the external picker and resets the picker button icon; it is also called after every
     * applied selection.
     */
    final void hidePicker() {
        if (picker != null) {
            picker.hidePicker();
        }
        ImageView imageView = findViewById(R.id.img_color_picker);
        if (imageView != null) {
            imageView.setImageResource(R.mipmap.img_color_picker_none);
        }
    }

    /**
     * Runs on every panel color change. It refreshes the picker entry and builds a new,
     * always-usable color resource named from the color. It clears any paid-lock state, so the
     * panel can close, and reports the color to the host each time.
     */
    private void applyCustomBackgroundColor(int groupPosition, int childPosition, int color) {
        customPickerColor = color;
        updateColorPickerEntryColor(groupPosition, color);

        BgColorImageRes colorImageRes = new BgColorImageRes();
        colorImageRes.setContext(getContext());
        colorImageRes.setBgType(BgResType.COLOR);
        colorImageRes.setColor(color);
        colorImageRes.setName(CUSTOM_COLOR_NAME_PREFIX + Integer.toHexString(color));
        colorImageRes.setShowName(getResources().getString(R.string.customer_color));
        colorImageRes.setCanUse(true);
        selectRes = colorImageRes;

        isSelectBuyRes = false;
        needBuyBgGroupPosition = -1;

        if (eventManager != null) {
            eventManager.bgGroupNameCollage = colorImageRes.getName();
            eventManager.bgNameCollage = "_" + colorImageRes.getName();
        }
        if (clickListener != null) {
            clickListener.onClickRes(colorImageRes, groupPosition, childPosition);
        }
    }

    /**
     * Opens one color panel at a time, 300 dp tall at the bottom of this view's parent. The
     * gravity only takes effect when the parent is a FrameLayout. done removes the panel only if
     * it is still the current one. The color is set after a post so the panel has been laid out
     * first.
     */
    final void openColorPickerPanel(int groupPosition, int childPosition) {
        removeColorPickerPanel();

        ColorPickerPanelView panelView = new ColorPickerPanelView(getContext());
        colorPickerPanelView = panelView;
        panelView.setShowAlphaPanel(false);
        panelView.setPanelViewListener(new ColorPickerPanelView.ColorPickerPanelViewListener() {
            @Override
            public void onColorChanged(int color) {
                applyCustomBackgroundColor(groupPosition, childPosition, color);
            }

            @Override
            public void done() {
                if (colorPickerPanelView == panelView) {
                    removeColorPickerPanel();
                }
            }
        });

        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(getContext(), 300f));
            params.gravity = android.view.Gravity.BOTTOM;
            ((ViewGroup) parent).addView(panelView, params);
        }
        panelView.bringToFront();
        panelView.post(() -> panelView.setColor(customPickerColor));
    }

    /**
     * The field is cleared before removal so a second call does nothing; the view is only removed
     * when its parent is a FrameLayout.
     */
    private void removeColorPickerPanel() {
        if (colorPickerPanelView == null) {
            return;
        }
        View view = colorPickerPanelView;
        colorPickerPanelView = null;
        if (view.getParent() instanceof FrameLayout) {
            ((FrameLayout) view.getParent()).removeView(view);
        }
    }

    /**
     * Updates only the first child of a group, and only when it is the picker entry, where
     * getChildEntityList always places it.
     */
    private void updateColorPickerEntryColor(int groupPosition, int color) {
        if (groupPosition < 0 || groupPosition >= groupList.size()) {
            return;
        }
        ArrayList<ChildEntity> children = groupList.get(groupPosition).getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        ChildEntity colorPickerEntry = children.get(0);
        if (colorPickerEntry == null || !colorPickerEntry.isColorPickerEntry()) {
            return;
        }
        colorPickerEntry.setCustomColor(color);
        if (bgExpandableAdapter != null) {
            bgExpandableAdapter.notifyDataChanged();
        }
    }

    public void setUnSelectAllBg() {
        if (bgExpandableAdapter != null) {
            bgExpandableAdapter.unSelectAllPosition();
        }
    }

    /**
     * Reattaching clears the disposed flag so download UI updates are accepted again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isViewDisposed = false;
    }

    /**
     * Does the same download cleanup as dispose but keeps the manager listeners and the adapters.
     */
    @Override
    protected void onDetachedFromWindow() {
        isViewDisposed = true;
        handler.removeCallbacksAndMessages(null);
        pendingOnlineBgItemCallbacks.clear();
        inFlightOnlineBgItems.clear();
        super.onDetachedFromWindow();
    }
}
