/*
 * Records a texture material's settings as plain values: three transform arrays, a crop rectangle,
 * the texture size, an edge-pixel mode, a fill type and flip and mirror flags.
 * instanceMaterialObject supplies a blank TextureMaterial and applies none of these fields to it,
 * so code that restores the material must read them back through the getters. Every setter and
 * getter passes references straight through, so arrays handed in stay shared with the caller.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.EdgePixelMode;
import biz.renvania.ffplayerlibx.graphics.utils.FillType;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;

public class TextureMaterialMeo extends MaterialPartMeo {
    private static final long serialVersionUID = 1L;

    /**
     * These arrays stay null until setTextureTransform runs. Only that method sets them, all three
     * together, and the getTexture*MatValues getters read them back one at a time.
     */
    protected float[] transMatValues;
    protected float[] scaleMatValues;
    protected float[] rotateMatValues;
    private EdgePixelMode edgePixelMode;
    private FillType fillType;
    private boolean textureFlip;
    private boolean textureMirror;

    /**
     * The same array object is stored and returned, with no check on its length.
     */
    protected float[] cropRect;//裁剪参数

    /**
     * Width and height default to 0 when never set.
     */
    protected float texWidth;
    protected float texHeight;

    @Override
    public BaseMaterial instanceMaterialObject() {
        TextureMaterial textureMaterial = new TextureMaterial();

        return textureMaterial;
    }

    public float[] getCropRect() {
        return cropRect;
    }

    public EdgePixelMode getEdgePixelMode() {
        return edgePixelMode;
    }

    public FillType getFillType() {
        return fillType;
    }

    public float getTexHeight() {
        return texHeight;
    }

    public float getTexWidth() {
        return texWidth;
    }

    public float[] getTextureRotateMatValues() {
        return rotateMatValues;
    }

    public float[] getTextureScaleMatValues() {
        return scaleMatValues;
    }

    public float[] getTextureTransMatValues() {
        return transMatValues;
    }

    public boolean isTextureFlip() {
        return textureFlip;
    }

    public boolean isTextureMirror() {
        return textureMirror;
    }

    public void setCropRect(float[] cropRect) {
        this.cropRect = cropRect;
    }

    public void setEdgePixelMode(EdgePixelMode edgePixelMode) {
        this.edgePixelMode = edgePixelMode;
    }

    public void setFillType(FillType fillType) {
        this.fillType = fillType;
    }

    public void setTexHeight(float texHeight) {
        this.texHeight = texHeight;
    }

    public void setTexWidth(float texWidth) {
        this.texWidth = texWidth;
    }

    public void setTextureFlip(boolean textureFlip) {
        this.textureFlip = textureFlip;
    }

    public void setTextureMirror(boolean textureMirror) {
        this.textureMirror = textureMirror;
    }

    public void setTextureTransform(float[] transMatValues, float[] scaleMatValues, float[] rotateMatValues) {
        this.transMatValues = transMatValues;
        this.scaleMatValues = scaleMatValues;
        this.rotateMatValues = rotateMatValues;
    }
}
