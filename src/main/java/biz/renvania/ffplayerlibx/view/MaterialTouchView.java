package biz.renvania.ffplayerlibx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.player.PlayObserverX;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;
import biz.renvania.ffplayerlibx.view.panel.ChooserPanel;

import gesture.RotateDetector;

/**
 * Transparent view over the player: it holds the current edit panel, draws it and feeds it the
 * touch gestures (tap/scroll, scale, rotate). The default panel is the material chooser.
 */
public abstract class MaterialTouchView extends View implements PlayObserverX {

    // The panel that draws and receives touches now
    protected BasePanel nowPanel;
    private ChooserPanel materialChooser;
    private ProjectX projectX;
    private PlayTime playTime;
    private BaseMaterial rootPart;
    private boolean configured;
    // Where the player sits inside this view
    private Rect playLocationRect = new Rect();
    private PanelChangeListener panelChangeListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotateDetector rotateDetector;

    public MaterialTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MaterialTouchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Builds the chooser panel shown when nothing is being edited; subclasses give their own. */
    public abstract ChooserPanel createMaterialChooser();

    public ChooserPanel getMaterialChooser() {
        return materialChooser;
    }

    /**
     * Binds the project and the player's place (left, top, width, height, as the play view passes
     * them); the chooser is built again on configured().
     */
    public void init(ProjectX projectX, int left, int top, int width, int height) {
        this.projectX = projectX;
        resetPlayRect(left, top, width, height);
    }

    /** Takes the root material the panels work in and shows a fresh chooser. */
    public void configured(BaseMaterial rootPart) {
        this.rootPart = rootPart;
        materialChooser = createMaterialChooser();
        materialChooser.init(this, null);
        configured = true;
        setNowPanel(materialChooser);
    }

    public boolean isConfigured() {
        return configured;
    }

    /** Moves the player's rect and tells the panels about it. */
    public void resetPlayRect(int left, int top, int width, int height) {
        playLocationRect = new Rect(left, top, left + width, top + height);
        if (materialChooser != null) materialChooser.setPlayRect(playLocationRect);
        if (nowPanel != null && nowPanel != materialChooser) nowPanel.setPlayRect(playLocationRect);
        invalidate();
    }

    public Rect getPlayLocationRect() {
        return playLocationRect;
    }

    public ProjectX getProjectX() {
        return projectX;
    }

    public PlayTime getPlayTime() {
        return playTime;
    }

    public BaseMaterial getRootPart() {
        return rootPart;
    }

    /** Returns the current panel typed as the caller expects. */
    @SuppressWarnings("unchecked")
    public <T extends BasePanel> T getNowPanel() {
        return (T) nowPanel;
    }

    /** Makes panel the current one, hooks its gesture listeners and reports the change. */
    public void setNowPanel(BasePanel panel) {
        // The current panel follows the project's events (its outline and texture part are
        // refreshed on each change), the one it replaces no longer does.
        if (projectX != null && nowPanel != null) projectX.delProjectEventListener(nowPanel);
        nowPanel = panel;
        if (projectX != null && panel != null) projectX.addProjectEventListener(panel);
        gestureDetector = null;
        scaleDetector = null;
        rotateDetector = null;
        if (panel != null) {
            if (panel.getGestureListener() != null)
                gestureDetector = new GestureDetector(getContext(), panel.getGestureListener());
            if (panel.getScaleListener() != null)
                scaleDetector = new ScaleGestureDetector(getContext(), panel.getScaleListener());
            if (panel.getRotateListener() != null)
                rotateDetector = new RotateDetector(panel.getRotateListener());
        }
        if (panelChangeListener != null) panelChangeListener.onPanelChanged(panel);
        invalidate();
    }

    public void setPanelChangeListener(PanelChangeListener panelChangeListener) {
        this.panelChangeListener = panelChangeListener;
    }

    /** Keeps the play time the panels read and repaints them for it. */
    @Override
    public void updateNextTime(PlayTime playTime) {
        this.playTime = playTime;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (nowPanel != null) nowPanel.onDraw(canvas);
    }

    /** Feeds the event to the panel's detectors, then to the panel itself. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (nowPanel == null) return super.onTouchEvent(event);
        BasePanel panel = nowPanel;
        if (scaleDetector != null) scaleDetector.onTouchEvent(event);
        if (rotateDetector != null) rotateDetector.onTouchEvent(event);
        if (gestureDetector != null) gestureDetector.onTouchEvent(event);
        boolean handled = panel.onTouchEvent(event);
        invalidate();
        return handled;
    }

    /** Told each time the current panel changes. */
    public interface PanelChangeListener {
        void onPanelChanged(BasePanel panel);
    }
}
