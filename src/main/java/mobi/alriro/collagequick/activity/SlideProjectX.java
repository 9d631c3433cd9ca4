/*
 * Builds a slideshow-style project around one VideoLayerMaterial held under the inherited
 * rootMaterial, and keeps that tree consistent as it changes. Two observers drive the flow. The
 * one on the video layer copies its end time to the root, stretches the first audio track over the
 * full duration and reassigns alternating clip animations. The one on the root reports material
 * changes to project listeners, and bulk edits such as watermark removal silence both through
 * ignoreAutoNotifyChange. The constructor also installs a global Glide-backed bitmap loader and a
 * time formatter whose pattern updateTimeFormat picks from the duration.
 */
package mobi.alriro.collagequick.activity;

import android.graphics.Bitmap;

import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.exports.VideoExporter;
import biz.renvania.ffplayerlibx.keyframe.KeyframeLayerMaterial;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import app.material.BgMaterial;
import app.material.BlendMaterial;
import audio.AudioSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.collagequick.materials.VideoTextureMaterial;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.sysevent.EventRecorder;

import biz.renvania.ffplayerlibx.materials.utils.MaterialUtils;

public class SlideProjectX extends BaseProjectX {
    /**
     * Starts as HH:mm:ss in UTC; updateTimeFormat replaces it, so msConvertedMin output depends on
     * whether that has run since the duration last changed.
     */
    protected SimpleDateFormat formatter;
    protected BgMaterial allBgWrapper;
    protected VideoLayerMaterial videoLayer;
    private boolean isMute;
    private BgImageRes bgRes;
    public static boolean isSetBg = false;
    private String bgTilePath;
    /**
     * A plain flag, not a counter: one enableAutoNotifyChange call clears it however many disable
     * calls came before.
     */
    private boolean ignoreAutoNotifyChange;
    private BackgroundRes backgroundRes;
    /**
     * Built from AppContext.context during field initialisation, so that context must already be
     * set before any SlideProjectX is constructed.
     */
    private final EventRecorder eventRecorder = new EventRecorder(AppContext.context);

    public SlideProjectX() {
        // The layer is added to the root before either observer is registered, so this insertion
        // raises no project event.
        VideoLayerMaterial videoLayerMaterial = new VideoLayerMaterial();
        rootMaterial.addChild(videoLayerMaterial);
        this.videoLayer = videoLayerMaterial;
        // Timing changes are handled even while auto notification is suppressed, so root and audio
        // end times never fall out of step with the video layer. The early returns exit the whole
        // lambda, which is harmless because one callback carries a single change value.
        notifyObserver = (material, change) -> {
            if (change == MaterialChange.TIMING_CHANGE) {
                //当VideoLayer时间改变时，rootMaterial也做出改变
                rootMaterial.setEndTime(material.getEndTime());
                synAudioTime();
            }
            if (change == MaterialChange.CHILD_COUNT_CHANGE) {
                // Animation types are reassigned before the suppression check, so clip order and
                // animation stay matched during bulk edits too.
                synAnimType();
                if (ignoreAutoNotifyChange) return;
                notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
                synAudioTime();
            }
            if (change == MaterialChange.MATERIALS_COUNT_CHANGE) {
                if (ignoreAutoNotifyChange) return;
                notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
            }
        };
        iniVideoLayer();

        // Root-level observer for children added directly to the root and for its material list,
        // such as watermarks; while suppressed it does nothing.
        rootMaterial.addObserver((material, materialChange) -> {
            if (ignoreAutoNotifyChange) return;
            if (materialChange == MaterialChange.CHILD_COUNT_CHANGE) {
                notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
                synAudioTime();
            }
            if (materialChange == MaterialChange.MATERIALS_COUNT_CHANGE) {
                notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
            }
        });

        formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // Formatting a millisecond count in UTC yields elapsed time; a local zone would shift the
        // hour field by the device offset.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        RequestBuilder<Bitmap> builder =
                Glide.with(AppContext.context).asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true);
        // Global loader that blocks the calling thread on the Glide future until the bitmap, sized
        // to width by height, is ready. It returns null after an execution failure or an
        // interrupt; memory caching is skipped while disk caching stays automatic.
        AppContext.bitmapLoader = (path, width, height) -> {
            try {
                return builder.override(width, height).load(path).submit().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        };
    }

    /**
     * Compares by identity so notifyObserver is registered at most once on videoLayer and no
     * change is delivered twice.
     */
    private void iniVideoLayer() {
        boolean find = false;
        for (int o = 0; o < videoLayer.getObserverCount(); o++) {
            if (videoLayer.getObserver(o) == notifyObserver) {
                find = true;
                break;
            }
        }
        if (!find) {
            videoLayer.addObserver(notifyObserver);
        }
    }

