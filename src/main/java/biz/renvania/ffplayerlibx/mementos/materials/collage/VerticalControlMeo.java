package biz.renvania.ffplayerlibx.mementos.materials.collage;

import java.util.List;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved vertical border control of a collage: its rect (RectF short string) and the names of the layouts left and right of it.
 */
public class VerticalControlMeo extends ObjectMemento {
    private static final long serialVersionUID = 1L;

    private String name;
    private String locationRect;
    private List<String> leftLayoutNames;
    private List<String> rightLayoutNames;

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

    public List<String> getLeftLayoutNames() {
        return leftLayoutNames;
    }

    public void setLeftLayoutNames(List<String> leftLayoutNames) {
        this.leftLayoutNames = leftLayoutNames;
    }

    public List<String> getRightLayoutNames() {
        return rightLayoutNames;
    }

    public void setRightLayoutNames(List<String> rightLayoutNames) {
        this.rightLayoutNames = rightLayoutNames;
    }
}
