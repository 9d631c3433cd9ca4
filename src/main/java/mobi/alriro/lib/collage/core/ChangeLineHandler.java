package mobi.alriro.lib.collage.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A template rule for a line cell: when the moving line passes the threshold (greater / less
 * than), extra lines are added to or dropped from the cell, or its padding changes.
 */
public class ChangeLineHandler {

    /** What happens past the threshold. */
    public enum ChangeMode {
        ADD, DEL
    }

    private LinePathImageLayout layout;
    private LayoutLine moveLine;
    private float threshold;
    private boolean thresholdFromY;
    private ChangeMode greaterThan;
    private ChangeMode lessThan;
    private ChangeMode paddingMode;
    private List<LayoutLine> changeLines = new ArrayList<>();

    public void setLayout(LinePathImageLayout layout) {
        this.layout = layout;
    }

    public void setMoveLine(LayoutLine moveLine) {
        this.moveLine = moveLine;
    }

    public LayoutLine getMoveLine() {
        return moveLine;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setThresholdFromY(boolean thresholdFromY) {
        this.thresholdFromY = thresholdFromY;
    }

    public void setGreaterThan(ChangeMode greaterThan) {
        this.greaterThan = greaterThan;
    }

    public void setLessThan(ChangeMode lessThan) {
        this.lessThan = lessThan;
    }

    public void setPaddingMode(ChangeMode paddingMode) {
        this.paddingMode = paddingMode;
    }

    public ChangeMode getPaddingMode() {
        return paddingMode;
    }

    public void setChangeLine(List<LayoutLine> changeLines) {
        this.changeLines = changeLines;
    }

    /**
     * The mode that applies for the moving line's position now: greaterThan when its start lies
     * past the threshold (x, or y when thresholdFromY), else lessThan; null without a rule.
     */
    /** The names the layout builder sets the handler up with (the JSON keys limit, limit_y, ...). */
    public void setLine(LayoutLine line) {
        setMoveLine(line);
    }

    public void setLimit(float limit) {
        setThreshold(limit);
    }

    public void setLimitY(boolean limitY) {
        setThresholdFromY(limitY);
    }

    public void setPaddingChange(ChangeMode mode) {
        setPaddingMode(mode);
    }

    public void setAddLines(List<LayoutLine> lines) {
        setChangeLine(lines);
    }

    public ChangeMode currentMode() {
        if (moveLine == null) return null;
        float v = thresholdFromY ? moveLine.getPointStart().y : moveLine.getPointStart().x;
        return v > threshold ? greaterThan : lessThan;
    }

    /**
     * The cell's lines with this rule applied: ADD puts each extra line after its previous line,
     * DEL takes the extra lines out.
     */
    public List<LayoutLine> apply(List<LayoutLine> lines) {
        List<LayoutLine> out = new ArrayList<>(lines);
        ChangeMode mode = currentMode();
        for (LayoutLine extra : changeLines) {
            out.remove(extra);
            if (mode == ChangeMode.ADD) {
                int at = extra.getPreviousLine() == null ? -1 : out.indexOf(extra.getPreviousLine());
                out.add(at + 1, extra);
            }
        }
        return out;
    }
}
