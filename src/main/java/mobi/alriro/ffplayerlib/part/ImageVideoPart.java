package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.ImageSource;

/**
 * A picture shown as a video part for the given time (ms) at the given frame rate.
 */
public class ImageVideoPart extends VideoPart {

    public ImageVideoPart(String imagePath, long lengthInTime, float frameRate) {
        this(new ImageSource(imagePath, lengthInTime, frameRate));
    }

    private ImageVideoPart(ImageSource source) {
        super(source, 0, source.getLengthInFrames());
    }
}
