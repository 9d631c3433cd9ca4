/*
 * Carries one horizontal border control's saved fields as plain get/set pairs, with no logic of
 * its own. The control is tied to its neighbouring layouts by name alone, so restoring code has to
 * match topLayoutNames and bottomLayoutNames against the names of the layouts it rebuilds.
 */
package biz.renvania.ffplayerlibx.mementos.materials.collage;

import java.util.List;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved horizontal border control of a collage: its rect (RectF short string) and the names of the layouts above and below it.
 */
public class HorizontalControlMeo extends ObjectMemento {
    private static final long serialVersionUID = 1L;

    private String name;
    private String locationRect;
    /**
     * Both lists are null until set, and the setters keep the caller's list itself, so later
     * changes to that list show up in this memento.
     */
    private List<String> topLayoutNames;
    private List<String> bottomLayoutNames;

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

    public List<String> getTopLayoutNames() {
        return topLayoutNames;
    }

    public void setTopLayoutNames(List<String> topLayoutNames) {
        this.topLayoutNames = topLayoutNames;
    }

    public List<String> getBottomLayoutNames() {
        return bottomLayoutNames;
    }

    public void setBottomLayoutNames(List<String> bottomLayoutNames) {
        this.bottomLayoutNames = bottomLayoutNames;
    }
}
