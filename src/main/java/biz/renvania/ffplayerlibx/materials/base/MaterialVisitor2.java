/*
 * Declares one callback per material, wrapper and decor type, plus the visit time that holders
 * read in acceptAction to decide whether their content takes part. MaterialVisitor implements all
 * of it with empty bodies and a default time of -1. MaterialHolder.acceptAction shows the walk
 * reading the time and visiting the content before the holder.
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
 * Visitor walked over the materials tree (each material calls the method for its own type); the
 * visit time decides which materials take part.
 */
public interface MaterialVisitor2 {

    /**
     * The one time used for the whole walk; MaterialHolder treats null as visiting nothing and -1
     * as visiting regardless of time range.
     */
    void setVisitTime(PlayTime visitTime);

    PlayTime getVisitTime();

    void onVideoTransMaterial(VideoTransMaterial videoTransMaterial);

    void onVideoLayerMaterial(VideoLayerMaterial videoLayerMaterial);

    void onRootMaterial(RootMaterial rootMaterial);

    void onCollageMaterial(AbstractPartMaterial abstractPartMaterial);

    void onLaceMaterial(LaceMaterial laceMaterial);

    void onLayoutMaterial(LayoutMaterial layoutMaterial);

    void onSpaceMaterial(SpaceMaterial spaceMaterial);

    void onCanvasFrameMaterial(CanvasFrameMaterial canvasFrameMaterial);

    void onTextureMaterial(TextureMaterial textureMaterial);

    /**
     * Receives the library TextMaterial; app.material.TextMaterial arrives through onTextWrapper
     * instead.
     */
    void onTextMaterial(TextMaterial textMaterial);

    void onAudioMaterial(AudioMaterial audioMaterial);

    void onFilterMaterial(FilterMaterial filterMaterial);

    void onReplicaMaterial(ReplicaMaterial replicaMaterial);

    void onCoverMaterial(CoverMaterial coverMaterial);

    void onAnimationMaterial(AnimateMaterial animateMaterial);

    /**
     * The wrapper callbacks take the app.material holder types, the decor callbacks the decor
     * types. A new type needs a method here and an empty body in MaterialVisitor.
     */
    void onBgWrapper(BgMaterial bgMaterial);

    void onPIPWrapper(PipMaterial pipMaterial);

    void onTextWrapper(app.material.TextMaterial textMaterial);

    void onBlandWrapper(BlendMaterial blendMaterial);

    void onMaskDecor(MaskDecor maskDecor);

    void onShapeDecor(ShapeDecorMaterial shapeDecorMaterial);

    void onPlaySpeedDecor(PlaySpeedDecor playSpeedDecor);

    void onChromaKeyDecor(ChromaKeyDecor chromaKeyDecor);
}