    /**
     * Removes every FilterMaterial from the material list of each child of a video layer; other
     * material types stay in place.
     */
    private void delVideoPartMaterial(BaseMaterial material) {
        if (material instanceof VideoLayerMaterial) {
            VideoLayerMaterial vlm = (VideoLayerMaterial) material;
            for (int i = 0, childSize = vlm.getChildSize(); i < childSize; i++) {
                BaseMaterial container = vlm.getChild(i);
                // The size is re-read on each pass and j steps back after a deletion because later
                // entries shift down one slot; otherwise the entry after a removed filter would be
                // skipped.
                for (int j = 0; j < container.getMaterialSize(); j++) {
                    BaseMaterial childMaterial = container.getMaterial(j);
                    if (childMaterial instanceof FilterMaterial) {
                        container.delMaterial(childMaterial);
                        j--;
                    }
                }
            }
        }
    }

    public BackgroundRes getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(BackgroundRes backgroundRes) {
        this.backgroundRes = backgroundRes;
    }


    /**
     * Alternates by position: with three clips, indices 0, 1 and 2 get OUT_MIN, ZOOM_MIN and
     * OUT_MIN. Children whose main material is not a VideoTextureMaterial keep their type but
     * still take an index, shifting the pattern for those after them.
     */
    public void synAnimType() {
        for (int i = 0; i < videoLayer.getChildSize(); i++) {
            BaseMaterial child = videoLayer.getChild(i);
            if (child != null) {
                if (child.getMainMaterial() instanceof VideoTextureMaterial) {
                    VideoTextureMaterial vtm = ((VideoTextureMaterial) child.getMainMaterial());
                    if (i % 2 != 0) {
                        vtm.setAnimType(VideoAnimBuilderType.ZOOM_MIN);
                    } else {
                        vtm.setAnimType(VideoAnimBuilderType.OUT_MIN);
                    }
                }
            }
        }
    }

    /**
     * Hours appear from exactly 3600 s upward, so one hour is not shown as 00:00. Shorter
     * durations use mm:ss.
     */
    public void updateTimeFormat() {
        // Integer division truncates, so 3,599,999 ms gives 3599 s and still uses mm:ss.
        long durationSec = getDuration() / 1000;
        if (durationSec >= 3600) {
            formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        } else {
            formatter = new SimpleDateFormat("mm:ss", Locale.US);
        }
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }


    /**
     * DateFormat treats a Number as milliseconds since the epoch, so 90,500 ms prints 01:30 under
     * mm:ss; fractions of a millisecond are dropped.
     */
    public String msConvertedMin(double ms) {
        return formatter.format(ms);
    }

    @Override
    public VideoLayerMaterial getVideoLayer() {
        return videoLayer;
    }

