package mobi.alriro.lib.filter.gpu;

/**
 * One adjustable value of a filter, shown as a seek bar row: its label (text or string id, -1 for
 * none), range and current value.
 */
public class FilterConfig {

    private final String name;
    private final int nameId;
    private final int minValue;
    private final int maxValue;
    private final int value;

    public FilterConfig(String name, int nameId, int minValue, int maxValue, int value) {
        this.name = name;
        this.nameId = nameId;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getNameId() {
        return nameId;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getValue() {
        return value;
    }
}
