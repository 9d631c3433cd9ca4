package biz.renvania.ffplayerlibx.collage;

/**
 * The space of one scrap (a free-standing picture of the scrapbook and scratch layouts): a
 * rectangle like RectSpace whose location may be kept when the layout is scaled
 * (setLocationScaledEnable(false), as the SVG grid scraps do).
 */
public class ScrapSpace extends RectSpace {

    private boolean locationScaledEnable = true;

    /** Whether scaling the layout scales this space's location too. */
    public void setLocationScaledEnable(boolean locationScaledEnable) {
        this.locationScaledEnable = locationScaledEnable;
    }

    @Override
    public void scalingToXY(float scaleX, float scaleY) {
        if (locationScaledEnable) {
            super.scalingToXY(scaleX, scaleY);
        }
    }

    @Override
    public SpaceStyle onClone() {
        ScrapSpace clone = new ScrapSpace();
        clone.setCircular(isCircular());
        clone.locationScaledEnable = locationScaledEnable;
        return clone;
    }
}
