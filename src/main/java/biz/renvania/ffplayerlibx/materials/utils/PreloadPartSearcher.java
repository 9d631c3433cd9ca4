/*
 * While playback runs, picks the texture parts of a video layer that should be decoded ahead of
 * time. It scans the layer's children for those covering the current time and notes the last one.
 * If that child ends within five seconds, it collects texture parts from a few following children.
 * The number of children depends on the device tier and on how many parts are already playing.
 * Finally it drops any part that is already playing, so getPartLink returns only parts still to be
 * preloaded. startSearch must run first, because it creates the list.
 */
package biz.renvania.ffplayerlibx.materials.utils;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.parts.TextureMediaPart;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.player.AppContext;

/**
 * 搜索匹配相关Part
 * 这里面分层算法不是按层级搜素的，而是搜索倒序上的x个Part
 *
 */
public class PreloadPartSearcher extends MaterialVisitor {

    private PlayTime playTime;

    /**
     * Shared by the whole visit. Each onVideoLayerMaterial call copies and then clears it, so
     * after a visit it holds only what the most recently visited layer produced.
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

    private void addPlayParts(MediaPart mediaPart) {
        if (mediaPart instanceof MediaPartX) {
            List<MediaPartX> list = ((MediaPartX) mediaPart).getMergeChild();
            for (MediaPartX m : list) {
                MediaPartX mediaPartX = m.getContent();
                if (mediaPartX instanceof TextureMediaPart) {
                    partLink.add(m);
                }
            }
        }
    }

    @Override
    public void onVideoLayerMaterial(VideoLayerMaterial layerMaterial) {
        int visitIndex = -1;//实际访问的Index
        long playTime = this.playTime.getTimestamp();

        // When paused nothing is preloaded, and the list is emptied so that earlier results do not
        // linger.
        if (!this.playTime.isPlaying()) {
            partLink.clear();
            return;
        }

        //倒序查询该材质内包含当前时间的Part
        for (int i = layerMaterial.getChildSize() - 1; i >= 0; i--) {
            BaseMaterial w = layerMaterial.getChild(i);
            if (w.contains(playTime)) {
                addPlayParts(w.getMediaPart());

                // The scan runs from the last child down, so the first hit recorded is the highest
                // index covering the time. Parts of every hit are still collected into partLink,
                // and they become lastPartLink below.
                if (visitIndex == -1) {
                    visitIndex = i;
                }
            }

        }

        //当前时间命中的Part
        List<MediaPartX> lastPartLink = new ArrayList<>(partLink);
        // If no child covers the time, visitIndex is still -1 here. Only a non-null material leads
        // on to the look-ahead.
        BaseMaterial materialPart = layerMaterial.getChild(visitIndex);
        partLink.clear();
        if (materialPart != null) {
            // Example: the hit child ends at 12000 and the time is 8000. The gap of 4000 is not
            // over 5000, so the following children are examined.
            if (materialPart.getEndTime() - this.playTime.getTimestamp() > 5000) {
                //若还比较时间充足的，则不解析后面的MediaPart
                return;
            }

            int maxParseCount = 2;
            //中配手机上只预解析一个Part，低配手机上不预解析
            if (AppContext.isMediumPhone) {
                maxParseCount = 1;
            } else if (AppContext.isLowPhone) {
                maxParseCount = 0;
            }
            // When more than one part is already playing, one fewer is preloaded. On a low tier
            // this gives -1, and the loop below then never runs.
            if (lastPartLink.size() > 1) {
                maxParseCount--;
            }
            MediaPart preMediaPart = materialPart.getMediaPart();
            int parseCount = 0;
            //获取该部件之后的Part
            for (int i = visitIndex + 1; parseCount < maxParseCount && i < layerMaterial.getChildSize(); i++, parseCount++) {
                // parseCount goes up for every index stepped over, including null children and
                // skipped parts, so the budget limits children looked at, not parts added.
                BaseMaterial m = layerMaterial.getChild(i);
                if (m != null) {
                    // Measured from the hit child's end. If that end is 12000, a child ending at
                    // 45000 is 33000 later and stops the look-ahead.
                    if (m.getEndTime() - materialPart.getEndTime() > 30000) {
                        //若还比较时间充足的，则不解析后面的MediaPart
                        break;
                    }

                    MediaPart mediaPart = m.getMediaPart();
                    if (mediaPart != null) {
                        //尝试去掉重复的解析源
                        boolean exceptNext = false;
                        if (preMediaPart != null) {
                            MediaPath p1 = preMediaPart.getMediaPath();
                            MediaPath p2 = mediaPart.getMediaPath();
                            if (p1 != null && p1.equals(p2)) {
                                long sst = mediaPart.getMediaStart();
                                long est = preMediaPart.getEndTime();
                                long e = preMediaPart.getMediaEnd();
                                long st = mediaPart.getStartTime();
                                // Skips a part that continues the same source seamlessly. Example:
                                // the previous media end is 8000 and the next media start is 8050;
                                // the previous end time is 12000 and the next start is 12030. Both
                                // gaps are under 100, so the next part is not parsed again.
                                exceptNext = Math.abs(e - sst) < 100 && Math.abs(est - st) < 100;
                            }

                            //图片时长很短时不预解析
                            if (mediaPart.getMediaPath().getMediaType() == MediaPath.MediaType.IMAGE) {
                                // For images this assignment replaces the path test's result, so
                                // only the duration decides. A 200 ms image is skipped and a 201
                                // ms one is parsed.
                                exceptNext = m.getDuration() <= 200;
                            }

                        }
                        if (!exceptNext) {
                            addPlayParts(mediaPart);
                        }
                    }
                    // Updated even when the part was skipped, so each child is compared with its
                    // direct predecessor.
                    preMediaPart = mediaPart;
                }
            }

        }

        List<MediaPartX> removeLink = new ArrayList<>();

        //去掉当前时间已命中的Part，只保留需预加载的Part
        for (MediaPartX oldP : lastPartLink) {
            for (MediaPartX newP : partLink) {
                // Compared by reference, since the same MediaPartX objects come back from
                // getMergeChild for a part that is both playing and in the look-ahead.
                if (oldP == newP) {
                    removeLink.add(newP);
                }
            }
        }
        partLink.removeAll(removeLink);

    }

    public List<MediaPartX> getPartLink() {
        return partLink;
    }
}
