/*
 * Turns finger gestures into a list of Stroke records and draws them with one of several pen
 * styles. Touch events start, extend and end the current stroke. Both onDraw and getCropBitmap
 * replay every stroke through drawStroke, which picks the drawing routine by the stroke's pen
 * type. Each stroke copies the pen, colour, size and brush settings when the finger goes down, so
 * setters called later only affect strokes begun after them. The smoothing flag is the exception:
 * addPoint reads it as each point arrives.
 */
package biz.renvania.drawingx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import drawing.DrawingResult;

/**
 * The drawing canvas: the finger draws strokes with the chosen pen (type, colour, size). Strokes
 * are kept so the last can be undone; the finished drawing is cut to the strokes' bounds.
 * Pen types: 0 marker, 1 felt tip, 2 airbrush, 3 fountain pen, 4 dashed, 5 arrow, 6 glow,
 * 7 balloons, 9 and 10 stamps of preset pictures.
 */
public class Slate extends View {

    /** One finger stroke and the pen it was drawn with. */
    private static class Stroke {
        /**
         * Chosen by drawStroke's switch; any value without a case there, 0 or 8 included, draws a
         * plain round path.
         */
        int type;
        int color;
        /**
         * Fixed for the whole stroke: the mean of the pen's minimum and maximum size at touch
         * down.
         */
        float size;
        final List<PointF> points = new ArrayList<>();
        /**
         * The list held at touch down; setStampBitmapsForAll installs a new list, so strokes
         * already drawn keep their own pictures.
         */
        List<Bitmap> stamps;
        float offsetX, offsetY, scale = 1f, angle, spacing = 1f;
        boolean mirrored;
    }

    /**
     * In drawing order, which is also paint order; the stroke being drawn is already in here, so
     * it shows while the finger moves.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Null between gestures, so move and up events that arrive without a down are ignored.
     */
    private Stroke current;
    private int penType;
    private int penColor = Color.BLACK;
    private float penSizeMin = 6;
    private float penSizeMax = 6;
    private List<Bitmap> stampBitmaps = new ArrayList<>();
    private float offsetX, offsetY, scale = 1f, angle, spacing = 1f;
    private boolean mirrored;
    private boolean smooth;

    public Slate(Context context) {
        super(context);
        // A software layer lets the BlurMaskFilter of the airbrush and glow pens render, since
        // hardware-accelerated canvases do not support it on every Android version.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setPenSize(float min, float max) {
        penSizeMin = min;
        penSizeMax = max;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public void setPenType(int type) {
        penType = type;
    }

    /** Pictures a stamp pen lays along the stroke, in turn. */
    public void setStampBitmapsForAll(List<Bitmap> bitmaps) {
        // A copy, so later changes to the caller's list do not reach strokes made from this one.
        stampBitmaps = new ArrayList<>(bitmaps);
    }

    /** How stamps sit: offset (in stamp sizes), scale, mirrored every other, turn, gap factor. */
    public void setBrushSettings(float offsetX, float offsetY, float scale, boolean mirrored, float angle, float spacing, boolean smooth) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.mirrored = mirrored;
        this.angle = angle;
        this.spacing = spacing;
        this.smooth = smooth;
    }

