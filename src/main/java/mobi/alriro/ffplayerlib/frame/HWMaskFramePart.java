package mobi.alriro.ffplayerlib.frame;

/**
 * Halloween mask frame: a dark purple border darkening the edges of the picture. The other
 * Halloween frames add their figure in the corners.
 */
public class HWMaskFramePart extends BorderFramePart {

    public HWMaskFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        this(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xFF000000);
    }

    HWMaskFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight, int figureColor) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xCC2A0D3D, figureColor);
    }
}
