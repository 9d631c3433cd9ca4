/*
 * Builds a shape style from a frame image and an optional mask image on disk; the shape takes its
 * size from the decoded frame bitmap. build attaches the first rect's material and filter to the
 * decor. createShape decodes the bitmaps, reads the rotation of the decor's image media, and turns
 * both bitmaps when that rotation is a non-zero multiple of 90. onIniMediaMatrix gives each rect
 * its initial fit scale and its centre offset, measured from the centre of a 2000-unit square.
 * onRelease frees the bitmaps, and onUpdatePlayTime decodes them again when they are needed.
 */
package biz.renvania.ffplayerlibx.materials.decors.shapestyles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.graphics.utils.GravityRectShape;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.BaseShapeStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.FrameShapeStyleMeo;

import mobi.alriro.ffplayerlib.player.AppContext;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import media.ImageMediaData;
import media.TextureMediaPart;

import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 帧形状样式
 */
public class FrameShapeStyle extends BaseShapeStyle {

    public FrameShapeStyle() {
    }

    /**
     * Paths come from the StyleConfig in build or from a memento. framePath must be non-null for
     * createShape and copy.
     */
    private MediaPath framePath;
    private MediaPath maskPath;

    // The frame picture's path (an online frame is downloaded to it before the draft shows).
    public MediaPath getMediaPath() {
        return framePath;
    }

    /**
     * Null until decoded. onRelease recycles them and sets them back to null, and onUpdatePlayTime
     * decodes them again when they are null.
     */
    private Bitmap frameBitmap;
    private Bitmap maskBitmap;

    /**
     * Degrees, taken from the decor's image media data. Any non-zero multiple of 90 leads to the
     * same single quarter turn by rotateBitmap.
     */
    private float rotation;

    /**
     * Rotating by -90 maps (x,y) to (y,-x); the translate by oldWidth moves the result back into
     * positive space. A 400x300 bitmap comes out 300 wide and 400 tall.
     */
    private Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        matrix.setRotate(-90);
        matrix.postTranslate(0, oldWidth); // 旋转后平移回画布内
        Bitmap finalBitmap = Bitmap.createBitmap(oldHeight, oldWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(bitmap, matrix, null);
        return finalBitmap;
    }

    @Override
    protected List build(StyleConfig shapeData) {
        // The config's list object is returned as is; the base constructor copies its items into
        // showRectList.
        List<MediaRect> list = shapeData.mediaRectList;
        framePath = shapeData.framePath;
        maskPath = shapeData.maskPath;

        MediaRect mediaRect = null;
        // With an empty list nothing is attached to the decor, and the list stays empty.
        if(list.size() > 0){
            mediaRect = list.get(0);
        }

        //把子素材添加上去
        if(mediaRect != null && mediaRect.baseMaterial != null) {
            // The child material and the filter are made infinite, so their timing does not cut
            // them short within the decor.
            shapeDecor.addChild(mediaRect.baseMaterial);
            mediaRect.baseMaterial.setInfinite(true);
        }

        //滤镜
        if(mediaRect != null && mediaRect.material != null) {
            shapeDecor.addMaterial(mediaRect.material);
            mediaRect.material.setInfinite(true);
        }


        return list;
    }

    @Override
    protected void onIniShapeStyle() {

    }

