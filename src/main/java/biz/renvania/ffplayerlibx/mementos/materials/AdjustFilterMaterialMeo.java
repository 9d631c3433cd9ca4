/*
 * Holds the seven slider progress values of an adjust filter material as plain ints, beside the
 * shared state its base memento keeps, and makes a new adjust filter material when a materials
 * tree is rebuilt from it. Each value has a plain getter and setter with no range check, so
 * whatever int is set is kept and returned unchanged.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.AdjustFilterMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

/**
 * Memento of an adjust filter: the seven slider progresses.
 */
public class AdjustFilterMaterialMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;

    /**
     * Every progress starts at 0, and nothing here bounds it: a negative or very large value
     * passes through as is.
     */
    private int sharpenProgress;
    private int brightnessProgress;
    private int contrastProgress;
    private int balanceProgress;
    private int exposureProgress;
    private int saturationProgress;
    private int vignetteProgress;

    /**
     * Builds the material with its no-argument constructor, so none of the seven progress values
     * reach it in this call.
     */
    @Override
    public BaseMaterial instanceMaterialObject() {
        return new AdjustFilterMaterial();
    }

    public int getSharpenProgress() {
        return sharpenProgress;
    }

    public void setSharpenProgress(int sharpenProgress) {
        this.sharpenProgress = sharpenProgress;
    }

    public int getBrightnessProgress() {
        return brightnessProgress;
    }

    public void setBrightnessProgress(int brightnessProgress) {
        this.brightnessProgress = brightnessProgress;
    }

    public int getContrastProgress() {
        return contrastProgress;
    }

    public void setContrastProgress(int contrastProgress) {
        this.contrastProgress = contrastProgress;
    }

    public int getBalanceProgress() {
        return balanceProgress;
    }

    public void setBalanceProgress(int balanceProgress) {
        this.balanceProgress = balanceProgress;
    }

    public int getExposureProgress() {
        return exposureProgress;
    }

    public void setExposureProgress(int exposureProgress) {
        this.exposureProgress = exposureProgress;
    }

    public int getSaturationProgress() {
        return saturationProgress;
    }

    public void setSaturationProgress(int saturationProgress) {
        this.saturationProgress = saturationProgress;
    }

    public int getVignetteProgress() {
        return vignetteProgress;
    }

    public void setVignetteProgress(int vignetteProgress) {
        this.vignetteProgress = vignetteProgress;
    }
}
