package mobi.alriro.ffplayerlib.frame;

/**
 * Easter frame: a pastel yellow border with pink eggs in the corners.
 */
public class Easter03FramePart extends Easter02FramePart {

    public Easter03FramePart(int densityDpi, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(densityDpi, startTime, endTime, viewWidth, viewHeight, 0xFFFFF59D, 0xFFF48FB1);
    }
}