    /**
     * Returns the first video-layer child whose time range contains the timestamp, or null when
     * none does.
     */
    public BaseMaterial getVideoMaterial(PlayTime playTime) {
        for (int i = 0; i < videoLayer.getChildSize(); i++) {
            BaseMaterial child = videoLayer.getChild(i);
            if (child.contains(playTime.getTimestamp())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Synchronized with the other synchronized methods of this project; returns false without
     * notifying listeners when the material has no keyframe layer.
     */
    public synchronized boolean addKeyframe(BaseMaterial material, PlayTime playTime) {
        KeyframeLayerMaterial keyframeLayerMaterial = MaterialUtils.getKeyframeLayer(material);
        if (keyframeLayerMaterial != null) {
            keyframeLayerMaterial.addKeyframe(playTime);
            notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
            return true;
        }
        return false;
    }

    /**
     * Assigned once in the constructor and attached to videoLayer through iniVideoLayer.
     */
    private final MaterialObserver notifyObserver;


    /**
     * Only the first AudioMaterial among the root's children is set to span zero to the project
     * duration; any later audio children keep their timing.
     */
    private void synAudioTime() {
        AudioMaterial audioMaterial = null;
        for (int i = 0; i < rootMaterial.getChildSize(); i++) {
            BaseMaterial child = rootMaterial.getChild(i);
            if (child instanceof AudioMaterial) {
                audioMaterial = (AudioMaterial) child;
                break;
            }
        }
        if (audioMaterial != null) {
            audioMaterial.setStartTime(0);
            audioMaterial.setEndTime(getDuration());
        }
    }

    @Override
    public long getDuration() {
        // Delegates to the root, whose end time notifyObserver keeps in line with the video layer.
        return rootMaterial.getDuration();
    }

    public void setAllFilter(FilterMaterial filterMaterial) {
    }

    /**
     * Treated as an effect when the material is a BlendMaterial or its main material is a filter
     * or a material group; null gives false.
     */
    public boolean isEffectMaterial(BaseMaterial baseMaterial) {
        if (baseMaterial == null) {
            return false;
        }

        if (baseMaterial instanceof BlendMaterial) {
            return true;
        } else if (baseMaterial.getMainMaterial() instanceof FilterMaterial || baseMaterial.getMainMaterial() instanceof MaterialGroup) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public long getAvailRam() {
        return 0;
    }

    @Override
    public void addWaterMaterial() {
    }


    @Override
    public void clearWaterMaterial() {
        // Suppression stops each watermark deletion from firing its own MATERIAL_CHANGE, and no
        // event is sent for the removal afterwards.
        disableAutoNotifyChange();
        // The asset path depends on SysConfig.isChina and must equal a material's media path
        // exactly for that material to be removed.
        String homeWater = "watermark/img_watermark01.png";
        if (SysConfig.isChina) {
            homeWater = "watermark/img_watermark02.png";
        }

        for (int i = 0; i < rootMaterial.getMaterialSize(); i++) {
            BaseMaterial childMaterial = rootMaterial.getMaterial(i);
            MediaPart mp = childMaterial.getMediaPart();
            if (mp != null && homeWater.equals(mp.getMediaPath().getPath())) {
                rootMaterial.delMaterial(childMaterial);
                // Step back because the list shifts down after each deletion.
                i--;
            }
        }

        enableAutoNotifyChange();
    }

    @Override
    public void delBlurBackground() {
        // For each clip only its first child is searched, and only the first BgMaterial found
        // there is removed.
        for (int i = 0; i < videoLayer.getChildSize(); i++) {
            BaseMaterial child = videoLayer.getChild(i);
            if (child.getChildSize() > 0) {
                BaseMaterial firstChild = child.getChild(0);
                for (int j = 0; j < firstChild.getMaterialSize(); j++) {
                    BaseMaterial childMaterial = firstChild.getMaterial(j);
                    if (childMaterial instanceof BgMaterial) {
                        firstChild.delMaterial(childMaterial);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void disableAutoNotifyChange() {
        ignoreAutoNotifyChange = true;
    }

    @Override
    public void enableAutoNotifyChange() {
        ignoreAutoNotifyChange = false;
    }

    @Override
    public boolean isOutVideoProject() {
        return true;
    }

    public BgMaterial getAllBgWrapper() {
        return allBgWrapper;
    }

    public void setAllBgWrapper(BgMaterial allBgWrapper) {
        this.allBgWrapper = allBgWrapper;
    }

    public boolean isMute() {
        return isMute;
    }

    /**
     * Applies the flag to the clips' audio first, then informs listeners.
     */
    public void setMute(boolean mute) {
        isMute = mute;
        syncMuteStatus();
        notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
    }

    /**
     * Sets each video-layer child's audio source to the current flag, skipping children for which
     * getAudioFromMaterial gives null; audio held on the root is not touched.
     */
    public void syncMuteStatus() {
        for (int i = 0; i < videoLayer.getChildSize(); i++) {
            BaseMaterial child = videoLayer.getChild(i);
            AudioSource audioSource = getAudioFromMaterial(child);
            if (audioSource != null) {
                audioSource.setMute(isMute);
            }
        }
    }

    @Override
    public EventRecorder getEventRecorder() {
        return eventRecorder;
    }

    @Override
    public void resetProjectEvent() {
        // Clears under the listeners lock, the same lock startProjectEvent and stopProjectEvent
        // take.
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public void startProjectEvent(List<ProjectObserver> listeners) {
        synchronized (SlideProjectX.this.listeners) {
            SlideProjectX.this.listeners.addAll(listeners);
        }
    }

    /**
     * Returns a copy taken before clearing, so the caller owns the detached listeners and later
     * registrations do not change it.
     */
    public List<ProjectObserver> stopProjectEvent() {
        synchronized (SlideProjectX.this.listeners) {
            List<ProjectObserver> olist = new ArrayList<ProjectObserver>(listeners);
            listeners.clear();
            return olist;
        }
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Listeners are detached during the restore so events raised while the tree is rebuilt
        // reach none of them, then the same list is attached again.
        List<ProjectObserver> listeners = stopProjectEvent();
        super.restoreFromMemento(memento);
        startProjectEvent(listeners);
    }

    @Override
    protected void onDestroy() {
        // Clears the suppression flag, undoing any disable call that had no matching enable.
        enableAutoNotifyChange();
    }

    @Override
    public ProjectTime getProjectTime() {
        return null;
    }

    @Override
    public RenderManager.RenderOptions getExportRenderOptions(int quality, int width, int height) {
        return null;
    }

    @Override
    public RenderManager.RenderOptions getExportRenderOptions(VideoExporter videoExporter) {
        return null;
    }

    @Override
    public void onRestoreFromMemento(ProjectXMeo memento) {

    }

    @Override
    public ProjectXMeo onCreateMemento() {
        return null;
    }
}
