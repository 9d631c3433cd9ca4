package mobi.alriro.collagequick.shadow;

/**
 * How high a shape seems to float, from Depth0 (flat) to Depth5: each depth sets the alpha
 * (0-255), blur and downward offset (dp) of the top (near) and bottom (far) shadow layers.
 */
public enum ZDepth {
    Depth0(0, 0, 0f, 0f, 0f, 0f),
    Depth1(30, 61, 1.5f, 1f, 1f, 1f),
    Depth2(40, 56, 3.5f, 3f, 3f, 2f),
    Depth3(48, 56, 10f, 3f, 6f, 3f),
    Depth4(64, 56, 14f, 5f, 10f, 5f),
    Depth5(76, 56, 19f, 6f, 15f, 6f);

    final int alphaTop;
    final int alphaBottom;
    final float blurTopDp;
    final float blurBottomDp;
    final float offsetYTopDp;
    final float offsetYBottomDp;

    ZDepth(int alphaTop, int alphaBottom, float blurTopDp, float blurBottomDp, float offsetYTopDp, float offsetYBottomDp) {
        this.alphaTop = alphaTop;
        this.alphaBottom = alphaBottom;
        this.blurTopDp = blurTopDp;
        this.blurBottomDp = blurBottomDp;
        this.offsetYTopDp = offsetYTopDp;
        this.offsetYBottomDp = offsetYBottomDp;
    }
}
