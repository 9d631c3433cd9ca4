/*
 * Holds seven adjustment strengths for a filter material (sharpen, brightness, contrast, balance,
 * exposure, saturation, vignette) and applies them as separate filter passes. onIniMaterial sets
 * every strength to 500, which drawFilter treats as neutral and skips. The values move with the
 * material in three ways: onClone copies them into the fresh instance from instanceCloneMaterial,
 * onCreateMemento writes them into an AdjustFilterMaterialMeo, and onRestoreFromMemento reads them
 * back. Each of these three calls the superclass step before touching the seven fields.
 */
package biz.renvania.ffplayerlibx.materials;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.AdjustFilterMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasFilter;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasX;
import biz.renvania.ffplayerlibx.graphics.primitive.base.PaintX;

/**
 * 滤镜调节 调节各属性的强度
 */

public class AdjustFilterMaterial extends FilterMaterial {

    // 锐化
    private int sharpenProgress;
    // 亮度
    private int brightnessProgress;
    // 对比度
    private int contrastProgress;
    // 色彩平衡
    private int balanceProgress;
    // 曝光度
    private int exposureProgress;
    // 饱和度
    private int saturationProgress;
    // 渐晕
    private int vignetteProgress;


    public int getSharpenProgress() {
        return sharpenProgress;
    }

    /**
     * Setters return this so calls can be chained, as in
     * setSharpenProgress(600).setBrightnessProgress(450). No range is checked, so any int is
     * stored.
     */
    public AdjustFilterMaterial setSharpenProgress(int sharpenProgress) {
        this.sharpenProgress = sharpenProgress;
        return this;
    }

    public int getBrightnessProgress() {
        return brightnessProgress;
    }

    public AdjustFilterMaterial setBrightnessProgress(int brightnessProgress) {
        this.brightnessProgress = brightnessProgress;
        return this;
    }

    public int getContrastProgress() {
        return contrastProgress;
    }

    public AdjustFilterMaterial setContrastProgress(int contrastProgress) {
        this.contrastProgress = contrastProgress;
        return this;
    }

    public int getBalanceProgress() {
        return balanceProgress;
    }

    public AdjustFilterMaterial setBalanceProgress(int balanceProgress) {
        this.balanceProgress = balanceProgress;
        return this;
    }

    public int getExposureProgress() {
        return exposureProgress;
    }

    public AdjustFilterMaterial setExposureProgress(int exposureProgress) {
        this.exposureProgress = exposureProgress;
        return this;
    }

    public int getSaturationProgress() {
        return saturationProgress;
    }

    public AdjustFilterMaterial setSaturationProgress(int saturationProgress) {
        this.saturationProgress = saturationProgress;
        return this;
    }

    public int getVignetteProgress() {
        return vignetteProgress;
    }

    public AdjustFilterMaterial setVignetteProgress(int vignetteProgress) {
        this.vignetteProgress = vignetteProgress;
        return this;
    }

    /**
     * Resets every strength to 500, the neutral value tested in drawFilter. A freshly initialised
     * material therefore draws no adjustment pass until a setter moves one of the strengths away
     * from 500.
     */
    @Override
    protected void onIniMaterial() {
        this.sharpenProgress = 500;
        this.brightnessProgress = 500;
        this.contrastProgress = 500;
        this.balanceProgress = 500;
        this.exposureProgress = 500;
        this.saturationProgress = 500;
        this.vignetteProgress = 500;
    }

    /**
     * None of the strengths depend on play time, so there is nothing to update per frame.
     */
    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {

    }

