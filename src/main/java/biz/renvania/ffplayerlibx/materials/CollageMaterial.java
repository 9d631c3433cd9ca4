package biz.renvania.ffplayerlibx.materials;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.materials.base.MaterialActor;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * 拼图素材
 *
 */
public class CollageMaterial extends MaterialGroup {
    @Override
    protected MaterialPart instanceCloneMaterial() {
        return null;
    }

    @Override
    protected void onChangedMaterialsCount() {

    }

    @Override
    protected void onChangedChildCount() {

    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return null;
    }

    @Override
    protected void onIniMaterial() {

    }


    @Override
    protected void onAcceptAction(MaterialActor materialActor) {
        materialActor.onCollageMaterial(this);
    }

    /**
     * 左右移动
     * @param x 移动量
     */
    public void moveVertical(float x){
        if(getChildSize()<2){
            return;
        }
        MaterialPart part1 = getChild(0);
        if(part1 instanceof TextureMaterial){
            ((TextureMaterial)part1).moveRightBorder(x);
        }
        MaterialPart part2 = getChild(1);
        if(part2 instanceof TextureMaterial){
            ((TextureMaterial)part2).moveLeftBorder(x);
        }
    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp syncTimestamp) {

    }
}