    @Override
    protected void onDrawFrame(Canvas canvas) {
        if(frameBitmap!=null && !frameBitmap.isRecycled()){
            // The whole bitmap is stretched to the interior size, so a bitmap decoded at half size
            // still fills the frame. The texture timestamp changes only when something was drawn.
            canvas.drawBitmap(frameBitmap, new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()), new Rect(0, 0, (int) interiorWidth, (int) interiorHeight), null);
            if(frameTexture != null) {
                ((GLTexture)frameTexture).setTimestamp(shapeDecor.getStartTime());
            }
        }
    }

    @Override
    protected void onDrawMask(Canvas canvas) {
        if(maskBitmap!=null && !maskBitmap.isRecycled()){
            canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), new Rect(0, 0, (int) interiorWidth, (int) interiorHeight), null);
            if(maskTexture != null) {
                ((GLTexture)maskTexture).setTimestamp(shapeDecor.getStartTime());
            }
        }
    }

    @Override
    protected BaseShapeStyleMeo instanceCreateMemento() {
        FrameShapeStyleMeo styleMeo = new FrameShapeStyleMeo();
        styleMeo.setFrameMediaPath(framePath);
        styleMeo.setMaskMediaPath(maskPath);
        return styleMeo;

    }

    @Override
    protected VertexShape createShape() {
        // build has already run at this point, so framePath is set and showRectList holds the
        // config's rects. Decoding here uses full size; only onUpdatePlayTime applies low-memory
        // subsampling.
        String path = framePath.getPath();

        String maskFilePath = null;
        if(maskPath != null){
            maskFilePath = maskPath.getPath();
        }

        if(framePath.existLocal()) {
            frameBitmap = BitmapFactory.decodeFile(path);
        }

        if(maskPath != null && maskPath.existLocal()) {
            maskBitmap = BitmapFactory.decodeFile(maskFilePath);
        }

        // With no mask path, the mask texture is dropped entirely, so getMaskTexture returns null
        // for this style.
        if(maskPath == null){
            maskTexture = null;
        }

        // Returning null leaves the base class's sizes unset, and updatePlayTime will try again.
        if(frameBitmap == null){
            return null;
        }

        rotation = 0;
        MediaPart mediaPart = shapeDecor.getMediaPart();
        if (mediaPart != null) {
            MediaData mediaData = mediaPart.getMediaData();
            if (mediaData instanceof ImageMediaData) {
                ImageMediaData imageData = (ImageMediaData) mediaData;
                rotation = imageData.getRotation();
            }
        }

        // Each rect keeps the rotation, so that onIniMediaMatrix can rotate its location to match.
        for (MediaRect pk : showRectList) {
            pk.rotation = rotation;
        }

        //旋转
        if (rotation != 0 && rotation % 90 == 0) {
            frameBitmap = rotateBitmap(frameBitmap);
            if (maskBitmap != null) {
                maskBitmap = rotateBitmap(maskBitmap);
            }
        }

        // The shape takes the rotated bitmap's size, so after a turn the width and height are
        // swapped.
        shape = new GravityRectShape(frameBitmap.getWidth(),frameBitmap.getHeight());
        return shape;
    }

    @Override
    protected VertexShape createMediaShape() {
        //宽度和高度
        float mediaWidth = 2000f;
        float mediaHeight = 2000f;
        MediaPart mediaPart = shapeDecor.getMediaPart();
        if(mediaPart !=null){
           MediaPart sourcePart = mediaPart.getSourcePart();
           if(sourcePart instanceof TextureMediaPart){
               mediaWidth = ((TextureMediaPart) sourcePart).getTextureWidth();
               mediaHeight = ((TextureMediaPart) sourcePart).getTextureHeight();
           }
        }

        return new GravityRectShape(mediaWidth,mediaHeight);
    }

    /**
     * Works out each rect's initial scale and translation. The scale makes the media cover the
     * rect. The translation moves the rect's centre into coordinates whose origin is the centre of
     * a 2000x2000 square holding the interior.
     */
    @Override
    protected void onIniMediaMatrix(MediaRect pk) {

        //内部矩形 在视觉上 旋转后
        Transform transform = pk.transform;  //内部矩形变换
        RectF rectF = new RectF(pk.getLocation());

        if (pk.rotation != 0 && pk.rotation % 90 == 0) {
            // This turns the location by -90 about the interior centre, so its bounds swap width
            // and height. For interior 2000x1000 and location (0,0,2000,1000), the result is
            // (500,-500,1500,1500).
            Matrix matrix = new Matrix();
            matrix.setRotate(-90, interiorWidth / 2, interiorHeight / 2);
            matrix.mapRect(rectF);
        }

        //内部矩形 在视觉上 旋转后 取长边
        float intRectLen =  Math.max(rectF.width(), rectF.height());
        float intRectRatio = rectF.width() / rectF.height();  //内部 在视觉上 旋转后的比例

        //初始化原缩放
        float defaultScale = 1.0f;
        if(this.mediaShape != null) {
            // Cover fit: a wider media is matched by height, otherwise by width. For a 1000x1000
            // rect and 1920x1080 media, the ratio 1.78 > 1 gives scale 1000/1080 ≈ 0.926, so the
            // media overflows in width.
            if (this.mediaShape.getRatio() > intRectRatio) {
                defaultScale = rectF.height() / this.mediaShape.getHeight();
            } else {
                defaultScale = rectF.width() / this.mediaShape.getWidth();
            }
        } else {
            defaultScale = 1;
        }

        //边框的横坐标 和 纵坐标
        float x = rectF.left + rectF.width() / 2;  //内部 在视觉上 旋转后的 横坐标
        float y = rectF.top + rectF.height() / 2; //内部 在视觉上 旋转后的 纵坐标

        float[] xy = new float[]{x, y};
        Matrix matrix = new Matrix();

        // 形状自己左上角因为 旋转可能已经不是(0,0)的点，因此需要先平移，把形状的左上角移动到  (0-shapeWidth/2,0-shapeHeight/2)
        if (pk.rotation != 0 && pk.rotation % 90 == 0) {
            // For rotated frames, baseXY is 2000 minus the shorter interior side. Interior
            // 2000x1000 gives baseXY 1000 and a translate of (-500,0); interior 1000x2000 takes
            // the else branch with (1000,500).
            float baseXY = 2000 - Math.min(interiorWidth, interiorHeight);
            //旋转后 长宽会变化
            if (interiorWidth > interiorHeight) {
                matrix.setTranslate(0 - baseXY / 2, 0);
            }else {
                matrix.setTranslate((baseXY / 2) * 2, (baseXY / 2));
            }
        }else {
            // Without rotation, this centres the interior in the 2000 square. Interior 2000x1000
            // translates by (0,500).
            matrix.setTranslate(((float) 2000 - interiorWidth) / 2, ((float) 2000 - interiorHeight) / 2);
        }

        // This shifts the square's centre to the origin. Continuing the example, a full-interior
        // rect centred at (500 px in y) moves to (1000,1000) and then to (0,0).
        matrix.postTranslate(0 - (float) (2000 / 2), 0 - (float) (2000 / 2));
        matrix.mapPoints(xy);

        //初始状态
        //设置变换矩阵的缩放
        transform.setScale(defaultScale, defaultScale);
        transform.setTranslate(xy[0], xy[1]);

        //同理图片素材也要设置
        if (pk.baseMaterial != null) {
            // The media material is scaled so that its shorter side matches the rect's longer
            // side. A 1000x500 rect with an 800x600 material gives 1000/600 ≈ 1.667.
            float scale = Math.max(rectF.width(), rectF.height()) / Math.min(pk.baseMaterial.getShapeWidth(), pk.baseMaterial.getShapeHeight());
            pk.mediaTransform.setScale(scale, scale);
            pk.mediaTransform.setPosition(xy[0], xy[1]);
        }

    }

    @Override
    protected void onRelease() {
        // Setting the fields to null afterwards lets onUpdatePlayTime decode the bitmaps again if
        // the style is drawn after release.
        if(frameBitmap!=null) {
            frameBitmap.recycle();
        }

        if(maskBitmap!=null) {
            maskBitmap.recycle();
        }

        frameBitmap = null;
        maskBitmap = null;
    }

    @Override
    protected void onUpdatePlayTime(PlayTime frameTime) {
        //更新媒体数据
        for (MediaRect pk : showRectList) {
            if(pk != null) {
                if (pk.material != null) {
                    pk.material.updatePlayTime(frameTime);
                }
            }
        }


        if(frameBitmap==null) {
            if(framePath != null && framePath.existLocal()){

                BitmapFactory.Options options = new BitmapFactory.Options();
                // An inSampleSize of 2 decodes at half width and half height. The shape keeps its
                // full-size dimensions, and drawing stretches the bitmap to the interior.
                if (AppContext.lowMemoryMode) {
                    //按一半尺寸解码
                    options.inSampleSize = 2;
                }
                frameBitmap = BitmapFactory.decodeFile(this.framePath.getPath(),options);
                // The stored rotation is reapplied, so a re-decoded bitmap matches the orientation
                // that the shape was built with.
                if (frameBitmap != null && rotation != 0 && rotation % 90 == 0) {
                    frameBitmap = rotateBitmap(frameBitmap);
                }
            }
        }

        if(maskBitmap==null) {
            if(maskPath != null && maskPath.existLocal()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (AppContext.lowMemoryMode) {
                    //按一半尺寸解码
                    options.inSampleSize = 2;
                }
                maskBitmap = BitmapFactory.decodeFile(maskPath.getPath(),options);
                if (maskBitmap != null && rotation != 0 && rotation % 90 == 0) {
                    maskBitmap = rotateBitmap(maskBitmap);
                }
            }
        }

    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Only the paths are restored. Bitmaps are not reloaded here, and the shape is still
        // whatever it was before.
        super.restoreFromMemento(memento);
        if(!(memento instanceof FrameShapeStyleMeo)) return;
        FrameShapeStyleMeo styleMeo = (FrameShapeStyleMeo) memento;
        this.framePath = styleMeo.getFrameMediaPath();
        this.maskPath = styleMeo.getMaskMediaPath();
    }


    public MediaPath getFramePath() {
        return framePath;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public BaseShapeStyle copy() {
        FrameShapeStyle styleFrame = new FrameShapeStyle();
        // framePath must be non-null here. The copy gets cloned paths only; its bitmaps, rotation,
        // decor and rects start empty.
        styleFrame.framePath = framePath.clone();
        if(maskPath != null){
            styleFrame.maskPath = maskPath.clone();
        }
        return styleFrame;
    }
}
