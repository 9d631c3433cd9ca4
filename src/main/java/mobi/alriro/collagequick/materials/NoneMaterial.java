/*
 * Empty material group whose play-time, init and visitor hooks do nothing. It holds a place in the
 * material tree without reacting to playback, yet still clones to a NoneMaterial and saves a
 * NoneMaterialMeo.
 */
package mobi.alriro.collagequick.materials;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import mobi.alriro.collagequick.mementos.NoneMaterialMeo;

/**
 * 空素材实体
 */

public class NoneMaterial extends MaterialGroup {
    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {

    }

    @Override
    protected void onIniMaterial() {

    }

    /**
     * The visitor hook is left empty, so visiting this node adds no action of its own.
     */
    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {

    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new NoneMaterialMeo();
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new NoneMaterial();
    }
}
