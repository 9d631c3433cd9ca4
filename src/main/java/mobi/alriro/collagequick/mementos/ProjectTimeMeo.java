/*
 * Abstract memento holding a project's timing settings: the current, minimum and maximum
 * durations, the longest audio and video durations, whether timing is automatic, and the output
 * type. Subclasses implement instanceProjectTime to create the ProjectTime object that goes with
 * the memento. The rest is plain getters and setters with no checks, so callers are responsible
 * for keeping the values consistent.
 */
package mobi.alriro.collagequick.mementos;

import mobi.alriro.collagequick.activity.ProjectTime;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public abstract class ProjectTimeMeo extends ObjectMemento {

    /**
     * Fixed so that Java serialization matches saved data to this class across builds.
     */
    private static final long serialVersionUID = 1L;

    private long maxAudioDuration;
    private long maxVideoDuration;
    private long duration;
    private long maxDuration;
    private long minDuration;
    private boolean autoTimed;//是否自动算时间

    private ProjectTime.ProjectOutType projectOutType;

    /**
     * Each concrete memento decides which ProjectTime type to create.
     */
    public abstract ProjectTime instanceProjectTime();

    public long getDuration() {
        return duration;
    }

    public long getMaxAudioDuration() {
        return maxAudioDuration;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public long getMaxVideoDuration() {
        return maxVideoDuration;
    }

    public long getMinDuration() {
        return minDuration;
    }

    public ProjectTime.ProjectOutType getProjectOutType() {
        return projectOutType;
    }

    public boolean isAutoTimed() {
        return autoTimed;
    }

    public void setAutoTimed(boolean autoTimed) {
        this.autoTimed = autoTimed;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxAudioDuration(long maxAudioDuration) {
        this.maxAudioDuration = maxAudioDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setMaxVideoDuration(long maxVideoDuration) {
        this.maxVideoDuration = maxVideoDuration;
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    public void setProjectOutType(ProjectTime.ProjectOutType projectOutType) {
        this.projectOutType = projectOutType;
    }
}
