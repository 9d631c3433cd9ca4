/*
 * Abstract timing model for a project. It holds the export duration, the allowed range and whether
 * the output is a photo or a video, and saves and restores these as ProjectTimeMeo mementos.
 * updateProjectTime runs a fixed sequence: find the range, let the subclass settle the duration,
 * sync the materials, then tell the listener if the output type changed. Subclasses supply source
 * lengths, the memento instance and hooks for their own state.
 */
package mobi.alriro.collagequick.activity;

import mobi.alriro.collagequick.mementos.ProjectTimeMeo;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * 草稿的时间对象
 */

public abstract class ProjectTime implements ObjectOriginator {

    public static final long TEMPLATE_STILL_DURATION = 3000;//模板当图片是单图时候的占用时间

    public static final long DEF_DURATION = 1000 * 15;//默认的导出工程时间
    public static final long DEF_MAX_DURATION = 1000 * 30;//默认的导出工程最大时间


    /**
     * 导出类型改变的时候调用
     */
    protected MyProjectX.OutTypeChangeListener outTypeChangeListener;


    /**
     * @return true - 要导出图片 false 否则
     */
    public abstract boolean isOutPhoto();

    /*
     * 获取背景音乐最大时长
     * */
    protected abstract long getMaxBgAudioSourceTime();

    /*
     * 获取视频最大时长
     * */
    protected abstract long getMaxVideoSourceTime();

    protected abstract void affirmTime();

    protected abstract void syncAllMaterialDuration();


    public enum ProjectOutType {
        VIDEO,
        PHOTO
    }

    protected abstract void onRestoreFromMemento(ProjectTimeMeo projectTimeMeo);

    private MyProjectX myProjectX;

    protected long duration;//导出的时长,用户设置的时长 用这个时长

    /**
     * userSetDuration clears it; choosing photo output in userSetProjectType sets it back to true.
     */
    protected boolean autoTimed = true;//是否是程序给设置的时长,当用户设置了就不是程序给它设的......
    protected long maxVideoDuration;//视频最大的时长
    protected long maxAudioDuration;//音频最大的时长
    protected long maxDuration;//导出的最大时长
    protected long minDuration;//导出最小时长


    protected ProjectOutType projectOutType = ProjectOutType.PHOTO;//默认导出图片


    /**
     * Always 0, whatever the instance.
     */
    @Override
    public long getOriginatorMark() {
        return 0;
    }

    public long getDuration() {
        return duration;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public long getMinDuration() {
        return minDuration;
    }

    public ProjectOutType getProjectType() {
        return projectOutType;
    }

    /**
     * Reflects the last findDurationRange or restore; true when the video source length found then
     * was nonzero.
     */
    public boolean isUseVideo() {
        return maxVideoDuration != 0;
    }

    //由子类创建具体的备忘录
    protected abstract ProjectTimeMeo instanceCreateMemento();

    protected abstract void onCreateMemento(ProjectTimeMeo projectTimeMeo);

    /**
     * Ignores mementos of any other type. The base fields are restored before the subclass hook
     * runs, so the hook sees the restored values.
     */
    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        if (!(objectMemento instanceof ProjectTimeMeo)) {
            return;
        }

        ProjectTimeMeo projectTimeMeo = (ProjectTimeMeo) objectMemento;
        autoTimed = projectTimeMeo.isAutoTimed();
        duration = projectTimeMeo.getDuration();
        maxAudioDuration = projectTimeMeo.getMaxAudioDuration();
        maxDuration = projectTimeMeo.getMaxDuration();
        maxVideoDuration = projectTimeMeo.getMaxVideoDuration();
        minDuration = projectTimeMeo.getMinDuration();
        projectOutType = projectTimeMeo.getProjectOutType();

        onRestoreFromMemento(projectTimeMeo);

    }

    /**
     * Video 12000 and audio 20000 give 20000; both 0 give DEF_MAX_DURATION, 30000. A minDuration
     * of 40000 then raises the maximum to 40000. minDuration itself is never changed here.
     */
    protected void findDurationRange() {
        maxVideoDuration = getMaxVideoSourceTime();
        maxAudioDuration = getMaxBgAudioSourceTime();
        if (maxVideoDuration == 0 && maxAudioDuration == 0) {
            maxDuration = DEF_MAX_DURATION;
        }else{
            maxDuration = Math.max(maxAudioDuration,maxVideoDuration);
        }

        if (minDuration > maxDuration) {
            maxDuration = minDuration;
        }
    }


    public void setOutTypeChangeListener(MyProjectX.OutTypeChangeListener outTypeChangeListener) {
        this.outTypeChangeListener = outTypeChangeListener;
    }

    /**
     * 更新导出的时长数据,找出导出的最大最小时长,矫正导出的时长
     */
    public void updateProjectTime() {
        // Saved before the steps so that a type change made by affirmTime or
        // syncAllMaterialDuration is noticed. The listener is called only on a change, and only if
        // one is set.
        ProjectOutType old = getProjectType();
        findDurationRange();//确定时长范围
        // The range is fixed before affirmTime runs, and materials are synced only after it has
        // set the duration.
        affirmTime();//确定导出时长
        syncAllMaterialDuration();//同步到所有的素材
        if (old != getProjectType() && outTypeChangeListener != null) {
            outTypeChangeListener.onChange(getProjectType());
        }
    }


    /*
     *用户修改了导出时间
     * */
    public void userSetDuration(long newDuration) {
        // No range check here; the value is stored as given.
        this.duration = newDuration;
        autoTimed = false;
    }

    public void userSetProjectType(ProjectOutType projectType) {
        this.projectOutType = projectType;
        if (projectType == ProjectOutType.PHOTO) {
            autoTimed = true;
        }
    }

    @Override
    public ProjectTimeMeo createMemento() {
        // The subclass creates the concrete memento. Base fields are copied before
        // onCreateMemento, so the subclass can add to them or overwrite them.
        ProjectTimeMeo memento = instanceCreateMemento();
        memento.setAutoTimed(autoTimed);
        memento.setDuration(duration);
        memento.setMaxAudioDuration(maxAudioDuration);
        memento.setMaxDuration(maxDuration);
        memento.setMaxVideoDuration(maxVideoDuration);
        memento.setMinDuration(minDuration);
        memento.setProjectOutType(projectOutType);
        onCreateMemento(memento);
        return memento;
    }
}
