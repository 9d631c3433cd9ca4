/*
 * Draws a shape's frame and mask into two canvas-backed textures, in an interior space whose size
 * comes from the shape scaled by VertexShape.scaleTo2000. Constructing with a StyleConfig runs a
 * fixed order: init creates the id, the clear paint, the two textures wired to drawFrame and
 * drawMask, the rect list and the subclass setup hook; then build fills showRectList; then
 * initShape creates the shape and media shape; then onIniMediaMatrix runs once per rect.
 * updatePlayTime creates the shape on first use if it is still null. Mementos carry the id and one
 * entry per rect, and subclasses add their own fields.
 */
package biz.renvania.ffplayerlibx.materials.decors.shapestyles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.BaseShapeStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.MediaRectMeo;

import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;
import decor.ShapeDecorMaterial;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * 所有形状样式的基类
 * 样式按照 shape 给出的坐标区域进行绘制
 */
public abstract class BaseShapeStyle implements ObjectOriginator {

    /**
     * 32 hex characters from a random UUID with the dashes removed; restoreFromMemento replaces it
     * with the saved id.
     */
    protected String id;

    protected VertexShape shape;
    protected VertexShape mediaShape;

    protected List<MediaRect> showRectList;
    protected float shapeWidth;
    protected float shapeHeight;
    /**
     * Rounded results of scaleTo2000 on the shape size. Subclasses draw frame and mask in this
     * space, and onIniMediaMatrix positions rects against it.
     */
    protected float interiorWidth; //内部宽度
    protected float interiorHeight; //内部高度

    protected Canvas2dTexture frameTexture;
    protected Canvas2dTexture maskTexture;

    protected Paint clearPaint;
    protected ShapeDecorMaterial shapeDecor;


    public BaseShapeStyle() {
        init();
    }

    /**
     * The order matters. Subclass paints from onIniShapeStyle must exist before build calls
     * setters. Paths set in build are needed by createShape. onIniMediaMatrix reads interiorWidth,
     * interiorHeight and mediaShape, which initShape sets.
     */
    public BaseShapeStyle(ShapeDecorMaterial shapeDecorMaterial, StyleConfig shapeData){
        this.shapeDecor = shapeDecorMaterial;

        init();

        //从shapeData中构造MediaRect
        showRectList.clear();
        showRectList.addAll(build(shapeData));

        initShape();

        //初始化每一个MediaRect
        for (MediaRect pk : showRectList) {
            onIniMediaMatrix(pk);
        }
    }

    /**
     * Every style reports the same mark, 0.
     */
    @Override
    public long getOriginatorMark() {
        return 0;
    }

    /**
     * If createShape returns null, the sizes and mediaShape keep their old values (zero on a new
     * object), and updatePlayTime calls this again on its next frame.
     */
    private void initShape() {
        shape = createShape(); //由子类创建形状

        if(shape != null){
            shapeWidth = shape.getWidth();
            shapeHeight = shape.getHeight();
            //缩放内部尺寸
            PointF scalePoint = VertexShape.scaleTo2000(shapeWidth,shapeHeight);
            interiorWidth = Math.round(scalePoint.x);
            interiorHeight = Math.round(scalePoint.y);

            mediaShape = createMediaShape(); //媒体区域
        }

    }


    private void init(){
        this.id =  UUID.randomUUID().toString().replaceAll("-", "");

        clearPaint = new Paint();
        // The CLEAR mode makes drawPaint set every pixel of the canvas to fully transparent,
        // whatever the paint's colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // The render context is fetched through the supplier when the texture needs it, not at
        // construction.
        frameTexture = new Canvas2dTextureVir(() -> RenderManager.getInstance().getRenderContext());
        frameTexture.setCanvasCallBack(this::drawFrame);

        maskTexture = new Canvas2dTextureVir(() -> RenderManager.getInstance().getRenderContext());
        maskTexture.setCanvasCallBack(this::drawMask);

        showRectList = new ArrayList<>();

        // This hook runs inside the superclass constructor, before subclass field initializers
        // run. A subclass field with an explicit initializer would overwrite what the hook sets
        // here.
        onIniShapeStyle();

    }



