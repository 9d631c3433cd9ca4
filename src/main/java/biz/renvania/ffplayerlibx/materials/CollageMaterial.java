/*
 * A material made of child parts that hands itself to a visitor's collage handler and can shift
 * the divider between its first two children; its remaining lifecycle hooks do no work here.
 */
package biz.renvania.ffplayerlibx.materials;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * 拼图素材
 *
 */
public class CollageMaterial extends AbstractPartMaterial {
    @Override
    protected BaseMaterial instanceCloneMaterial() {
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
    protected void onAcceptAction(MaterialVisitor2 materialActor) {
        // Double dispatch: the visitor runs its collage-specific handler on this instance.
        materialActor.onCollageMaterial(this);
    }

    /**
     * 左右移动
     * @param x 移动量
     */
    public void moveVertical(float x){
        // With fewer than two children there is no shared border, so nothing moves.
        if(getChildSize()<2){
            return;
        }
        // The first child's right border and the second child's left border move by the same x, so
        // the divider between them stays shared; a child that is not a TextureMaterial is skipped,
        // leaving only the other side moved.
        BaseMaterial part1 = getChild(0);
        if(part1 instanceof TextureMaterial){
            ((TextureMaterial)part1).moveRightBorder(x);
        }
        BaseMaterial part2 = getChild(1);
        if(part2 instanceof TextureMaterial){
            ((TextureMaterial)part2).moveLeftBorder(x);
        }
    }

    @Override
    protected void onUpdatePlayTime(PlayTime syncTimestamp) {

    }
}
