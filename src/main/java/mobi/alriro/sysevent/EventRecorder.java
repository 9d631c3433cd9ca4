package mobi.alriro.sysevent;

import android.content.Context;
import android.util.Log;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import mobi.alriro.sysevent.interf.IBgGroupNameGetter;
import mobi.alriro.sysevent.interf.IBlendNameGetter;
import mobi.alriro.sysevent.interf.IEffectGroupNameGetter;
import mobi.alriro.sysevent.interf.IEffectMaterialJudger;
import mobi.alriro.sysevent.interf.IFilterGroupNameGetter;
import mobi.alriro.sysevent.interf.IMixerTypeGetter;
import mobi.alriro.sysevent.interf.IPIPMaterialJudger;
import mobi.alriro.sysevent.interf.ISupportNameGetter;
import mobi.alriro.sysevent.interf.ITransNameGetter;
import mobi.alriro.sysevent.interf.IVideoMaterialJudger;
import mobi.alriro.sysevent.visitors.feature.PIPUsageVisitor;
import mobi.alriro.sysevent.visitors.feature.TransitionUsageVisitor;
import mobi.alriro.sysevent.visitors.material.BackgroundVisitor;
import mobi.alriro.sysevent.visitors.material.BlendVisitor;
import mobi.alriro.sysevent.visitors.material.EffectVisitor;
import mobi.alriro.sysevent.visitors.material.MixerVisitor;
import mobi.alriro.sysevent.visitors.material.MusicVisitor;
import mobi.alriro.sysevent.visitors.material.StickerVisitor;
import mobi.alriro.sysevent.visitors.material.SupportVisitor;

/**
 * Records what a project used when it is saved: events as "key#value" (or key and value), and
 * the feature flags the editors set while the user works. The log of a save can be read back.
 */
public class EventRecorder {

    private static final String TAG = "EventRecorder";

    private final Context context;
    private final FeatureEventFlags featureEventFlags = new FeatureEventFlags();
    private final StringBuilder log = new StringBuilder();

    public EventRecorder(Context context) {
        this.context = context;
    }

    /** Records an event written as "key#value"; without '#' the whole text is the key. */
    public void recordEvent(String event) {
        int split = event.indexOf('#');
        if (split < 0) {
            recordEvent(event, event);
        } else {
            recordEvent(event.substring(0, split), event.substring(split + 1));
        }
    }

    public void recordEvent(String key, String value) {
        log.append(key).append(": ").append(value).append('\n');
        Log.d(TAG, key + ": " + value);
    }

    public void addFeatureEventFlags(FeatureEventFlags.EventType type) {
        featureEventFlags.addFlags(type);
    }

    public boolean hasFeatureFlags(FeatureEventFlags.EventType type) {
        return featureEventFlags.hasFlags(type);
    }

    public FeatureEventFlags getFeatureEventFlags() {
        return featureEventFlags;
    }

    /** Records one event for each feature the project used. */
    public void recordUsageFeature() {
        for (FeatureEventFlags.EventType type : FeatureEventFlags.EventType.values()) {
            if (featureEventFlags.hasFlags(type)) {
                recordEvent("功能使用", type.name().toLowerCase());
            }
        }
    }

    /** What was recorded since this recorder was made. */
    public StringBuilder getLog() {
        return log;
    }

    /**
     * Walks every material of the project with the statistic visitors (and the caller's own
     * visitor), which record the materials used and set the feature flags.
     */
    public void visitProject(ProjectX projectX, long saveDuration, IEventRecorder getters, MaterialVisitor visitor) {
        recordEvent("保存时长", String.valueOf(saveDuration / 1000));
        MaterialVisitor[] visitors = new MaterialVisitor[]{
                new TransitionUsageVisitor(this),
                new PIPUsageVisitor(this, getters.getPIPJudger()),
                new StickerVisitor(this, getters.getPIPJudger()),
                new MixerVisitor(this, getters.getMixerTypeGetter(), getters.getPIPJudger()),
                new SupportVisitor(this, getters.getPIPJudger(), getters.getSupportGetter()),
                new BlendVisitor(this, getters.getBlendGetter()),
                new BackgroundVisitor(this, getters.getBgGetter()),
                new EffectVisitor(this, getters.getEffectJudger(), getters.getEffectGetter()),
                new MusicVisitor(this),
                visitor};
        for (MaterialVisitor v : visitors) {
            if (v != null) {
                projectX.getRootMaterial().acceptAction(v);
            }
        }
    }

    /** The app's answers the visitors need: names and kinds of its materials. */
    public interface IEventRecorder {
        ISupportNameGetter getSupportGetter();

        IEffectGroupNameGetter getEffectGetter();

        IFilterGroupNameGetter getFilterGetter();

        IBlendNameGetter getBlendGetter();

        IBgGroupNameGetter getBgGetter();

        IVideoMaterialJudger getVideoGetter();

        IPIPMaterialJudger getPIPJudger();

        IMixerTypeGetter getMixerTypeGetter();

        IEffectMaterialJudger getEffectJudger();

        ITransNameGetter getTransGetter();
    }
}
