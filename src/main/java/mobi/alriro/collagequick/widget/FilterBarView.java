/*
 * A FrameLayout with a two-page pager: a filter page (a horizontal filter list and an intensity
 * seek bar) and an adjust page (seven adjustment items and a bidirectional seek bar). setProjectX
 * binds the project, the edited part and the layout. It runs on the executor returned by
 * getDraftTack(), where it finds or creates an AdjustFilterMaterial, posts initAdjustList, gives
 * every filter icon a 125px square crop of the source bitmap and posts creation of the filter
 * adapter. Dragging the adjust bar turns the thumb position into a -100..100 value, stores it in
 * the matching AdjustBean and writes it as 0..1000 into one part's filter or every layout child's
 * filter, then requests a render.
 */
package mobi.alriro.collagequick.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.materials.AdjustFilterMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import util.DensityUtils;

import filterres.AsyncIconResource;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.AdjustBean;
import mobi.alriro.collagequick.resource.FilterArtManager;
import mobi.alriro.collagequick.widget.adapters.AdjustBarAdapter;
import mobi.alriro.collagequick.widget.adapters.FilterListAdapter;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.collagequick.widget.TextThumbSeekBar;
import mobi.alriro.lib.resource.WBRes;

/**
 * setProgress uses nextSelectPart when it is set and otherwise loops over layoutMaterial, so
 * setProjectX has to run before the adjust bar is dragged.
 */
public class FilterBarView extends FrameLayout {
    private RecyclerView recyclerView;
    private FilterListAdapter adapter;
    private MyViewPager viewPager;
    /**
     * The single part being edited; when null, adjustments go to every child of layoutMaterial
     * instead.
     */
    private BaseMaterial nextSelectPart;

    OnFilterBarViewListener mListener;
    private TextView tv_filter;
    private View select_filter_layout;
    private TextView tv_adjust;
    private View select_adjust_layout;
    /**
     * Set only by the three-argument constructor; setProjectX replaces it with its 125px square
     * crop and dispose recycles it.
     */
    private Bitmap srcBitmap;
    private LinearLayoutManager layoutManager;
    /**
     * Index 0 is the filter page and index 1 the adjust page; the pager adapter hands out these
     * same view instances.
     */
    private List<View> pages;

    private RecyclerView rv_adjust_list;
    private AdjustBarAdapter adjustBarAdapter;
    /**
     * The adjustment item the bidirectional seek bar currently drives; after initAdjustList it is
     * the first item.
     */
    AdjustBean selectAdjust;
    /**
     * Not run as an animation; the seek bar callback sets its play time to the drag position and
     * reads the eased value, so it works as a lookup curve from 0..100 to 0..100.
     */
    ValueAnimator timeAnimator;
    /**
     * Source of the initial values shown in the adjust list, and the target of writes when a
     * single part is selected.
     */
    private AdjustFilterMaterial adjustMaterial;
    MyProjectX projectX;
    /**
     * Fixed order: sharpen, exposure, contrast, lightness, saturation, vignette, balance.
     * setProgress addresses items by these indexes, so changing the order in initAdjustList means
     * changing setProgress too.
     */
    private final List<AdjustBean> adjustList = new ArrayList<>();
    TextView tv_adjust_progress;
    BidirectionalSeekBar adjust_seek_bar;
    private LayoutMaterial layoutMaterial;
    TextThumbSeekBar seekBar;

    private TextView tv_indicator;

    /**
     * Read by iniView to show or hide ll_back, so it has to be assigned before iniView runs.
     */
    private boolean isShowTitle = true;

    public FilterBarView(Context context) {
        super(context);
        iniView();
    }

    public FilterBarView(Context context, Bitmap srcBitmap, boolean isShowTitle) {
        super(context);
        this.srcBitmap = srcBitmap;
        // These fields are assigned before iniView because iniView reads isShowTitle.
        this.isShowTitle = isShowTitle;
        iniView();
    }

    public FilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Scales the image so its shorter side equals edgeLength, then crops the centred square. For
     * example, 500x300 with 125 gives longerEdge 125*500/300 = 208, a 208x125 scaled copy and a
     * crop starting at x = (208-125)/2 = 41, y = 0. Returns null on a null input, a non-positive
     * edge or a failed bitmap call.
     */
    private Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (null == bitmap || edgeLength <= 0) {
            return null;
        }

        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        // If either side already fits, the input is returned as is and is not recycled.
        if (widthOrg <= edgeLength || heightOrg <= edgeLength) return result;

