/*
 * Records one line-adjustment rule for a collage layout: the lines it changes, the name of the
 * line being moved, a padding with its ChangeLineHandler.ChangeMode, and a threshold with two
 * further modes named lessThan and greaterThan. Unlike the material mementos, it extends
 * ObjectMemento directly and offers no factory method, so it is pure data read through the
 * getters.
 */
package biz.renvania.ffplayerlibx.mementos.materials.collage;

import java.util.List;

import mobi.alriro.lib.collage.core.ChangeLineHandler;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 调整线Meo
 */
public class MoveChangeLineMeo extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    private List<LayoutLineMeo> changeLines;
    /**
     * Because this boolean field carries an is prefix, its accessors are isThresholdFromY and
     * setThresholdFromY. It defaults to false.
     */
    private boolean isThresholdFromY;

    private String moveLineName;

    /**
     * The three ChangeMode fields are null until set, and their setters accept null as well.
     */
    private ChangeLineHandler.ChangeMode paddingMode;
    private float padding;

    private ChangeLineHandler.ChangeMode lessThan;
    private ChangeLineHandler.ChangeMode greaterThan;
    private float threshold;

    /**
     * Returns the stored list itself, which is null until setChangeLines runs.
     */
    public List<LayoutLineMeo> getChangeLines() {
        return changeLines;
    }

    public ChangeLineHandler.ChangeMode getGreaterThan() {
        return greaterThan;
    }

    public ChangeLineHandler.ChangeMode getLessThan() {
        return lessThan;
    }

    public String getMoveLineName() {
        return moveLineName;
    }

    public float getPadding() {
        return padding;
    }

    public ChangeLineHandler.ChangeMode getPaddingMode() {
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

    public void setGreaterThan(ChangeLineHandler.ChangeMode greaterThan) {
        this.greaterThan = greaterThan;
    }

    public void setLessThan(ChangeLineHandler.ChangeMode lessThan) {
        this.lessThan = lessThan;
    }

    public void setMoveLineName(String moveLineName) {
        this.moveLineName = moveLineName;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setPaddingMode(ChangeLineHandler.ChangeMode paddingMode) {
        this.paddingMode = paddingMode;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setThresholdFromY(boolean thresholdFromY) {
        isThresholdFromY = thresholdFromY;
    }
}
