/*
 * A texture material with its own clone and memento types that reaches visitors only during export
 * visits.
 */
package biz.renvania.ffplayerlibx.materials;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.CoverMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

public class CoverMaterial extends TextureMaterial {

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new CoverMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new CoverMaterialMeo();
    }

    /**
     * When getVisitTime().isExport() is false, as during preview, the visitor is not called, so
     * this material takes part only in export.
     */
    @Override
    protected void onAcceptAction(MaterialVisitor2 videoMaterialActions) {

        if(videoMaterialActions.getVisitTime().isExport()){
            videoMaterialActions.onCoverMaterial(this);
        }

    }

    /**
     * Overrides without change and keeps TextureMaterial as the return type.
     */
    @Override
    public TextureMaterial splitByTime(long timelineTime) {
        return super.splitByTime(timelineTime);
    }

    @Override
    public TextureMaterial clone() {
        return super.clone();
    }
}
