package mobi.alriro.lib.sticker.util;

/**
 * The transform panel of a sticker canvas, as the collage views get it from
 * getImageTransformPanel.
 */
public class ImageTransformPanel extends TransformPanel {

    public ImageTransformPanel(float density) {
        super(density);
    }
}