        int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
        int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
        int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
        Bitmap scaledBitmap;

        try {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        } catch (Exception e) {
            return null;
        }

        int xTopLeft = (scaledWidth - edgeLength) / 2;
        int yTopLeft = (scaledHeight - edgeLength) / 2;

        try {
            result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
            scaledBitmap.recycle();
        } catch (Exception e) {
            return null;
        }

        // After a successful crop the input is recycled, so callers must use only the returned
        // bitmap.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return result;
    }


    /**
     * 从素材的子素材中查找AdjustFilterMaterial
     * @param material 要查找的素材
     * @return 找到的AdjustFilterMaterial，未找到返回null
     */
    private AdjustFilterMaterial findAdjustFilter(BaseMaterial material) {
        // Checks direct children only and returns the first match; nested materials are not
        // searched.
        for (int i = 0; i < material.getMaterialSize(); i++) {
            BaseMaterial child = material.getMaterial(i);
            if (child instanceof AdjustFilterMaterial) {
                return (AdjustFilterMaterial) child;
            }
        }
        return null;
    }


    /** 安全获取调节参数（避免空指针） */
    private int getIntSafe(final AdjustFilterMaterial afm, final String methodName, final int defaultVal) {
        try {
            if (afm == null) return defaultVal;

            if ("getSharpenProgress".equals(methodName)) return afm.getSharpenProgress();
            if ("getExposureProgress".equals(methodName)) return afm.getExposureProgress();
            if ("getContrastProgress".equals(methodName)) return afm.getContrastProgress();
            if ("getBrightnessProgress".equals(methodName)) return afm.getBrightnessProgress();
            if ("getSaturationProgress".equals(methodName)) return afm.getSaturationProgress();
            if ("getVignetteProgress".equals(methodName)) return afm.getVignetteProgress();
            if ("getBalanceProgress".equals(methodName)) return afm.getBalanceProgress();

            // 未匹配的名称返回默认值
            return defaultVal;
        } catch (Exception ignore) {
            return defaultVal;
        }
    }

    /**
     * Rebuilds all seven items from adjustMaterial's 0..1000 values converted to -100..100. A null
     * material yields the default 1000, shown as 100. It then reselects the first item and moves
     * the seek bar to that item's value.
     */
    private void initAdjustList() {
        adjustList.clear();

        adjustList.add(new AdjustBean(
                R.string.sharpen, "Sharpen",
                progress2Adjust(getIntSafe(adjustMaterial, "getSharpenProgress", 1000)),
                R.mipmap.img_adjust_sharpen,
                R.mipmap.img_adjust_sharpen_pressed,
                GPUFilterType.SHARPEN));

        adjustList.add(new AdjustBean(
                R.string.exposure, "Exposure",
                progress2Adjust(getIntSafe(adjustMaterial, "getExposureProgress", 1000)),
                R.mipmap.img_adjust_exposure,
                R.mipmap.img_adjust_exposure_pressed,
                GPUFilterType.EXPOSURE));

        adjustList.add(new AdjustBean(
                R.string.contrast, "Contrast",
                progress2Adjust(getIntSafe(adjustMaterial, "getContrastProgress", 1000)),
                R.mipmap.img_adjust_contrast,
                R.mipmap.img_adjust_contrast_pressed,
                GPUFilterType.CONTRAST));

        adjustList.add(new AdjustBean(
                R.string.lightness, "Lightness",
                progress2Adjust(getIntSafe(adjustMaterial, "getBrightnessProgress", 1000)),
                R.mipmap.img_adjust_lightness,
                R.mipmap.img_adjust_lightness_pressed,
                GPUFilterType.BRIGHTNESS));

        adjustList.add(new AdjustBean(
                R.string.saturation, "Saturation",
                progress2Adjust(getIntSafe(adjustMaterial, "getSaturationProgress", 1000)),
                R.mipmap.img_adjust_saturation,
                R.mipmap.img_adjust_saturation_pressed,
                GPUFilterType.SATURATION));

        adjustList.add(new AdjustBean(
                R.string.vignette, "Vignette",
                progress2Adjust(getIntSafe(adjustMaterial, "getVignetteProgress", 1000)),
                R.mipmap.img_adjust_vignette,
                R.mipmap.img_adjust_vignette_pressed,
                GPUFilterType.VIGNETTE));

        adjustList.add(new AdjustBean(
                R.string.balance, "Balance",
                progress2Adjust(getIntSafe(adjustMaterial, "getBalanceProgress", 1000)),
                R.mipmap.img_adjust_whitebalance,
                R.mipmap.img_adjust_whitebalance_pressed,
                GPUFilterType.WHITE_BALANCE));

        // The adapter was built on this same list instance in iniView, so notifying it is enough
        // to show the new items.
        if (adjustBarAdapter != null) adjustBarAdapter.notifyDataSetChanged();

        if (!adjustList.isEmpty()) {
            selectAdjust = adjustList.get(0);
            updateSelectItemProgress();
        }
    }

    final void notifySelectItem(int progress) {
        if (selectAdjust == null) {
            return;
        }
        // selectAdjust.getType() is passed as the name, so it has to equal one of the keys
        // setProgress compares against.
        setProgress(progress, selectAdjust.getType());
    }

    /**
     * Maps the material's 0..1000 range to the UI's -100..100 range: 0 gives -100, 250 gives -50,
     * 500 gives 0 and 1000 gives 100.
     */
    private int progress2Adjust(int current) {
        return Math.round(100 * 2f * (current / 1000f) - 100);
    }

    /**
     * Recycles the source bitmap and releases the filter adapter. The adapter exists only after
     * setProjectX's posted step has run.
     */
    public void dispose() {
        if (srcBitmap != null) {
            if (!srcBitmap.isRecycled())
                srcBitmap.recycle();
        }
        srcBitmap = null;

        if (adapter != null) {
            adapter.dispose();
        }
    }

    /**
     * Reverses the disabled, half-transparent state the filter seek bar starts in and gets when
     * filter position 0 is picked.
     */
    public void enableSeekBar() {
        seekBar.setEnabled(true);
        seekBar.setAlpha(1.0f);
    }

    public BaseMaterial getNextSelectPart() {
        return nextSelectPart;
    }

    public OnFilterBarViewListener getmListener() {
        return mListener;
    }

    public void hideTextSeekBarProgress(){
        if(tv_indicator!=null){
            tv_indicator.setVisibility(INVISIBLE);
        }
    }

    /**
     * Inflates the bar, builds both pager pages, wires the tab, list and seek bar listeners, and
     * highlights the first tab.
     */
    public void iniView() {
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_filter_bar, this, true);
        // Setting an empty listener makes the view clickable, so taps on blank areas are consumed
        // here and do not reach views underneath.
        setOnClickListener(view -> {
        });

        View ll_back = findViewById(R.id.ll_back);
        ll_back.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
		// Returning true on ACTION_DOWN is what delivers the later MOVE and UP events. onBack
		// fires once per gesture: on the first MOVE past 50px of vertical travel, or else on UP.
		findViewById(R.id.ll_back).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionY = (int) event.getY();
                        mBackFired = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int disY = (int) (event.getY() - mLastMotionY);
                        if (!mBackFired && Math.abs(disY) > mTouchSlop) {
                            mBackFired = true;
                            if (filterOnBack != null) {
                                filterOnBack.onBack();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!mBackFired && filterOnBack != null) {
                            filterOnBack.onBack();
                        }
                        break;
                    default:
                        // Other actions, including ACTION_CANCEL, return false and never fire
                        // onBack.
                        return false;
                }
                return true;
            }
        });
        tv_filter = (TextView) findViewById(R.id.tv_filter);
        tv_adjust = (TextView) findViewById(R.id.tv_adjust);
        select_filter_layout = findViewById(R.id.filter_layout);
        select_adjust_layout = findViewById(R.id.adjust_magazine);

		CollageQuickApplication.setBoldFont(tv_filter);
		CollageQuickApplication.setBoldFont(tv_adjust);



        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        pages = new ArrayList<>();
        Context context = getContext();


        // Inflated without a parent; the pager adapter attaches it in instantiateItem.
        View view = layoutInflater.inflate(R.layout.view_filter_item_bar,
                null);
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);

        seekBar = view.findViewById(R.id.adjust_seek_bar);
        // The filter intensity bar starts disabled until enableSeekBar runs or a filter other than
        // position 0 is clicked.
        seekBar.setEnabled(false);
        tv_indicator = view.findViewById(R.id.tv_indicator);
        pages.add(view);

        View adjustView = layoutInflater.inflate(R.layout.view_adjust_item_bar, null);
        pages.add(adjustView);
        rv_adjust_list = adjustView.findViewById(R.id.rv_list);
        tv_adjust_progress = adjustView.findViewById(R.id.tv_current_progress);
        adjust_seek_bar = adjustView.findViewById(R.id.bs_current_progress);

        adjustBarAdapter = new AdjustBarAdapter(adjustList, getContext());
        LinearLayoutManager adjustLayoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        if (rv_adjust_list != null) {
            rv_adjust_list.setLayoutManager(adjustLayoutManager);
            rv_adjust_list.setAdapter(adjustBarAdapter);
        }

        // With AccelerateInterpolator's default factor the eased fraction is t squared, so a play
        // time of 50 out of 100 reads back as 25.
        timeAnimator = ValueAnimator.ofFloat(0, 100);
        timeAnimator.setDuration(100);
        timeAnimator.setInterpolator(new AccelerateInterpolator());

        tv_filter.setOnClickListener(view1 -> viewPager.setCurrentItem(0));
        tv_adjust.setOnClickListener(view1 -> viewPager.setCurrentItem(1));
        // Tapping an item makes it current and moves the seek bar to that item's stored value.
        adjustBarAdapter.setOnItemClickListener(adjust -> {
            selectAdjust = adjust;
            updateSelectItemProgress();
        });

        if (adjust_seek_bar != null) {

            // The floating value label stays hidden until the first drag callback positions it.
            if (tv_adjust_progress != null) {
                tv_adjust_progress.setVisibility(INVISIBLE);
            }
            adjust_seek_bar.setOnProgressCallBackListener(new BidirectionalSeekBar.CallBackListener() {
                @Override
                public void onCurrentProgress(int progress, float current) {
                    if (selectAdjust == null) {
                        return;
                    }
                    float realValue;
                    // Negative positions mirror the curve, so -50 becomes -25 and 50 becomes 25.
                    if (progress < 0) {
                        timeAnimator.setCurrentPlayTime(-progress);
                        realValue = -(float) timeAnimator.getAnimatedValue();
                    } else {
                        timeAnimator.setCurrentPlayTime(progress);
                        realValue = (float) timeAnimator.getAnimatedValue();
                    }

                    if (tv_adjust_progress != null) {
                        String text = ((int) realValue) + "";
                        tv_adjust_progress.setText(text);
                        // Posted so that getWidth reflects the new text. The label is centred on
                        // the seek bar's x offset within this view plus current, then clamped to
                        // [0, width - textWidth]. For example, an offset of 40, current 200 and
                        // text width 30 give 225.
                        tv_adjust_progress.post(() -> {
                            float textWidth = tv_adjust_progress.getWidth();
                            int[] location = new int[2];
                            adjust_seek_bar.getLocationOnScreen(location);
                            int[] parentLocation = new int[2];
                            FilterBarView.this.getLocationOnScreen(parentLocation);
                            float relativeX = location[0] - parentLocation[0];
                            float adjustedX = relativeX + current - textWidth / 2;
                            float maxX = FilterBarView.this.getWidth() - textWidth;
                            if (adjustedX < 0) {
                                adjustedX = 0;
                            }
                            if (adjustedX > maxX) {
                                adjustedX = maxX;
                            }
                            tv_adjust_progress.setX(adjustedX);

                            if (tv_adjust_progress.getVisibility() != VISIBLE) {
                                tv_adjust_progress.setVisibility(VISIBLE);
                            }
                        });
                    }
                    // Receives the eased -100..100 value, not the raw thumb position.
                    notifySelectItem((int) realValue);
                }

                @Override
                public void onProgressFinish() {
                    if (projectX != null) {
                        // A MATERIAL_CHANGE event fires once when a drag finishes; the individual
                        // drag steps only request a render.
                        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
                    }
                    if (tv_adjust_progress != null) {
                        tv_adjust_progress.setVisibility(INVISIBLE);
                    }
                }

                @Override
                public void onStopTracking() {
                    if (tv_adjust_progress != null) {
                        tv_adjust_progress.setVisibility(INVISIBLE);
                    }
                }
            });
        }

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position,
                                    @NonNull Object object) {
                // Pages are kept in the pages list for reuse, so destroyItem only detaches them.
                container.removeView(pages.get(position));
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = pages.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // instantiateItem returns the page view itself as its key, so an identity check
                // matches it.
                return view == o;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Called directly because setCurrentItem(0) on a pager already at 0 does not report a page
        // change.
        selectTab(0);
        viewPager.setCurrentItem(0);
    }

    /**
     * Clears both tabs, then highlights the one at position; any position other than 0 or 1 leaves
     * both unselected.
     */
    private void selectTab(int position) {
        int selectColor = getContext().getResources().getColor(R.color.textColor);
        int unSelectColor = getContext().getResources().getColor(R.color.groupUnSelectTextColor);
        tv_filter.setTextColor(unSelectColor);
        tv_adjust.setTextColor(unSelectColor);

        select_filter_layout.setVisibility(View.INVISIBLE);
        select_adjust_layout.setVisibility(View.INVISIBLE);

        if (position == 0) {
            tv_filter.setTextColor(selectColor);
            select_filter_layout.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            tv_adjust.setTextColor(selectColor);
            select_adjust_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据名称设置AdjustFilterMaterial的进度
     * @param adjustMaterial AdjustFilterMaterial对象
     * @param progress 进度值
     * @param name 调整类型名称
     */
    private void setAdjustMaterialProgress(AdjustFilterMaterial adjustMaterial, int progress, String name) {
        // The names are the English keys given in initAdjustList. An unmatched name changes
        // nothing. Values are in the material's 0..1000 range.
        if ("Sharpen".equals(name)) {
            adjustMaterial.setSharpenProgress(progress);
        } else if ("Exposure".equals(name)) {
            adjustMaterial.setExposureProgress(progress);
        } else if ("Contrast".equals(name)) {
            adjustMaterial.setContrastProgress(progress);
        } else if ("Lightness".equals(name)) {
            adjustMaterial.setBrightnessProgress(progress);
        } else if ("Saturation".equals(name)) {
            adjustMaterial.setSaturationProgress(progress);
        } else if ("Vignette".equals(name)) {
            adjustMaterial.setVignetteProgress(progress);
        } else if ("Balance".equals(name)) {
            adjustMaterial.setBalanceProgress(progress);
        }
    }

    /**
     * Converts -100..100 back to 0..1000, so 0 gives 500, -25 gives 375 and 100 gives 1000. It
     * then stores the UI value in the list item and writes the converted value into the target
     * filter. A render request follows.
     */
    private void setProgress(int progress, String name) {
        int real = Math.round((progress + 100) / 200f * 1000);

        // 更新adjustList中的进度
        if ("Sharpen".equals(name)) {
            adjustList.get(0).setProgress(progress);
        } else if ("Exposure".equals(name)) {
            adjustList.get(1).setProgress(progress);
        } else if ("Contrast".equals(name)) {
            adjustList.get(2).setProgress(progress);
        } else if ("Lightness".equals(name)) {
            adjustList.get(3).setProgress(progress);
        } else if ("Saturation".equals(name)) {
            adjustList.get(4).setProgress(progress);
        } else if ("Vignette".equals(name)) {
            adjustList.get(5).setProgress(progress);
        } else if ("Balance".equals(name)) {
            adjustList.get(6).setProgress(progress);
        }

        if (nextSelectPart != null) {
            // adjustMaterial may still be null if setProjectX's background step has not assigned
            // it yet, so it is created here when missing.
            if (adjustMaterial == null) {
                adjustMaterial = new AdjustFilterMaterial();
                adjustMaterial.setInfinite(true);
            }
            setAdjustMaterialProgress(adjustMaterial, real, name);

            // The filter is attached only once; later drags just update its values.
            // MATERIAL_CHANGE is tagged right before the part gains the new material.
            if (nextSelectPart.getIndexOfMaterial(adjustMaterial) == -1) {
                ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
                nextSelectPart.addMaterial(adjustMaterial);
            }
        } else {
            // Whole-layout mode: each child gets its own filter, created if missing, and all of
            // them receive the same value for this one setting. Their other settings are left
            // unchanged.
            for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
                BaseMaterial part = layoutMaterial.getChild(i);

                // 获取或创建AdjustFilter
                AdjustFilterMaterial partAdjustFilter = findAdjustFilter(part);
                if (partAdjustFilter == null) {
                    partAdjustFilter = new AdjustFilterMaterial();
                    partAdjustFilter.setInfinite(true);
                }

                // 设置进度
                setAdjustMaterialProgress(partAdjustFilter, real, name);

                // 如果还没添加到容器，则添加
                if (part.getIndexOfMaterial(partAdjustFilter) == -1) {
                    ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
                    part.addMaterial(partAdjustFilter);
                }
            }
        }
        if (projectX != null) {
            projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
        }
    }


    /**
     * The label shows the stored -100..100 value. The seek bar receives the inverse of the drag
     * curve, so the thumb lands where a drag would have produced that value.
     */
    private void updateSelectItemProgress() {

        if (selectAdjust == null) {
            return;
        }
        int progress = selectAdjust.getProgress();

        if (tv_adjust_progress != null) {
            tv_adjust_progress.setText(String.valueOf(progress));
        }

        int realProgress = mapProgressToRealProgress(progress);
        if (adjust_seek_bar != null) {
            adjust_seek_bar.setProgress(realProgress);
        }
    }
    /**
     * 将线性进度映射到开平方效果
     *
     * @param linearProgress 线性拖动得到的原始进度（正负）
     * @return 映射后的真实进度值（带方向）
     */
    public int mapProgressToRealProgress(float linearProgress) {
        // Uses the animator's duration, 100, as the full thumb range, so this inverts the squared
        // curve: 10 * sqrt(|v|). For example, 25 gives 50, -49 gives -70 and 30 gives 54 after
        // truncation.
        final float MAX_WIDTH = (timeAnimator != null) ? (float) timeAnimator.getDuration() : 100f;
        final float MAX_PROGRESS = 10f;
        float sqrtOutput;
        if (linearProgress < 0) {
            sqrtOutput = (float) Math.sqrt(-linearProgress);
        } else {
            sqrtOutput = (float) Math.sqrt(linearProgress);
        }
        float realProgress = sqrtOutput * MAX_WIDTH / MAX_PROGRESS;
        return (linearProgress < 0) ? (int) -realProgress : (int) realProgress;
    }

    /**
     * Highlights the filter's index and scrolls it to the middle. The offset is half the screen
     * width minus half the icon width; a 1080 screen and a 168 icon give 456. Nothing happens
     * until the adapter exists, and an index below 0 skips the scroll.
     */
    public void selectFilter(GPUFilterType filterType) {
        FilterArtManager artManager = FilterArtManager.getSingletManager(getContext());
        if (adapter != null) {
            int position = artManager.getIndexOf(filterType);
            adapter.selectFilter(position);

            if ((adapter.getItemCount() > 0) &&
                    (position >= 0)) {
                int iconWidth = DensityUtils.dp2px(getContext(), 56);
                int offset = DensityUtils.getScreenWidth(getContext()) / 2 - (iconWidth / 2);
                layoutManager.scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * When null, the back row consumes touches without notifying anyone.
     */
    public FilterOnBack filterOnBack;

    public void setFilterOnBack(FilterOnBack filterOnBack) {
        this.filterOnBack = filterOnBack;
    }

    /**
     * Gesture state shared with the ll_back touch listener; the threshold is in raw pixels of
     * vertical travel.
     */
    private int mTouchSlop = 50;
    private int mLastMotionY = 0;
    private boolean mBackFired = false;


    public void setOnProgressChangeListener(TextThumbSeekBar.OnIndicatorSeekBarChangeListener listener) {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(listener);
        }
    }

    /**
     * Stores the three references first, then does the material lookup and the bitmap work on the
     * executor from getDraftTack(). Changes to views are posted back to them with post.
     */
    public void setProjectX(MyProjectX projectX, BaseMaterial part, LayoutMaterial
            layoutMaterial) {

        this.projectX = projectX;
        this.nextSelectPart = part;
        this.layoutMaterial = layoutMaterial;

        projectX.getDraftTack().execute(() -> {
            if (nextSelectPart != null) {
                adjustMaterial = findAdjustFilter(nextSelectPart);
            } else {
                List<AdjustFilterMaterial> childFilters = new ArrayList<>();
                for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
                    AdjustFilterMaterial adjustFilterMaterial = findAdjustFilter(layoutMaterial.getChild(i));
                    if (adjustFilterMaterial != null) childFilters.add(adjustFilterMaterial);
                }
                if (childFilters.size() == layoutMaterial.getChildSize()) {
                    // With zero children the sizes match but the list is empty, so the null check
                    // below supplies a new filter.
                    if (!childFilters.isEmpty()) adjustMaterial = childFilters.get(0);
                }
            }
            // A new filter made here is not yet attached to anything; setProgress attaches it on
            // the first drag.
            if (adjustMaterial == null) {
                adjustMaterial = new AdjustFilterMaterial();
                adjustMaterial.setInfinite(true);
            }
            if (pages.size() > 1 && pages.get(1) != null) {
                pages.get(1).post(() -> initAdjustList());
            }

            FilterArtManager artManager = FilterArtManager.getSingletManager(getContext());
            // Replaced by the square crop, by the unchanged input when it is small, or by null on
            // failure. On success every filter resource receives the same bitmap.
            srcBitmap = centerSquareScaleBitmap(srcBitmap, 125);
            if (srcBitmap != null) {
                for (int i = 0; i < artManager.getCount(); i++) {
                    ((AsyncIconResource) artManager.getRes(i)).setBitmap(srcBitmap);
                }
            }
            // The adapter is created on the UI thread; until this runs, selectFilter and dispose
            // skip the adapter.
            recyclerView.post(() -> {
                adapter = new FilterListAdapter(recyclerView.getContext());
                recyclerView.setAdapter(adapter);

                adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        if (mListener != null) {
                            // Position 0 disables the intensity bar and dims it to half opacity,
                            // while any other position enables it. With no listener set, clicks
                            // change neither the bar nor the filter.
                            if (position == 0) {
                                seekBar.setEnabled(false);
                                seekBar.setAlpha(0.5f);
                            } else {
                                seekBar.setEnabled(true);
                                seekBar.setAlpha(1f);
                            }
                            FilterArtManager artManager = FilterArtManager.getSingletManager(getContext());
                            // Reports the clicked resource with a null identifier, the total
                            // filter count and the clicked position.
                            mListener.resourceFilterChanged(artManager.getRes(position), null, artManager.getCount(), position);
                        }
                    }
                });
            });
        });
    }

    public void setSeekBarProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }

    }

    /**
     * Shows progress as a truncated percentage of the bar's max, so 37 of 50 gives 74, and sets
     * the label's left margin to leftMargin. The cast requires tv_indicator to sit inside a
     * LinearLayout.
     */
    public void setTextSeekBarProgress(int progress, float leftMargin) {
        if (tv_indicator == null || seekBar == null) {
            return;
        }

        // 获取 LinearLayout 的 LayoutParams
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_indicator.getLayoutParams();
        String text = "";
        float max = seekBar.getMax();
        int percent = (int) (progress / max * 100);
        text = String.valueOf(percent);

        tv_indicator.setText(text);
            params.leftMargin = (int) leftMargin;
            tv_indicator.setLayoutParams(params);

    }


    public void setmListener(OnFilterBarViewListener mListener) {
        this.mListener = mListener;
    }

    public interface FilterOnBack {
        void onBack();
    }

    /**
     * resourceFilterChanged carries the clicked filter resource, a null identifier, the number of
     * filters and the clicked index.
     */
    public interface OnFilterBarViewListener {

        void onFilterBarDisappear();

        void resourceFilterChanged(final WBRes selectedRes, String filterIndentify,
                                   int totalCout, int currentPosition);
    }

    /**
     * INVISIBLE and VISIBLE are used here so the label keeps its layout space while it is hidden.
     */
    public void showTextSeekBarProgress() {
        if(tv_indicator!=null){
            tv_indicator.setVisibility(VISIBLE);
        }
    }
}
