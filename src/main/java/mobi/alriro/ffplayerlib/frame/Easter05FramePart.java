package mobi.alriro.ffplayerlib.frame;

/**
 * Easter frame: a pastel green border with purple eggs in the corners.
 */
public class Easter05FramePart extends Easter02FramePart {

    public Easter05FramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xFFC5E1A5, 0xFFCE93D8);
    }
}
