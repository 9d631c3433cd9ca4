package actions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.CoverMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

/**
 * Walks the material tree and collects the media parts (pictures, videos, their sound, music) that
 * play at the search time; time -1 collects every part. Exporters use it to open the sources a
 * frame needs, the project to find all its media.
 */
public class MaterialCollector extends MaterialVisitor {

    private final List<MediaPart> collected = new CopyOnWriteArrayList<>();

    /** Starts a new search at the given time. */
    public void reset(PlayTime playTime) {
        setVisitTime(playTime);
        collected.clear();
    }

    public void setPlayTime(PlayTime playTime) {
        reset(playTime);
    }

    public void setSearchTime(PlayTime playTime) {
        reset(playTime);
    }

    public List<MediaPart> getCollected() {
        return collected;
    }

    public List<MediaPart> getMaterials() {
        return collected;
    }

    public List<MediaPart> getMediaParts() {
        return collected;
    }

    @Override
    public void onTextureMaterial(TextureMaterial textureMaterial) {
        collect(textureMaterial);
    }

    @Override
    public void onCoverMaterial(CoverMaterial coverMaterial) {
        collect(coverMaterial);
    }

    @Override
    public void onAudioMaterial(AudioMaterial audioMaterial) {
        collect(audioMaterial);
    }

    // The material's part and its child parts (a video's sound) that play at the search time.
    private void collect(BaseMaterial material) {
        MediaPart part = material.getMediaPart();
        if (part == null) {
            return;
        }
        add(part);
        for (MediaPart child : part.getChildParts()) {
            add(child);
        }
    }

    private void add(MediaPart part) {
        long t = getVisitTime() == null ? -1 : getVisitTime().getTimestamp();
        if ((t == -1 || part.contains(t)) && !collected.contains(part)) {
            collected.add(part);
        }
    }
}
