/*
 * Finds the merged child parts that are playing at one moment, for the stream being synced. A
 * caller runs startSearch with the time, lets the material tree accept this visitor, then reads
 * getPartLink. The texture, audio, cover and root callbacks each pass their material's part to
 * addPlayParts, which filters that part's merge children by timestamp and sync type.
 */
package biz.renvania.ffplayerlibx.materials.utils;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.CoverMaterial;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.medias.parts.AudioMediaPart;
import biz.renvania.ffplayerlibx.medias.parts.TextureMediaPart;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 搜索匹配相关Part
 *
 */
public class MediaPartSearcher extends MaterialVisitor {

    private PlayTime playTime;

    /**
     * Holds the chosen merge children, not their contents. startSearch replaces it with a new list
     * and addPlayParts appends to it, so startSearch must run before any visit.
     */
    private List<MediaPartX> partLink;

    public void startSearch(PlayTime playTime) {
        this.playTime = playTime;
        this.partLink = new CopyOnWriteArrayList<>();
    }

    @Override
    public void setVisitTime(PlayTime time) {
        this.playTime = time;
    }

    @Override
    public PlayTime getVisitTime() {
        return this.playTime;
    }

    /**
     * Only MediaPartX parts are searched; any other part adds nothing and returns null, and the
     * callers here ignore the result. Example: at timestamp 1500 with FRAME sync, a child covering
     * 1500 whose content is a TextureMediaPart is added, while an audio child covering 1500 is
     * not.
     */
    private List<MediaPartX> addPlayParts(MediaPart mediaPart) {
        if (mediaPart instanceof MediaPartX) {
            List<MediaPartX> list = ((MediaPartX) mediaPart).getMergeChild();
            for (MediaPartX m : list) {
                long p = playTime.getTimestamp();
                // 时间戳为 -1 时不按时间过滤
                if (m.contains(p) || p == -1L) {
                    MediaPartX mediaPartX = m.getContent();
                    SyncTimestamp.SyncType type = playTime.getSyncType();
                    if (type == SyncTimestamp.SyncType.FRAME && mediaPartX instanceof TextureMediaPart) {
                        partLink.add(m);
                    }
                    // AUDIO sync keeps only audio contents whose source reports audio, so sources
                    // without an audio track are left out.
                    if (type == SyncTimestamp.SyncType.AUDIO && mediaPartX instanceof AudioMediaPart &&
                            ((AudioMediaPart) mediaPartX).getSource().isHasAudio()) {
                        partLink.add(m);
                    }
                }

            }
            return list;
        }
        return null;
    }

    @Override
    public void onTextureMaterial(TextureMaterial textureMaterial) {
        addPlayParts(textureMaterial.getMediaPart());
    }

    @Override
    public void onAudioMaterial(AudioMaterial audioMaterial) {
        addPlayParts(audioMaterial.getMediaPart());
    }

    @Override
    public void onCoverMaterial(CoverMaterial coverMaterial) {
        addPlayParts(coverMaterial.getMediaPart());
    }

    @Override
    public void onRootMaterial(RootMaterial rootMaterial) {
        // The base visit runs first, so the root's own part is appended after anything added
        // during that call.
        super.onRootMaterial(rootMaterial);
        addPlayParts(rootMaterial.getMediaPart());
    }


    public List<MediaPartX> getPartLink() {
        return partLink;
    }


}
