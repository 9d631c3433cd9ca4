/*
 * Gives every MaterialVisitor2 callback an empty body and holds the visit time in one field. A
 * concrete visitor overrides only the callbacks for the types it handles, sets a time if it needs
 * one, and is passed to a material's acceptAction. Holders such as MaterialHolder read
 * getVisitTime during the walk to skip content outside its time range.
 */
package biz.renvania.ffplayerlibx.materials.base;

import app.material.BgMaterial;
import app.material.BlendMaterial;
import app.material.PipMaterial;
import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.collage.LaceMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.AbstractPartMaterial;
import biz.renvania.ffplayerlibx.materials.AudioMaterial;
import biz.renvania.ffplayerlibx.materials.CanvasFrameMaterial;
import biz.renvania.ffplayerlibx.materials.CoverMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.ReplicaMaterial;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.VideoTransMaterial;
import decor.ChromaKeyDecor;
import decor.MaskDecor;
import decor.PlaySpeedDecor;
import decor.ShapeDecorMaterial;

/**
 * Base visitor with nothing to do for any material: subclasses override the types they handle. The
 * visit time starts at -1, which visits every material whatever its time range.
 */
public abstract class MaterialVisitor implements MaterialVisitor2 {

    /**
     * setVisitTime stores the given PlayTime itself. If it is set to null,
     * MaterialHolder.acceptAction visits nothing under that holder.
     */
    protected PlayTime visitTime = new PlayTime(-1);

    @Override
    public void setVisitTime(PlayTime visitTime) {
        this.visitTime = visitTime;
    }

    @Override
    public PlayTime getVisitTime() {
        return visitTime;
    }

    /**
     * Every callback below is empty. A visitor that leaves a type unhandled walks past it without
     * effect, so a missing override shows up only as that type being skipped.
     */
    @Override
    public void onVideoTransMaterial(VideoTransMaterial videoTransMaterial) {
    }

    @Override
    public void onVideoLayerMaterial(VideoLayerMaterial videoLayerMaterial) {
    }

    @Override
    public void onRootMaterial(RootMaterial rootMaterial) {
    }

    @Override
    public void onCollageMaterial(AbstractPartMaterial abstractPartMaterial) {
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
    public void onBgWrapper(BgMaterial bgMaterial) {
    }

    @Override
    public void onPIPWrapper(PipMaterial pipMaterial) {
    }

    /**
     * Takes app.material.TextMaterial, a different type from the TextMaterial in onTextMaterial; a
     * visitor covering text in both forms must override both.
     */
    @Override
    public void onTextWrapper(app.material.TextMaterial textMaterial) {
    }

    @Override
    public void onBlandWrapper(BlendMaterial blendMaterial) {
    }

    @Override
    public void onMaskDecor(MaskDecor maskDecor) {
    }

    @Override
    public void onShapeDecor(ShapeDecorMaterial shapeDecorMaterial) {
    }

    @Override
    public void onPlaySpeedDecor(PlaySpeedDecor playSpeedDecor) {
    }

    @Override
    public void onChromaKeyDecor(ChromaKeyDecor chromaKeyDecor) {
    }
}