    /** Takes the last stroke away. */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        // Dropping current as well means the rest of an ongoing gesture adds nothing.
        current = null;
        invalidate();
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = newStroke();
                current.points.add(new PointF(x, y));
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // One MOVE event batches several samples; adding them all keeps fast strokes
                    // from cutting corners.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addPoint(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) addPoint(x, y);
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps this view receiving the moves and the up of the gesture.
        return true;
    }

    private void addPoint(float x, float y) {
        // A point always exists here, because the stroke gets its first point on ACTION_DOWN.
        PointF last = current.points.get(current.points.size() - 1);
        if (smooth) {
            // each point pulled halfway toward the last one evens out shaky strokes
            x = (x + last.x) / 2;
            y = (y + last.y) / 2;
        }
        // A point equal to the last one is dropped, so a finger held still adds nothing.
        if (last.x != x || last.y != y) {
            current.points.add(new PointF(x, y));
        }
    }

    private Stroke newStroke() {
        Stroke s = new Stroke();
        s.type = penType;
        s.color = penColor;
        s.size = (penSizeMin + penSizeMax) / 2;
        s.stamps = stampBitmaps;
        s.offsetX = offsetX;
        s.offsetY = offsetY;
        s.scale = scale;
        s.angle = angle;
        s.spacing = spacing;
        s.mirrored = mirrored;
        return s;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke s : strokes) {
            drawStroke(canvas, s);
        }
    }

    private static Path pathOf(Stroke s) {
        Path p = new Path();
        List<PointF> pts = s.points;
        p.moveTo(pts.get(0).x, pts.get(0).y);
        if (pts.size() == 1) {
            // A lone point gets a tiny segment so the round cap still paints a dot.
            p.lineTo(pts.get(0).x + 0.1f, pts.get(0).y);
        }
        for (int i = 1; i < pts.size(); i++) {
            PointF a = pts.get(i - 1);
            PointF b = pts.get(i);
            // The previous point is the control and the midpoint the end, giving a smooth curve;
            // the lineTo after the loop reaches the final point.
            p.quadTo(a.x, a.y, (a.x + b.x) / 2, (a.y + b.y) / 2);
        }
        PointF end = pts.get(pts.size() - 1);
        p.lineTo(end.x, end.y);
        return p;
    }

    private static Paint strokePaint(Stroke s) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(s.color);
        paint.setStrokeWidth(s.size);
        return paint;
    }

    /** Draws one stroke the way its pen draws. */
    private void drawStroke(Canvas canvas, Stroke s) {
        if (s.points.isEmpty()) return;
        Paint paint = strokePaint(s);
        switch (s.type) {
            case 1:
                // Replaces the colour's alpha with 170 of 255, so overlapping felt-tip lines
                // darken.
                paint.setAlpha(170);
                paint.setStrokeCap(Paint.Cap.SQUARE);
                canvas.drawPath(pathOf(s), paint);
                break;
            case 2:
                // The blur radius is half the pen size, but at least 1.
                paint.setMaskFilter(new BlurMaskFilter(Math.max(1, s.size / 2), BlurMaskFilter.Blur.NORMAL));
                canvas.drawPath(pathOf(s), paint);
                break;
            case 3:
                drawFountain(canvas, s, paint);
                break;
            case 4:
                paint.setStrokeCap(Paint.Cap.BUTT);
                // Dash and gap scale with the pen: at size 6 the dashes are 12 long with gaps of
                // 9.
                paint.setPathEffect(new DashPathEffect(new float[]{s.size * 2, s.size * 1.5f}, 0));
                canvas.drawPath(pathOf(s), paint);
                break;
            case 5:
                canvas.drawPath(pathOf(s), paint);
                drawArrowHead(canvas, s, paint);
                break;
            case 6:
                Paint glow = strokePaint(s);
                // A blurred coloured line twice the pen width lies under a white core half the pen
                // width.
                glow.setStrokeWidth(s.size * 2);
                glow.setMaskFilter(new BlurMaskFilter(s.size, BlurMaskFilter.Blur.NORMAL));
                canvas.drawPath(pathOf(s), glow);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(s.size / 2);
                canvas.drawPath(pathOf(s), paint);
                break;
            case 7:
                paint.setStyle(Paint.Style.FILL);
                // Spacing is 1.5 sizes and the diameter is 1 size, so at size 10 the balloons are
                // 10 wide and 5 apart.
                for (PointF p : along(s, s.size * 1.5f)) {
                    canvas.drawCircle(p.x, p.y, s.size / 2, paint);
                }
                break;
            case 9:
            case 10:
                drawStamps(canvas, s);
                break;
            default:
                canvas.drawPath(pathOf(s), paint);
                break;
        }
    }

    /** Narrower where the finger moved fast. */
    private void drawFountain(Canvas canvas, Stroke s, Paint paint) {
        List<PointF> pts = s.points;
        if (pts.size() == 1) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(pts.get(0).x, pts.get(0).y, s.size / 2, paint);
            return;
        }
        for (int i = 1; i < pts.size(); i++) {
            PointF a = pts.get(i - 1);
            PointF b = pts.get(i);
            float d = (float) Math.hypot(b.x - a.x, b.y - a.y);
            // The width falls as the segment grows. At size 10, d=20 gives 7.5 and d=40 gives 5.
            // From d=56 on it bottoms out at 3, which is 0.3 of the size.
            paint.setStrokeWidth(Math.max(s.size * 0.3f, s.size * (1f - Math.min(0.7f, d / (s.size * 8)))));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }

    private void drawArrowHead(Canvas canvas, Stroke s, Paint paint) {
        List<PointF> pts = s.points;
        if (pts.size() < 2) return;
        PointF end = pts.get(pts.size() - 1);
        // Aims from up to three points before the end, so jitter in the very last segment does not
        // swing the head.
        PointF from = pts.get(Math.max(0, pts.size() - 4));
        double a = Math.atan2(end.y - from.y, end.x - from.x);
        float len = s.size * 3;
        Path head = new Path();
        head.moveTo(end.x, end.y);
        // Two barbs, 3 pen sizes long, run back from the end at 30 degrees either side of the
        // stroke's direction.
        head.lineTo((float) (end.x - len * Math.cos(a - Math.PI / 6)), (float) (end.y - len * Math.sin(a - Math.PI / 6)));
        head.moveTo(end.x, end.y);
        head.lineTo((float) (end.x - len * Math.cos(a + Math.PI / 6)), (float) (end.y - len * Math.sin(a + Math.PI / 6)));
        canvas.drawPath(head, paint);
    }

    /** Points along the stroke, gap apart. */
    private static List<PointF> along(Stroke s, float gap) {
        List<PointF> out = new ArrayList<>();
        List<PointF> pts = s.points;
        // The first point is always included. carry is the distance walked since the last emitted
        // point and stays below gap, so t is positive and a zero-length segment never reaches the
        // division.
        out.add(pts.get(0));
        float carry = 0;
        for (int i = 1; i < pts.size(); i++) {
            PointF a = pts.get(i - 1);
            PointF b = pts.get(i);
            float d = (float) Math.hypot(b.x - a.x, b.y - a.y);
            float t = gap - carry;
            while (t <= d) {
                out.add(new PointF(a.x + (b.x - a.x) * t / d, a.y + (b.y - a.y) * t / d));
                t += gap;
            }
            // Example: gap 10, carry 0, segment 25 long: points at 10 and 20, then carry becomes
            // 5, so the next segment's first point comes 5 along it.
            carry = d - (t - gap);
        }
        return out;
    }

    private void drawStamps(Canvas canvas, Stroke s) {
        if (s.stamps == null || s.stamps.isEmpty()) {
            canvas.drawPath(pathOf(s), strokePaint(s));
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Stamps sit size × spacing apart; spacing is at least 0.1 and the gap at least 1 pixel.
        float gap = Math.max(1f, s.size * Math.max(0.1f, s.spacing));
        int i = 0;
        for (PointF p : along(s, gap)) {
            // Pictures cycle by position. A skipped null or recycled picture still uses up its
            // index, so the alternation below stays in step.
            Bitmap b = s.stamps.get(i % s.stamps.size());
            if (b == null || b.isRecycled()) {
                i++;
                continue;
            }
            // Scales the picture's longer side to 4 pen sizes × scale. Example: size 6, scale 1, a
            // 120-pixel-wide picture gives k = 24/120 = 0.2.
            float k = s.size * Math.max(0.05f, s.scale) * 4 / Math.max(b.getWidth(), b.getHeight());
            Matrix m = new Matrix();
            // Order matters. The picture is centred on the origin, odd stamps are mirrored, then
            // it is scaled and turned by ±15 degrees per angle unit. Last it moves to the point,
            // offset in quarter pen sizes, with x flipping side on every other stamp.
            m.postTranslate(-b.getWidth() / 2f, -b.getHeight() / 2f);
            if (s.mirrored && i % 2 == 1) m.postScale(-1, 1);
            m.postScale(k, k);
            m.postRotate(s.angle * (i % 2 == 0 ? 15 : -15));
            m.postTranslate(p.x + s.offsetX * (i % 2 == 0 ? 1 : -1) * s.size / 4, p.y + s.offsetY * s.size / 4);
            canvas.drawBitmap(b, m, paint);
            i++;
        }
    }

    /** Bounds of all strokes, widened by their pen sizes. */
    private RectF strokeBounds() {
        RectF bounds = null;
        for (Stroke s : strokes) {
            // The padding covers what the pen paints beyond its points: 2 sizes for glow, 4 for
            // stamps, 1 otherwise, plus 2 pixels.
            float pad = s.size * (s.type == 6 ? 2 : s.type == 9 || s.type == 10 ? 4 : 1) + 2;
            for (PointF p : s.points) {
                RectF r = new RectF(p.x - pad, p.y - pad, p.x + pad, p.y + pad);
                if (bounds == null) bounds = r;
                else bounds.union(r);
            }
        }
        return bounds;
    }

    /**
     * The strokes on a transparent picture cut to their bounds (inside the canvas), with where it
     * was cut; null when nothing is drawn.
     */
    public DrawingResult getCropBitmap() {
        int w = getWidth();
        int h = getHeight();
        RectF bounds = strokeBounds();
        // There is nothing to cut with no strokes, or before the view has a size.
        if (bounds == null || w <= 0 || h <= 0) {
            return null;
        }
        Rect crop = new Rect();
        // roundOut grows the rectangle to whole pixels. intersect clips it to the view, and no
        // overlap means nothing is visible.
        bounds.roundOut(crop);
        if (!crop.intersect(0, 0, w, h)) {
            return null;
        }
        // Drawn at full view size so stroke coordinates line up before cropping.
        Bitmap full = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(full);
        for (Stroke s : strokes) {
            drawStroke(c, s);
        }
        Bitmap out = Bitmap.createBitmap(full, crop.left, crop.top, crop.width(), crop.height());
        // createBitmap can hand back the source itself when the crop covers all of it, so the full
        // bitmap is recycled only when it differs from out.
        if (out != full) full.recycle();
        return new DrawingResult(out, crop, w, h);
    }
}
