package mobi.alriro.collagequick.shadow;

import android.content.Context;

/**
 * The shadow settings in pixels for one depth: alpha, blur radius and downward offset of the top
 * and bottom shadow layers. Callers may change the fields after initZDepth (e.g. to scale them to
 * an export size).
 */
public class ZDepthParam {

    public int mAlphaTopShadow;
    public int mAlphaBottomShadow;
    public float mBlurTopShadowPx;
    public float mBlurBottomShadowPx;
    public float mOffsetYTopShadowPx;
    public float mOffsetYBottomShadowPx;

    /** Fills the fields from the depth, turning its dp values into pixels of this screen. */
    public void initZDepth(Context context, ZDepth zDepth) {
        float density = context.getResources().getDisplayMetrics().density;
        mAlphaTopShadow = zDepth.alphaTop;
        mAlphaBottomShadow = zDepth.alphaBottom;
        mBlurTopShadowPx = zDepth.blurTopDp * density;
        mBlurBottomShadowPx = zDepth.blurBottomDp * density;
        mOffsetYTopShadowPx = zDepth.offsetYTopDp * density;
        mOffsetYBottomShadowPx = zDepth.offsetYBottomDp * density;
    }
}
