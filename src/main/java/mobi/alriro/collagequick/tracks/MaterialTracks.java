package mobi.alriro.collagequick.tracks;

import util.DensityUtils;

import mobi.alriro.collagequick.application.CollageQuickApplication;

/**
 * Sizes shared by the timeline rows: the thumbnail height of a row, smaller when many rows are
 * shown, which is also the size video frames are captured at.
 */
public class MaterialTracks {

    private static int tracksThumbHeight;

    public static int getTracksThumbHeight() {
        if (tracksThumbHeight == 0) {
            tracksThumbHeight = DensityUtils.dip2px(CollageQuickApplication.context, 50f);
        }
        return tracksThumbHeight;
    }

    /** Picks the row height for this many rows (40 dp above three) and captures frames at it. */
    public static void resetThumbCaptureSize(int trackCount) {
        tracksThumbHeight = DensityUtils.dip2px(CollageQuickApplication.context, trackCount > 3 ? 40f : 50f);
        ThumbVideoFrameCapture.getInstance().setThumbSize(tracksThumbHeight);
    }
}
