package biz.renvania.ffplayerlibx.mementos.materials.collage;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved slanted-line control of a collage: its rect (RectF short string) and the name of the line it moves.
 */
public class TiltControlMeo extends ObjectMemento {
    private static final long serialVersionUID = 1L;

    private String name;
    private String locationRect;
    private String lineName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationRect() {
        return locationRect;
    }

    public void setLocationRect(String locationRect) {
        this.locationRect = locationRect;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }
}
