/*
 * Builds a collage editing panel whose ViewPager holds up to three pages: sliders for outer
 * margin, inner spacing, corner rounding and blur; a space-border editor; and a lace-border
 * picker. Tab taps and page swipes both go through selectButton. It highlights the tab and, for
 * the first two pages, finds on a worker thread the slider position matching the current value by
 * stepping an accelerating ValueAnimator, then posts back to the main thread to move the sliders
 * and attach listeners. Slider moves are turned back into values through the same animators,
 * written into the shared LayoutMaterial, passed to the activity's collage use and announced
 * through the project so it redraws and saves a memento. Border and lace choices leave through
 * LayoutViewListener, and touches on the back strip report onBack through OnLayoutListener.
 */
package mobi.alriro.collagequick.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;
import mobi.alriro.collagequick.activity.loader.ScratchTemplateLoader;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.resource.ColorRes;
import mobi.alriro.collagequick.resource.LaceBorderRes;
import mobi.alriro.collagequick.view.DisplayCollageView;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.instatextview.resource.manager.BgTextureManager;
import mobi.alriro.lib.sysbackground.color.SysColors;

import mobi.alriro.lib.collage.utils.ScaleConfig;

/**
 * Holds the pages in the views list, which serves both as the pager's data and as the map from
 * page to tab.
 */
public class LayoutBorderView extends FrameLayout implements View.OnClickListener {
    /**
     * Maps slider play time 0 to 1000 ms onto a border width of 0 to 500; with the default
     * AccelerateInterpolator the value is 500 × (t/1000)², so t = 500 gives 125.
     */
    ValueAnimator spaceBorderWidthAnimator;
    /**
     * Latest space-border width, set by addItemSpaceBorderView or by the width slider;
     * selectButton(1) uses it as the target when it places the slider.
     */
    float spaceBorderWidth;
    private SpaceBorderView itemSpaceBorderView;
    private LaceBorderView itemBorderView;//蕾丝边框
    private MyAdatper myAdatper;
    private MyViewPager viewPager;
    private LinearLayout ll_back;
    private FrameLayout colorPopLayout;
    private TextView tv_drawing, tv_margin, tv_lace_border;
    private View select_drawing, select_border, select_lace_border;

    AdjustBarView itemAdjustBarView;//边距调整

