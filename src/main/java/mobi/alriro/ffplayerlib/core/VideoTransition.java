package mobi.alriro.ffplayerlib.core;

import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * A transition between two parts: how long it lasts (ms) and the filter that blends them.
 */
public class VideoTransition {

    private long duration;
    private GPUImageTransitionFilter transitionFilter;

    public VideoTransition(GPUImageTransitionFilter transitionFilter, long duration) {
        this.transitionFilter = transitionFilter;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public GPUImageTransitionFilter getTransitionFilter() {
        return transitionFilter;
    }
}
