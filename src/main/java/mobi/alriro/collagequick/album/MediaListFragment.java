/*
 * Shows a four-column grid of media items grouped under date headers. requestMediaFile runs the
 * load on a DisposeTack executor and posts the result back through a Handler; initView starts the
 * first load 150 ms after the views are built. Loaded items get year, month and day strings, are
 * marked against the project paths and the shared selection list, and are cached in cacheMap. They
 * are then copied into mediaBeanList, which both header decorations read by position. While a load
 * runs, the isRequestMediaRunning flag makes further requests return false. The selection helpers
 * compute a title state for each date, and the header views show it as an alpha level.
 */
package mobi.alriro.collagequick.album;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import mobi.alriro.collagequick.tracks.DisposeTack;
import util.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.decoration.SectionDecoration;
import mobi.alriro.collagequick.album.decoration.base.GalleryDecoration;
import mobi.alriro.collagequick.album.decoration.base.GalleryYearDecoration;
import mobi.alriro.collagequick.album.decoration.base.OnGroupClickListener;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.album.MediaItemInfo;

/**
 * The newInstance factories set fields directly rather than through an arguments Bundle, so these
 * values live only on this fragment object.
 */
public class MediaListFragment extends Fragment {

    TextView tvEmpty;
    ImageView iv_loading;

    /**
     * The header decorations read this list by adapter position. Each load refills it in place
     * with clear and addAll, while the adapter is handed the cached list itself through
     * setMediaBeanList.
     */
    List<MediaItemInfoHolder> mediaBeanList;
    /**
     * Items chosen elsewhere. A loaded item whose path equals the path of one of these entries is
     * marked selected. In photo-only mode initView replaces it with
     * PhotoManageActivity.videoManageSelect.
     */
    private List<MediaItemInfoHolder> videoManageSelect;
    /**
     * Paths already added to the project. Loaded items with a matching path get
     * setAddProject(true). When this is null, that marking is skipped.
     */
    private List<String> projectSelectPath;

    MediaAdapter mAdapter;
    MyRecyclerView mediaRecyclerView;
    private GalleryYearDecoration yearDecoration;
    private GalleryDecoration decoration;
    private MediaInfoProvider mediaInfoProvider;

    /**
     * The folder last requested. onCreateView starts it as a new empty bean, and a completed load
     * stores the folder that was asked for, which in the typed overload may be null.
     */
    public MediaFolderBean selectFolder;
    /**
     * The executor for background loads. It is created lazily when setDisposeTack has not supplied
     * one.
     */
    private DisposeTack disposeTack;
    private MyGridLayoutManager gridlayoutManager;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment. It carries the delayed first load and every UI update after a load, and onDestroy
     * removes all of its callbacks.
     */
    private final Handler handler = new Handler();

    private MediaListFragmentListener fragmentListener;
    /**
     * Raised by the wrapper from createRequestRun while a load body runs. Both requestMediaFile
     * overloads that take a folder refuse to start while it is set.
     */
    private boolean isRequestMediaRunning;
    /**
     * Set in onDestroyView. It is checked before a request starts and again inside each posted UI
     * update, so results that arrive late touch no views.
     */
    boolean isDestroy = false;

    /**
     * When true, the first load and refreshData use type 1, and the typed overload skips the cache
     * lookup entirely.
     */
    private boolean onlyPhoto;
    // 1 = images, 2 = videos, 3 = both
    private int mediaType = 3;

    /**
     * Two key schemes share this map. The typed overload uses typeCacheKey, such as "3" or
     * "1|/path". The untyped overload uses "3" for a folder with no path, or the raw path. A
     * pathless folder at type 3 therefore shares one entry across both overloads.
     */
    private final Map<String, List<MediaItemInfoHolder>> cacheMap = new HashMap<>();
    /**
     * Id and total pairs collected from the current list before every load, so a new holder with
     * the same id keeps its total. Entries are appended each time, so when several entries match
     * an id, the last one wins in the copy loop.
     */
    private final List<MediaNumBean> mediaNumBeanList = new ArrayList<>();

    /**
     * Same as the full factory with onlyPhoto false and no provider.
     */
    public static MediaListFragment newInstance(List<String> projectSelectPath, MediaListFragmentListener fragmentListener) {
        return newInstance(projectSelectPath, fragmentListener, false);
    }

    public static MediaListFragment newInstance(List<String> projectSelectPath, MediaListFragmentListener fragmentListener, boolean onlyPhoto) {
        return newInstance(projectSelectPath, fragmentListener, onlyPhoto, null);
    }

    /**
     * mediaType keeps its default of 3, and videoManageSelect stays null unless onlyPhoto makes
     * initView fill it from the activity.
     */
    public static MediaListFragment newInstance(List<String> projectSelectPath, MediaListFragmentListener fragmentListener, boolean onlyPhoto, MediaInfoProvider mediaInfoProvider) {
        MediaListFragment fragment = new MediaListFragment();
        fragment.fragmentListener = fragmentListener;
        fragment.projectSelectPath = projectSelectPath;
        fragment.onlyPhoto = onlyPhoto;
        fragment.mediaInfoProvider = mediaInfoProvider;
        return fragment;
    }

