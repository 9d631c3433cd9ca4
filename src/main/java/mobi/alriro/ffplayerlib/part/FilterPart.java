package mobi.alriro.ffplayerlib.part;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * A filter applied over the video from startTime to endTime (ms); at each play time the
 * subclass sets the filter's values for that time.
 */
public abstract class FilterPart {

    private GPUFilterType filterType;
    private long startTime;
    private long endTime;

    public FilterPart() {
    }

    public FilterPart(GPUFilterType filterType, long startTime, long endTime) {
        this.filterType = filterType;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean contains(long time) {
        return startTime <= time && time <= endTime;
    }

    /** Sets the filter for the given play time (ms). */
    public abstract void setPlayTime(long playTime);
}
