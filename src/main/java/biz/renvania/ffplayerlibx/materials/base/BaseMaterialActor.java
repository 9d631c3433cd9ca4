/*
 * Gives a do-nothing implementation of every MaterialActor callback, so a subclass overrides only
 * the material, wrapper and decor kinds it cares about and inherits empty handling for the rest.
 * No handler reads or changes its argument, and none calls another, so the order in which a
 * visitor invokes them makes no difference here. The visit time is not kept: reading it yields a
 * timestamp of -1 and writing it has no effect.
 */
package biz.renvania.ffplayerlibx.materials.base;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.collage.LaceMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.CanvasFrameMaterial;
import biz.renvania.ffplayerlibx.materials.CollageMaterial;
import biz.renvania.ffplayerlibx.materials.CoverMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.ReplicaMaterial;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.VideoTransMaterial;
import biz.renvania.ffplayerlibx.materials.decors.MaskDecor;
import biz.renvania.ffplayerlibx.materials.decors.PlaySpeedDecor;
import biz.renvania.ffplayerlibx.materials.decors.ShapeDecor;
import biz.renvania.ffplayerlibx.materials.wrappers.BgWrapper;
import biz.renvania.ffplayerlibx.materials.wrappers.BlandWrapper;
import biz.renvania.ffplayerlibx.materials.wrappers.PIPWrapper;
import biz.renvania.ffplayerlibx.materials.wrappers.TextWrapper;

public class BaseMaterialActor implements MaterialActor {

    /**
     * Every on... handler below has an empty body, so a material kind that a subclass leaves
     * unoverridden is passed over silently, with no error.
     */
    @Override
    public void onVideoTransMaterial(VideoTransMaterial transMaterial) {

    }

    @Override
    public void onVideoLayerMaterial(VideoLayerMaterial layerMaterial) {

    }

    @Override
    public void onRootMaterial(RootMaterial rootMaterial) {

    }

    @Override
    public void onCollageMaterial(CollageMaterial collageMaterial) {

    }

    @Override
    public void onLaceMaterial(LaceMaterial laceMaterial) {

    }

    @Override
    public void onLayoutMaterial(LayoutMaterial layoutMaterial) {

    }

    @Override
    public void onSpaceMaterial(SpaceMaterial spaceMaterial) {

    }

    @Override
    public void onCanvasFrameMaterial(CanvasFrameMaterial canvasFrameMaterial) {

    }

    @Override
    public void onTextureMaterial(TextureMaterial textureMaterial) {

    }

    @Override
    public void onTextMaterial(TextMaterial textMaterial) {

    }

    @Override
    public void onAudioMaterial(AudioMaterial audioMaterial) {

    }

    @Override
    public void onFilterMaterial(FilterMaterial filterMaterial) {

    }

    @Override
    public void onReplicaMaterial(ReplicaMaterial replicaMaterial) {

    }

    @Override
    public void onCoverMaterial(CoverMaterial coverMaterial) {

    }

    @Override
    public void onAnimationMaterial(AnimateMaterial animateMaterial) {

    }

    @Override
    public void onBgWrapper(BgWrapper bgWrapper) {

    }

    @Override
    public void onPIPWrapper(PIPWrapper pipWrapper) {

    }

    @Override
    public void onTextWrapper(TextWrapper textWrapper) {

    }

    @Override
    public void onBlandWrapper(BlandWrapper blandWrapper) {

    }

    @Override
    public void onMaskDecor(MaskDecor maskDecor) {

    }

    @Override
    public void onShapeDecor(ShapeDecor shapeDecor) {

    }

    @Override
    public void onPlaySpeedDecor(PlaySpeedDecor playSpeedDecor) {

    }

    @Override
    public SyncTimestamp getVisitTime() {
        // A new SyncTimestamp is built on each call, so a caller that modifies the returned object
        // does not change what later calls return, and the value is -1 every time.
        return new SyncTimestamp().setTimestamp(-1);
    }

    /**
     * The argument is dropped, so a subclass that needs a real visit time must override this and
     * getVisitTime together, or the value it sets is never returned.
     */
    @Override
    public void setVisitTime(SyncTimestamp visitTime) {

    }


}