    //先把画布清空为全透明，再由子类绘制
    protected void drawFrame(Canvas canvas){
        canvas.drawPaint(clearPaint);
        onDrawFrame(canvas);
    }

    protected void drawMask(Canvas canvas){
        canvas.drawPaint(clearPaint);
        onDrawMask(canvas);
    }



    //初始化 子类自行完成一些资源的初始化或配置
    protected abstract void onIniShapeStyle();
    protected abstract void onDrawFrame(Canvas canvas);
    protected abstract void onDrawMask(Canvas canvas);

    protected abstract void onRelease();

    // 把子类独自的逻辑写入Memento
    protected abstract BaseShapeStyleMeo instanceCreateMemento();



    /**
     * The returned items are added to showRectList, so they must be MediaRect instances even
     * though the return type is a raw List.
     */
    protected abstract List build(StyleConfig shapeData);


    //创建形状
    protected abstract VertexShape createShape();

    protected abstract VertexShape createMediaShape();

    //初始化媒体矩阵的偏移位置
    protected abstract void onIniMediaMatrix(MediaRect pk);



    /**
     * The shape is created lazily here when construction could not make it, for example when no
     * frame bitmap was decodable yet.
     */
    public void updatePlayTime(PlayTime frameTime) {

        if(shape == null){
            initShape();
        }

        onUpdatePlayTime(frameTime);
    }

    protected abstract void onUpdatePlayTime(PlayTime frameTime);

    public abstract BaseShapeStyle copy();

    public void release() {
        onRelease();
    }

    public Canvas2dTexture getFrameTexture() {
        return frameTexture;
    }

    public Canvas2dTexture getMaskTexture() {
        return maskTexture;
    }

    /**
     * Returns the live list, so changes made by callers affect the mementos and per-frame updates.
     */
    public List<MediaRect> getShowRect(){
        return showRectList;
    }





    public String getId() {
        return id;
    }

    public VertexShape getShape() {
        return shape;
    }

    //源媒体形状 与 源素材相关
    public VertexShape getMediaShape(){
        return mediaShape;
    }

    public void setShapeDecor(ShapeDecorMaterial shapeDecor) {
        this.shapeDecor = shapeDecor;
    }

    /**
     * Only replaces the reference; shapeWidth, shapeHeight, the interior sizes and mediaShape are
     * not recomputed.
     */
    public void setShape(VertexShape shape) {
        this.shape = shape;
    }

    public float getShapeWidth() {
        return shapeWidth;
    }

    public float getShapeHeight() {
        return shapeHeight;
    }

    public float getInteriorWidth() {
        return interiorWidth;
    }

    public float getInteriorHeight() {
        return interiorHeight;
    }

    @Override
    public BaseShapeStyleMeo createMemento(){
        BaseShapeStyleMeo memento = instanceCreateMemento();  //子类创建

        List<MediaRectMeo> mediaRectMeoList = new ArrayList<>();
        for (MediaRect pk : showRectList) {
            mediaRectMeoList.add(pk.createMemento());
        }
        memento.setMediaRectMeoList(mediaRectMeoList);

        memento.setMaterialId(id);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof BaseShapeStyleMeo){
            BaseShapeStyleMeo shapeStyleMeo = (BaseShapeStyleMeo) memento;

            this.id = shapeStyleMeo.getMaterialId();
            //设置RectList
            List<MediaRectMeo> mediaRectMeoList = shapeStyleMeo.getMediaRectMeoList();
            int size1 = showRectList.size();
            int size2 = mediaRectMeoList.size();
            if(size1 != size2){
                showRectList.clear();
                for (int i = 0; i < mediaRectMeoList.size(); i++) {
                    showRectList.add(new MediaRect());
                }
            }

            for (int i = 0; i < showRectList.size(); i++) {
                showRectList.get(i).restoreFromMemento(mediaRectMeoList.get(i));
            }
        }
    }


}
