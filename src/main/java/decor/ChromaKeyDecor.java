/*
 * Applies a chroma key to a wrapped material by keeping a GPU chroma-key filter material and
 * feeding it this decor's key color, threshold sensitivity and smoothing. onIniMaterial builds the
 * filter material, and its setMixToFilter hook copies the current field values into the filter
 * each time it is called. Play-time updates and release are passed on to that filter material, and
 * a visitor is shown the decor and then the filter. Mementos and clones carry the same settings,
 * with the color packed as an RGB int on save and unpacked into 0–1 fractions on restore.
 */
package decor;

import android.graphics.Color;
import android.graphics.PointF;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialDecor;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.ChromaDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageChromaKeyFilter;

import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasFilter;
import render.MixSettings;

/**
 * 绿幕处理组件
 */
public class ChromaKeyDecor extends MaterialDecor {
    
    /**
     * These defaults reach the filter until a memento restore or a clone overwrites them.
     */
    private float smoothing = 0.1f;
    private float thresholdSensitivity = 0.3f;
    /**
     * The key color is held as 0–1 fractions per channel, because the restore step divides each
     * 0–255 channel by 255 and the filter is given these values as they are.
     */
    private float red;
    private float green;
    private float blue;

    /**
     * A point in the wrapped material's interior size. In this class it is only defaulted, saved,
     * restored and cloned; it is not used to choose the color.
     */
    protected PointF colorLocation;

    protected FilterMaterial filterMaterial;

    public ChromaKeyDecor() {
    }

    public ChromaKeyDecor(BaseMaterial material) {
        super(material);
    }

    @Override
    protected void onIniMaterial() {
        
        // The root is a local. Only filterMaterial is kept, as its child, and both are marked
        // infinite.
        RootMaterial rootMaterial = new RootMaterial();
        rootMaterial.setInfinite(true);

        // The anonymous subclass reads red, green, blue, thresholdSensitivity and smoothing on
        // every call, so later changes to those fields take effect on the next mix without
        // rebuilding the filter.
        filterMaterial = new FilterMaterial(GPUFilterType.CHROMA_KEY) {
            @Override
            protected MixSettings setMixToFilter(CanvasFilter filterContext) {
                GPUImageFilter imageFilter = filterContext.getNowUseFilter();
                // Only a chroma-key filter receives the parameters. Any other filter goes on to
                // super unchanged.
                if(imageFilter instanceof GPUImageChromaKeyFilter){
                    GPUImageChromaKeyFilter chromaKeyFilter = (GPUImageChromaKeyFilter)imageFilter;
                    chromaKeyFilter.setColorToReplace(red, green, blue);
                    chromaKeyFilter.setThresholdSensitivity(thresholdSensitivity);
                    chromaKeyFilter.setSmoothing(smoothing);
                }

                return super.setMixToFilter(filterContext);
            }
        };
        filterMaterial.setInfinite(true);

        rootMaterial.addChild(filterMaterial);


    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        // filterMaterial is only assigned in onIniMaterial, so this guard skips the forward if
        // that has not happened yet.
        if(filterMaterial != null){
            filterMaterial.updatePlayTime(playTime);
        }
    }

    @Override
    protected void onRelease() {
        if(filterMaterial != null){
            filterMaterial.release();
        }
    }

    @Override
    protected void onWrapMaterial(BaseMaterial material) {
        float partWidth = material.getInteriorWidth();
        float partHeight = material.getInteriorHeight();

        // Only fills in a location when none exists, so a location from a restore or a clone
        // survives wrapping. For example, an interior of 1920x1080 gives (960, 540).
        if(colorLocation == null){
            colorLocation = new PointF();
            colorLocation.set(partWidth / 2, partHeight / 2);
        }

    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
        // The visitor sees this decor first, then the inner filter material if it exists.
        visitor.onChromaKeyDecor(this);

        if(filterMaterial != null){
            visitor.onFilterMaterial(filterMaterial);
        }
    }

    @Override
    protected MaterialDecorMeo instanceCreateMemento() {
        return new ChromaDecorMeo();
    }


    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        // Any other memento type keeps only the state written by super.
        if(materialPartMeo instanceof ChromaDecorMeo){
            ChromaDecorMeo chromaDecorMeo = (ChromaDecorMeo)materialPartMeo;

            chromaDecorMeo.setSmoothing(smoothing);
            chromaDecorMeo.setThresholdSensitivity(thresholdSensitivity);
            // colorLocation must already be set, by onWrapMaterial or a restore, because it is
            // read here without a null check.
            chromaDecorMeo.setColorLocationPoint(new float[]{colorLocation.x, colorLocation.y});

            chromaDecorMeo.setColor(getRgbColor());
            
        }
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if(materialPartMeo instanceof ChromaDecorMeo){
            ChromaDecorMeo chromaDecorMeo = (ChromaDecorMeo)materialPartMeo;

            smoothing = chromaDecorMeo.getSmoothing();
            thresholdSensitivity = chromaDecorMeo.getThresholdSensitivity();
            float[] locationPoint = chromaDecorMeo.getColorLocationPoint();
            // A null or too-short array leaves the current location unchanged.
            if(locationPoint != null && locationPoint.length >= 2){
                if(colorLocation == null){
                    colorLocation = new PointF();
                }
                colorLocation.set(locationPoint[0], locationPoint[1]);
            }

            int chromaColorInt = chromaDecorMeo.getColor();
            // For example, a channel value of 255 becomes 1.0 and 0 becomes 0.0.
            red = Color.red(chromaColorInt) / 255f;
            green = Color.green(chromaColorInt) / 255f;
            blue = Color.blue(chromaColorInt) / 255f;
            
        }
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        // The new decor wraps a clone of the inner material. onClone then copies the chroma
        // settings onto it.
        return new ChromaKeyDecor(wrappedMaterial.clone());
    }

    @Override
    protected void onClone(BaseMaterial material) {
        super.onClone(material);
        if(!(material instanceof ChromaKeyDecor)){
            return;
        }

        ChromaKeyDecor targetDecor = (ChromaKeyDecor)material;
        targetDecor.red = red;
        targetDecor.green = green;
        targetDecor.blue = blue;
        // A new PointF is made so that moving the clone's location does not move this one.
        targetDecor.colorLocation = new PointF(colorLocation.x, colorLocation.y);
        targetDecor.thresholdSensitivity = thresholdSensitivity;
        targetDecor.smoothing = smoothing;

    }

    @Override
    public ChromaKeyDecor clone() {
        return (ChromaKeyDecor) super.clone();
    }

    public int getRgbColor(){
        // Each fraction is scaled and truncated, so 1.0 gives 255 and 0.5 gives 127. Color.rgb
        // also sets alpha to fully opaque.
        return Color.rgb((int)(red * 255), (int)(green * 255), (int)(blue * 255));
    }

}
