/*
 * A bottom panel that offers up to three template pickers (layout grid, magazine poster, scrap) as
 * pages of a ViewPager, with a tab row above them; for the template collage, its layouts and a lace
 * border page. At construction it reads the hosting activity's
 * template loader and the image count to decide which pages exist and which type starts active,
 * then opens the tab last chosen by the user, restored from SharedPreferences. Tab clicks and
 * swipes both update layoutType, the tab highlight and the stored tab. A pick inside any page
 * clears the selection in the other pages before being forwarded to LayoutViewListener. A drag or
 * tap on the back strip reports OnLayoutListener.onBack.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;

import mobi.alriro.collagequick.tracks.DisposeTack;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.activity.loader.BaseTemplateLoader;
import mobi.alriro.collagequick.activity.loader.DraftPosterTemplateLoader;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScrapTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScratchTemplateLoader;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.view.DisplayCollageView;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class LayoutView extends FrameLayout implements View.OnClickListener {

    private static final String BG_MATERIAL_KEY = "new_bg_material";
    private static final int BG_MATERIAL_CODE = 10;

    private FragmentActivityTemplate activity;
    private int templateNumber;
    private int imageNumber;

    private ItemLayoutView itemLayoutView;
    private ItemScrapView itemScrapView;

    private MagazineView magazineView;
    private LaceBorderView laceBorderView;
    /** The template collage's collage view, which the lace page draws its border on. */
    private DisplayCollageView dccollageView;
    private enum LayoutType {
        BASE, POSTER, SCRAP
    }
    /**
     * Tracks the active tab type. It is also read while pages are being built, to decide whether
     * templateNumber is passed on as a preselection. It stays BASE when the activity is not a
     * CollageActivityX or its loader matches none of the checked loader types.
     */
    private LayoutType layoutType = LayoutType.BASE;
    private boolean isFunnyTemplate;
    /**
     * Pager pages in the fixed order layout, magazine, scrap. Pages that were not built are left
     * out, so positions shift; with no magazine page, scrap is at index 1. Map types to positions
     * with getPageIndex, never with the enum ordinal.
     */
    private List<View> views;
    private MyViewPager viewPager;
    private LinearLayout ll_back;
    private ArrayList<String> uriList;
    private LayoutViewListener layoutViewListener;
    private OnLayoutListener listener;
    private View select_layout, select_scrap, select_magazine;
    private TextView tv_layout, tv_scrap, tv_magazine;
    private static final String PAGE_STATE_PREFS = "layout_view_page_state";
    private static final String KEY_LAST_PAGE = "last_page";
    /**
     * initialPageIndex and initialPageSelectionPending mark the page selected programmatically in
     * showInitialPage. This keeps onPageSelected from saving that automatic selection as the
     * user's choice.
     */
    private int initialPageIndex = -1;
    private boolean initialPageSelectionPending;

    /**
     * Vertical drag distance, in pixels, that the back strip must exceed before a move counts as a
     * dismiss gesture.
     */
    private int mTouchSlop = 50;
    private int mLastMotionY = 0;
    private boolean mBackFired = false;

    private MyProjectX projectX;
    private LayoutMaterial layoutMaterial;


    private DisposeTack disposeTack;


    /**
     * Every field is assigned before initView, because initView and the add methods read
     * imageNumber, templateNumber, layoutMaterial, projectX and the executor.
     */
    public LayoutView(FragmentActivityTemplate activity, MyProjectX projectX, LayoutMaterial layoutMaterial, boolean isFunnyTemplate, int templateNumber, int imageNumber, ArrayList<String> uriList,DisposeTack disposeTack) {
        super(activity);
        this.activity = activity;
        this.isFunnyTemplate = isFunnyTemplate;
        this.templateNumber = templateNumber;
        this.imageNumber = imageNumber;
        this.uriList = uriList;
        this.layoutMaterial = layoutMaterial;
        this.projectX = projectX;
        this.disposeTack = disposeTack;
        initView();
    }

    /**
     * The template collage's panel: the layout page and the lace page, which borders dccollageView.
     * @deprecated 请使用 LayoutView(FragmentActivityTemplate, MyProjectX, LayoutMaterial, boolean, int, int, ArrayList, DisposeTack)
     */
    @Deprecated
    public LayoutView(FragmentActivityTemplate activity, boolean isFunnyTemplate, int templateNumber, int imageNumber, ArrayList<String> uriList, DisplayCollageView dccollageView,boolean isRTL) {
        super(activity);
        this.activity = activity;
        this.isFunnyTemplate = isFunnyTemplate;
        this.templateNumber = templateNumber;
        this.imageNumber = imageNumber;
        this.uriList = uriList;
        this.dccollageView = dccollageView;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_layout_view, this, true);
        // The no-op listener makes the panel root clickable, so taps on empty panel areas are
        // consumed here.
        findViewById(R.id.rl_all).setOnClickListener(v -> {});
        views = new ArrayList<>();
        findViewById(R.id.rtl_layout).setOnClickListener(this);
        findViewById(R.id.rtl_scrap).setOnClickListener(this);
        findViewById(R.id.rtl_magazine).setOnClickListener(this);
        tv_layout = (TextView) findViewById(R.id.tv_layout);
        tv_scrap = (TextView) findViewById(R.id.tv_scrap);
        tv_magazine = (TextView) findViewById(R.id.tv_magazine);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        CollageQuickApplication.setBoldFont(tv_layout);
        CollageQuickApplication.setBoldFont(tv_scrap);
        CollageQuickApplication.setBoldFont(tv_magazine);
        select_layout = findViewById(R.id.select_layout);
        select_scrap = findViewById(R.id.select_scrap);
        select_magazine = findViewById(R.id.select_magazine);

        // The loader type sets the starting layoutType. This must happen before the add methods
        // run, because they use it to choose their preselected item.
        LayoutTemplateLoader templateLoader = activity instanceof CollageActivityX ? ((CollageActivityX) activity).getTemplateLoader() : null;
        if (templateLoader instanceof BaseTemplateLoader) {
            layoutType = LayoutType.BASE;
        } else if (templateLoader instanceof MagazineTemplateLoader || templateLoader instanceof DraftPosterTemplateLoader) {
            layoutType = LayoutType.POSTER;
        } else if (templateLoader instanceof ScrapTemplateLoader) {
            layoutType = LayoutType.SCRAP;
        }
        // Checked separately from the chain above, so a scratch loader always ends as SCRAP with
        // only the scrap page built and only the scrap tab visible.
        if (templateLoader instanceof ScratchTemplateLoader) {
            layoutType = LayoutType.SCRAP;
            addItemScrapView();
            findViewById(R.id.rtl_layout).setVisibility(GONE);
            findViewById(R.id.rtl_scrap).setOnClickListener(this);
            findViewById(R.id.rtl_magazine).setVisibility(GONE);
        } else if (dccollageView != null) {
            // The template collage's panel: its layouts and the lace borders it draws on dccollageView.
            addItemLayoutView();
            addLaceBorderView();
            findViewById(R.id.rtl_scrap).setVisibility(GONE);
            findViewById(R.id.rtl_magazine).setVisibility(GONE);
            findViewById(R.id.rtl_lace_border).setVisibility(VISIBLE);
            findViewById(R.id.rtl_lace_border).setOnClickListener(this);
        } else {
            addItemLayoutView();
            // Page availability depends on the image count. With 15 images the layout and scrap
            // pages are built but not the magazine page; with 25 only the layout page is. The
            // magazine page also needs a non-null layoutMaterial. Without it the magazine tab can
            // still be visible, but showPage finds no index and ignores the click.
            if (imageNumber < 20) {
                addItemScrapView();
            }
            if (imageNumber < 10) {
                addMagazineView();
            }
            findViewById(R.id.rtl_scrap).setVisibility(imageNumber < 20 ? VISIBLE : GONE);
            findViewById(R.id.rtl_magazine).setVisibility(imageNumber < 10 ? VISIBLE : GONE);
        }
        // The list must be complete before setAdapter, because the adapter's count and pages come
        // straight from it.
        if (itemLayoutView != null) {
            views.add(itemLayoutView);
        }
        if (magazineView != null) {
            views.add(magazineView);
        }

        if (itemScrapView != null) {
            views.add(itemScrapView);
        }
        if (laceBorderView != null) {
            views.add(laceBorderView);
        }

        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new MyAdatper());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and also for the setCurrentItem calls in showPage and
                // showInitialPage. It updates the tab state and saves the choice, except for the
                // one automatic initial selection.
                LayoutType selectedType = getPageType(position);
                if (selectedType == null) {
                    return;
                }
                layoutType = selectedType;
                selectButton(selectedType);
                if (!isInitialPageSelection(position)) {
                    rememberPage(selectedType);
                }
                notifyPageViewChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // ACTION_DOWN records the starting Y position. The first later move more than 50 px away,
        // for example from 100 to 160, calls onBack once for the gesture. Otherwise UP or CANCEL
        // calls onBack, so a plain tap also dismisses. Returning true for handled
        // actions keeps the rest of the gesture coming to this listener.
        ll_back.setOnTouchListener(
                (v, event) -> {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mLastMotionY = (int) event.getY();
                            mBackFired = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (!mBackFired && Math.abs((int) (event.getY() - mLastMotionY)) > mTouchSlop) {
                                if (listener != null) {
                                    mBackFired = true;
                                    listener.onBack();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (!mBackFired && listener != null) {
                                listener.onBack();
                            }
                            break;
                        default:
                            return false;
                    }
                    return true;
                });
        // The remembered tab overrides the type derived from the loader. The loader's type is used
        // only when nothing valid is stored.
        showInitialPage(readRememberedPage(layoutType));
    }

    /**
     * Resolves a pager position to its type by object identity. Returns null for out-of-range
     * positions or unknown views.
     */
    private LayoutType getPageType(int position) {
        if (views == null || position < 0 || position >= views.size()) {
            return null;
        }
        View view = views.get(position);
        if (view == itemLayoutView) {
            return LayoutType.BASE;
        }
        if (view == magazineView) {
            return LayoutType.POSTER;
        }
        if (view == itemScrapView) {
            return LayoutType.SCRAP;
        }
        return null;
    }

    private boolean isPageAvailable(LayoutType type) {
        return getPageView(type) != null;
    }

    private View getPageView(LayoutType type) {
        if (type == LayoutType.BASE) {
            return itemLayoutView;
        }
        if (type == LayoutType.POSTER) {
            return magazineView;
        }
        if (type == LayoutType.SCRAP) {
            return itemScrapView;
        }
        return null;
    }

    /**
     * Returns -1 when the type has no page. That is the signal callers use to do nothing.
     */
    private int getPageIndex(LayoutType type) {
        if (!isPageAvailable(type)) {
            return -1;
        }
        View view = getPageView(type);
        if (view == null || views == null) {
            return -1;
        }
        return views.indexOf(view);
    }

    /**
     * Tries the types in enum declaration order, so BASE wins when it exists. The BASE fallback,
     * when no page exists at all, leads getPageIndex to -1, and showInitialPage then returns
     * without changing anything.
     */
    private LayoutType getFirstAvailablePage() {
        for (LayoutType type : LayoutType.values()) {
            if (isPageAvailable(type)) {
                return type;
            }
        }
        return LayoutType.BASE;
    }

    private void notifyPageViewChanged(int position) {
        if (layoutViewListener == null || views == null || position < 0 || position >= views.size()) {
            return;
        }
        // Reports true only when the page at this position is the magazine page.
        layoutViewListener.onPageViewChanged(magazineView != null && views.get(position) == magazineView);
    }

    /**
     * One-shot check: the first call after showInitialPage clears the flag whatever the position.
     * Only a selection that matches the initial index is reported as initial.
     */
    private boolean isInitialPageSelection(int position) {
        if (!initialPageSelectionPending) {
            return false;
        }
        initialPageSelectionPending = false;
        return position == initialPageIndex;
    }

    /**
     * If the requested type has no page, the first available one is used instead. For example, a
     * stored POSTER with fewer than 10 images falls back to BASE.
     */
    private void showInitialPage(LayoutType defaultType) {
        LayoutType target = defaultType;
        if (!isPageAvailable(target)) {
            target = getFirstAvailablePage();
        }
        int pageIndex = getPageIndex(target);
        if (pageIndex < 0) {
            return;
        }
        layoutType = target;
        initialPageIndex = pageIndex;
        initialPageSelectionPending = true;
        selectButton(target);
        // Passing false jumps straight to the page without a scroll animation when the panel
        // opens.
        viewPager.setCurrentItem(pageIndex, false);
    }

    /**
     * The tab-click path. Unlike showInitialPage, it animates, saves the choice directly and
     * notifies onChangeTab.
     */
    private void showPage(LayoutType type) {
        int pageIndex = getPageIndex(type);
        if (pageIndex < 0) {
            return;
        }
        layoutType = type;
        selectButton(type);
        viewPager.setCurrentItem(pageIndex);
        rememberPage(type);
        if (layoutViewListener != null) {
            layoutViewListener.onChangeTab();
        }
    }

    /**
     * The enum name is stored under one key in one preferences file, so every LayoutView instance
     * shares and overwrites the same last tab. apply writes asynchronously.
     */
    private void rememberPage(LayoutType type) {
        if (type == null || !isPageAvailable(type)) {
            return;
        }
        SharedPreferences prefs = getContext().getSharedPreferences(PAGE_STATE_PREFS, Context.MODE_PRIVATE);
        prefs.edit()
                .putString(KEY_LAST_PAGE, type.name())
                .apply();
    }

    /**
     * A stored name that no longer matches an enum constant throws IllegalArgumentException in
     * valueOf, and the default is returned instead.
     */
    private LayoutType readRememberedPage(LayoutType defaultType) {
        SharedPreferences prefs = getContext().getSharedPreferences(PAGE_STATE_PREFS, Context.MODE_PRIVATE);
        String savedType = prefs.getString(KEY_LAST_PAGE, null);
        if (savedType == null) {
            return defaultType;
        }
        try {
            return LayoutType.valueOf(savedType);
        } catch (IllegalArgumentException e) {
            return defaultType;
        }
    }

    /**
     * Builds the page only once; later calls do nothing. templateNumber is passed as the
     * preselection only when the active type is BASE, and -1 otherwise. For example,
     * templateNumber 7 with a scrap loader gives the layout page -1 and the scrap page 7.
     */
    public void addItemLayoutView() {
        if (itemLayoutView == null) {
            int baseSelectData = templateNumber;
            if (layoutType == LayoutType.SCRAP || layoutType == LayoutType.POSTER) {
                baseSelectData = -1;
            }

            itemLayoutView = new ItemLayoutView(activity, isFunnyTemplate, baseSelectData, imageNumber);
            itemLayoutView.setItemLayoutViewListener(
                    index -> {
                        if (itemScrapView != null) {
                            itemScrapView.unSelectItem();
                        }
                        if (magazineView != null) {
                            magazineView.unSelect();
                        }
                        layoutType = LayoutType.BASE;

                        if (layoutViewListener != null) {
                            layoutViewListener.onSelectALayout(index);
                        }
                    });
        }
    }

    /**
     * Builds the page only once, like addItemLayoutView. Here templateNumber passes through only
     * when the active type is SCRAP.
     */
    public void addItemScrapView() {
        if (itemScrapView == null) {
            int scrapSelectData = templateNumber;
            if (layoutType == LayoutType.BASE || layoutType == LayoutType.POSTER) {
                scrapSelectData = -1;
            }
            itemScrapView = new ItemScrapView(activity, scrapSelectData,imageNumber);
            itemScrapView.setItemLayoutViewListener(
                    index -> {
                        if (itemLayoutView != null) {
                            itemLayoutView.unSelectItem();
                        }
                        if (magazineView != null) {
                            magazineView.unSelect();
                        }
                        layoutType = LayoutType.SCRAP;
                        if (layoutViewListener != null) {
                            layoutViewListener.onSelectAScrap(index);
                        }
                    });
        }
    }

    public void addMagazineView() {

        if (magazineView == null) {
            // Without a layout material no magazine page is built and it never joins the pager.
            // When one is present, projectX must be non-null because its magazine number is read
            // here.
            if (layoutMaterial == null) {
                return;
            } else {
                magazineView = new MagazineView(getContext(),disposeTack,projectX.getMagazineNumber(),imageNumber);

                magazineView.setMagazineListener(new MagazineView.MagazineListener() {
                    @Override
                    public void onUsePosterRequested(Poster poster, MagazineView.DownloadCountCallback callback) {
                        layoutType = LayoutType.POSTER;
                        if (itemLayoutView != null) {
                            itemLayoutView.unSelectItem();
                        }
                        if (itemScrapView != null) {
                            itemScrapView.unSelectItem();
                        }
                        if (layoutViewListener != null) {
                            layoutViewListener.onSelectAMagazinePoster(poster, callback);
                        }
                    }
                });
            }
        }

    }

    /**
     * The lace border page of the template collage: a pick is drawn on dccollageView at once.
     */
    private void addLaceBorderView() {
        laceBorderView = new LaceBorderView(getContext());
        laceBorderView.setAdapterListener((res, position, isDetail) -> {
            dccollageView.setLaceBorder(res);
            laceBorderView.selectPos(position);
        });
        laceBorderView.iniPos(dccollageView.getPuzzle().getExtras());
    }

    /**
     * Compares the current pager item with the magazine page by identity. It stays false when that
     * page was never built.
     */
    public boolean isMagazinePageShowing() {
        if (magazineView == null || viewPager == null || views == null) {
            return false;
        }
        int currentItem = viewPager.getCurrentItem();
        return currentItem >= 0
                && currentItem < views.size()
                && views.get(currentItem) == magazineView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rtl_layout:
                showPage(LayoutType.BASE);
                break;
            case R.id.rtl_scrap:
                showPage(LayoutType.SCRAP);
                break;

            case R.id.rtl_magazine:
                showPage(LayoutType.POSTER);
                break;
            case R.id.rtl_lace_border:
                // The lace page has no LayoutType: no tab stays marked.
                selectButton(null);
                viewPager.setCurrentItem(views.indexOf(laceBorderView));
                break;
        }
    }

    /**
     * Serves the same view instances from the views list. Removing a page and adding it again
     * keeps its state, and isViewFromObject can compare by identity.
     */
    class MyAdatper extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(views.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

    }

    /**
     * The indicator array must follow the enum ordinals (BASE 0, POSTER 1, SCRAP 2), because
     * visibility is chosen by matching the loop index to the ordinal. A null type resets all text
     * colors and hides every indicator. The local array shadows the pages field.
     */
    private void selectButton(LayoutType type) {
        int index = type == null ? -1 : type.ordinal();
        View[] views = {select_layout, select_magazine, select_scrap};
        int select = getContext().getResources().getColor(R.color.textColor);
        setUnSelectColor();
        if (type == LayoutType.BASE) {
            tv_layout.setTextColor(select);
        } else if (type == LayoutType.POSTER) {
            tv_magazine.setTextColor(select);
        } else if (type == LayoutType.SCRAP) {
            tv_scrap.setTextColor(select);
        }
        for (int i = 0; i < 3; i++) {
            if (views[i] == null) {
                continue;
            }
            views[i].setVisibility(index == i ? VISIBLE : INVISIBLE);
        }
    }

    private void setUnSelectColor() {
        int unSelect = getContext().getResources().getColor(R.color.groupUnSelectTextColor);
        tv_layout.setTextColor(unSelect);
        tv_scrap.setTextColor(unSelect);
        tv_magazine.setTextColor(unSelect);
    }

    /**
     * Non-positive heights are ignored. Layout params are reassigned only when the height actually
     * changes, so repeated calls with the same value do not trigger a new layout.
     */
    public void setContentHeight(int height) {
        if (height <= 0) {
            return;
        }
        View root = findViewById(R.id.rl_all);
        if (root == null) {
            return;
        }
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            root.setLayoutParams(params);
        }
    }

    public void setLayoutViewListener(LayoutViewListener layoutViewListener) {
        this.layoutViewListener = layoutViewListener;
    }

    /**
     * Receives the selections made in the panel's pages and tab changes. The two default methods
     * may be left unimplemented.
     */
    public interface LayoutViewListener {
        void onSelectALayout(int selectData);

        void onSelectAScrap(int selectData);

        void onSelectAMagazine(int selectData);

        default void onSelectAMagazinePoster(Poster poster, MagazineView.DownloadCountCallback callback) {
        }

        void onChangeTab();

        default void onPageViewChanged(boolean isMagazinePage) {
        }
    }


    public interface OnLayoutListener {
        void onBack();
    }

    /**
     * Receives the dismiss events produced by the back strip's touch handling.
     */
    public void setListener(OnLayoutListener listener) {
        this.listener = listener;
    }


}