    /**
     * Returns an instance with no copied state; onClone below fills in the seven strengths.
     */
    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new AdjustFilterMaterial();
    }

    /**
     * Only narrows the return type of the superclass split.
     */
    @Override
    public AdjustFilterMaterial splitByTime(long time) {
        return (AdjustFilterMaterial) super.splitByTime(time);
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new AdjustFilterMaterialMeo();
    }

    @Override
    public AdjustFilterMaterial clone() {
        return (AdjustFilterMaterial) super.clone();
    }

    @Override
    public String toString() {
        return "AdjustFilterMaterial{" +
                "sharpenProgress=" + sharpenProgress +
                ", brightnessProgress=" + brightnessProgress +
                ", contrastProgress=" + contrastProgress +
                ", balanceProgress=" + balanceProgress +
                ", exposureProgress=" + exposureProgress +
                ", saturationProgress=" + saturationProgress +
                ", vignetteProgress=" + vignetteProgress +
                '}';
    }


    /**
     * Copies the strengths only when the target is an AdjustFilterMaterial; any other target gets
     * only the superclass state. The values go through the public setters, so a subclass that
     * overrides them will see the copy.
     */
    @Override
    protected void onClone(BaseMaterial material) {
        super.onClone(material);

        if(!(material instanceof AdjustFilterMaterial)){
            return ;
        }

        AdjustFilterMaterial adjMat = (AdjustFilterMaterial) material;

        adjMat.setSharpenProgress(this.sharpenProgress);
        adjMat.setBrightnessProgress(this.brightnessProgress);
        adjMat.setContrastProgress(this.contrastProgress);
        adjMat.setBalanceProgress(this.balanceProgress);
        adjMat.setExposureProgress(this.exposureProgress);
        adjMat.setSaturationProgress(this.saturationProgress);
        adjMat.setVignetteProgress(this.vignetteProgress);
    }

    /**
     * Writes the seven strengths only into an AdjustFilterMaterialMeo, the type that
     * instanceCreateMemento returns. Any other memento type keeps only what the superclass wrote.
     */
    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);

        if(!(materialPartMeo instanceof AdjustFilterMaterialMeo)){
            return ;
        }

        AdjustFilterMaterialMeo adjMeo = (AdjustFilterMaterialMeo) materialPartMeo;

        adjMeo.setSharpenProgress(this.sharpenProgress);
        adjMeo.setBrightnessProgress(this.brightnessProgress);
        adjMeo.setContrastProgress(this.contrastProgress);
        adjMeo.setBalanceProgress(this.balanceProgress);
        adjMeo.setExposureProgress(this.exposureProgress);
        adjMeo.setSaturationProgress(this.saturationProgress);
        adjMeo.setVignetteProgress(this.vignetteProgress);

    }

    /**
     * Mirrors onCreateMemento by reading the same seven values back through the setters. After the
     * superclass restore, a memento of any other type is ignored.
     */
    @Override
    protected void onRestoreFromMemento(MaterialPartMeo partMeo) {
        super.onRestoreFromMemento(partMeo);

        if(!(partMeo instanceof AdjustFilterMaterialMeo)){
            return ;
        }

        AdjustFilterMaterialMeo adjMeo = (AdjustFilterMaterialMeo) partMeo;

        setSharpenProgress(adjMeo.getSharpenProgress());
        setBrightnessProgress(adjMeo.getBrightnessProgress());
        setContrastProgress(adjMeo.getContrastProgress());
        setBalanceProgress(adjMeo.getBalanceProgress());
        setExposureProgress(adjMeo.getExposureProgress());
        setSaturationProgress(adjMeo.getSaturationProgress());
        setVignetteProgress(adjMeo.getVignetteProgress());
    }

    /**
     * Makes one drawFilter call for each strength that differs from 500, reusing the same
     * adjLoader each time. The order is fixed: sharpen, brightness, contrast, balance, exposure,
     * saturation, vignette. Example: with brightness 620, vignette 300 and the rest at 500, there
     * are two passes, brightness first and then vignette. With everything at 500 there are none,
     * and at most there are seven.
     */
    @Override
    public void drawFilter(CanvasX gpuImageRenderer, CanvasFilter adjLoader) {
        if(sharpenProgress != 500){
            adjLoader.setSharpenProgress(sharpenProgress);
            gpuImageRenderer.drawFilter(adjLoader);
        }
        if(brightnessProgress != 500){
            adjLoader.setBrightnessProgress(brightnessProgress);
            gpuImageRenderer.drawFilter(adjLoader);
        }
        if(contrastProgress != 500){
            adjLoader.setContrastProgress(contrastProgress);
            gpuImageRenderer.drawFilter(adjLoader);
        }
        if(balanceProgress != 500){
            adjLoader.setBalanceProgress(balanceProgress);
            gpuImageRenderer.drawFilter(adjLoader);
        }
        if(exposureProgress != 500){
            adjLoader.setExposureProgress(exposureProgress);
            gpuImageRenderer.drawFilter(adjLoader);
        }
        if(saturationProgress != 500){
            adjLoader.setSaturationProgress(saturationProgress);
            gpuImageRenderer.drawFilter(adjLoader);
        }
        if(vignetteProgress != 500){
            adjLoader.setVignetteProgress(vignetteProgress);
            gpuImageRenderer.drawFilter(adjLoader);
        }

    }
}
