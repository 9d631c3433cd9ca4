/*
 * A top-level material group that reaches visitors through onRootMaterial, ignores play-time
 * updates and count changes, and clones itself as a RootMaterial. Its mementos are RootMaterialMeo
 * instances, and createMemento returns them already narrowed to that type.
 */
package biz.renvania.ffplayerlibx.materials;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.RootMaterialMeo;

public class RootMaterial extends MaterialGroup {



    /**
     * 创建备忘录对象
     */
    @Override
    public RootMaterialMeo createMemento() {
        // The cast matches instanceCreateMemento below, which supplies a RootMaterialMeo.
        return (RootMaterialMeo) super.createMemento();
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new RootMaterial();
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 materialVisitor) {
        materialVisitor.onRootMaterial(this);
    }

    @Override
    protected void onChangedChildCount() {
        // 不做刷新操作
    }

    @Override
    protected void onChangedMaterialsCount() {

    }

    @Override
    protected void onIniMaterial() {

    }

    @Override
    public void setMediaPart(MediaPart mediaPart) {
        // Goes straight to the onSetMediaPart hook instead of running the inherited setMediaPart.
        onSetMediaPart(mediaPart);
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new RootMaterialMeo();
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        // RootMaterial不用处理
    }
}
