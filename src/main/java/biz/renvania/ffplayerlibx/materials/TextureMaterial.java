/*
 * Holds a textured material's display state: fill type, crop, transform, mirror and flip, plus the
 * TextureMediaPart its media resolves to. Setting a shape rebuilds the TextureCrop from the
 * texture's size and the shape's size. Border drags move two shape vertices and, under CROP fill,
 * shift the crop to match. Pixel readback takes two steps: putToBitmap parks a TextureBitmapTask,
 * getTextureToBitmapRun hands it out once, and running it calls readTexturePixels. Cloning and
 * mementos carry the flags, the crop and three 3x3 transform matrices.
 */
package biz.renvania.ffplayerlibx.materials;

import android.graphics.RectF;
import android.opengl.GLES20;

import biz.renvania.ffplayerlibx.animate.AlphaAnimated;
import biz.renvania.ffplayerlibx.animate.AnimateSupport;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.EdgePixelMode;
import biz.renvania.ffplayerlibx.graphics.utils.FillType;
import biz.renvania.ffplayerlibx.graphics.utils.TextureCrop;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.BorderAdjustable;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.medias.base.DecodedMedia;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.TextureMaterialMeo;
import biz.renvania.ffplayerlibx.PlayTime;

import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import media.TextureMediaPart;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class TextureMaterial extends MaterialGroup  implements
        BorderAdjustable, AnimateSupport {

    /**
     * 纹理边缘像素填充模式
     */
    private EdgePixelMode edgePixelMode;
    /**
     * 填充方式
     */
    private FillType fillType;
    /**
     * 是否镜像
     */
    private boolean textureMirror;
    /**
     * 是否翻转
     */
    private boolean textureFlip;
    //纹理的媒体部分
    private TextureMediaPart textureMediaPart;
    //裁剪状态
    private TextureCrop textureCrop;
    //变换状态
    private Transform textureTransform;

    /**
     * Pending readback set by putToBitmap; a newer call replaces one that has not yet been
     * fetched.
     */
    private Runnable textureToBitmapRun;

    /**
     * Created in onIniMaterial; getAnimatedAlpha and getAnimated depend on it.
     */
    private AlphaAnimated alphaAnimated;

    /**
     * 读取纹理到buffer中
     *
     * @param pixelReadCallback 读取像素回调
     */
    public static void readTexturePixels(TextureMaterial tex, PixelReadCallback pixelReadCallback) {
        // Requires tex to already have a TextureMediaPart, set through onSetMediaPart.
        TextureMediaPart texMediaPart = tex.getTextureMediaPart();
        DecodedMedia decodedMedia = texMediaPart.getDecodedMedia();
        // Without decoded media, a texture, or positive dimensions, the method returns early
        // and the callback never runs.
        if (decodedMedia == null) {
            return;
        }
        // This GLTexture's width and height decide how much is read.
        GLTexture texture = decodedMedia.getFrameSize();
        if (texture == null)
            return;

        int width = texture.getWidth();
        int height = texture.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // One int per pixel, since an RGBA pixel of unsigned bytes fills four bytes; a 2x3 texture
        // gives an array of 6.
        int[] pixArr = new int[width * height];
        IntBuffer pixBuffer = IntBuffer.wrap(pixArr);
        ((Buffer) pixBuffer).position(0);
        try {
            // glReadPixels reads from the currently bound framebuffer, so this has to run on the
            // thread that holds the GL context, with the intended framebuffer bound.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixBuffer);
        } catch (Exception e) {
            // If the read throws, the callback below still runs with whatever the buffer holds,
            // which starts as all zeros.
            e.printStackTrace();
        }



        pixelReadCallback.onPixelsReady(tex, pixBuffer, width, height);

    }

    /**
     * Applies the animation to a base alpha of 1f.
     */
    public float getAnimatedAlpha() {
        return alphaAnimated.getAnimatedAlpha(1f);
    }

    public EdgePixelMode getEdgePixelMode() {
        return edgePixelMode;
    }

    public FillType getFillType() {
        return fillType;
    }

    public TextureCrop getTextureCrop() {
        return textureCrop;
    }

    public TextureMediaPart getTextureMediaPart() {
        return textureMediaPart;
    }

    /**
     * One-shot handoff: returns the pending task and clears it, so a second call before another
     * putToBitmap returns null.
     */
    public Runnable getTextureToBitmapRun() {
        Runnable runnable = textureToBitmapRun;
        textureToBitmapRun = null;
        return runnable;
    }

    public Transform getTextureTransform() {
        return textureTransform;
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new TextureMaterial();
    }



    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new TextureMaterialMeo();
    }


    public boolean isTextureFlip() {
        return textureFlip;
    }

    public boolean isTextureMirror() {
        return textureMirror;
    }

    /**
     * Moves vertices 2 and 3 and always returns true. Under CROP fill with cropHeight 100, a new
     * height of 200 and deltaY 50, the shift is 100 - 200/250*100 = 20, applied as
     * postBottomValue(-20). Other fill types change only the shape.
     */
    @Override
    public boolean moveBottomBorder(float deltaY) {
        VertexShape videoShape = getShape();
        videoShape.moveVertex(2, 0, deltaY, 0);
        videoShape.moveVertex(3, 0, deltaY, 0);
        float height = videoShape.getHeight();

        //如果是裁剪填充
        if (fillType == FillType.CROP) {
            float cropHeight = textureCrop.getCropHeight();
            cropHeight -= height / (deltaY + height) * cropHeight;
            textureCrop.postBottomValue(-cropHeight);
            // Only a crop change triggers this shape-update notification.
            notifyUpdateShape();
        }
        return true;
    }

    /**
     * Moves vertices 0 and 3. Under CROP with cropWidth 100, new width 200 and deltaX 50,
     * postLeftValue gets 100 - 200/250*100 = 20.
     */
    @Override
    public boolean moveLeftBorder(float deltaX) {
        VertexShape videoShape = getShape();
        videoShape.moveVertex(0, deltaX, 0, 0);
        videoShape.moveVertex(3, deltaX, 0, 0);
        float width = videoShape.getWidth();
        //如果是裁剪填充
        if (fillType == FillType.CROP) {
            float cropWidth = textureCrop.getCropWidth();
            textureCrop.postLeftValue(cropWidth - width / (deltaX + width) * cropWidth);
            notifyUpdateShape();
        }
        return true;
    }

    /**
     * Moves vertices 1 and 2. Under CROP with cropWidth 100, width 200 and deltaX 50,
     * postRightValue gets 200/150*100 - 100, about 33.3.
     */
    @Override
    public boolean moveRightBorder(float deltaX) {
        VertexShape videoShape = getShape();
        videoShape.moveVertex(1, deltaX, 0, 0);
        videoShape.moveVertex(2, deltaX, 0, 0);
        float width = videoShape.getWidth();
        //如果是裁剪填充
        if (fillType == FillType.CROP) {
            float cropWidth = textureCrop.getCropWidth();
            textureCrop.postRightValue(width / (width - deltaX) * cropWidth - cropWidth);
            notifyUpdateShape();
        }
        return true;
    }

    /**
     * Moves vertices 0 and 1. Under CROP with cropHeight 100, height 200 and deltaY 50,
     * postTopValue gets -(200/150*100 - 100), about -33.3.
     */
    @Override
    public boolean moveTopBorder(float deltaY) {
        VertexShape videoShape = getShape();
        videoShape.moveVertex(0, 0, deltaY, 0);
        videoShape.moveVertex(1, 0, deltaY, 0);
        float height = videoShape.getHeight();
        //如果是裁剪填充
        if (fillType == FillType.CROP) {
            float cropHeight = textureCrop.getCropHeight();
            textureCrop.postTopValue(-(height / (height - deltaY) * cropHeight - cropHeight));
            notifyUpdateShape();
        }
        return true;
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 materialVisitor) {
        materialVisitor.onTextureMaterial(this);
    }

    @Override
    protected void onClone(BaseMaterial toMaterial) {
        // Flags are copied as they are, and the crop goes over as its own TextureCrop from copy().
        // The transform is copied by value into the target's existing textureTransform, so the
        // target must have run onIniMaterial.
        super.onClone(toMaterial);
        if (!(toMaterial instanceof TextureMaterial)) {
            return;
        }
        TextureMaterial textureMaterial = (TextureMaterial) toMaterial;
        textureMaterial.edgePixelMode = edgePixelMode;
        textureMaterial.fillType = fillType;
        textureMaterial.textureMirror = textureMirror;
        textureMaterial.textureFlip = textureFlip;
        textureMaterial.textureCrop = textureCrop.copy();
        //用于保存矩阵的数值
        float[] transMatValues = new float[9];
        float[] scaleMatValues = new float[9];
        float[] rotateMatValues = new float[9];
        textureTransform.getTransMatValues(transMatValues);
        textureTransform.getScaleMatValues(scaleMatValues);
        textureTransform.getRotateMatValues(rotateMatValues);
        textureMaterial.textureTransform.setMatValues(transMatValues, scaleMatValues, rotateMatValues);
    }

    @Override
    protected void onChangedChildCount() {

    }

    @Override
    protected void onChangedMaterialsCount() {

    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof TextureMaterialMeo)) {
            return;
        }
        TextureMaterialMeo textureMaterialMeo = (TextureMaterialMeo) materialPartMeo;
        textureMaterialMeo.setEdgePixelMode(edgePixelMode);
        textureMaterialMeo.setFillType(fillType);

        textureMaterialMeo.setTextureMirror(textureMirror);
        textureMaterialMeo.setTextureFlip(textureFlip);

        float[] transMatValues = new float[9];
        float[] scaleMatValues = new float[9];
        float[] rotateMatValues = new float[9];
        textureTransform.getTransMatValues(transMatValues);
        textureTransform.getScaleMatValues(scaleMatValues);
        textureTransform.getRotateMatValues(rotateMatValues);
        textureMaterialMeo.setTextureTransform(transMatValues, scaleMatValues, rotateMatValues);

        // The rect is saved in left, top, right, bottom order, the same order onRestoreFromMemento
        // reads back; with a null crop no crop data is saved.
        if (textureCrop != null) {
            RectF rectF = textureCrop.getCropRect();
            textureMaterialMeo.setTexWidth(textureCrop.getTexWidth());
            textureMaterialMeo.setTexHeight(textureCrop.getTexHeight());
            float[] rect = new float[]{rectF.left, rectF.top, rectF.right, rectF.bottom};
            textureMaterialMeo.setCropRect(rect);
        }
    }

    @Override
    protected void onIniMaterial() {
        // Defaults to CROP fill with a TextureCrop built from the fill type alone, replaced once a
        // shape is set while a texture part is present.
        fillType = FillType.CROP;
        textureCrop = new TextureCrop(fillType);
        textureTransform = new Transform();
        alphaAnimated = new AlphaAnimated();
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof TextureMaterialMeo)) {
            return;
        }
        TextureMaterialMeo textureMaterialMeo = (TextureMaterialMeo) materialPartMeo;
        edgePixelMode = textureMaterialMeo.getEdgePixelMode();
        fillType = textureMaterialMeo.getFillType();

        textureMirror = textureMaterialMeo.isTextureMirror();
        textureFlip = textureMaterialMeo.isTextureFlip();

        // Written into the existing textureTransform rather than a new one.
        textureTransform.setMatValues(textureMaterialMeo.getTextureTransMatValues(),
                textureMaterialMeo.getTextureScaleMatValues(),
                textureMaterialMeo.getTextureRotateMatValues());

        // Restores into the existing crop: fill type, mirror and flip are pushed in, while texture
        // size and rect are replaced only when the memento holds at least four rect values.
        if (textureCrop != null) {
            textureCrop.setFillType(fillType);
            textureCrop.setMirror(textureMirror);
            textureCrop.setFlip(textureFlip);
            float[] rect = textureMaterialMeo.getCropRect();
            if (rect != null && rect.length >= 4) {
                textureCrop.setTexWidth(textureMaterialMeo.getTexWidth());
                textureCrop.setTexHeight(textureMaterialMeo.getTexHeight());
                textureCrop.setCropRect(new RectF(rect[0], rect[1], rect[2], rect[3]));
            }
        }
    }

    @Override
    protected void onSetMediaPart(MediaPart mediaPart) {
        // A null media part is ignored entirely, even by the base class.
        if (mediaPart == null) {
            return;
        }
        super.onSetMediaPart(mediaPart);
        //获取真正的媒体部件
        MediaPart realMediaPart = mediaPart.getSourcePart();
        // If the source part is not a TextureMediaPart, the previous textureMediaPart stays.
        if (realMediaPart instanceof TextureMediaPart) {
            this.textureMediaPart = (TextureMediaPart) realMediaPart;
        }
    }

    @Override
    protected void onSetShape(VertexShape vertexShape) {
        super.onSetShape(vertexShape);
        // Sizes are truncated to int, so a shape 199.7 wide counts as 199.
        int width = (int) vertexShape.getWidth();
        int height = (int) vertexShape.getHeight();
        TextureMediaPart texMediaPart = textureMediaPart;
        // Without a texture part the old crop stays, so the media part has to be set before the
        // shape for the crop to be rebuilt.
        if (texMediaPart != null) {
            int texWidth = texMediaPart.getTextureWidth();
            int texHeight = texMediaPart.getTextureHeight();
            textureCrop = new TextureCrop(texWidth, texHeight, width, height, fillType);
            textureCrop.setMirror(textureMirror);
            textureCrop.setFlip(textureFlip);
        }
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        //不用处理
    }

    /**
     * Only queues the read; pixels are read when the task returned by getTextureToBitmapRun runs.
     */
    public void putToBitmap(PixelReadCallback pixelReadCallback) {
        textureToBitmapRun = new TextureBitmapTask(this, pixelReadCallback);
    }


    public void setEdgePixelMode(EdgePixelMode edgePixelMode) {
        this.edgePixelMode = edgePixelMode;
    }

    /**
     * 设置填充类型
     *
     * @param fillType 填充方式
     */
    public void setFillType(FillType fillType) {
        // These setters keep the crop in sync so crop computations see the current fill type, flip
        // and mirror.
        this.fillType = fillType;
        if (textureCrop != null) {
            textureCrop.setFillType(fillType);
        }
    }

    public void setTextureFlip(boolean textureFlip) {
        this.textureFlip = textureFlip;
        if (textureCrop != null) {
            textureCrop.setFlip(textureFlip);
        }
    }

    public void setTextureMirror(boolean textureMirror) {
        this.textureMirror = textureMirror;
        if (textureCrop != null) {
            textureCrop.setMirror(textureMirror);
        }
    }

    /**
     * Unlike the move...Border methods, these change nothing and return false.
     */
    public boolean moveBottom(float dy) {
        return false;
    }



    public boolean moveLeft(float dx) {
        return false;
    }



    public boolean moveRight(float dx) {
        return false;
    }

    public boolean moveTop(float dy) {
        return false;
    }

    @Override
    public AlphaAnimated getAnimated() {
        return alphaAnimated;
    }

    @Override
    public TextureMaterial splitByTime(long startTime) {
        return (TextureMaterial) super.splitByTime(startTime);
    }

    @Override
    public TextureMaterial clone() {
        return (TextureMaterial) super.clone();
    }


    /**
     * 纹理像素读取回调接口
     */
    public interface PixelReadCallback {
        /**
         * 像素读取完成回调
         *
         * @param material 当前材质
         * @param buffer   像素数据Buffer
         * @param width    像素宽度
         * @param height   像素高度
         */
        void onPixelsReady(TextureMaterial material, IntBuffer buffer, int width, int height);
    }
}
