package biz.renvania.ffplayerlibx.mementos.materials.collage;

import biz.renvania.ffplayerlibx.collage.ScrapSpace;
import biz.renvania.ffplayerlibx.collage.SpaceStyle;

/**
 * Saved scrap space: the rectangle's state and whether its location scales with the layout.
 */
public class ScrapSpaceStyleMeo extends RectSpaceStyleMeo {
    private static final long serialVersionUID = 1L;

    private boolean locationScaledEnable = true;

    @Override
    public SpaceStyle instanceSpaceStyle() {
        return new ScrapSpace();
    }

    public boolean isLocationScaledEnable() {
        return locationScaledEnable;
    }

    public void setLocationScaledEnable(boolean locationScaledEnable) {
        this.locationScaledEnable = locationScaledEnable;
    }
}
