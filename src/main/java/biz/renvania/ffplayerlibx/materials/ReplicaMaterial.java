/*
 * A material group with no state of its own: each lifecycle hook is empty, play-time updates are
 * ignored, and visitors reach it through onReplicaMaterial. Clones and mementos are created as
 * ReplicaMaterial and ReplicaMaterialMeo.
 */
package biz.renvania.ffplayerlibx.materials;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.ReplicaMaterialMeo;

public class ReplicaMaterial extends MaterialGroup {
    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new ReplicaMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new ReplicaMaterialMeo();
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 materialVisitor) {
        materialVisitor.onReplicaMaterial(this);
    }

    /**
     * Changes in child or material count trigger no work here.
     */
    @Override
    protected void onChangedChildCount() {

    }

    @Override
    protected void onChangedMaterialsCount() {

    }

    @Override
    protected void onIniMaterial() {

    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        // 不做任何处理
    }
}
