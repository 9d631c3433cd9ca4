/*
 * Records one event per visited shape decor, keyed by the display name the name getter returns;
 * decors whose name is null or empty are skipped.
 */
package mobi.alriro.sysevent.visitors.material;

import android.text.TextUtils;

import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.interf.INameGetter;

import decor.ShapeDecorMaterial;

/**
 * 画框（画中画边框）统计节点
 */
public class FrameVisitor extends MaterialVisitor {
    private final EventRecorder eventRecorder;

    /**
     * Must be non-null whenever a shape decor is visited, because onShapeDecor calls it directly.
     */
    private INameGetter nameGetter;

    public FrameVisitor(EventRecorder eventRecorder, INameGetter nameGetter) {
        this.eventRecorder = eventRecorder;
        this.nameGetter = nameGetter;
    }

    @Override
    public void onShapeDecor(ShapeDecorMaterial materialWrapper) {
        String dispName = nameGetter.getName(materialWrapper);
        if(TextUtils.isEmpty(dispName)) return;

        // 事件记录
        eventRecorder.recordEvent("画中画边框#" + dispName);
    }
}
