package mobi.alriro.ffplayerlib.frame;

/**
 * Opening screen, second kind: the screen starts closed by black bars at the left and right,
 * which slide apart over the part's span.
 */
public class Open2ScreenFramePart extends Close2ScreenFramePart {

    public Open2ScreenFramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected float covered(long time) {
        return 1f - progress(time);
    }
}
