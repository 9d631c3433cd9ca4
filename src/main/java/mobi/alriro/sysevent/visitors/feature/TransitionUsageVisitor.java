/*
 * Flags whether any transition appears during a visit. The constructor clears USED_TRANSITION on
 * the shared recorder, and each visited VideoTransMaterial sets it again. Helper methods collect a
 * layer's transitions and test whether they cover every clip with one filter type.
 */
package mobi.alriro.sysevent.visitors.feature;

import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.VideoTransMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.FeatureEventFlags;

/**
 * 转场功能使用访问者
 */
public class TransitionUsageVisitor extends MaterialVisitor {
    private final EventRecorder eventRecorder;

    /**
     * 构造函数
     *
     * @param eventRecorder 事件记录器
     */
    public TransitionUsageVisitor(EventRecorder eventRecorder) {
        this.eventRecorder = eventRecorder;
        this.eventRecorder.getFeatureEventFlags().clearFlags(FeatureEventFlags.EventType.USED_TRANSITION);
    }

    /**
     * Scans the layer's materials by index and keeps only VideoTransMaterial entries, in their
     * original order; the result is an empty list, never null, when there are none.
     */
    private List<VideoTransMaterial> getTransMaterialList(VideoLayerMaterial layerMaterial) {
        List<VideoTransMaterial> transMaterialList = new ArrayList<>();
        for (int i = 0; i < layerMaterial.getMaterialSize(); i++) {
            if (layerMaterial.getMaterial(i) instanceof VideoTransMaterial) {
                transMaterialList.add((VideoTransMaterial) layerMaterial.getMaterial(i));
            }
        }
        return transMaterialList;
    }

    /**
     * True only when there is a transition between every pair of clips and all transitions share
     * one filter type. For example, 4 clips with 3 transitions of the same type gives true, while
     * 4 clips with 2 transitions, or with mixed types, gives false.
     */
    private boolean isAllTransition(VideoLayerMaterial layerMaterial) {
        int clipCount = layerMaterial.getChildSize();
        List<VideoTransMaterial> transMaterialList = getTransMaterialList(layerMaterial);

        // 如果没有转场，返回
        if (CollectionUtils.isEmpty(transMaterialList)) return false;

        int transCount = transMaterialList.size();

        // The clip count comes from getChildSize and the transition count from the getMaterial
        // scan, so the two counts are taken from different collections of the layer.
        if (clipCount != transCount + 1) return false;

        // Every later transition's type is compared with the first one's, and the first mismatch
        // ends the check.
        GPUFilterType type = transMaterialList.get(0).getFilterType();
        for (int i = 1; i < transCount; i++) {
            if (transMaterialList.get(i).getFilterType() != type) return false;
        }

        return true;
    }

    @Override
    public void onVideoTransMaterial(VideoTransMaterial videoTransMaterial) {
        // A single transition is enough to set the flag, and further transitions leave it set.
        eventRecorder.addFeatureEventFlags(FeatureEventFlags.EventType.USED_TRANSITION);
    }

    @Override
    public void onVideoLayerMaterial(VideoLayerMaterial layerMaterial) {
    }
}
