/*
 * Replaces a span of text with the same characters drawn through a two-color linear gradient.
 * getSize measures the span's width and stores it in mSize. draw then reads mSize to end a
 * horizontal gradient, so it relies on the text layout measuring the span before drawing it.
 */
package mobi.alriro.collagequick.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LinearGradientFontSpan extends ReplacementSpan {

    private int startColor = Color.BLUE;
    private int endColor = Color.RED;
    /**
     * This is the width in pixels from the most recent getSize call, and it stays 0 until a
     * measurement has happened.
     */
    private int mSize;
    private boolean isLeftToRight = true;

    public LinearGradientFontSpan() {
        super();
    }

    public LinearGradientFontSpan(int startColor,int endColor,boolean isLeftToRight){
        this.startColor=startColor;
        this.endColor=endColor;
        this.isLeftToRight=isLeftToRight;

    }
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Shader mShader = null;
        // Suppose the text measures 100 px and x is 20. The horizontal gradient then runs from 20
        // to 120, and REPEAT tiles it beyond that range. The vertical gradient spans from 0 to the
        // font's ascent-to-descent height.
        if (isLeftToRight) {
            // 横向
            mShader = new LinearGradient(x, 0, x + mSize, 0, startColor, endColor, Shader.TileMode.REPEAT);
        } else {
            // 纵向
            mShader = new LinearGradient(0, 0, 0, paint.descent() - paint.ascent(), startColor, endColor, Shader.TileMode.REPEAT);
        }
        paint.setShader(mShader);
        canvas.drawText(text, start, end, x, y, paint);
    }
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        mSize = (int) paint.measureText(text, start, end);
        return mSize;
    }
    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setLeftToRight(boolean leftToRight) {
        isLeftToRight = leftToRight;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }
}
