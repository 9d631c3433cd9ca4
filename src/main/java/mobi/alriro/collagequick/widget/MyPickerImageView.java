package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;

import vn.tungdx.mediapicker.widget.PickerImageView;

/**
 * Gallery thumbnail that remembers the media it shows as selected (uri) and draws its place in the
 * selection (number, from 1) in a circle at the top right; it also tells whether a loaded bitmap is
 * showing rather than a placeholder.
 */
public class MyPickerImageView extends PickerImageView {

    private Uri uri;
    private int number;
    private boolean showBitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyPickerImageView(Context context) {
        super(context);
    }

    public MyPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /** Place in the selection, from 1; 0 draws no number. */
    public void setNumber(int number) {
        this.number = number;
    }

    /** True while a loaded bitmap (not a placeholder resource) is set. */
    public boolean isShowBitmap() {
        return showBitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        showBitmap = bm != null && !bm.isRecycled();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        showBitmap = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isSelected() || number <= 0) {
            return;
        }
        float r = Math.min(getWidth(), getHeight()) / 8f;
        float cx = getWidth() - r * 1.5f;
        float cy = r * 1.5f;
        paint.setColor(Color.parseColor("#ff3a7f"));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 1.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(number), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
