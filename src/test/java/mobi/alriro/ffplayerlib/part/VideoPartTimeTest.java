package mobi.alriro.ffplayerlib.part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;

/** The time rules of the old player's parts: speed, timeline placement and source time. */
public class VideoPartTimeTest {

    // a 25 fps source (40 ms a frame) that needs no file
    private static VideoSource source25() {
        return new VideoSource("clip.mp4") {
            {
                frameRate = 25;
                lengthInFrames = 500;
            }
        };
    }

    @Test
    public void aPartAtDoubleSpeedLastsHalfItsSourceStretch() {
        VideoPart part = new VideoPart(source25(), 50, 150);
        part.setPlaySpeedMultiple(2);
        assertEquals(100, part.getFrameLength());
        assertEquals(20.0, part.getFrameWaitTime(), 1e-9);
        assertEquals(2000.0, part.getLengthInTime(), 1e-9);
        // 500 ms into the part plays source time 50 * 40 + 500 * 2
        assertEquals(3000.0, part.getSourceTime(500), 1e-9);
        assertTrue(part.containsByFrame(149));
        assertFalse(part.containsByFrame(150));
    }

    @Test
    public void partsFollowOneAnotherOnTheProjectTimeline() {
        VideoProject project = new VideoProject();
        VideoPart first = new VideoPart(source25(), 0, 50);
        VideoPart second = new VideoPart(source25(), 100, 200);
        project.addVideoPart(first);
        project.addVideoPart(second);
        assertEquals(2000, second.getStartTime());
        assertEquals(6000, project.getLengthInTime());
        assertEquals(150, project.getLengthInFrames());
        assertTrue(second.contains(2000));
        assertFalse(first.contains(2000));
        // 2400 ms is 10 frames into the second part, after the first part's 50
        assertEquals(60, project.getFrameNumberFromTime(2400));
        assertEquals("00:06", project.msConvertedMin(project.getLengthInTime()));
    }
}
