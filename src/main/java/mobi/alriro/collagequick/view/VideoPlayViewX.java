/*
 * A FrameLayout that stacks the material playback surface, the touch editing layer and several
 * overlays (frame decoration, color picker, scratch lines, drawing layer and watermark), and keeps
 * them aligned to one centered rectangle that matches the project's aspect ratio. The constructor
 * inflates the layout and builds the PlayMatrix with its touch gate. initialize must then run with
 * the project and activity before size changes, watermark setup or aspect-ratio events happen,
 * because those paths read projectX. Playback time comes from the player observer and is posted to
 * the UI thread, where it feeds playTime, the external play listener and the touch view. The
 * watermark and the active editing panel are shared state, changed through a few methods that
 * depend on each other.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import biz.renvania.ffplayerlibx.DrawTimestamp;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.player.MaterialPlayer;
import biz.renvania.ffplayerlibx.player.PlayObserverX;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;
import biz.renvania.ffplayerlibx.view.MaterialLayer;
import biz.renvania.ffplayerlibx.view.MaterialPlayView;
import biz.renvania.ffplayerlibx.view.MaterialTouchView;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;
import biz.renvania.ffplayerlibx.view.panel.ChooserPanel;

import billing.BillingController;

import util.DensityUtils;

import player.PlayMatrix;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.ActivityX;
import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.resource.FrameImageRes;
import mobi.alriro.collagequick.view.frame.FrameView;
import mobi.alriro.collagequick.view.materialtouch.ColorPickerView;
import mobi.alriro.collagequick.view.materialtouch.LayoutPanel;
import mobi.alriro.collagequick.view.materialtouch.MyMaterialChooser;
import mobi.alriro.collagequick.view.materialtouch.MyMaterialTouchView;
import mobi.alriro.collagequick.view.materialtouch.PIPTransformPanel;
import mobi.alriro.collagequick.view.materialtouch.SpacePanel;
import mobi.alriro.collagequick.view.materialtouch.SwapPanel;
import mobi.alriro.collagequick.view.materialtouch.TextTransformPanel;
import mobi.alriro.ffplayerlib.core.WatermarkHandler;
import mobi.alriro.sysevent.FeatureEventFlags;

public class VideoPlayViewX extends FrameLayout {

    private MyPlayView materialPlayView;
    private MyMaterialTouchView touchView;
    private FrameLayout frameLayout;
    private ColorPickerView colorPickerView;
    private LinearLayout scratchLine;
    private ImageView watermarkImage;
    private ImageView delImage;
    private LinearLayout watermarkBtn;
    private RelativeLayout rl_watermark_bg;
    private LinearLayout btn_del;
    private BaseProjectX projectX;
    private ActivityX activityX;
    /**
     * Built in iniPlayMatrix around play_layout; updateScratchLine divides divider widths by its
     * current scale.
     */
    private PlayMatrix playMatrix;
    private PlayObserverX playListener;
    private MaterialTouchView.PanelChangeListener panelChangeListener;
    /**
     * Holds the current panel only while it is a SpacePanel; the panel-change wrapper installed by
     * setPanelChangeListener sets it back to null for any other panel.
     */
    private SpacePanel selectSpacePanel;
    private MaterialGLRenderer.SurfaceListener rendererListener;
    /**
     * Gate that PlayMatrix consults for each touch; it is assigned in iniPlayMatrix before the
     * PlayMatrix is created.
     */
    protected PlayMatrix.TouchEnableListener touchEnable;

    /**
     * Base size in pixels (17dp) of the square delete icon, before restWatermarkSize multiplies it
     * by the watermark scale.
     */
    private int delWidthWatermark;
    private FrameView frameView;

    /**
     * Returns the timestamp most recently synced from the player, or 0 before the first sync, so
     * callers always get a number.
     */
    private DrawTimestamp playTime = new DrawTimestamp() {
        @Override
        public synchronized long getTimestamp() {

            PlayTime syncTime =getSyncTimestamp();
            if(syncTime==null){
                return 0;
            }

            return syncTime.getTimestamp();
        }
    };
    private Handler handler = new Handler();
    /**
     * Display size passed to the last iniTouchViewLayout call; resetWatermarkLayout and the
     * getShow* accessors read it.
     */
    private int mateViewWidth;
    private int mateViewHeight;
    private MaterialPlayView.SizeChangeListener mSizeChangeListener;
    /**
     * True from the start of showSwapPanel until its onSwapFinish callback runs.
     */
    private boolean isInSwap;
    private WatermarkHandler watermarkHandler;
    /**
     * Multiplier applied to the base watermark width and to the 32 and 39 paddings whenever the
     * handler is loaded or laid out.
     */
    private float watermarkScale = 1;
    private int watermarkWidth;
    private WatermarkListener watermarkListener;
    /**
     * Once cancelWatermark sets this, initWatermark stops creating a handler. Nothing in this
     * class clears it again.
     */
    private boolean isCancelWatermark;

    public VideoPlayViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        // The layout comes from getContentID, so a subclass can supply its own layout as long as
        // it keeps the same view ids.
        LayoutInflater.from(getContext()).inflate(getContentID(), this, true);
        materialPlayView = findViewById(R.id.material_play_view);
        touchView  = findViewById(R.id.touch_view);
        frameLayout  = findViewById(R.id.fl_frame_view);
        colorPickerView  = findViewById(R.id.color_picker_view);
        scratchLine  = findViewById(R.id.scratch_line_Layout);
        watermarkImage  = findViewById(R.id.img_watermark);
        delImage  = findViewById(R.id.img_watermark_del);
        watermarkBtn  = findViewById(R.id.btn_watermark);

        rl_watermark_bg  = (RelativeLayout)findViewById(R.id.rl_watermark_bg);
        btn_del  = (LinearLayout) findViewById(R.id.btn_del);

        // Base width handed to WatermarkHandler.loadImage; every use multiplies it by
        // watermarkScale first.
        watermarkWidth = 367;
        delWidthWatermark=DensityUtils.dip2px(getContext(),17);

        colorPickerView.setPlayView(materialPlayView);
        // Must come after the findViewById calls above, because the touch gate and PlayMatrix
        // capture touchView, colorPickerView and materialPlayView.
        iniPlayMatrix();

        FrameLayout editLayout = findViewById(R.id.drawing_touch_view);
        if(editLayout!=null){
            // A one-element array lets the lambda keep the last seen visibility between layout
            // passes.
            int[] last_visibility= new int[]{editLayout.getVisibility()};
            editLayout.getViewTreeObserver().addOnGlobalLayoutListener(()->{
                int nowVisibility = editLayout.getVisibility();
                // Resizes only on a change from not visible to visible, so the overlay is fitted
                // once each time it appears and not on every global layout.
                if(nowVisibility==View.VISIBLE&&last_visibility[0]!=View.VISIBLE){
                    resetDrawingSize();
                }
                last_visibility[0]=nowVisibility;
            });
        }
    }

    /**
     * Fits the drawing overlay over the visible play area. It takes the aspect-fit rectangle, maps
     * it through play_layout's current transform, and clamps the result so it stays inside this
     * view.
     */
    private void resetDrawingSize() {

        final View  drawingTouchView = findViewById(R.id.drawing_touch_view);
        if(drawingTouchView==null){
            return ;
        }

        float ratio = projectX.getAspectRatio();

        int width = getWidth();
        int height  = getHeight();
        int finalWidth, finalHeight;
        // Example: a 1080x1920 view with ratio 1 gives 0.5625 < 1, so the else branch yields
        // 1080x1080, which CENTER places at top 420.
        if ((float) width / height > ratio) {
            finalHeight = height;
            finalWidth = Math.round(height * ratio);
        } else {
            finalWidth = width;
            finalHeight = Math.round(width / ratio);
        }

        Rect containerRect = new Rect(0, 0, width, height);
        Rect finalPosRect = new Rect();
        Gravity.apply(Gravity.CENTER, finalWidth, finalHeight, containerRect, finalPosRect);

        View playLayout  = findViewById(R.id.play_layout);
        RectF playRect = new RectF(finalPosRect);
        if(playLayout!=null){
            // getMatrix is relative to the view's own position, so the view's left and top are
            // added afterwards to put the rectangle in this view's coordinates.
            Matrix matrix = new Matrix(playLayout.getMatrix());
            matrix.postTranslate(playLayout.getLeft(), playLayout.getTop());
            matrix.mapRect(playRect);
        }

        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) drawingTouchView.getLayoutParams();
        int l = Math.round(playRect.left);
        int t = Math.round(playRect.top);
        int w = Math.max(0, Math.round(playRect.width()));
        int h = Math.max(0, Math.round(playRect.height()));
        // Clamping keeps a zoomed area inside the view. For example, a mapped width of 2160 in a
        // 1080 view becomes 1080, and the left of -540 is then pinned to max(0, min(-540, 0)) = 0.
        if(w>width){
            w=width;
        }
        if(h>height){
            h=height;
        }
        l=Math.max(0,Math.min(l,width-w));
        t=Math.max(0,Math.min(t,height-h));
        layoutParams.leftMargin=l;
        layoutParams.topMargin=t;
        layoutParams.width=w;
        layoutParams.height=h;
        drawingTouchView.setLayoutParams(layoutParams);
        drawingTouchView.requestLayout();

    }

    /**
     * Computes one aspect-fit rectangle for the given size and applies it to the play view,
     * scratch lines, frame layer and color picker, so all of them overlap exactly. The watermark
     * is then anchored to that rectangle's bottom-right corner.
     */
    private void resetPlayViewSize(int width, int height) {

        float ratio = projectX.getAspectRatio();

        int finalWidth, finalHeight;
        // Example: 1080x1920 with ratio 16/9 gives 0.5625 < 1.78, so width stays 1080 and height
        // becomes round(1080 / 1.78) = 608. Centering puts the top at (1920 - 608) / 2 = 656.
        if ((float) width / height > ratio) {
            finalHeight = height;
            finalWidth = Math.round(height * ratio);
        } else {
            finalWidth = width;
            finalHeight = Math.round(width / ratio);
        }

        Rect containerRect = new Rect(0, 0, width, height);
        Rect finalPosRect = new Rect();
        Gravity.apply(Gravity.CENTER, finalWidth, finalHeight, containerRect, finalPosRect);

        // Apart from frameLayout, these params are changed in place, and the requestLayout calls
        // at the end make the new margins take effect.
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) materialPlayView.getLayoutParams();
        layoutParams.leftMargin=finalPosRect.left;
        layoutParams.topMargin=finalPosRect.top;
        layoutParams.width=finalPosRect.width();
        layoutParams.height=finalPosRect.height();

        RelativeLayout.LayoutParams scratchLineLayoutParams=(RelativeLayout.LayoutParams) scratchLine.getLayoutParams();
        scratchLineLayoutParams.leftMargin=finalPosRect.left;
        scratchLineLayoutParams.topMargin=finalPosRect.top;
        scratchLineLayoutParams.width=finalPosRect.width();
        scratchLineLayoutParams.height=finalPosRect.height();


        RelativeLayout.LayoutParams frameLayoutLayoutParams=(RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        frameLayoutLayoutParams.leftMargin=finalPosRect.left;
        frameLayoutLayoutParams.topMargin=finalPosRect.top;
        frameLayoutLayoutParams.width=finalPosRect.width();
        frameLayoutLayoutParams.height=finalPosRect.height();
        frameLayout.setLayoutParams(frameLayoutLayoutParams);

        RelativeLayout.LayoutParams colorPickerViewLayoutParams=(RelativeLayout.LayoutParams) colorPickerView.getLayoutParams();
        colorPickerViewLayoutParams.leftMargin=finalPosRect.left;
        colorPickerViewLayoutParams.topMargin=finalPosRect.top;
        colorPickerViewLayoutParams.width=finalPosRect.width();
        colorPickerViewLayoutParams.height=finalPosRect.height();

        RelativeLayout.LayoutParams watermarkPararams=(RelativeLayout.LayoutParams) rl_watermark_bg.getLayoutParams();
        // bottomMargin is the gap below the fitted rectangle. The left margin stands in for the
        // right gap, because centering leaves equal gaps on both sides, up to rounding.
        watermarkPararams.bottomMargin=height-finalPosRect.bottom;
        watermarkPararams.rightMargin=scratchLineLayoutParams.leftMargin;


        findViewById(R.id.play_layout).requestLayout();
        findViewById(R.id.video_play_touch_view).requestLayout();
    }

    /**
     * Stores the scale for later layout passes and resizes the delete icon. When a handler exists,
     * it also reloads the logo at the scaled width with scaled paddings. For example, a scale of
     * 0.5 gives width (int)(367 * 0.5) = 183, end padding 16 and top padding 19.5.
     */
    public void restWatermarkSize(final float scale){
        watermarkScale = scale;
        LinearLayout.LayoutParams  delParams= (LinearLayout.LayoutParams) delImage.getLayoutParams();
        delParams.width = (int) (delWidthWatermark *scale);
        delParams.height = (int) (delWidthWatermark *scale);
        delImage.setLayoutParams(delParams);
        if(watermarkHandler!=null){
            watermarkHandler.loadImage(getResources(),
                    "watermarks/ic_grid_logo.png", (int)
                    ((float)watermarkWidth*scale));
            watermarkHandler.setEndPadding(32*scale);
            watermarkHandler.setTopPadding(39*scale);
            if(watermarkImage!=null) {
                watermarkImage.setImageBitmap(watermarkHandler.getWatermarkBitmap());
            }

        }
    }

    private void setFadeHideAnimToView(View view) {
        if (view != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.hide_anim);
            hideAnim.setInterpolator(new DecelerateInterpolator());
            // Clearing first means a fade already attached to the view is replaced, not stacked.
            view.clearAnimation();
            view.setAnimation(hideAnim);
        }
    }

    private void setFadeShowAnimToView(View view) {
        if (view != null) {
            Animation showAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.show_anim);
            showAnim.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.setAnimation(showAnim);
        }
    }


    /**
     * Turns GL skip-render off on the play view, so frames are drawn again.
     */
    public void disableSkipRendering(){
        if(materialPlayView!=null){
            materialPlayView.setGLSkipRender(false);
        }
    }
    public void enableSkipRendering(){
        if(materialPlayView!=null){
            materialPlayView.setGLSkipRender(true);
        }
    }

    /**
     * Asks the player to refresh its current time so the present frame is drawn again; does
     * nothing before a player exists.
     */
    public void flushFrames(){
        if(materialPlayView!=null&&materialPlayView.getPlayer()!=null){
            materialPlayView.getPlayer().requestUpdateTime();
        }
    }

    public ColorPickerView getColorPickerView() {
        return colorPickerView;
    }

    /**
     * Draws the current frame overlay into a new ARGB_8888 bitmap the size of frameView, or
     * returns null when no frame resource is set. The view must be laid out, since
     * Bitmap.createBitmap rejects a zero width or height.
     */
    public Bitmap getFrameBitmap() {
        if (getFrameImageViewRes() != null) {
            Bitmap frameBitmap = Bitmap.createBitmap(frameView.getWidth(), frameView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frameBitmap);
            frameView.draw(canvas);
            return frameBitmap;
        } else {
            return null;
        }
    }

    public FrameImageRes getFrameImageViewRes() {
        if (frameView != null) {
            return frameView.getFrameImageRes();
        }
        return null;

    }


    public MaterialPlayView getMaterialPlayView() {
        return materialPlayView;
    }

    public PlayMatrix getPlayMatrix() {
        return playMatrix;
    }

    public PlayTime getPlayTime(){
        return playTime;
    }

    public SpacePanel getSelectSpacePanel() {
        return selectSpacePanel;
    }

    public int getShowHeight() {
        return mateViewHeight;
    }

    public int getShowWidth() {
        return mateViewWidth;
    }

    public MyMaterialTouchView getTouchView() {
        return touchView;
    }

    /**
     * Always returns "0:00", whatever the playback state.
     */
    public String getVideoMcoms() {
        return "0:00";
    }

    public WatermarkHandler getWatermarkHandler() {
        return watermarkHandler;
    }

    public void hideWatermark() {
        // The guard stops the hide fade from replaying when the background is already gone.
        if (rl_watermark_bg.getVisibility() != View.GONE) {
            setFadeHideAnimToView(rl_watermark_bg);
            rl_watermark_bg.setVisibility(View.GONE);
        }
    }

    protected void iniPlayMatrix() {
        final View playLayout = findViewById(R.id.play_layout);
        final View rl_watermark_bg = findViewById(R.id.rl_watermark_bg);
        // Checks run in order: touch disabled, color picker shown or drawing overlay shown refuses
        // the touch; a watermark that is not visible allows it; otherwise the watermark hit test
        // below decides.
        touchEnable=(event, gestureRegistry) -> {
            if(!touchView.isTouchEnable()){
                return false;
            }
            if(colorPickerView.getVisibility()==View.VISIBLE){
                return false;
            }
            View drawingView = findViewById(R.id.drawing_touch_view);
            if(drawingView.getVisibility()==View.VISIBLE){
                return false;
            }
            if(rl_watermark_bg.getVisibility()!=View.VISIBLE){
                return true;
            }

            int[] touchLocation = new int[]{0,0};
            playLayout.getLocationInWindow(touchLocation);

            int[] watermarkLocation = new int[]{0,0};
            rl_watermark_bg.getLocationInWindow(watermarkLocation);

            // The watermark's layout bounds, in the coordinates of its parent.
            RectF watermarkRectF = new RectF(rl_watermark_bg.getLeft(),rl_watermark_bg.getTop(),rl_watermark_bg.getRight(),rl_watermark_bg.getBottom());
            float[] touchPoint = new float[]{event.getX(),event.getY()};
            Matrix layoutMatrix = new Matrix(playLayout.getMatrix());
            Matrix invertMatrix=new Matrix();
            boolean isCanInvert = layoutMatrix.invert(invertMatrix);

            float[] windowWatermark= new float[]{watermarkLocation[0],watermarkLocation[1]};

            // The touch point is mapped through the inverse of play_layout's transform before the
            // hit test, so a zoomed or panned play layout still matches the untransformed
            // watermark bounds.
            invertMatrix.mapPoints(touchPoint);
            invertMatrix.mapPoints(windowWatermark);
            if(isCanInvert){
                if(watermarkRectF.contains(touchPoint[0],touchPoint[1])){
                    //当水印背景可见时，判断是否要拦截该触摸事件，如果打中水印区域，则拦截
                    return false;
                }
                return true;
            }else {
                // A transform that cannot be inverted, such as one with zero scale, refuses the
                // touch.
                return false;
            }

        };
        playMatrix=new PlayMatrix(playLayout, materialPlayView, touchView,touchEnable);
        // Touch area of the play matrix
        playMatrix.setTouchTarget(findViewById(R.id.video_play_touch_view));
        // While the chooser panel is active, the interceptor returns true only when the chooser
        // did not select a panel at (x, y). For any other panel it returns false.
        playMatrix.setTouchInterceptor((x, y) -> {
            BasePanel basePanel=touchView.getNowPanel();
            if(basePanel instanceof MyMaterialChooser){
                MyMaterialChooser myMaterialChooser= (MyMaterialChooser) basePanel;
                return !myMaterialChooser.selectPanel(x,y);
            }
            return false;
        });

        playMatrix.setPanelListener(showPanel -> {
        });
        // Gives the touch view the same PlayMatrix, so both share one transform state.
        touchView.setPlayMatrix(playMatrix);
    }

    /**
     * 修改触摸视图的布局
     * @param maskViewWidth  缩放视图的布局宽
     * @param maskViewHeight 缩放视图的布局高
     * @param needResetView 为 true 时仅在触摸视图尚未配置时配置根素材
     */
    public void iniTouchViewLayout(int maskViewWidth, int maskViewHeight, boolean needResetView) {

        if(touchView!=null&&materialPlayView!=null){
            // Starts the touch view with the play view's current position and size.
            touchView.init(projectX, materialPlayView.getLeft(), materialPlayView.getTop()
                    , materialPlayView.getWidth(), materialPlayView.getHeight());

            // With needResetView false the root material is always configured again; with true it
            // is configured only the first time.
            if (!needResetView) {
                touchView.configured(projectX.getRootMaterial());
            } else if (!touchView.isConfigured()) {
                touchView.configured(projectX.getRootMaterial());
            }


            // Stored before the post below, so the deferred resetWatermarkLayout sees the new
            // display size.
            this.mateViewWidth =maskViewWidth;
            this.mateViewHeight =maskViewHeight;
            // Posting defers the watermark layout until after the current layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    //素材显示范围改变时，确保水印位置处于正确的位置
                    resetWatermarkLayout();
                }
            });
        }
    }

    /**
     * Default used by the play view's size-change callback. Passing true means a resize never
     * configures an already configured touch view again.
     */
    public void iniTouchViewLayout(int maskViewWidth, int maskViewHeight) {
        iniTouchViewLayout(maskViewWidth, maskViewHeight, true);
    }

    /**
     * Members for whom isVipUser is true lose the watermark entirely. For other users a handler is
     * built at the current scale, attached to the project and shown, unless cancelWatermark
     * already ran, in which case the project gets no handler.
     */
    void initWatermark() {
        if (BillingController.initInstance(getContext()).isVipUser()) {
            cancelWatermark();
        } else {

            if (!isCancelWatermark) {
                watermarkHandler = new WatermarkHandler();
                watermarkHandler.loadImage(getResources(),
                        "watermarks/ic_grid_logo.png", (int)(watermarkScale *watermarkWidth));
                watermarkHandler.setEndPadding(32* watermarkScale);
                watermarkHandler.setTopPadding(39* watermarkScale);
                projectX.setWatermarkHandler(watermarkHandler);
                watermarkImage.setImageBitmap(watermarkHandler.getWatermarkBitmap());
                // watermarkListener is read at click time, so setWatermarkListener can be called
                // before or after this.
                watermarkBtn.setOnClickListener((v) -> {
                    if (watermarkListener != null) {
                        watermarkListener.onClick(v);
                    }
                });
                showWatermark();
            } else {
                projectX.setWatermarkHandler(null);
            }
        }
    }

    /**
     * Wires the project, the player and the child views together. It must run once before the
     * project changes aspect ratio and before anything reads projectX. It ends by setting up the
     * watermark and binding PlayMatrix to the activity's dispose task.
     */
    public void initialize(BaseProjectX baseProjectX, ActivityX activityX) {
        this.projectX=baseProjectX;
        this.activityX=activityX;
        MaterialLayer materialLayer=new MaterialLayer();
        // The layer is registered for project events before it is handed to iniPlay, so it
        // receives the same events that drive playback.
        baseProjectX.addProjectEventListener(materialLayer);
        baseProjectX.addProjectEventListener((baseProjectX1, projectEvent) -> {
                    if(projectEvent== ProjectX.ProjectEvent.ASPECT_RATIO_CHANGE){
                        // The refit is posted so it runs on the UI thread with this view's size at
                        // that moment.
                        post(()->{
                            resetPlayViewSize(getWidth(), getHeight());
                        });
                    }
                    if(projectEvent== ProjectX.ProjectEvent.MATERIAL_CHANGE){
                        // A material change asks the play view for a time update, so the edited
                        // frame is shown without seeking.
                        materialPlayView.requestUpdateTime();
                    }
                }
        );

        materialPlayView.iniPlay(baseProjectX, materialLayer, new PlayObserverX() {
            @Override
            public void updateNextTime(final PlayTime timestamp) {
                // Posting moves the timestamp sync and both notifications onto this view's UI
                // queue, where they run in the order received.
                post(()->{
                    playTime.setSyncTimestamp(timestamp);
                    if(playListener !=null){
                        playListener.updateNextTime(timestamp);
                    }
                    if(touchView!=null){
                        touchView.updateNextTime(timestamp);
                    }
                });
            }
        });

        materialPlayView.setSizeChangeListener((w,h,oldw,oldh)-> iniTouchViewLayout(w,h));

        materialPlayView.setDrawRendererListener(new MaterialGLRenderer.SurfaceListener() {
            @Override
            public void onSurfaceCreated() {
                if(rendererListener!=null) {
                    rendererListener.onSurfaceCreated();
                }
                // After forwarding, each new GL surface resets the current player part, since the
                // frames drawn before it are gone.
                resetNowPlayPart();
            }

            @Override
            public void onSurfaceDestroyed() {
                if(rendererListener!=null) {
                    rendererListener.onSurfaceDestroyed();
                }
            }
        });

        touchView.setTouchEventRepeater(new MyMaterialTouchView.TouchEventRepeater() {
            @Override
            public void onTouchEvent(MotionEvent event) {

                // Any finger-down on the touch view pauses playback through the activity.
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    activityX.pausePlay();
                }
            }
        });

        // Fits the play view and its overlays to the new size first. The touch view's play
        // rectangle is updated only after a post, once the new margins have gone through layout.
        colorPickerView.iniPicker(baseProjectX,activityX.getDisposeTack());

        //初始化水印
        initWatermark();

        playMatrix.bindDispose(activityX.getDisposeTack());

    }

    public boolean isInSwap() {
        return isInSwap;
    }

    public void onPause() {
        if (materialPlayView != null) {
            materialPlayView.onPause();
        }
    }

    public void onResume() {
        if (materialPlayView != null) {
            materialPlayView.onResume();
        }
    }

    private boolean firstSizeChange = true;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(mSizeChangeListener!=null){
            mSizeChangeListener.onSizeChanged(w,h, oldw, oldh);
        }
        resetPlayViewSize(w,h);
        post(()->{
            if(touchView!=null){
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) materialPlayView.getLayoutParams();
                // Reads the margins that resetPlayViewSize just wrote, so the touch view and the
                // play view share one rectangle.
                touchView.resetPlayRect(layoutParams.leftMargin,layoutParams.topMargin,layoutParams.width,layoutParams.height);
            }
        });
        if(firstSizeChange){
            firstSizeChange=false;

        }


    }

    public void pause() {
        materialPlayView.pause();
    }

    public void play() {
        materialPlayView.play();
    }

    public void putFirstDrawCallBack() {
        if (materialPlayView != null) {
            materialPlayView.putFirstDrawCallBack();
        }
    }


    /**
     * Resets the current player if the play view and its player exist; otherwise does nothing.
     */
    public void resetNowPlayPart() {
        if(materialPlayView!=null){
            MaterialPlayer materialPlayer= materialPlayView.getPlayer();
            if(materialPlayer!=null){
                materialPlayer.reset();
            }
        }
    }
    /**
     * Sizes the watermark image and button for the current display. Portrait projects (ratio < 1)
     * shrink the handler width by the ratio. Handler sizes are then multiplied by the larger
     * display dimension / 2000. Example: ratio 0.5625 at scale 1 sets width (int)(367 * 0.5625) =
     * 206, and a 1080x1920 display gives a factor of 0.96.
     */
    public void resetWatermarkLayout() {
        if (watermarkHandler != null) {
            float ratio = projectX.getAspectRatio();
            int sw = (int) (watermarkScale *watermarkWidth);
            if (ratio < 1) {
                watermarkHandler.setWidth((int) (sw * ratio));
            } else {
                watermarkHandler.setWidth(sw);
            }


            LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) watermarkImage.getLayoutParams();
            float scale = Math.max(mateViewWidth, mateViewHeight) / 2000f;
            // The handler's top padding becomes the button's bottom margin, and its end padding
            // becomes the image's end margin.
            int marginBottom = (int) (watermarkHandler.getTopPadding() * scale);
            int marginLeft = (int) (watermarkHandler.getEndPadding() * scale);
            pm.width = (int) (watermarkHandler.getWidth() * scale);
            pm.height = (int) (watermarkHandler.getHeight() * scale);
            pm.setMarginEnd(marginLeft);
            watermarkImage.setLayoutParams(pm);


            RelativeLayout.LayoutParams bem = (RelativeLayout.LayoutParams) watermarkBtn.getLayoutParams();
            bem.bottomMargin = marginBottom;
            watermarkBtn.requestLayout();
        }
    }

    public void release(){
    }

    public void seekPlayTime(long time) {
        materialPlayView.seekTime(time);
    }

    public void selectMaterial(final BaseMaterial baseMaterial) {
        //不能重复设置已选素材
        if (touchView.getNowPanel().getSelectMaterial() == baseMaterial) {
            return;
        }
        // Opens the transform panel for this material.
        showTransformPanel(baseMaterial);
    }

    public void setFirstDrawCompletionListener(MyPlayView.FirstDrawCompletionListener firstDrawCompletionListener) {
        materialPlayView.setFirstDrawCompletionListener(firstDrawCompletionListener);
    }

    /**
     * Swaps the decoration frame. A null resource removes it. Otherwise the class named by the
     * resource is loaded from the frame package and built through its (Context, FrameImageRes)
     * constructor.
     */
    public void setFrameImageViewRes(FrameImageRes frameImageRes) {
        if (frameImageRes == null) {
            frameLayout.removeAllViews();
            if (frameView != null) {
                frameView.release();
                frameView = null;
            }
        } else {
            Class frameClass;
            try {
                frameClass = Class.forName("mobi.alriro.collagequick.view.frame." + frameImageRes.getClassName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }finally {
                frameLayout.removeAllViews();
                if (this.frameView != null) {
                    this.frameView.release();
                    this.frameView = null;
                }
            }
            try {
                this.frameView = (FrameView) frameClass.getDeclaredConstructor(Context.class, FrameImageRes.class).newInstance(getContext(), frameImageRes);
                frameLayout.addView(this.frameView);
            } catch (Exception e) {
                // If construction fails, frameView stays null and the layout stays empty.
                e.printStackTrace();
            }

        }
    }

    public void setLayoutPanelListener(LayoutPanel.LayoutPanelListener layoutPanelListener){
        if(touchView!=null){
            touchView.setLayoutPanelListener(layoutPanelListener);
        }
    }

    /**
     * The external listener is stored so setMaterialPanel can attach it again. The touch view gets
     * a wrapper that tracks selectSpacePanel and then forwards every change.
     */
    public void setPanelChangeListener(final MaterialTouchView.PanelChangeListener panelChangeListener) {
        this.panelChangeListener=panelChangeListener;
        if(touchView!=null){
            touchView.setPanelChangeListener(new MaterialTouchView.PanelChangeListener() {
                @Override
                public void onPanelChanged(BasePanel basePanel) {
                    if(basePanel instanceof SpacePanel) {
                        selectSpacePanel = (SpacePanel) basePanel;
                    }else{
                        selectSpacePanel = null;
                    }
                    VideoPlayViewX.this.panelChangeListener.onPanelChanged(basePanel);
                }
            });
        }
    }

    public void setPipPanelListener(PIPTransformPanel.PIPPanelListener pipPanelListener){
        if(touchView!=null){
            touchView.setPipPanelListener(pipPanelListener);
        }
    }

    public void setPlayLoadingListener(MaterialPlayer.PlayLoadingListener listener){
        // A listener passed before the player exists is not applied.
        if(materialPlayView.getPlayer()!=null){
            materialPlayView.getPlayer().setPlayLoadingListener(listener);
        }
    }


    public void setRendererListener(MaterialGLRenderer.SurfaceListener rendererListener) {
        this.rendererListener = rendererListener;
    }

    public void setSizeChangeListener(MaterialPlayView.SizeChangeListener sizeChangeListener) {
        mSizeChangeListener=sizeChangeListener;
    }

    public void setSpacePanelListener(SpacePanel.SpacePanelListener spacePanelListener){
        if(touchView!=null){
            touchView.setSpacePanelListener(spacePanelListener);
        }
    }

    public void setTextPanelListener(TextTransformPanel.TextPanelListener textPanelListener){
        if(touchView!=null){
            touchView.setTextPanelListener(textPanelListener);
        }
    }

    public void setTouchEnable(boolean enable) {
        touchView.setTouchEnable(enable);
    }

    public void setVideoPlayListener(PlayObserverX videoPlayListener) {
        this.playListener = videoPlayListener;
    }

    public void setWatermarkListener(WatermarkListener listener) {
        watermarkListener = listener;
    }

    /**
     * Subclasses may return another layout with the same view ids.
     */
    protected int getContentID(){
        return R.layout.view_video_play_x;
    }

    public void showCropPanel(BaseMaterial baseMediaMaterial) {
        // The crop panel comes from the chooser. If it is null, setMaterialPanel falls back to the
        // chooser.
        ChooserPanel chooserPanel=touchView.getMaterialChooser();
        setMaterialPanel(chooserPanel.getCropPanel(baseMediaMaterial));
    }



    public void showMaskPanel(BaseMaterial baseMediaMaterial) {
        ChooserPanel mediaChooserPanel=touchView.getMaterialChooser();
        BasePanel maskMaterialPanel=mediaChooserPanel.getMaskPanel(baseMediaMaterial);
        setMaterialPanel(maskMaterialPanel);
    }

    public void showShapePanel(BaseMaterial baseMediaMaterial) {
        ChooserPanel mediaChooserPanel=touchView.getMaterialChooser();
        BasePanel shapePanel=mediaChooserPanel.getShapePanel(baseMediaMaterial);
        setMaterialPanel(shapePanel);
    }

    /**
     * Only works when the chooser is a MyMaterialChooser. The swap panel is shown right after the
     * swap starts. When the swap finishes, the panel for the resulting material is selected,
     * isInSwap is cleared and the collage swap event is recorded.
     */
    public void showSwapPanel(final BaseMaterial current, final BaseMaterial willSwap, PointF pointF) {
        ChooserPanel chooserPanel=touchView.getMaterialChooser();
        if(chooserPanel instanceof MyMaterialChooser){
            final MyMaterialChooser myMaterialChooser=(MyMaterialChooser)chooserPanel;
            SwapPanel swapPanel=myMaterialChooser.getSwapPanel(current);
            isInSwap=true;
            swapPanel.startSwapMediaMaterial(willSwap, pointF, new SwapPanel.SwapPanelListener() {
                @Override
                public void onSwapFinish(BaseMaterial baseMediaMaterial) {
                    BasePanel basePanel =myMaterialChooser.getSelectMaterialPanel(baseMediaMaterial);
                    setMaterialPanel(basePanel);
                    isInSwap=false;
                    //记录拼图交换的操作
                    if(projectX!=null){
                        projectX.getEventRecorder().addFeatureEventFlags(FeatureEventFlags.EventType.USED_COLLAGE_SPACE_SWAN);
                    }
                }
            });
            // Runs after startSwapMediaMaterial, so the swap panel is already set up when it
            // becomes the current panel.
            setMaterialPanel(swapPanel);
        }
    }

    public void showTransformPanel(BaseMaterial material) {
        ChooserPanel mediaChooserPanel=touchView.getMaterialChooser();
        // Looks up the chooser's panel for this material. A null result goes back to the chooser
        // through setMaterialPanel.
        BasePanel basePanel=mediaChooserPanel.getSelectMaterialPanel(material);
        setMaterialPanel(basePanel);
    }

    /**
     * A null panel falls back to the chooser with the listener detached, so that switch is not
     * reported. Afterwards the listener passed to setPanelChangeListener is attached again
     * through its wrapper.
     */
    private void setMaterialPanel(BasePanel panel){
        if(panel!=null){
            touchView.setNowPanel(panel);
        }else{
            touchView.setPanelChangeListener(null);
            unSelectMaterial();
            if(panelChangeListener!=null){
                setPanelChangeListener(panelChangeListener);
            }
        }
    }

    /**
     * Fades the background in only while a handler exists. Without one the background is forced to
     * GONE, so a cancelled watermark never reappears.
     */
    public void showWatermark() {

        if (watermarkHandler != null) {
            setFadeShowAnimToView(rl_watermark_bg);
            rl_watermark_bg.setVisibility(View.VISIBLE);
        } else {
            rl_watermark_bg.setVisibility(View.GONE);
        }
    }

    //取消使用水印
    public void cancelWatermark() {
        // The flag is set even when projectX is still null, so a later initWatermark does not
        // create a handler. Releasing and detaching only happen once a project is attached.
        isCancelWatermark = true;
        hideWatermark();
        if (projectX != null) {
            if (watermarkHandler != null) {
                watermarkHandler.release();
            }
            projectX.setWatermarkHandler(null);
            watermarkHandler = null;
        }
    }

    public void stop() {
        materialPlayView.stop();
    }

    /**
     * Skips the switch when the chooser is already current, so setNowPanel is not called with the
     * panel already shown.
     */
    public void unSelectMaterial() {
        if (touchView.getNowPanel() != touchView.getMaterialChooser()) {
            touchView.setNowPanel(touchView.getMaterialChooser());
        }

    }

    /**
     * Lays out num - 1 black dividers between num equal-weight spaces. For example, 3 gives space,
     * line, space, line, space, and num <= 1 leaves one space and no line.
     */
    public void updateScratchLine(int num) {
        scratchLine.removeAllViews();
        for (int i = 1; i < num; i++) {
            Space space = new Space(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight=1;
            scratchLine.addView(space, lp);

            View scraView = new View(getContext());
            scraView.setBackgroundColor(Color.BLACK);
            // Divider width is 2dp divided by the PlayMatrix scale, so at scale 2 it is laid out
            // at 1dp.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((int) (DensityUtils.dip2px(getContext(), 2) * (1f / playMatrix.getScale())), LinearLayout.LayoutParams.MATCH_PARENT);
            scratchLine.addView(scraView, lp1);
        }

        Space space = new Space(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight=1;
        scratchLine.addView(space, lp);

    }

    /**
     * Same as seekPlayTime(long), but also forwards the toEnd flag to the play view.
     */
    public void seekPlayTime(long time, boolean toEnd){
        materialPlayView.seekTime(time,toEnd);
    }

    /**
     * Receives clicks on the watermark button; initWatermark forwards them here when a listener is
     * set.
     */
    public interface WatermarkListener {
        void onClick(View view);
    }



}
