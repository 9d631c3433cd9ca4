package biz.renvania.ffplayerlibx.mementos.materials.collage;

import java.util.List;

import linehandlers.LineHandler;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 调整线Meo
 */
public class MoveChangeLineMeo extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set, and the list is kept by reference rather than copied.
     */
    private List<LayoutLineMeo> changeLines;
    private boolean isThresholdFromY;

    private String moveLineName;

    /**
     * Padding mode and padding value are independent fields, and either can be set without the
     * other.
     */
    private LineHandler.HandlerMode paddingMode;
    private float padding;

    /**
     * lessThan and greaterThan are stored next to threshold. This class compares nothing against
     * the threshold itself.
     */
    private LineHandler.HandlerMode lessThan;
    private LineHandler.HandlerMode greaterThan;
    private float threshold;

    public List<LayoutLineMeo> getChangeLines() {
        return changeLines;
    }

    public LineHandler.HandlerMode getGreaterThan() {
        return greaterThan;
    }

    public LineHandler.HandlerMode getLessThan() {
        return lessThan;
    }

    public String getMoveLineName() {
        return moveLineName;
    }

    public float getPadding() {
        return padding;
    }

    public LineHandler.HandlerMode getPaddingMode() {
        return paddingMode;
    }

    public float getThreshold() {
        return threshold;
    }

    public boolean isThresholdFromY() {
        return isThresholdFromY;
    }

    public void setChangeLines(List<LayoutLineMeo> changeLines) {
        this.changeLines = changeLines;
    }

    public void setGreaterThan(LineHandler.HandlerMode greaterThan) {
        this.greaterThan = greaterThan;
    }

    public void setLessThan(LineHandler.HandlerMode lessThan) {
        this.lessThan = lessThan;
    }

    public void setMoveLineName(String moveLineName) {
        this.moveLineName = moveLineName;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setPaddingMode(LineHandler.HandlerMode paddingMode) {
        this.paddingMode = paddingMode;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /**
     * Writes the field isThresholdFromY. The setter drops the "is" prefix while the getter keeps
     * it.
     */
    public void setThresholdFromY(boolean thresholdFromY) {
        isThresholdFromY = thresholdFromY;
    }
}
