/*
 * Builds the sticker picker panel: it inflates its layout, shows a loading indicator and registers
 * with the shared NewStickerMenuManger, then rebuilds the ViewPager adapter whenever the manager
 * reports new data or a finished remote load. Manager callbacks are posted to the UI thread and
 * funnelled through schedulePagerInit, which debounces them into one delayed rebuild. Taps outside
 * the content, on the top area or a close of the SplitView all reach the item listener as close or
 * prompt depending on isNeedMaterialBuy. dispose must be called to unregister from the manager and
 * release the adapter, tab and BitmapCache cache.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import util.DensityUtils;
import util.NetworkUtil;
import mobi.alriro.collagequick.tracks.DisposeTack;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.StickerSelectGridFragment;
import mobi.alriro.collagequick.activity.adapter.NewStickerPagerAdapter;
import mobi.alriro.collagequick.resource.NewStickerMenuManger;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.widget.StickerPagerTabStrip;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.resource.WBRes;

import sticker.StickerGroupRes;
import stickertype.StickerType;
import cache.BitmapCache;

public class NewStickerView extends FrameLayout  {

    private SplitView splitView;

    StickerPagerTabStrip tab;
    private View topView;
    private ViewPager pager;
    private StickerSelectGridFragment.OnSelectItemListener listener;


    private FrameLayout btnBack;//返回按钮


    private final Handler handler = new Handler();

    private boolean isNeedMaterialBuy = false;
    private NewStickerPagerAdapter pagerAdapter;
    private NewStickerMenuManger stickerMenuManger;

    private Context mContext;
    private DisposeTack disposeTack;
    private ImageView iv_loading;
    private View loadingOverlay;
    private View marginTopView;




    /**
     * initLayout runs inside this(...) before disposeTack is assigned, so it first creates its own
     * TaskExecutor, which the assignment below then replaces with the argument.
     */
    public NewStickerView(@NonNull Context context,  DisposeTack disposeTack) {
        this(context, null, 0);
        this.disposeTack = disposeTack;
    }
    /**
     * Precondition: the view must be created with a FragmentActivityTemplate context, otherwise
     * this cast throws when the pager is built.
     */
    private FragmentActivityTemplate getMyContext() {
        return (FragmentActivityTemplate) getContext();
    }
    /**
     * Page to open after each adapter rebuild; it is clamped to the available pages there.
     */
    private int selectPagerItem = 1;
    private void initLayout() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_new_sticker, this, true);
        if (disposeTack == null) {
            disposeTack = new DisposeTack();
        }
        pager = (ViewPager) findViewById(R.id.sticker_pager_1);
        tab = (StickerPagerTabStrip) findViewById(R.id.sticker_bar);
        marginTopView = findViewById(R.id.view_margin_top);
        topView = findViewById(R.id.view_top);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        loadingOverlay = findViewById(R.id.sticker_loading_overlay);
        splitView = (SplitView) findViewById(R.id.ll_content);
        // mContext is set in the three-argument constructor before initLayout runs, so it is
        // non-null here.
        if (!NetworkUtil.isConnected(mContext)) {
            Toast.makeText(mContext, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
        splitView.setOnCloseListener(new SplitView.OnCloseListener() {
            @Override
            public void onClose() {
                if (listener != null) {
                    // Closing is allowed only while no material purchase is pending; otherwise the
                    // listener is asked to prompt. isCanClose tests the same condition.
                    if (tab != null && !isNeedMaterialBuy) {
                        listener.onCloseClick();
                        return;
                    }
                    listener.onPromptClick();
                }
            }
        });

        Glide.with(this).load("file:///android_asset/loading/loading_gif.gif").into(iv_loading);
        stickerMenuManger = NewStickerMenuManger.getInstance(getContext());
        stickerMenuManger.removeOnLoadingStateChangedListener(stickerLoadingListener);
        stickerMenuManger.removeOnDataChangedListener(stickerDataChangedListener);
        stickerMenuManger.addOnLoadingStateChangedListener(stickerLoadingListener);
        stickerMenuManger.addOnDataChangedListener(stickerDataChangedListener);
        tab.setTabPaddingLeftRight(2);
        // The indicator stays up until initPagerRunnable finishes; while a remote load runs, the
        // rebuild waits for the loading-state callback instead of being scheduled now.
        showLoading(true);
        if (stickerMenuManger != null && !stickerMenuManger.isLoadingRemote()) {
            schedulePagerInit();
        }
        marginTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (tab != null && !isNeedMaterialBuy) {
                        listener.onCloseClick();
                        return;
                    }
                    listener.onPromptClick();
                }
            }
        });
        topView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (tab != null && !isNeedMaterialBuy) {
                        listener.onCloseClick();
                        return;
                    }
                    listener.onPromptClick();
                }
            }
        });
        // A null listener still marks the view clickable, so taps on empty parts of the panel are
        // consumed here rather than reaching views below.
        setOnClickListener(null);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setStickerBg() {
    }

    private final NewStickerMenuManger.OnLoadingStateChangedListener stickerLoadingListener = loading -> onStickerLoadingStateChanged(loading);
    private final NewStickerMenuManger.OnDataChangedListener stickerDataChangedListener = this::onStickerDataChanged;

    /**
     * Posting moves the work onto the UI thread whatever thread the manager calls from.
     */
    private void onStickerDataChanged() {
        post(() -> {
            if (stickerMenuManger != null && stickerMenuManger.isLoadingRemote()) {
                showLoading(true);
            } else {
                schedulePagerInit();
            }
        });
    }

    private void onStickerLoadingStateChanged(boolean loading) {
        post(() -> {
            showLoading(loading);
            if (!loading) {
                schedulePagerInit();
            }
        });
    }

    /**
     * Debounces rebuilds: a pending run is cancelled before a new one is queued after
     * XClickUtil.getLoadTime(), so several callbacks in a row give one rebuild.
     */
    private void schedulePagerInit() {
        handler.removeCallbacks(initPagerRunnable);
        handler.postDelayed(initPagerRunnable, XClickUtil.getLoadTime());
    }

    private final Runnable initPagerRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again because a remote load may have started during the delay; the next
            // finished-loading callback reschedules the rebuild.
            if (stickerMenuManger != null && stickerMenuManger.isLoadingRemote()) {
                return;
            }

            if (pager == null || tab == null) {
                return;
            }

            // The previous adapter is disposed and the tab strip released before the replacement
            // is attached.
            if (pagerAdapter != null) {
                pagerAdapter.dispose();
                pagerAdapter = null;
                tab.release();
            }

            pagerAdapter = new NewStickerPagerAdapter(getMyContext().getSupportFragmentManager(), getMyContext(), disposeTack);
            pagerAdapter.setOnItemClickListener(listener);
            pager.setAdapter(pagerAdapter);
            tab.setViewPager(pager);
            // Example: with the default selectPagerItem of 1 and a single page the clamp gives 0;
            // with no pages setCurrentItem is skipped.
            int count = pagerAdapter.getCount();
            if (count > 0) {
                pager.setCurrentItem(Math.max(0, Math.min(selectPagerItem, count - 1)));
            }
            showLoading(false);
        }
    };

    private void showLoading(boolean show) {
        if (iv_loading != null) {
            iv_loading.setVisibility(show ? VISIBLE : GONE);
        }
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(show ? VISIBLE : GONE);
        }
    }


    public NewStickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewStickerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initLayout();
    }

    /**
     * Stored for later rebuilds, which pass it to each new adapter, and also pushed into the
     * current adapter if one exists.
     */
    public void OnStickerItemClickListener(StickerSelectGridFragment.OnSelectItemListener listener) {
        this.listener = listener;
        if (pagerAdapter != null) {
            pagerAdapter.setOnItemClickListener(listener);
        }
    }


    /**
     * Cancels any rebuild queued on the handler, then detaches from the manager and releases the
     * adapter, the tab strip and the BitmapCache singleton's cache.
     */
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        if (stickerMenuManger != null) {
            stickerMenuManger.removeOnLoadingStateChangedListener(stickerLoadingListener);
            stickerMenuManger.removeOnDataChangedListener(stickerDataChangedListener);
        }
        if (pagerAdapter != null) {
            pagerAdapter.setOnItemClickListener(null);
            pagerAdapter.dispose();
            pagerAdapter = null;
        }
        if (tab != null) {
            tab.release();
        }
        BitmapCache.getInstance().clear();
    }

    /**
     * Returns null until the first adapter has been built.
     */
    public StickerType getStickerTypeEnum(int position) {
        if (pagerAdapter != null) {
            return pagerAdapter.getStickerTypeEnum(position);
        }
        return null;
    }


    public boolean isCanClose() {
        return tab != null && !isNeedMaterialBuy;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only handler work is cancelled on detach; the manager listeners stay registered until
        // dispose.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Marks the sticker group at the current page as usable, refreshes that page's fragment and
     * the tab strip, and clears isNeedMaterialBuy so close taps close again. It relies on the
     * manager's resource index matching the pager position and on the adapter item being a
     * StickerSelectGridFragment.
     */
    public void refreshVipStick() {
        if (pager == null || pagerAdapter == null) return;
        int currentItem = pager.getCurrentItem();
        WBRes res = NewStickerMenuManger.getInstance(getContext()).getRes(currentItem);
        if (res instanceof StickerGroupRes) {
            StickerGroupRes stickerMenuItem = (StickerGroupRes) res;
            stickerMenuItem.setCanUse(true);
            StickerSelectGridFragment fragment = (StickerSelectGridFragment) pagerAdapter.getItem(currentItem);
            fragment.refreshStickerView(stickerMenuItem);
            tab.notifyDataSetChanged();
            isNeedMaterialBuy = false;
        }
    }

    private float lastY;

    /**
     * The value is kept for the next rebuild, where it is clamped; a jump made now on an existing
     * adapter uses it unclamped.
     */
    public void setPagerItem(int selectPagerItem) {
        this.selectPagerItem = selectPagerItem;
        if (pager.getAdapter() != null) {

            pager.setCurrentItem(selectPagerItem);
        }
    }

    /**
     * With a title bar, the status_bar view is shown and padded down by the status bar height so
     * the content starts below it.
     */
    protected void setTitleLocation() {
        if (FragmentActivityTemplate.isTitleBar) {
            FrameLayout statusBar = (FrameLayout) findViewById(R.id.status_bar);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.setPadding(0, DensityUtils.getStatusBarHeight(mContext), 0, 0);
        }
    }
}