    /**
     * type becomes the starting mediaType, which the delayed first load uses unless onlyPhoto
     * forces type 1.
     */
    public static MediaListFragment newInstance(List<String> projectSelectPath, MediaListFragmentListener fragmentListener, boolean onlyPhoto, MediaInfoProvider mediaInfoProvider,int type,List<MediaItemInfoHolder> videoManageSelect){
        MediaListFragment fragment = new MediaListFragment();
        fragment.fragmentListener = fragmentListener;
        fragment.projectSelectPath = projectSelectPath;
        fragment.onlyPhoto = onlyPhoto;
        fragment.mediaInfoProvider = mediaInfoProvider;
        fragment.mediaType = type;
        fragment.videoManageSelect = videoManageSelect;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fmt_media_list_with_header, container, false);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
        mediaRecyclerView = rootView.findViewById(R.id.recycler_view);
        iv_loading = rootView.findViewById(R.id.iv_loading);
        // A fresh folder bean is the target of the first load that initView posts.
        selectFolder = new MediaFolderBean();
        // An executor supplied earlier through setDisposeTack is kept.
        if (disposeTack == null) {
            disposeTack = new DisposeTack();
        }
        initView();
        return rootView;
    }

    /**
     * Builds the adapter, the two header decorations and the grid, then schedules the first load.
     * Without a recycler view in the layout, nothing is set up and no load is posted.
     */
    private void initView() {
        if (mediaRecyclerView == null) {
            return;
        }
        mediaBeanList = new ArrayList<>();
        tvEmpty.setText(R.string.no_image_yet);

        // Glide plays the animated loading indicator from the app assets. The indicator stays
        // visible until a load result is applied.
        com.bumptech.glide.Glide.with(this)
                .load("file:///android_asset/loading/loading_gif.gif")
                .into(iv_loading);

        // In photo-only mode the grid shares the activity's static selection list, so selection
        // changes made there are seen here.
        if(onlyPhoto){
            videoManageSelect = PhotoManageActivity.videoManageSelect;
        }
        // The cell size passed to the adapter is a third of the screen width, truncated to int; a
        // 1080 px screen gives 360. Without an application context the fixed value 200 is used.
        float float_w =  200;
        if(CollageQuickApplication.context != null){
            float_w = DensityUtils.getScreenWidth(CollageQuickApplication.context) / 3f;
        }
        mAdapter = new MediaAdapter(mediaBeanList, getActivity(), fragmentListener,videoManageSelect,(int) float_w);
        // Supplies the taller date headers. The group name for a position is that item's month
        // string, and the header view is built from the item at that position.
        GalleryDecoration.GalleryGroupListener galleryGroupListener = new GalleryDecoration.GalleryGroupListener() {
            @Override
            public String getGroupName(int position) {
                // Returns null for positions past the end of the list, which can happen while the
                // list is being replaced.
                if (mediaBeanList.size() > position) {
                    MediaItemInfoHolder mediaBean = mediaBeanList.get(position);
                    if(mediaBean != null) {
                        return mediaBean.getMonth();
                    }
                }
                return null;
            }

            @Override
            public View getGroupView(final int position) {

                if (mediaBeanList.size() > position) {
                    // Inflated with no parent, because the view is handed to the decoration rather
                    // than added to a layout.
                    View view = getLayoutInflater().inflate(R.layout.item_group, null, false);
                    view.findViewById(R.id.btn_item_head_time)
                            .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    // The header label depends on getMonth() being the two-digit string written by
                    // oneToTwo. "03" drops the leading zero, gives 3 and shows monthNames[2] = "Mar";
                    // "12" gives "Dec". A value outside 1..12 would index outside monthNames.
                    String month = mediaBeanList.get(position).getMonth();

                    int monthNumber = 0;
                    String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

                    if (month != null && month.substring(0, 1).equals("0")) {
                        monthNumber = Integer.valueOf(month.substring(1));
                    }else {
                        monthNumber = Integer.valueOf(month);
                    }
                    LinearLayout ll =  view.findViewById(R.id.ll);
                    TextView tv_month =  view.findViewById(R.id.tv_month);
                    TextView tv_day =  view.findViewById(R.id.tv_day);
                    tv_month.setText(monthNames[monthNumber-1]);
                    tv_month.setTypeface(CollageQuickApplication.MediumFont);
                    tv_day.setText(mediaBeanList.get(position).getDay());
                    tv_day.setTypeface(CollageQuickApplication.MediumFont);

                    // The container, day and month views are hidden right after they are filled,
                    // so the text set above stays invisible unless something shows them again.
                    ll.setVisibility(View.GONE);
                    tv_day.setVisibility(View.GONE);
                    tv_month.setVisibility(View.GONE);

                    // Applies the current title state as alpha before the view is returned.
                    updateSelectState(view , position);
                    return view;
                }
                return null;
            }

            // Maps the title state set by calculationSelectAll to alpha: 0 gives 0.4, 1 gives 0.75
            // and 2 gives 1. Any other value leaves the alpha as it was.
            private void updateSelectState(View view , int index){
                TextView tv_month =  view.findViewById(R.id.tv_month);
                TextView tv_day =  view.findViewById(R.id.tv_day);
                if(mediaBeanList.size() > index) {
                    MediaItemInfoHolder mediaItemInfoHolder = mediaBeanList.get(index);
                    if (mediaItemInfoHolder != null) {
                        int titleState = mediaItemInfoHolder.getTitleState();
                        if (titleState == 0) {
                            tv_month.setAlpha(0.4f);
                            tv_day.setAlpha(0.4f);
                        } else if (titleState == 1) {
                            tv_month.setAlpha(0.75f);
                            tv_day.setAlpha(0.75f);
                        } else if (titleState == 2) {
                            tv_month.setAlpha(1f);
                            tv_day.setAlpha(1f);
                        }
                    }
                }

            }

            @Override
            public void onBindView(View headerView, int index) {
                if(mediaBeanList.size() > index) {
                    updateSelectState(headerView, index);
                }
            }
        };
        // The year header is 30 dp tall, half of the 60 dp date header set further down.
        int height = DensityUtils.dp2px(getContext(), 30);
        // Builds the smaller header, which is also grouped by the month string. Its visible label
        // is year/month.
        yearDecoration = GalleryYearDecoration.Builder
                .init(new SectionDecoration.PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        if (mediaBeanList != null && mediaBeanList.size() > 0 && mediaBeanList.size() > position) {
                            MediaItemInfoHolder mediaItemInfoHolder = mediaBeanList.get(position);
                            if(mediaItemInfoHolder != null){
                                return mediaItemInfoHolder.getMonth();
                            }
                        }
                        return null;
                    }

                    @Override
                    public View getGroupView(int position) {
                        if (mediaBeanList.size() > position) {
                            View view = getLayoutInflater().inflate(R.layout.item_group_year, null, false);
                            TextView tv_year = view.findViewById(R.id.tv_year);
                            TextView tv_month =  view.findViewById(R.id.tv_month);
                            tv_year.setTypeface(CollageQuickApplication.MediumFont);
                            tv_month.setTypeface(CollageQuickApplication.MediumFont);
                            tv_month.setVisibility(View.VISIBLE);
                            tv_year.setVisibility(View.GONE);
                            // Integer.parseInt drops the leading zero, so a stored month of "03"
                            // shows as "<year>/3". The year view is hidden and only this combined
                            // label shows.
                            String monthNumber = String.valueOf(Integer.parseInt(mediaBeanList.get(position).getMonth()));
                            tv_month.setText(new StringBuffer().append(mediaBeanList.get(position).getYear()).append("/").append(monthNumber).toString());
                            return view;
                        }
                        return null;
                    }
                })
                .setGroupHeight(height)
                .build();
        // The main decoration nests the year decoration and uses 60 dp headers. Only a click whose
        // id is btn_item_head_time is forwarded to fragmentListener.onHeadItemClick, and only when
        // a listener exists.
        decoration = GalleryDecoration.Builder.init(galleryGroupListener)
                .setYearDecoration(yearDecoration)
                .setGroupHeight(DensityUtils.dp2px(getContext(), 60))
                .setCacheEnable(true)
                .setOnClickListener(new OnGroupClickListener() {
                    @Override
                    public void onClick(int position, int id) {
                        boolean hasListener = fragmentListener != null;
                        if (id == R.id.btn_item_head_time && hasListener ) {
                            fragmentListener.onHeadItemClick(position);
                        }
                    }
                })
                .build();
        // Four columns per row.
        gridlayoutManager = new MyGridLayoutManager(getContext(), 4);
        decoration.resetSpan(mediaRecyclerView,gridlayoutManager);
        mediaRecyclerView.setLayoutManager(gridlayoutManager);
        mediaRecyclerView.addItemDecoration(decoration);
        mediaRecyclerView.setAdapter(mAdapter);
        ((SimpleItemAnimator) mediaRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The first load runs 150 ms after setup. onlyPhoto forces type 1, otherwise the type
        // given to the factory, or 3 by default, is used.
        handler.postDelayed(() -> {

            if (onlyPhoto) {
                requestMediaFile(selectFolder, 1);
            } else {
                requestMediaFile(selectFolder, mediaType);
            }

        }, 150);

    }

    /**
     * Pads values below 10 with a leading zero: 3 gives "03" and 12 gives "12". The date strings
     * and the month header parsing depend on this form.
     */
    public String oneToTwo(int value ) {
        if(value < 10){
            return "0" + value;
        }else {
            return String.valueOf(value);
        }
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    public void notifyItemChanged(int position) {
        if (mAdapter != null) mAdapter.notifyItemChanged(position);
    }

    @Override
    public void onDestroyView() {
        // The flag is raised before the view is torn down, so loads already queued or posted see
        // it and skip their UI work.
        isDestroy = true;
        super.onDestroyView();
    }

    /**
     * positionEnd is inclusive and is turned into a count: start 2 and end 5 notify 4 items.
     */
    public void notifyItemRangeChanged(int positionStart, int positionEnd) {
        if (mAdapter != null) {
            mAdapter.notifyItemRangeChanged(positionStart, positionEnd - positionStart + 1);
        }
    }

    public void refreshData() {
        // New media may have come in, so the cached lists are dropped and the request reloads.
        cacheMap.clear();
        // The photo-only path uses the typed overload with type 1, which does not read the cache
        // in that mode.
        if (onlyPhoto) {
            requestMediaFile(selectFolder, 1);
        } else {
            requestMediaFile(selectFolder);
        }
    }

    /**
     * An untyped load that does not change mediaType. It reads the image list when mediaType is 1
     * and the mixed list otherwise. It returns false when refused, and true when served from the
     * cache or queued.
     */
    public boolean requestMediaFile(MediaFolderBean mediaFolderBean) {
        if (mediaRecyclerView == null || mAdapter == null || isDestroy || isRequestMediaRunning) {
            return false;
        }
        // Touches and item clicks stay off until a cached or freshly loaded list has been applied.
        mediaRecyclerView.setCanTouch(false);
        mAdapter.setClickable(false);
        if (mediaFolderBean != null) {
            List<MediaItemInfoHolder> mediaItemInfoHolders;
            if (mediaFolderBean.getPath() == null) {
                // A folder without a path uses key "3". typeCacheKey gives the same key for type 3
                // with no path, so both overloads share that entry.
                mediaItemInfoHolders = cacheMap.get(String.valueOf(3));
            } else {
                mediaItemInfoHolders = cacheMap.get(mediaFolderBean.getPath());
            }

            if (mediaItemInfoHolders != null) {
                // mediaBeanList receives a copy of the elements, while the adapter gets the cached
                // list object itself. Both hold the same holder objects, so flags set on one show
                // in the other.
                mediaBeanList.clear();
                mediaBeanList.addAll(mediaItemInfoHolders);
                mAdapter.setMediaBeanList(mediaItemInfoHolders);
                mediaRecyclerView.setAdapter(mAdapter);
                mediaRecyclerView.setCanTouch(true);
                mAdapter.setClickable(true);
                mediaRecyclerView.invalidate();
                return true;
            }
        }

        // The loading indicator stays up until the posted update hides it.
        iv_loading.setVisibility(View.VISIBLE);
        MediaFolderBeanManager.getInstance().clear();
        if (disposeTack == null) disposeTack = new DisposeTack();
        disposeTack.execute(createRequestRun(() -> {
            // Runs on the executor. It reads the list that is still showing, to carry each item's
            // total over to the new holders.
            for(int h = 0 ; h < mediaBeanList.size() ; h++){
                MediaNumBean mediaNumBean = new MediaNumBean();
                if (mediaBeanList.get(h) != null){
                    mediaNumBean.setId(mediaBeanList.get(h).getId());
                    mediaNumBean.setTotalSum(mediaBeanList.get(h).getTotalNumber());
                    mediaNumBeanList.add(mediaNumBean);
                }
            }

            List<MediaItemInfoHolder> collageList = new ArrayList<>();
            if (mediaFolderBean != null) {
                if (mediaInfoProvider != null) {
                    List<CollageItemInfo> collageListProvider;
                    // Type 1 (set by the photo-only picker) lists the folder's photos only.
                    collageListProvider = mediaType == 1 ? mediaInfoProvider.getImageListForFolder(mediaFolderBean.getPath()) : mediaInfoProvider.getCollageList(mediaFolderBean.getPath());

                    for (CollageItemInfo collageItemInfo: collageListProvider) {
                        MediaItemInfoHolder mediaItemInfoHolder = new MediaItemInfoHolder(collageItemInfo);
                        // Every entry whose id matches sets the total, so the last matching entry
                        // decides it.
                        for(int i = 0 ; i < mediaNumBeanList.size() ; i++){
                            if(mediaNumBeanList.get(i) != null) {
                                if(mediaNumBeanList.get(i).getId() == collageItemInfo.getId()){
                                    mediaItemInfoHolder.setTotalNumber(mediaNumBeanList.get(i).getTotalSum());
                                }
                            }
                        }
                        collageList.add(mediaItemInfoHolder);
                    }
                }

                selectFolder = mediaFolderBean;

                // Marks project membership and selection by comparing paths with TextUtils.equals,
                // so two null paths also count as equal.
                for(MediaItemInfoHolder item : collageList){

                    if(projectSelectPath != null){
                        for(String path : projectSelectPath){
                            if(TextUtils.equals(item.getPath(),path)){
                                item.setAddProject(true);
                            }
                        }
                    }

                    for(MediaItemInfoHolder selected : videoManageSelect){
                        if(TextUtils.equals(item.getPath() , selected.getPath())){
                            item.setSelect(true);
                        }
                    }
                }

                // Stamps each item with date parts from addedTime, read as epoch milliseconds in
                // the device's default time zone. An empty value becomes "0", which is the epoch
                // instant. Calendar.MONTH counts from zero, so January becomes 1 and is then
                // padded to "01".
                for(int n = 0 ; n < collageList.size() ; n++){
                    Calendar c = Calendar.getInstance();
                    String addedTime = collageList.get(n).getAddedTime();
                    if(TextUtils.isEmpty(addedTime)){
                        addedTime = "0";
                    }
                    c.setTime(new Date(Long.parseLong(addedTime)));
                    int year2 = c.get(Calendar.YEAR);
                    int month2 = c.get(Calendar.MONTH) + 1;
                    int day2 = c.get(Calendar.DAY_OF_MONTH);
                    // This "year.MM.dd" string is the key that calculationSelectAll uses to group
                    // items by day.
                    collageList.get(n).setDate(year2 + "." + oneToTwo(month2) + "." + oneToTwo(day2));
                    collageList.get(n).setYear("" + year2);
                    collageList.get(n).setMonth(oneToTwo(month2) );
                    collageList.get(n).setDay(oneToTwo(day2));
                }

                if (mediaFolderBean.getPath() == null) {
                    cacheMap.put(String.valueOf(3), collageList);
                } else {
                    cacheMap.put(mediaFolderBean.getPath(), collageList);
                }

                // Applies the result on the handler's thread and does nothing if the view has been
                // destroyed meanwhile.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaRecyclerView == null || mAdapter == null || isDestroy) {
                            return;
                        }
                        mAdapter.hideAllIconImage();
                        mediaBeanList.clear();
                        mediaBeanList.addAll(collageList);
                        // Scrolls back to the top and empties the recycled view pool, so views
                        // bound to the previous list are not reused, and the list's own scroll
                        // offset is reset.
                        mediaRecyclerView.scrollToPosition(0);
                        mediaRecyclerView.getRecycledViewPool().clear();
                        mediaRecyclerView.resetScrolledY();
                        iv_loading.setVisibility(View.GONE);
                        // The empty-state text appears only when the loaded list has no items.
                        if (mediaBeanList == null || mediaBeanList.size() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                        }
                        mAdapter.setMediaBeanList(collageList);
                        mediaRecyclerView.setAdapter(mAdapter);
                        mediaRecyclerView.setCanTouch(true);
                        mAdapter.setClickable(true);
                        mediaRecyclerView.invalidate();
                    }
                });
            }
        }));
        return true;
    }

    /**
     * Feeds a down event and, 10 ms later, an up event at the centre of the screen into the list's
     * touch handling. The coordinates come from the screen size, not the list's own bounds. Both
     * events come from MotionEvent.obtain and are recycled afterwards.
     */
    public void stopRecyclerView() {
        if (mediaRecyclerView != null && CollageQuickApplication.context != null && !isDestroy) {
            int centerX = DensityUtils.getScreenWidth(CollageQuickApplication.context) / 2;
            int centerY = DensityUtils.getScreenHeight(CollageQuickApplication.context) / 2;
            long currentTime = SystemClock.uptimeMillis();
            MotionEvent downEvent = MotionEvent.obtain(currentTime, currentTime, MotionEvent.ACTION_DOWN, centerX, centerY, 0);
            MotionEvent upEvent = MotionEvent.obtain(currentTime + 10, currentTime + 10, MotionEvent.ACTION_UP, centerX, centerY, 0);
            mediaRecyclerView.onTouchEvent(downEvent);
            mediaRecyclerView.onTouchEvent(upEvent);
            downEvent.recycle();
            upEvent.recycle();
        }
    }

    /**
     * Wraps a load so the running flag covers exactly its execution. The finally block lowers the
     * flag even if the load throws. The flag is raised only once the task starts on the executor,
     * not when it is queued.
     */
    public Runnable createRequestRun(Runnable runnable) {
        return new Runnable() {
            @Override
            public void run() {
                isRequestMediaRunning = true;
                try {
                    if (runnable != null)
                        runnable.run();
                } finally {
                    isRequestMediaRunning = false;
                }
            }
        };
    }

    public void refreshAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks every adapter position, but findViewByPosition returns null for items that are not
     * laid out. Only attached cells are reported, each with the window coordinates of its
     * img_studio_icon.
     */
    public List<ViewLocationBean> getItemViewLocation() {
        List<ViewLocationBean> viewLocationBeanList = new ArrayList<>();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            View view = gridlayoutManager.findViewByPosition(i);
            if (view != null) {
                View imgView = view.findViewById(R.id.img_studio_icon);
                int location[] = new int[2];
                imgView.getLocationInWindow(location);
                viewLocationBeanList.add(new ViewLocationBean(location[0], location[1], i));
            }
        }
        return viewLocationBeanList;
    }

    /**
     * Besides returning the result, this also rewrites the title states of every item that shares
     * the date of that position.
     */
    public boolean isSelectAll(int position) {
        return calculationSelectAll(position);
    }

    /**
     * Recomputes the title state of every item whose getDate() equals the key read from the item
     * at pos. num counts matches and num2 counts the unselected ones. None selected (num == num2)
     * sets state 0, all selected sets 2, a mix sets 1. Returns true only when no matching item is
     * unselected, which includes the case where nothing matches.
     */
    public boolean calculationSelectAll(int pos) {
        if (mediaBeanList != null && pos < mediaBeanList.size()) {

            String date = mediaBeanList.get(pos).getDate();
            int num = 0;
            int num2 = 0;
            boolean allSelected = true;
            for (MediaItemInfoHolder mediaItemInfoHolder : mediaBeanList) {
                if (TextUtils.equals(date , mediaItemInfoHolder.getDate())){
                    num++;
                    if(!mediaItemInfoHolder.isSelect()){
                        num2++;
                        allSelected = false;
                    }
                }
            }

            // Example: with 3 items sharing the date and 1 of them unselected, num is 3 and num2
            // is 1, so all 3 get state 1 and the method returns false.
            for (MediaItemInfoHolder mediaItemInfoHolder : mediaBeanList) {
                if (TextUtils.equals(date , mediaItemInfoHolder.getDate())){
                    if(num == num2){
                        mediaItemInfoHolder.setTitleState(0);
                    }else {
                        mediaItemInfoHolder.setTitleState(allSelected?2:1);
                    }
                }
            }

           return allSelected;
        }
        return false;
    }


    //================================================处理多选========================================
    public void refreshSelectAll(int position) {
        calculationSelectAll( position);
    }

    /**
     * Returns the live list, so callers see and affect what the decorations read.
     */
    public List<MediaItemInfoHolder> getMediaBeanList() {
        return mediaBeanList;
    }

    /**
     * Marks the item selected and stamps it with today's date, not its addedTime, so it groups
     * under today. If its path is new, it goes to the front of the list. With an empty or null
     * list the method returns after stamping and inserts nothing.
     */
    public void addImageData(MediaItemInfoHolder mediaItemInfoHolder) {
        mediaItemInfoHolder.setSelect(true);
        Calendar c = Calendar.getInstance();
        TextUtils.isEmpty(mediaItemInfoHolder.getAddedTime());

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        mediaItemInfoHolder.setDate(year + "." + oneToTwo(month) + "." + oneToTwo(day));
        mediaItemInfoHolder.setYear("" + year);
        mediaItemInfoHolder.setMonth(oneToTwo(month) );
        mediaItemInfoHolder.setDay(oneToTwo(day));


        if(mediaBeanList == null || mediaBeanList.size() < 1){
            return;
        }
        // The loop does not stop early, so with duplicate paths the last matching index is used.
        int num = -1;
        for(int i = 0 ; i < mediaBeanList.size() ; i++){
            if(TextUtils.equals(mediaBeanList.get(i).getPath(),mediaItemInfoHolder.getPath())){
                num = i;
            }
        }

        boolean inserted = num < 0;
        if(num < 0){
            mediaBeanList.add(0,mediaItemInfoHolder);
            num = 0;
        }
        // Title states are recomputed and the header cache is dropped, so headers redraw with the
        // new alpha and grouping.
        refreshSelectAll(num);
        decoration.clearCache();
        if (inserted) {
            notifyDataSetChanged();
        } else {
            // Rebinds from the existing item to the end of the list through the inclusive-end
            // helper.
            notifyItemRangeChanged(num ,mediaBeanList.size() - 1);
        }
    }


    /**
     * Returns true without reloading when the type is already current. Otherwise it loads with no
     * folder, so the cache key is the type alone.
     */
    public boolean requestMediaFile(int mediaType) {
        if (mediaType == this.mediaType) return true;

        return requestMediaFile(null, mediaType);
    }

    /**
     * Builds the typed cache key: a null folder or null path at type 2 gives "2", and a folder
     * with path "/a" at type 1 gives "1|/a".
     */
    private static String typeCacheKey(MediaFolderBean folder, int type) {
        if (folder == null || folder.getPath() == null) {
            return String.valueOf(type);
        }
        return type + "|" + folder.getPath();
    }

    /**
     * The typed load. mediaType is stored before any other step, so it changes even when the
     * result comes from the cache. Types 1 and 2 read the image and video lists and any other
     * value reads the mixed list. The return values match the untyped overload.
     */
    public boolean requestMediaFile(MediaFolderBean mediaFolderBean, int mediaType) {
        if (mediaRecyclerView == null || mAdapter == null || isDestroy || isRequestMediaRunning) {
            return false;
        }
        this.mediaType = mediaType;
        mediaRecyclerView.setCanTouch(false);
        mAdapter.setClickable(false);

        if (!onlyPhoto) {
            List<MediaItemInfoHolder> mediaItemInfoHolders = cacheMap.get(typeCacheKey(mediaFolderBean, mediaType));

            // No list is cached under the type key. For a folder with no path the fallback is the
            // same type key, otherwise the folder path.
            if (mediaItemInfoHolders == null && mediaFolderBean != null) {
                if (mediaFolderBean.getPath() == null) {
                    mediaItemInfoHolders = cacheMap.get(String.valueOf(mediaType));
                } else {
                    mediaItemInfoHolders = cacheMap.get(mediaFolderBean.getPath());
                }
            }

            if (mediaItemInfoHolders != null) {
                mediaBeanList.clear();
                mediaBeanList.addAll(mediaItemInfoHolders);
                mAdapter.setMediaBeanList(mediaItemInfoHolders);
                mAdapter.setClickable(true);
                mediaRecyclerView.setCanTouch(true);
                mediaRecyclerView.setAdapter(mAdapter);
                mediaRecyclerView.invalidate();
                return true;
            }
        }

        iv_loading.setVisibility(View.VISIBLE);
        MediaFolderBeanManager.getInstance().clear();
        if (disposeTack == null) disposeTack = new DisposeTack();
        disposeTack.execute(createRequestRun(() -> {
            for(int h = 0 ; h < mediaBeanList.size() ; h++){
                MediaNumBean mediaNumBean = new MediaNumBean();
                if (mediaBeanList.get(h) != null){
                    mediaNumBean.setId(mediaBeanList.get(h).getId());
                    mediaNumBean.setTotalSum(mediaBeanList.get(h).getTotalNumber());
                    mediaNumBeanList.add(mediaNumBean);
                }
            }

            // A null folder passes a null path to the provider.
            String parentFilePath = null;
            if (mediaFolderBean != null) {
                parentFilePath = mediaFolderBean.getPath();
            }


            if (mediaInfoProvider != null) {

                List<CollageItemInfo> collageListProvider;

                switch (mediaType) {
                    case 1:
                        collageListProvider = mediaInfoProvider.getImageListForFolder(parentFilePath);
                        break;
                    case 2:
                        collageListProvider = mediaInfoProvider.getVideoListForFolder(parentFilePath);
                        break;
                    default:
                        collageListProvider = mediaInfoProvider.getCollageList(parentFilePath);
                        break;
                }
                final List<MediaItemInfoHolder> collageList = new ArrayList<>();
                if (collageListProvider != null) {
                    for (CollageItemInfo collageItemInfo: collageListProvider) {
                        MediaItemInfoHolder mediaItemInfoHolder = new MediaItemInfoHolder(collageItemInfo);

                        // Each item walks its own copy of the count list rather than the shared
                        // list.
                        List<MediaNumBean> mediaNumBeanManualList = new ArrayList<>(mediaNumBeanList);
                        for(int i = 0 ; i < mediaNumBeanManualList.size() ; i++){
                            if(mediaNumBeanManualList.get(i) != null) {
                                if(mediaNumBeanManualList.get(i).getId() == collageItemInfo.getId()){
                                    mediaItemInfoHolder.setTotalNumber(mediaNumBeanManualList.get(i).getTotalSum());
                                }
                            }
                        }

                        collageList.add(mediaItemInfoHolder);
                    }


                    selectFolder = mediaFolderBean;

                    for(MediaItemInfoHolder item : collageList){

                        if(projectSelectPath != null){
                            for(String path : projectSelectPath){
                                if(TextUtils.equals(item.getPath(),path)){
                                    item.setAddProject(true);
                                }
                            }
                        }

                        // A null selection list is treated as empty, and null entries in it are
                        // skipped.
                        List<MediaItemInfoHolder> videoManageSelectList = videoManageSelect != null ? new ArrayList<>(videoManageSelect) : new ArrayList<>();
                        for(MediaItemInfoHolder selected: videoManageSelectList){
                            if (selected != null){
                                if(TextUtils.equals(item.getPath() , selected.getPath())){
                                    item.setSelect(true);
                                }
                            }
                        }
                    }

                    for(int n = 0 ; n < collageList.size() ; n++){
                        Calendar c = Calendar.getInstance();
                        String addedTime = collageList.get(n).getAddedTime();
                        if(TextUtils.isEmpty(addedTime)){
                            addedTime = "0";
                        }
                        c.setTime(new Date(Long.parseLong(addedTime)));
                        int year2 = c.get(Calendar.YEAR);
                        int month2 = c.get(Calendar.MONTH) + 1;
                        int day2 = c.get(Calendar.DAY_OF_MONTH);
                        collageList.get(n).setDate(year2 + "." + oneToTwo(month2) + "." + oneToTwo(day2));
                        collageList.get(n).setYear("" + year2);
                        collageList.get(n).setMonth(oneToTwo(month2) );
                        collageList.get(n).setDay(oneToTwo(day2));
                    }

                    // Stored under the type key, joined with the folder path when there is one,
                    // matching the lookup at the start of this method.
                    cacheMap.put(typeCacheKey(mediaFolderBean, mediaType), collageList);

                    // The same UI application as in the untyped overload.
                    handler.post(() -> {
                        if (mediaRecyclerView == null || mAdapter == null || isDestroy) {
                            return;
                        }
                        mAdapter.hideAllIconImage();
                        mediaBeanList.clear();
                        mediaBeanList.addAll(collageList);
                        mediaRecyclerView.scrollToPosition(0);
                        mediaRecyclerView.getRecycledViewPool().clear();
                        mediaRecyclerView.resetScrolledY();
                        iv_loading.setVisibility(View.GONE);
                        if (mediaBeanList == null || mediaBeanList.size() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                        }

                        mAdapter.setMediaBeanList(collageList);
                        mediaRecyclerView.setAdapter(mAdapter);
                        mAdapter.setClickable(true);
                        mediaRecyclerView.setCanTouch(true);
                        mediaRecyclerView.invalidate();
                    });
                }
            }
        }));
        return true;
    }

    /**
     * Hands view holder cleanup to the adapter and is safe to call before the adapter exists.
     */
    public void release() {
        if (mAdapter != null) mAdapter.destroyViewHolder();
    }

    /**
     * Clears every selection mark, then rebinds each position that holds a selected entry. indexOf
     * relies on the elements' equals, and entries that are not in the current list are skipped.
     */
    public void notifyAllSelectChanged() {
        if(mAdapter != null) {

            mAdapter.hideAllSelect();

            for(CollageItemInfo collageItemInfo : videoManageSelect){
                int i = mediaBeanList.indexOf(collageItemInfo);
                if (i >= 0) mAdapter.notifyItemChanged(i);
            }
        }

    }

    /**
     * Rebinds only the visible range. For example, first 8 and last 19 notify 12 items.
     */
    public void updateShowItem() {
        if (mediaRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mediaRecyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                // With no visible items both positions are -1 and nothing is notified.
                if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                    mAdapter.notifyItemRangeChanged(firstVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1);
                }
            }
        }

    }

    /**
     * Syncs each item's selected flag with the shared selection list by path. Selected items are
     * always rebound, unselected items only when their flag changes, and then the title states for
     * that item's date are recomputed. Entries are cast to MediaItemInfo to read the path.
     */
    public void refreshSelectData() {
        if (mediaBeanList != null) {
            for (int i = 0; i < mediaBeanList.size(); i++) {
                boolean selected = false;
                for (CollageItemInfo collageItemInfo : videoManageSelect) {
                    MediaItemInfo mediaItemInfo = (MediaItemInfo) collageItemInfo;
                    if (mediaBeanList.get(i).getPath().equals(mediaItemInfo.getPath())) {
                        selected = true;
                    }
                }
                if (selected) {
                    mediaBeanList.get(i).setSelect(true);
                    mAdapter.notifyItemChanged(i);
                } else if (mediaBeanList.get(i).isSelect()) {
                    mediaBeanList.get(i).setSelect(false);
                    mAdapter.notifyItemChanged(i);
                }

                calculationSelectAll(i);
            }
        }
    }

    /**
     * Returns true when no loaded item has this path, and false when the list is null.
     */
    public boolean isNewImage(String selectCollagePath) {
        if (mediaBeanList == null) return false;
        for(int i = 0 ; i < mediaBeanList.size() ; i++){

            if(selectCollagePath.equals(mediaBeanList.get(i).getPath())){
                return false;
            }
        }
        return true;

    }

    /**
     * Starts no load. It changes which list the untyped overload reads and can make
     * requestMediaFile(int) return early.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Call before onCreateView; an executor set there is kept instead of a new one being created.
     */
    public MediaListFragment setDisposeTack(DisposeTack disposeTack) {
        this.disposeTack = disposeTack;
        return this;
    }

    @Override
    public void onDestroy() {
        // Drops the pending first load and any posted result updates, so none run after
        // destruction.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Callbacks for the host. onHeadItemClick is called from the header click listener here, and
     * the adapter receives the same listener for the item callbacks.
     */
    public interface MediaListFragmentListener {
        boolean isIconCenterCropShow();

        void onItemClick(View view, MediaItemInfoHolder mediaItemInfoHolder, int position);

        void onItemLongClick(View view, int position);

        void onRemoveItem(MediaItemInfoHolder mediaItemInfoHolder);

        void onHeadItemClick(int position);
    }

}
