/*
 * Records one event per visited background material, keyed by the group name from the injected
 * getter. With a null getter, or when the getter returns null for a material, nothing is recorded.
 */
package mobi.alriro.sysevent.visitors.material;

import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;

import mobi.alriro.sysevent.EventRecorder;
import mobi.alriro.sysevent.interf.IBgGroupNameGetter;

import app.material.BgMaterial;

/**
 * 背景功能使用统计访问者
 */
public class BackgroundVisitor extends MaterialVisitor {
    private final IBgGroupNameGetter bgGroupNameGetter;
    private final EventRecorder eventRecorder;

    public BackgroundVisitor(EventRecorder eventRecorder, IBgGroupNameGetter bgGroupNameGetter) {
        this.bgGroupNameGetter = bgGroupNameGetter;
        this.eventRecorder = eventRecorder;
    }

    @Override
    public void onBgWrapper(BgMaterial bgMaterial) {
        if (bgGroupNameGetter != null) {
            String groupName = bgGroupNameGetter.getBgGroupName(bgMaterial);

            // Only null is filtered, so an empty group name still records the bare prefix.
            if (groupName != null) {
                eventRecorder.recordEvent("背景#" + groupName);
            }
        }
    }
}
