package mobi.alriro.ffplayerlib.frame;

/**
 * Opening screen: the screen starts closed by black bars at the top and bottom, which slide apart
 * over the part's span.
 */
public class OpenScreenFramePart extends CloseScreenFramePart {

    public OpenScreenFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected float covered(long time) {
        return 1f - progress(time);
    }
}