    private EventManager eventManager;
    /**
     * 滑动关闭
     */
    private int mTouchSlop = 50;// 滑动阈值
    /**
     * Y where the current gesture went down; each move is measured from this point, which stays
     * fixed until the next ACTION_DOWN.
     */
    private int mLastMotionY = 0;
    /**
     * Set once onBack has fired in the current gesture, so the move branch and the up branch never
     * both report it.
     */
    private boolean mBackFired = false;
    private View.OnTouchListener ll_back_touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionY = (int) event.getY();// 按下时记录坐标
                    // Cleared at each new press so every gesture can report onBack once.
                    mBackFired = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int dy = (int) (event.getY() - mLastMotionY);// 计算滑动的距离
                    // onBack fires on the first move event past the 50 px threshold, in either
                    // direction, and then not again in this gesture.
                    if (Math.abs(dy) > mTouchSlop && !mBackFired) {// 当滑动距离大于阈值时
                        mBackFired = true;
                        if (listener != null)
                            listener.onBack();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A tap or short drag also closes the panel: a 30 px drag then release reports
                    // onBack here, while a 60 px drag has already reported it during the move.
                    if (listener != null && !mBackFired)
                        listener.onBack();
                    return true;
            }
            // Other actions are not consumed.
            return false;
        }
    };
    /**
     * 动画
     */
    ValueAnimator marginAnimator;//边距改变动画
    ValueAnimator paddingAnimator;//内边距改变动画
    ValueAnimator roundAnimator;//圆角
    ValueAnimator blenderAnimator;//模糊
    /**
     * 默认边距|内部边距动画进度值
     */
    int defMarginPro, defPaddingPro;
    /**
     * Set when a nonzero blur forced a default 12.0 layout padding to 0, so that moving the blur
     * back to 0 can restore it.
     */
    boolean isResetLayoutPadding;//是否减值过布局边距
    /**
     * The same for the space padding.
     */
    boolean isResetSpacePadding;//是否减值图片内部边距
    /**
     * Created on the thread that builds the view and used to post slider results from the worker
     * threads back to it.
     */
    private Handler handler = new Handler();
    /**
     * Upper blur radius for the blur animator; initView sets it from the child count.
     */
    private int radiusMax = 500;
    CollageActivityX activity;
    private boolean isFunnyTemplate;
    /**
     * 保存参数
     */
    private int templateNumber;
    private int imageNumber;
    private ArrayList<String> uriList;
    LayoutMaterial layoutMaterial;
    private int selectPosition;
    private boolean isTemplateEdit;
    MyProjectX projectX;//新画架

    @Deprecated
    public LayoutBorderView(FragmentActivityTemplate startActivity, boolean isFunnyTemplate, int templateNumber, int imageNumber, ArrayList<String> uriList, DisplayCollageView displayCollageView, boolean isTemplateEdit) {
        super(startActivity);
    }

    /**
     * Every field must be assigned before initView, which reads layoutMaterial for the child count
     * and activity for the template loader.
     */
    public LayoutBorderView(CollageActivityX startActivity, MyProjectX projectX, LayoutMaterial layoutMaterial, boolean isFunnyTemplate, int templateNumber, int imageNumber, ArrayList<String> uriList, boolean isTemplateEdit) {
        super(startActivity);
        activity = startActivity;
        this.isFunnyTemplate = isFunnyTemplate;
        this.templateNumber = templateNumber;
        this.imageNumber = imageNumber;
        this.uriList = uriList;
        this.layoutMaterial = layoutMaterial;
        selectPosition = templateNumber;
        this.isTemplateEdit = isTemplateEdit;
        /**
         * 新画架
         */
        this.projectX = projectX;// 传入画架
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the layout's views become children of this
        // FrameLayout and findViewById works right after.
        inflater.inflate(R.layout.layout_border_adjust_view, this, true);
        eventManager = EventManager.getEventManagerInstance();
        // An empty listener makes the root clickable, so taps on the panel's background are
        // consumed here and do not reach views behind it.
        findViewById(R.id.rl_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //什么都不做
            }
        });
        // The list must exist before the page views are added to it below and before the adapter
        // reads its size.
        views = new ArrayList<>();
        findViewById(R.id.rtl_drawing).setOnClickListener(this);
        findViewById(R.id.rtl_margin).setOnClickListener(this);
        findViewById(R.id.rtl_lace_border).setOnClickListener(this);//蕾丝特效
        tv_drawing = findViewById(R.id.tv_drawing);
        tv_margin = findViewById(R.id.tv_margin);
        tv_lace_border = findViewById(R.id.tv_lace_border);//蕾丝特效text
        ll_back = findViewById(R.id.ll_back);
        CollageQuickApplication.setBoldFont(tv_drawing);
        CollageQuickApplication.setBoldFont(tv_margin);
        CollageQuickApplication.setBoldFont(tv_lace_border);
        select_drawing = findViewById(R.id.select_drawing);
        select_border = findViewById(R.id.select_border);
        select_lace_border = findViewById(R.id.select_lace_border);//蕾丝特效
        // Margin and padding values run from 0 to 300 as 300 × (t/1000)²; a default padding of 12
        // therefore maps to slider time 200, since 300 × 0.2² = 12.
        marginAnimator = ValueAnimator.ofFloat(0, 300);
        marginAnimator.setDuration(1000);
        marginAnimator.setInterpolator(new AccelerateInterpolator());
        paddingAnimator = ValueAnimator.ofFloat(0, 300);
        paddingAnimator.setDuration(1000);
        paddingAnimator.setInterpolator(new AccelerateInterpolator());
        roundAnimator = ValueAnimator.ofFloat(0, 1000);
        roundAnimator.setDuration(1000);
        roundAnimator.setInterpolator(new AccelerateInterpolator());
        /**
         * 模糊滤镜
         */
        int childSize = layoutMaterial.getChildSize();
        // Fewer cells allow a larger blur: 16 or more cells give 100, 10 to 15 give 166, 4 to 9
        // give 250 and fewer than 4 give 500.
        radiusMax = 500;
        if (childSize >= 16)
            radiusMax = 100;
        else if (childSize >= 10)
            radiusMax = 166;
        else if (childSize >= 4)
            radiusMax = 250;
        blenderAnimator = ValueAnimator.ofFloat(0, radiusMax);
        blenderAnimator.setDuration(1000);
        blenderAnimator.setInterpolator(new AccelerateInterpolator());
        /**
         * 边框
         */
        spaceBorderWidthAnimator = ValueAnimator.ofFloat(0, 500);
        spaceBorderWidthAnimator.setDuration(1000);
        spaceBorderWidthAnimator.setInterpolator(new AccelerateInterpolator());
        LayoutTemplateLoader loader = activity.getTemplateLoader();
        // The adjust view is built before selectButton(0) so that call finds it and starts the
        // slider sync.
        addItemAdjustView();
        // Scratch templates get no lace page: the tab is hidden and itemBorderView stays null, so
        // the pager starts with only the adjust page.
        if (loader instanceof ScratchTemplateLoader) {
            findViewById(R.id.rtl_lace_border).setVisibility(View.GONE);
        } else {
            addItemLaceBorderView();
        }
        // Runs before viewPager is assigned; the first branch of selectButton only touches the
        // adjust bar, so this order works.
        selectButton(0);
        // Initial page order is adjust then lace; addItemSpaceBorderView later inserts its page at
        // 0 or 1.
        views.add(itemAdjustBarView);
        if (itemBorderView != null)
            views.add(itemBorderView);
        viewPager = findViewById(R.id.view_pager);
        myAdatper = new MyAdatper();
        viewPager.setAdapter(myAdatper);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the shown page back to its tab index by identity, so tabs stay right
                // whatever position the space-border page was given.
                View view = views.get(position);
                if (view == itemAdjustBarView) {
                    selectButton(0);
                }
                if (view == itemSpaceBorderView) {
                    selectButton(1);
                }
                if (view == itemBorderView) {
                    selectButton(2);//蕾丝特效
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ll_back.setOnTouchListener(ll_back_touch);
    }

    private void setUnSelectColor() {
        // Resets all three tab labels to the unselected color before selectButton colors the
        // chosen one.
        int color = getContext().getResources().getColor(R.color.groupUnSelectTextColor);
        tv_margin.setTextColor(color);
        tv_drawing.setTextColor(color);
        tv_lace_border.setTextColor(color);
    }

    private List<View> views;

    /**
     * 边框调整
     */
    public void addItemAdjustView() {
        // Builds the adjust view only once, so repeated calls keep the same page object in the
        // views list.
        if (itemAdjustBarView == null) {
            itemAdjustBarView = new AdjustBarView(getContext());
        }
    }

    /**
     * 蕾丝特效
     */
    public void addItemLaceBorderView() {
        if (itemBorderView == null) {
            itemBorderView = new LaceBorderView(getContext());
            // A lace pick is forwarded to layoutViewListener and then marked as selected in the
            // picker.
            itemBorderView.setAdapterListener((res, position, isDetail) -> {
                layoutViewListener.onChangeBorder(res);
                itemBorderView.selectPos(position);
            });
        }
        //加载默认GalleryView数据
        itemBorderView.iniPos(this.layoutMaterial.getPuzzleExtras());
    }

    /**
     * 空白边框
     *
     * @param color
     */
    public void addItemSpaceBorderView(int color, String textureName, float spaceBorderWidth, int borderDrawStyle) {
        // Stored on every call, even when the view already exists, so the next selectButton(1)
        // moves the slider to this width.
        this.spaceBorderWidth = spaceBorderWidth;
        findViewById(R.id.rtl_drawing).setVisibility(View.VISIBLE);
        // Only the first call builds the page; later calls do not change its color, texture or
        // draw style.
        if (itemSpaceBorderView == null) {
            itemSpaceBorderView = new SpaceBorderView(getContext());
            //设置父layout
            itemSpaceBorderView.setColorPopLayout(colorPopLayout);//传入调色父类
            int colorIndex = SysColors.getColorIndex(color);
            BgTextureManager bgTextureManager = BgTextureManager.getInstance(getContext());
            // Stays -1 when no texture in the manager has the given name.
            int textureIndex = -1;
            for (int i = 0; i < bgTextureManager.getCount(); i++) {
                if (bgTextureManager.getRes(i).getName().equals(textureName)) {
                    textureIndex = i;
                    break;
                }
            }

            itemSpaceBorderView.setSelectPos(colorIndex, textureIndex);
            itemSpaceBorderView.setBorderDrawStyle(borderDrawStyle);
            itemSpaceBorderView.setEnableShadow(false);
            // In SCRAP touch mode the space-border page goes first; otherwise it sits after the
            // adjust page.
            if (projectX.getTouchMode() == MyProjectX.TouchMode.SCRAP)
                views.add(0, itemSpaceBorderView);//如果是绘制模式，则调整SpaceBorder的位置
            else
                views.add(1, itemSpaceBorderView);
            // Tells the pager that the list grew so it picks up the new page.
            myAdatper.notifyDataSetChanged();
        }
    }

    //隐藏边距
    public void hiddenMargin() {
        // Hides the margin row inside the adjust page; does nothing before that page exists.
        if (itemAdjustBarView != null)
            itemAdjustBarView.findViewById(R.id.border_margin_ll).setVisibility(GONE);
    }

    //隐藏内部边距
    public void hiddenPadding() {
        // Hides the padding row inside the adjust page; does nothing before that page exists.
        if (itemAdjustBarView != null)
            itemAdjustBarView.findViewById(R.id.border_padding_ll).setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The tab is highlighted even when its page is not in the list; indexOf returns -1 then
        // and the pager is not moved.
        int index = 0;
        switch (v.getId()) {
            case R.id.rtl_margin:
                selectButton(0);
                index = views.indexOf(itemAdjustBarView);
                if (index >= 0) {
                    viewPager.setCurrentItem(index);
                }
                break;
            case R.id.rtl_drawing:
                selectButton(1);
                index = views.indexOf(itemSpaceBorderView);
                if (index >= 0) {
                    viewPager.setCurrentItem(index);
                }
                break;
            case R.id.rtl_lace_border://蕾丝特效
                selectButton(2);
                if (itemBorderView != null) {
                    index = views.indexOf(itemBorderView);
                    if (index >= 0) {
                        viewPager.setCurrentItem(index);

                    }
                }
                break;
        }
    }

    //选择按钮
    public void selectButton(int index) {
        // Color for the selected tab label; the others are reset first.
        int color = getContext().getResources().getColor(R.color.textColor);
        setUnSelectColor();
        // Indicator order sets the tab indices: 0 is the margin tab with select_border, 1 the
        // drawing tab, 2 the lace tab.
        List<View> viewList = new ArrayList<>();
        viewList.add(select_border);
        viewList.add(select_drawing);
        viewList.add(select_lace_border);
        for (int i = 0; i < viewList.size(); i++) {
            if (index == i) {
                if (i == 0) {
                    //监听事件
                    if (itemAdjustBarView != null) {
                        // The listener is removed first and attached only after the bars are moved
                        // below, so moving them here does not write back into the material.
                        itemAdjustBarView.setAdjustBarProgressListener(null);
                        // Searches on a worker thread because each of the four sliders may take up
                        // to 1001 animator steps.
                        new Thread(() -> {
                            final int defMargin = -1, defPadding = -1, defRound = -1, defBlender = -1;
                            int marginPro = defMargin, paddingPro = defPadding, roundPro = defRound, blenderPro = defBlender;
                            float defMarginValue = layoutMaterial.getLayoutPadding(), defPaddingValue = layoutMaterial.getSpacePadding(), defRoundValue = layoutMaterial.getSpaceRound(), defBlenderValue = layoutMaterial.getSpaceBlurRadius();
                            // For each slider, the first play time whose value reaches the
                            // material's value becomes its progress and is not changed after that;
                            // a margin of 12 stops at 200.
                            for (int i1 = 0; i1 <= 1000; i1++) {
                                if (marginPro == defMargin) {
                                    //初始化边距
                                    marginAnimator.setCurrentPlayTime(i1);
                                    if ((Float) marginAnimator.getAnimatedValue() >= defMarginValue)
                                        marginPro = i1;
                                }
                                if (paddingPro == defPadding) {
                                    //初始化默认内部边距
                                    paddingAnimator.setCurrentPlayTime(i1);
                                    if ((Float) paddingAnimator.getAnimatedValue() >= defPaddingValue)
                                        paddingPro = i1;
                                }
                                if (roundPro == defRound) {
                                    //初始化默认圆角（外部
                                    roundAnimator.setCurrentPlayTime(i1);
                                    if ((Float) roundAnimator.getAnimatedValue() >= defRoundValue)
                                        roundPro = i1;
                                }
                                if (blenderPro == defBlender) {
                                    //初始化默认模糊（外部
                                    blenderAnimator.setCurrentPlayTime(i1);
                                    if ((Float) blenderAnimator.getAnimatedValue() >= defBlenderValue)
                                        blenderPro = i1;
                                }
                                // Stops as soon as all four progresses are found.
                                if (marginPro != defMargin && paddingPro != defPadding && roundPro != defRound && blenderPro != defBlender)
                                    break;
                            }
                            int finalMarginPro = marginPro;
                            int finalPaddingPro = paddingPro;
                            // Remembered so the blur handler can move bars back to their first
                            // positions.
                            defMarginPro = finalMarginPro;
                            defPaddingPro = finalPaddingPro;
                            int finalRoundPro = roundPro;
                            int finalBlenderPro = blenderPro;
                            // Back on the main thread the four bars are set before any listener
                            // exists.
                            handler.post(() -> {
                                itemAdjustBarView.setSeekMarginInProgress(finalMarginPro);
                                itemAdjustBarView.setSeekPaddingInProgress(finalPaddingPro);
                                itemAdjustBarView.setSeekRoundBarProgress(finalRoundPro);
                                itemAdjustBarView.setSeekBlenderBarProgress(finalBlenderPro);
                                // The listener is attached 100 ms later, after the progress
                                // updates above have run.
                                handler.postDelayed(() -> {
                                    itemAdjustBarView.setAdjustBarProgressListener(new AdjustBarView.AdjustBarInProgressListener() {
                                        @Override
                                        public void onMarginChanged(int margin) {
                                            // While the material is in space-drawing mode the
                                            // slider changes nothing in the material.
                                            if (!layoutMaterial.isSpaceDrawing()) {
                                                marginAnimator.setCurrentPlayTime(margin);
                                                float value = (Float) marginAnimator.getAnimatedValue();
                                                layoutMaterial.setLayoutPadding(value);
                                                if (activity != null) {//存数据
                                                    CollageActivityX.CollageUse collageUse = activity.getCollageUse();
                                                    if (collageUse != null)
                                                        collageUse.updateData(layoutMaterial);
                                                }
                                                //刷新
                                                projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft"));
                                                activity.putSaveMementos();
                                            }
                                            // Marks the margin as adjusted on every slider move,
                                            // even in space-drawing mode.
                                            projectX.setAdjustMargin(true);
                                        }

                                        @Override
                                        public void onPaddingChanged(int padding) {
                                            if (!layoutMaterial.isSpaceDrawing()) {
                                                paddingAnimator.setCurrentPlayTime(padding);
                                                float value = (Float) paddingAnimator.getAnimatedValue();
                                                layoutMaterial.setSpacePadding(value);
                                                if (activity != null) {//存数据
                                                    CollageActivityX.CollageUse collageUse = activity.getCollageUse();
                                                    if (collageUse != null)
                                                        collageUse.updateData(layoutMaterial);
                                                }
                                                //刷新
                                                projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft"));
                                                activity.putSaveMementos();
                                            }
                                        }

                                        @Override
                                        public void onRoundChanged(int round) {
                                            if (!layoutMaterial.isSpaceDrawing()) {
                                                roundAnimator.setCurrentPlayTime(round);
                                                float value = (Float) roundAnimator.getAnimatedValue();
                                                layoutMaterial.setSpaceRound(value);
                                                if (activity != null) {//存数据
                                                    CollageActivityX.CollageUse collageUse = activity.getCollageUse();
                                                    if (collageUse != null)
                                                        collageUse.updateData(layoutMaterial);
                                                }
                                                //刷新
                                                projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft"));

                                                activity.putSaveMementos();
                                            }
                                        }

                                        @Override
                                        public void onBlenderChanged(int progress) {
                                            // Reads the material from the project rather than the
                                            // field.
                                            LayoutMaterial layoutMaterial = projectX.getLayoutMaterial();
                                            if (!layoutMaterial.isSpaceDrawing()) {
                                                // Values under 50 snap to 0; at 50 the radius is
                                                // radiusMax × 0.05², about 1.25 when radiusMax is
                                                // 500.
                                                progress = progress >= 50 ? progress : 0;
                                                // Back at zero blur, each padding that this handler
                                                // set to 0 is restored to 12.0 and a bar is moved
                                                // back to a recorded default position.
                                                if (progress == 0) {
                                                    //判断是否修改过
                                                    if (isResetLayoutPadding) {
                                                        //修改过-->当前为0说明滑回去了，把值刷新回去
                                                        layoutMaterial.setLayoutPadding(12.0f);
                                                        itemAdjustBarView.setSeekPaddingInProgress(defPaddingPro);
                                                        isResetLayoutPadding = false;
                                                    }
                                                    if (isResetSpacePadding) {
                                                        //修改过-->当前为0说明滑回去了，把值刷新回去
                                                        layoutMaterial.setSpacePadding(12.0f);
                                                        itemAdjustBarView.setSeekMarginInProgress(defMarginPro);
                                                        isResetSpacePadding = false;
                                                    }
                                                } else {
                                                    //当前不为0，若Layout与Space边距仍为默认值则置0
                                                    if (layoutMaterial.getLayoutPadding() == 12.0f) {
                                                        layoutMaterial.setLayoutPadding(0f);
                                                        itemAdjustBarView.setSeekMarginInProgress(0);
                                                        isResetLayoutPadding = true;
                                                    }
                                                    if (layoutMaterial.getSpacePadding() == 12.0f) {
                                                        layoutMaterial.setSpacePadding(0f);
                                                        itemAdjustBarView.setSeekPaddingInProgress(0);
                                                        isResetSpacePadding = true;
                                                    }
                                                }
                                                // Example: progress 500 with radiusMax 250 gives 250
                                                // × 0.25 = 62.5.
                                                blenderAnimator.setCurrentPlayTime(progress);
                                                float value = (Float) blenderAnimator.getAnimatedValue();
                                                layoutMaterial.setSpaceBlurRadius(value);
                                                if (activity != null) {//存数据
                                                    CollageActivityX.CollageUse collageUse = activity.getCollageUse();
                                                    if (collageUse != null)
                                                        collageUse.updateData(layoutMaterial);
                                                }
                                                //刷新
                                                projectX.notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);

                                                activity.putSaveMementos();
                                            }
                                        }
                                    });
                                }, 100);
                            });
                        }).start();
                    }
                    tv_margin.setTextColor(color);
                } else if (i == 1) {
                    if (itemSpaceBorderView != null) {
                        // Cleared so the slider placement below does not send a width change.
                        itemSpaceBorderView.setListener(null);
                        itemSpaceBorderView.setBitmapDecorateButtonVisible(false);
                        // A tap on the gallery texture button is forwarded so the caller can pick
                        // an image.
                        itemSpaceBorderView.setOnTextureGalleryPickListener(isClick -> {
                            if (layoutViewListener != null)
                                layoutViewListener.onPickSpaceTextureFromGallery();
                        });
                        // Finds the slider time for the stored width off the main thread.
                        new Thread(() -> {
                            //初始化空白间距
                            float initValue = -1;
                            float defValue = spaceBorderWidth;
                            for (int i1 = 0; i1 <= 1000; i1++) {
                                spaceBorderWidthAnimator.setCurrentPlayTime(i1);
                                float currentValue = (Float) spaceBorderWidthAnimator.getAnimatedValue();
                                // First time whose value reaches the width: a width of 20 stops at
                                // 200, since 500 × 0.2² = 20.
                                if (currentValue >= defValue)
                                    initValue = i1;
                                if (initValue != -1)
                                    break;
                            }
                            float finalInitValue = initValue;
                            handler.post(() -> {
                                // Checks again on the main thread before using the view.
                                if (itemSpaceBorderView == null)
                                    return;
                                itemSpaceBorderView.setSeekProgress((int) finalInitValue);
                                //初始化data并回调数据
                                itemSpaceBorderView.setListener(new SpaceBorderView.BorderSeekBarListener() {
                                    @Override
                                    public void onBorderWidthProgress(float progress) {
                                        // The inverse mapping: progress 500 gives a width of 125,
                                        // which is stored and forwarded.
                                        spaceBorderWidthAnimator.setCurrentPlayTime((long) progress);
                                        float value = (Float) spaceBorderWidthAnimator.getAnimatedValue();
                                        spaceBorderWidth = value;
                                        if (layoutViewListener != null)
                                            layoutViewListener.onSpaceWidthBorder(value);
                                    }

                                    @Override
                                    public void onBorderColor(ColorRes color) {
                                        if (layoutViewListener != null)
                                            layoutViewListener.onSpaceColorBorder(color);
                                    }

                                    @Override
                                    public void onBorderTexture(TextureRes texture) {
                                        if (layoutViewListener != null)
                                            layoutViewListener.onSpaceTextureBorder(texture);
                                    }

                                    @Override
                                    public void onBorderDrawStyle(int borderDrawStyle) {
                                        if (layoutViewListener != null)
                                            layoutViewListener.onSpaceDrawStyleBorder(borderDrawStyle);
                                    }

                                    @Override
                                    public void onBorderEnableShadow(boolean enableShadow) {
                                        if (layoutViewListener != null)
                                            layoutViewListener.onSpaceEnableShadowBorder(enableShadow);
                                    }
                                });
                                // Queued on the view so iniListeners runs after this runnable has
                                // attached the listener.
                                itemSpaceBorderView.post(() -> {
                                    if (itemSpaceBorderView == null)
                                        return;
                                    itemSpaceBorderView.iniListeners();
                                });
                            });
                        }).start();
                    }
                    tv_drawing.setTextColor(color);
                } else if (i == 2) {
                    //蕾丝特效
                    if (itemAdjustBarView != null)
                        itemAdjustBarView.setAdjustBarProgressListener(null);
                    tv_lace_border.setTextColor(color);
                    if (itemBorderView != null) {
                        // Resets the lace selection from the material each time the tab is chosen.
                        itemBorderView.iniPos(layoutMaterial.getPuzzleExtras());
                    }
                }
                // Only the chosen tab's indicator is visible; INVISIBLE keeps the others' space in
                // the layout.
                viewList.get(i).setVisibility(VISIBLE);
            } else {
                viewList.get(i).setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Must be called before the first addItemSpaceBorderView, which hands this layout to the page.
     */
    public void setColorPopLayout(FrameLayout colorPopLayout) {
        this.colorPopLayout = colorPopLayout;
    }

    public void setLayoutViewListener(LayoutViewListener layoutViewListener) {
        this.layoutViewListener = layoutViewListener;
    }

    LayoutViewListener layoutViewListener;

    /**
     * Serves the views list as pages; each page is its own key object, so isViewFromObject is an
     * identity check.
     */
    class MyAdatper extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page that sits at this position in the views list.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Adds the page and returns it as the key.
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    private OnLayoutListener listener;

    /**
     * Receives onBack from the back-strip gestures; null means the gestures do nothing.
     */
    public void setListener(OnLayoutListener listener) {
        this.listener = listener;
    }

    public interface OnLayoutListener {
        void onBack();
    }

    /**
     * 选中显示编辑菜单
     */
    public void showBorderView() {
        // Does nothing until initView has set up the pager.
        if (viewPager == null) {
            return;
        }
        // Switches the pager to the space-border page.
        int index = views.indexOf(itemSpaceBorderView);
        viewPager.setCurrentItem(index);
    }

    public interface OnItemRatioListener {
        void selectScaleType(ScaleConfig scaleType, int selectPos);
    }

    /**
     * Receives border and lace choices made in the pages; the space-border calls are skipped while
     * it is null.
     */
    public interface LayoutViewListener {
        void onPickSpaceTextureFromGallery();

        void onChangeBorder(LaceBorderRes laceBorderRes);

        void onSpaceWidthBorder(float value);

        void onSpaceColorBorder(ColorRes colorRes);

        void onSpaceTextureBorder(TextureRes textureRes);

        void onSpaceDrawStyleBorder(int borderDrawStyle);

        void onSpaceEnableShadowBorder(boolean enableShadow);
    }

    private enum LayoutType {BASE, SCRAP}
}
