/*
 * Wraps a material part as a picture-in-picture layer with a blend mode, NORMAL unless set
 * otherwise, and a base alpha of 1.0. Through AnimateSupport it exposes an AlphaAnimated that
 * turns the base alpha into the drawn alpha. The transform comes from getTransform. Clones and
 * mementos carry its 9-value translation, scale and rotation arrays together with the alpha and
 * blend mode. Each override calls the base class first and skips targets of other types.
 */
package biz.renvania.ffplayerlibx.materials.wrappers;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.animate.AlphaAnimated;
import biz.renvania.ffplayerlibx.animate.AnimateSupport;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.graphics.utils.TransMatrix3d;
import biz.renvania.ffplayerlibx.materials.base.MaterialActor;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.materials.base.MaterialWrapper;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.PIPWrapperMeo;

/**
 * 多画面的特效包装器
 */
public class PIPWrapper extends MaterialWrapper implements AnimateSupport {

    private TransMatrix3d transform;//变换矩阵

    /**
     * 透明度
     */
    private float alpha = 1.0f;
    /**
     * 透明度动画
     */
    private AlphaAnimated alphaAnimated;

    /**
     * 混合模式
     */
    private GLBlendMode blendMode = GLBlendMode.NORMAL;


    public PIPWrapper() {
        super();
    }

    public PIPWrapper(MaterialPart content) {
        super(content);
    }

    @Override
    protected void onIniMaterial() {
        // The animation object is made here, so getAnimated and getAnimatedAlpha depend on this
        // hook having run.
        alphaAnimated = new AlphaAnimated();
    }


    @Override
    protected void onAcceptAction(MaterialActor materialActor) {
        materialActor.onPIPWrapper(this);
    }

    public GLBlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(GLBlendMode blendMode) {
        this.blendMode = blendMode;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * 根据动画时间修饰出对应的透明度
     *
     * @return 透明度
     */
    public float getAnimatedAlpha() {
        // setAlpha sets only the base value. The drawn value comes from AlphaAnimated, which is
        // given that base value on every call.
        return alphaAnimated.getAnimatedAlpha(alpha);
    }

    /**
     * 获取该材质的动画实现类
     *
     * @return AlphaAnimated
     */
    @Override
    public AlphaAnimated getAnimated() {
        return alphaAnimated;
    }

    @Override
    public PIPWrapper splitByTime(long cutGlobalTimestamp) {
        // The cast expects the base split to yield a PIPWrapper; any other type throws
        // ClassCastException.
        return (PIPWrapper) super.splitByTime(cutGlobalTimestamp);
    }

    @Override
    public PIPWrapper clone() {
        return (PIPWrapper) super.clone();
    }

    @Override
    protected MaterialPart instanceCloneMaterial() {
        // Clones the content as well, so the new wrapper does not share it.
        return new PIPWrapper(content.clone());
    }

    @Override
    protected void onClone(MaterialPart cloneMat) {
        super.onClone(cloneMat);
        if (!(cloneMat instanceof PIPWrapper)) {
            return;
        }

        PIPWrapper bgWrapper = (PIPWrapper) cloneMat;

        float[] wt = new float[9];
        float[] ws = new float[9];
        float[] wr = new float[9];
        this.getTransform().getTransMatValue(wt);
        this.getTransform().getScaleMatValue(ws);
        this.getTransform().getRotateMatValue(wr);

        // The clone receives copies of the matrix values, the blend mode and the base alpha;
        // alphaAnimated is not copied here.
        bgWrapper.getTransform().resetTransMatrix(wt, ws, wr);
        bgWrapper.blendMode = this.blendMode;
        bgWrapper.alpha = this.alpha;
    }

    @Override
    protected MaterialWrapperMeo instanceCreateMemento() {
        return new PIPWrapperMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof PIPWrapperMeo)) {
            return;
        }
        PIPWrapperMeo bgWrapperMeo = (PIPWrapperMeo) materialPartMeo;
        float[] wt = new float[9];
        float[] ws = new float[9];
        float[] wr = new float[9];
        this.getTransform().getTransMatValue(wt);
        this.getTransform().getScaleMatValue(ws);
        this.getTransform().getRotateMatValue(wr);
        bgWrapperMeo.setWrapperTransMatValues(wt);
        bgWrapperMeo.setWrapperScaleMatValues(ws);
        bgWrapperMeo.setWrapperRotateMatValues(wr);
        // Alpha and blend mode are saved with the matrices, so a restore brings back all of them.
        bgWrapperMeo.setAlpha(this.alpha);
        bgWrapperMeo.setBlendMode(this.blendMode);
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof PIPWrapperMeo)) {
            return;
        }
        PIPWrapperMeo wrapperMeo = (PIPWrapperMeo) materialPartMeo;
        // The transform is restored first, then the base alpha and the blend mode, all after the
        // base restore.
        this.getTransform().resetTransMatrix(wrapperMeo.getWrapperTransMatValues(),
                wrapperMeo.getWrapperScaleMatValues(),
                wrapperMeo.getWrapperRotateMatValues());

        this.setAlpha(wrapperMeo.getAlpha());
        this.setBlendMode(wrapperMeo.getBlendMode());
    }

    @Override
    protected void onIniContent(MaterialPart materialPart) {

    }

    @Override
    protected void onUpdatePlayTime(SyncTimestamp playTime) {

    }

    @Override
    protected void onRelease() {

    }

}
