/*
 * Sets up and tears down a freehand drawing session. createSlate builds a Slate surface and a
 * PaintSelectView tool panel, attaches the panel at once and the slate after a delay, and routes
 * panel events through PaintSelectListener. showDefault or showWithSize then set pen size and
 * spacing, and convertToSticker hands the slate's cropped result to the DrawingListener. Package
 * helpers reach private state through static accessors, including the penAdjusting flag.
 * createSlate must run before the show and background methods, which use the slate and panel
 * without null checks.
 */
package drawing.pen;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import drawing.DrawingResult;

import biz.renvania.drawingx.R;
import biz.renvania.drawingx.Slate;
import biz.renvania.drawingx.controls.PaintSelectView;

import mobi.alriro.collagequick.tracks.DisposeTack;

public class DrawingController {


    public interface DrawingListener {
        void onCloseDrawing();
        void onDrawingToSticker(DrawingResult p_bitmap);
    }

    private ViewGroup container;
    private ViewGroup toolContainer;
    private View bottomContainer;
    private Slate slate;
    private PaintSelectView paintSelectView;

    private DisposeTack executor;

    private DrawingListener listener;
    private boolean penAdjusting = false;
    /**
     * Pen size in pixels: 6 dp scaled by display density in the constructor, e.g. 12 at density 2,
     * and 40 dp after showWithSize.
     */
    private float penSize = 6;

    /**
     * Only decides whether the panel's bottom layout swallows taps; it must be set before
     * createSlate to take effect.
     */
    private boolean showBottomControls =true;

    public DrawingController setShowBottomControls(boolean p_showBottomControls) {
        this.showBottomControls = p_showBottomControls;
        return this;
    }

    public DrawingController(ViewGroup container, ViewGroup toolContainer, DisposeTack executor, DrawingListener listener) {
        this.listener = listener;
        this.executor = executor;
        this.container = container;
        this.toolContainer = toolContainer;
        penSize=6* container.getContext().getResources().getDisplayMetrics().density;
    }

    // accessors for the helper classes of this package
    static ViewGroup getToolContainer(DrawingController controller) {
        return controller.toolContainer;
    }

    static float getPenSize(DrawingController controller) {
        return controller.penSize;
    }

    static DisposeTack getExecutor(DrawingController controller) {
        return controller.executor;
    }

    static ViewGroup getContainer(DrawingController controller) {
        return controller.container;
    }

    static DrawingListener getListener(DrawingController controller) {
        return controller.listener;
    }

    static boolean isPenAdjusting(DrawingController controller) {
        return controller.penAdjusting;
    }

    static Slate getSlate(DrawingController controller) {
        return controller.slate;
    }

    static void setPenAdjusting(DrawingController controller, boolean adjusting) {
        controller.penAdjusting = adjusting;
    }

    public void bindUndo(View root, Slate slate) {
        if (root == null || slate == null) return;
        View undoBtn = root.findViewById(R.id.btn_undo);
        if (undoBtn != null) {
            undoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slate.undo();
                }
            });
        }
    }


    public View getBottomContainer(){
        return bottomContainer;
    }

    /**
     * Detaches both views and drops the slate so a later createSlate builds fresh ones; a pending
     * delayed attach that checks afterwards sees null and skips.
     */
    public void removeSlate() {
        if (slate != null) {
            container.removeView(slate);
            toolContainer.removeView(paintSelectView);
            slate = null;
        }
    }

    public DrawingController showDefault(){
        return showWithSize(-1f,-1f);
    }

    /**
     * A pair of -1 values resets the panel spacing; any other pair is applied as given. The panel
     * gets the raw 40 while the slate gets 40 dp in pixels. The panel update is posted to the
     * view's message queue, so it runs later on the UI thread.
     */
    public DrawingController showWithSize(final float spacingX,final float spacingY) {

        paintSelectView.findViewById(R.id.seekbar_color).setVisibility(View.GONE);
        penSize = 40 * container.getContext().getResources().getDisplayMetrics().density;
        slate.setPenSize(penSize,penSize);
        paintSelectView.post(new Runnable() {
            @Override
            public void run() {
                if (spacingX == -1f && spacingY == -1f) {
                    paintSelectView.resetSpacing();
                } else {
                    paintSelectView.setSpacing(spacingX, spacingY);
                }
                paintSelectView.setPenSize(40);
            }
        });
        return this;
    }

    public DrawingController setSlateBackground(int color) {
        slate.setBackgroundColor(color);
        return this;
    }

    public DrawingController createSlate() {
        // Repeat calls keep the existing slate and panel.
        if (slate != null) return this;

        DrawingController drawingController=this;
        slate = new Slate(container.getContext());
        // The slate is attached 300 ms later, and only if removeSlate has not cleared it in the
        // meantime; the container is made visible first.
        container.postDelayed(()->{
          if(drawingController.slate!=null){
              drawingController.container.setVisibility(View.VISIBLE);
              drawingController.container.post(new ReattachSlateTask(drawingController));
          }
        },300);


        slate.setPenSize(penSize,penSize);
        slate.setPenColor(Color.WHITE);

        paintSelectView = new PaintSelectView(toolContainer.getContext());
        toolContainer.addView(paintSelectView);
        if(showBottomControls){
            // An empty click listener makes the layout clickable, so taps on it are consumed
            // rather than reaching views beneath.
            paintSelectView.findViewById(R.id.select_control_bottom_layout).setOnClickListener(v->{});
        }
        bottomContainer = paintSelectView.findViewById(R.id.select_control_bottom_container);
        paintSelectView.setViewListener(new PaintSelectListener(this));
        bindUndo(paintSelectView , slate);
        return this;
    }

    /**
     * Does nothing without both a slate and a listener.
     */
    public void convertToSticker() {
        if (slate != null && listener != null) {
            DrawingResult bitmap = slate.getCropBitmap();
            listener.onDrawingToSticker(bitmap);
        }
    }

    public static class BrushSettings {
        public float offsetX, offsetY, scale, angle, spacing;
        public boolean mirrored;
        public boolean smooth;

        public BrushSettings(float p_offsetX, float p_offsetY, float p_scale, boolean p_mirrored, float p_angle, float p_spacing) {
            // Defaults smooth to false.
            this(p_offsetX, p_offsetY, p_scale, p_mirrored, p_angle, p_spacing, false);
        }

        public BrushSettings(float p_offsetX, float p_offsetY, float p_scale, boolean p_mirrored, float p_angle, float p_spacing, boolean p_smooth) {
            this.offsetX = p_offsetX;
            this.offsetY = p_offsetY;
            this.scale = p_scale;
            this.mirrored = p_mirrored;
            this.angle = p_angle;
            // Negative spacing is clamped to zero, e.g. -3 becomes 0.
            this.spacing = Math.max(0f, p_spacing);
            this.smooth = p_smooth;
        }

    }
}
