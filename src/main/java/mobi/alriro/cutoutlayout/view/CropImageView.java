package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

import biz.renvania.ffplayerlibx.materials.utils.SvgPathShape;

/**
 * Shows a picture with a square crop window the user drags over it; the window is drawn as a
 * rectangle, an oval or an SVG shape. The picture is loaded and cropped off the main thread and
 * the listeners hear back on it.
 */
public class CropImageView extends View {

    /** Outline of the crop window. */
    public enum CropShape {
        RECTANGLE, OVAL, SHAPE
    }

    /** Hears when the picture has loaded (error null) or failed to load. */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /** Hears the crop's outcome. */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** A crop's outcome: the cropped bitmap, or the error that stopped it. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;

        CropResult(Bitmap bitmap, Uri uri, Exception error) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /** Where the crop was written; always null, the crop stays in memory. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    /** Largest side a loaded picture keeps. */
    private static final int MAX_SIDE = 2048;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private SvgPathShape shapePath;
    /** Crop window in view coordinates; empty until a picture is laid out. */
    private final RectF window = new RectF();
    /** Where the picture is drawn in the view. */
    private final RectF imageRect = new RectF();
    private float lastX;
    private float lastY;
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public SvgPathShape getShapePath() {
        return shapePath;
    }

    /** Crops along this shape from now on. */
    public void setShapePath(SvgPathShape shapePath) {
        this.shapePath = shapePath;
        setCropShape(CropShape.SHAPE);
    }

    /** The picture shown, or null before one has loaded. */
    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /** Loads the picture (content, file uri or plain path) scaled down to MAX_SIDE. */
    public void setImageUriAsync(Uri uri) {
        new Thread(() -> {
            Bitmap loaded = null;
            Exception error = null;
            try {
                loaded = decode(uri);
                if (loaded == null) {
                    error = new IllegalArgumentException("Can't decode " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            Bitmap result = loaded;
            Exception failure = error;
            handler.post(() -> {
                if (result != null) {
                    bitmap = result;
                    window.setEmpty();
                    layoutWindow();
                    invalidate();
                }
                if (setImageListener != null) {
                    setImageListener.onSetImageUriComplete(this, uri, failure);
                }
            });
        }).start();
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        readInto(uri, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return readInto(uri, options);
    }

    private Bitmap readInto(Uri uri, BitmapFactory.Options options) throws Exception {
        if (uri.getScheme() == null) {
            return BitmapFactory.decodeFile(uri.getPath(), options);
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Crops the picture under the window, scaled to reqWidth x reqHeight, and hands it to the
     * crop listener on the main thread.
     */
    public void cropImageAsync(int reqWidth, int reqHeight) {
        Bitmap source = bitmap;
        if (source == null) {
            deliver(new CropResult(null, null, new IllegalStateException("No image loaded")));
            return;
        }
        layoutWindow();
        Rect crop = windowInBitmap();
        new Thread(() -> {
            CropResult result;
            try {
                Bitmap cut = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
                result = new CropResult(Bitmap.createScaledBitmap(cut, reqWidth, reqHeight, true), null, null);
            } catch (Exception e) {
                result = new CropResult(null, null, e);
            }
            CropResult done = result;
            handler.post(() -> deliver(done));
        }).start();
    }

    private void deliver(CropResult result) {
        if (cropListener != null) {
            cropListener.onCropImageComplete(this, result);
        }
    }

    /** The window in picture pixels; the whole picture's centre square when nothing is laid out. */
    private Rect windowInBitmap() {
        if (window.isEmpty() || imageRect.isEmpty()) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int left = (bitmap.getWidth() - side) / 2;
            int top = (bitmap.getHeight() - side) / 2;
            return new Rect(left, top, left + side, top + side);
        }
        float scale = bitmap.getWidth() / imageRect.width();
        Rect r = new Rect(Math.round((window.left - imageRect.left) * scale), Math.round((window.top - imageRect.top) * scale),
                Math.round((window.right - imageRect.left) * scale), Math.round((window.bottom - imageRect.top) * scale));
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return r;
    }

    /** Fits the picture in the view and, the first time, centres a window of 80% of its short side. */
    private void layoutWindow() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        if (window.isEmpty()) {
            float side = Math.min(w, h) * 0.8f;
            window.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                    imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        window.setEmpty();
        layoutWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        layoutWindow();
        canvas.drawBitmap(bitmap, null, imageRect, paint);
        Path outline = new Path();
        if (cropShape == CropShape.OVAL) {
            outline.addOval(window, Path.Direction.CW);
        } else if (cropShape == CropShape.SHAPE && shapePath != null && shapePath.getPath() != null
                && shapePath.getWidth() > 0 && shapePath.getHeight() > 0) {
            outline.set(shapePath.getPath());
            Matrix matrix = new Matrix();
            matrix.setTranslate(-shapePath.getX(), -shapePath.getY());
            matrix.postScale(window.width() / shapePath.getWidth(), window.height() / shapePath.getHeight());
            matrix.postTranslate(window.left, window.top);
            outline.transform(matrix);
        } else {
            outline.addRect(window, Path.Direction.CW);
        }
        canvas.drawPath(outline, linePaint);
    }

    /** Dragging moves the window, kept inside the picture. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (window.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                dx = Math.max(imageRect.left - window.left, Math.min(imageRect.right - window.right, dx));
                dy = Math.max(imageRect.top - window.top, Math.min(imageRect.bottom - window.bottom, dy));
                window.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
