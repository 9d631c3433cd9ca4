package mobi.alriro.collagequick.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import decor.MaskDecor;
import drawing.DrawingManager;
import finder.TypeFinder;
import mask.RectMaskStyle;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.materials.NoneMaterial;
import mobi.alriro.collagequick.resource.MaskRes;
import mobi.alriro.collagequick.resource.MosaicItemManager;
import mobi.alriro.collagequick.tracks.DisposeTack;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import mobi.alriro.collagequick.view.materialtouch.MosaicPanel;
import mobi.alriro.collagequick.widget.adapters.MosaicAdapter;
import mobi.alriro.systextlib.RecordTextView;

/**
 * The shape-mosaic panel: a list of mask brushes (colour, zoom, mosaic, blur, ...). A pick puts a
 * new mosaic box over the picture with that brush, or, while a mosaic box is being edited (its
 * panel on the player), changes that box's brush.
 */
public class ShapeMosaicView extends FrameLayout {

    /** Told when the panel is set up, so a mosaic being edited can be handed in. */
    public interface ShapeMosaicListener {
        void onInitializationComplete();
    }

    public interface BackListener {
        void onBack(View view);
    }

    /** Told which material a pick added or changed, so the host can select it. */
    public interface UpdateListener {
        void onUpdate(BaseMaterial material);
    }

    // What the text listener of the panel reads.
    VideoPlayViewX playView;
    RelativeLayout rootLayout;
    View playViewLayout;
    CollageActivityX collageActivityX;
    BaseMaterial newTextCacheMaterial;

    private final MyProjectX projectX;
    private final MosaicAdapter adapter;
    private BackListener backListener;
    private UpdateListener updateListener;
    private MosaicPanel mosaicPanel;
    private RecordTextView recordTextView;
    private DrawingManager drawingManager;
    private boolean change;

    public ShapeMosaicView(CollageActivityX activity, MyProjectX projectX, DisposeTack disposeTack) {
        super(activity);
        this.projectX = projectX;
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView back = new TextView(activity);
        back.setText("\u2713");
        back.setTextSize(22);
        back.setGravity(Gravity.END);
        back.setPadding(24, 12, 24, 12);
        back.setOnClickListener(v -> {
            if (backListener != null) backListener.onBack(v);
        });
        column.addView(back, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new MosaicAdapter(activity, MosaicItemManager.getInstance(activity));
        adapter.setOnItemClickListener((position, item) -> disposeTack.execute(() -> applyBrush(item)));
        list.setAdapter(adapter);
        column.addView(list, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public ShapeMosaicView setBackListener(BackListener backListener) {
        this.backListener = backListener;
        return this;
    }

    public ShapeMosaicView setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
        return this;
    }

    public ShapeMosaicView setPlayView(VideoPlayViewX playView) {
        this.playView = playView;
        return this;
    }

    public ShapeMosaicView setRootLayout(RelativeLayout rootLayout) {
        this.rootLayout = rootLayout;
        return this;
    }

    public ShapeMosaicView setPlayViewLayout(View playViewLayout) {
        this.playViewLayout = playViewLayout;
        return this;
    }

    public ShapeMosaicView setCollageActivityX(CollageActivityX collageActivityX) {
        this.collageActivityX = collageActivityX;
        return this;
    }

    // The panel is set up in the constructor, so the listener is told at once.
    public ShapeMosaicView setShapeMosaicListener(ShapeMosaicListener listener) {
        if (listener != null) listener.onInitializationComplete();
        return this;
    }

    /** Starts editing the mosaic box of this panel: the list marks its brush. */
    public void iniMosaicPanel(MosaicPanel panel) {
        setMosaicPanel(panel);
        MaskDecor decor = findDecor(panel.getSelectMaterial());
        if (decor != null) {
            adapter.setSelectedPos(MosaicItemManager.getInstance(getContext()).getBrushIndex(decor.getMaskBrush().getBrushType()));
        }
    }

    public void setMosaicPanel(MosaicPanel panel) {
        if (mosaicPanel != null && mosaicPanel != panel) mosaicPanel.setEditing(false);
        mosaicPanel = panel;
        if (panel != null) panel.setEditing(true);
    }

    // New box, or the edited box's brush changed.
    private void applyBrush(MaskRes item) {
        MaskDecor decor = mosaicPanel == null ? null : findDecor(mosaicPanel.getSelectMaterial());
        if (decor == null) {
            decor = new MaskDecor(new NoneMaterial());
            // The style measures the box it belongs to, so it is told its decor.
            RectMaskStyle style = new RectMaskStyle();
            style.setTarget(decor);
            decor.setMaskStyle(style);
            decor.setInfinite(true);
            projectX.getRootMaterial().addChild(decor);
        }
        decor.getMaskBrush().setBrushType(item.getBrushType());
        change = true;
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
        final MaskDecor result = decor;
        post(() -> {
            if (updateListener != null) updateListener.onUpdate(result);
        });
    }

    private static MaskDecor findDecor(BaseMaterial material) {
        if (material == null) return null;
        TypeFinder finder = new TypeFinder(MaskDecor.class, material);
        material.acceptAction(finder);
        return (MaskDecor) finder.find();
    }

    /** Before the layout changes: the edited box is let go, and the change is kept for the draft. */
    public void writeClearOperate() {
        setMosaicPanel(null);
        change = true;
    }

    /** Writes the mosaic state out: the project redraws and saves it. */
    public void startExport() {
        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
    }

    public RecordTextView getRecordTextView() {
        return recordTextView;
    }

    public void delRecordTextView() {
        if (recordTextView != null) {
            recordTextView.release();
            removeView(recordTextView);
            recordTextView = null;
        }
    }

    public DrawingManager getDrawingManager() {
        return drawingManager;
    }

    public void hideDrawing() {
        if (drawingManager != null) {
            drawingManager.release();
            drawingManager = null;
        }
    }

    /** Ends editing on the player (its handles go). */
    public void removeSeekbars() {
        setMosaicPanel(null);
    }

    public boolean isChange() {
        return change;
    }

    public void release() {
        delRecordTextView();
        hideDrawing();
    }
}
