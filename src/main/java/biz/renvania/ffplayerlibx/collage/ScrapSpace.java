package biz.renvania.ffplayerlibx.collage;

import biz.renvania.ffplayerlibx.mementos.materials.collage.BaseSpaceStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.ScrapSpaceStyleMeo;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * The rectangular space of one scrap in scratch (slice) mode. Its location may be kept fixed when
 * the layout is scaled (slices cut from an SVG grid keep their place).
 */
public class ScrapSpace extends RectSpace {

    private boolean locationScaledEnable = true;

    public boolean isLocationScaledEnable() {
        return locationScaledEnable;
    }

    public void setLocationScaledEnable(boolean locationScaledEnable) {
        this.locationScaledEnable = locationScaledEnable;
    }

    /** Scales the location with the layout unless that was switched off. */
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

    @Override
    protected BaseSpaceStyleMeo instanceCreateMemento() {
        ScrapSpaceStyleMeo meo = new ScrapSpaceStyleMeo();
        meo.setCircular(isCircular());
        meo.setLocationScaledEnable(locationScaledEnable);
        return meo;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if (memento instanceof ScrapSpaceStyleMeo) {
            locationScaledEnable = ((ScrapSpaceStyleMeo) memento).isLocationScaledEnable();
        }
    }
}
