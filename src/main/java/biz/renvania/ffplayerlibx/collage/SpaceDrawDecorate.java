/*
 * Abstract base for a decoration drawn into one collage space. It owns an off-screen canvas
 * texture whose square side is derived from how many children the space's parent holds, and it
 * redraws that texture by clearing it and calling the subclass's onDrawSpace. Each pushFrame
 * increments a counter to request a texture update and rebuilds a scaled copy of the space's
 * shape. Memento and clone support save the id and the draw-to-background flag, then hand over to
 * subclass hooks. The space must be bound through setSpaceMaterial before the texture size is
 * requested, because the size callback reads it.
 */
package biz.renvania.ffplayerlibx.collage;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.graphics.utils.GravityRectShape;
import biz.renvania.ffplayerlibx.graphics.utils.TextureSizeProvider;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.mementos.materials.collage.SpaceDrawDecorateMeo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * 图片拼图中每个空格的绘画装饰
 *
 */
public abstract class SpaceDrawDecorate implements ObjectOriginator {

    /**
     * 拼图空格素材
     */
    protected SpaceMaterial spaceMaterial;

    /**
     * 标识
     */
    protected String id = UUID.randomUUID().toString().replaceAll("-", "");

    /**
     * 是否画到背景的Canvas
     */
    protected boolean isDrawToBg = true;

    /**
     * Set to CLEAR mode in the constructor, so drawSpace can wipe the whole canvas with it before
     * each redraw.
     */
    protected final Paint clearPaint = new Paint();

    /**
     * Incremented once per pushFrame and passed to requestUpdate, so each push hands the texture a
     * new value.
     */
    protected long drawTimestamp;

    /**
     * Computes the texture size on every call, and also passes the result to adjustTextureSize
     * when the space has a parent.
     */
    protected TextureSizeProvider texSizeCallback;

    protected Canvas2dTexture drawTexture;

    /**
     * Scaled copy of the space's shape built by pushFrame; it stays null until then, and getShape
     * falls back to the space's own shape.
     */
    protected VertexShape nShape;


    public SpaceDrawDecorate() {
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Example: a 1080x1920 render texture with 4 children gives sqrt(1080*1920/4)=720, times
        // 1.2 is 864, so the texture is 864x864. With 1 child the result is 1440*1.2=1728, which
        // is clamped to the width, 1080. With 0 children the texture becomes width x width.
        texSizeCallback = () -> {
            if (spaceMaterial.getParent() != null) {
                Point size = RenderManager.getInstance().getTextureSize();
                Point newTexSize = new Point();
                int childCount = Math.round(spaceMaterial.getParent().getChildSize());
                if (childCount == 0) {
                    newTexSize.x = size.x;
                    newTexSize.y = size.x;
                } else {
                    // 按空格数量估算纹理边长，不超过渲染宽度
                    int s = (int) Math.round(Math.sqrt((double) (size.x * size.y) / childCount) * 1.2f);
                    if (s > size.x) {
                        s = size.x;
                    }
                    newTexSize.x = s;
                    newTexSize.y = s;
                }
                RenderManager.getInstance().adjustTextureSize(newTexSize);
                return newTexSize;
            } else {
                return RenderManager.getInstance().getTextureSize();
            }
        };
        // The texture asks the callback for its size; auto update is off, so pushFrame drives
        // redraws through requestUpdate.
        Canvas2dTextureVir canvasLayer = new Canvas2dTextureVir(texSizeCallback::getTextureSize);
        canvasLayer.setAutoUpdate(false);
        canvasLayer.setCanvasCallBack(this::drawSpace);
        drawTexture = canvasLayer;
    }

    public Canvas2dTexture getDrawTexture() {
        return drawTexture;
    }

    /**
     * 装饰画编号
     *
     * @return 编号
     */
    public String getId() {
        return id;
    }

    public VertexShape getShape() {
        if (nShape == null) {
            return spaceMaterial.getShape();
        }
        return nShape;
    }

    /**
     * Reruns the whole size computation, including the adjustTextureSize call, rather than
     * returning a cached value.
     */
    public Point getSpaceTextureSize() {
        return texSizeCallback.getTextureSize();
    }

    /**
     * 是否直接画到背景的Canvas
     *
     * @return true 画到背景的Canvas
     */
    public boolean isDrawToBg() {
        return isDrawToBg;
    }

    /**
     * Always requests a texture update, even with no bound space. Only shapes with at least 4
     * vertices get a scaled copy; otherwise nShape keeps its previous value. Example: with an
     * outSizeScale of (1.2, 1.2) and a centre of (500, 500), vertex (0, 0) maps to (-100, -100)
     * and keeps its z. The new shape's width and height are taken from the unscaled shape.
     */
    public void pushFrame() {
        drawTimestamp++;
        drawTexture.requestUpdate(drawTimestamp);
        if (spaceMaterial != null) {
            VertexShape vertexShape = spaceMaterial.getShape();
            int vCount = vertexShape.getVertexCount();
            if (vCount >= 4) {
                List<Vertex3d> newVertex = new ArrayList<>();
                Vertex3d center = vertexShape.getCenter();
                Matrix m = new Matrix();
                PointF pointF = outSizeScale();
                m.setScale(pointF.x, pointF.y, center.getX(), center.getY());
                for (int i = 0; i < vCount; i++) {
                    Vertex3d raw = vertexShape.getVertex(i);
                    float[] old = {raw.getX(), raw.getY()};
                    float[] n = new float[2];
                    m.mapPoints(n, old);
                    newVertex.add(new Vertex3d(n[0], n[1], raw.getZ()));
                }
                nShape = new GravityRectShape(vertexShape.getWidth(), vertexShape.getHeight());
                nShape.setVertex3ds(newVertex);
            }
        }
    }

    /**
     * Delegates entirely to the subclass's onClone; no base fields are copied here.
     */
    @Override
    public SpaceDrawDecorate clone() {
        return onClone();
    }

    /**
     * 从指定的Meo恢复
     *
     * @param objectMemento Meo
     */
    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // Mementos of any other type are ignored without changing anything.
        if (!(objectMemento instanceof SpaceDrawDecorateMeo)) {
            return;
        }
        SpaceDrawDecorateMeo decorateMeo = (SpaceDrawDecorateMeo) objectMemento;

        // Takes the saved id in place of the random one, so a restored decoration keeps its
        // identity.
        this.id = decorateMeo.getMaterialId();
        this.isDrawToBg = decorateMeo.isDrawToBg();

        onRestoreFromMemento(decorateMeo);
    }

    /**
     * 清空画布后绘制装饰画
     *
     * @param canvas Canvas
     */
    public void drawSpace(Canvas canvas) {
        // Clearing first stops areas the subclass leaves transparent from showing the previous
        // frame.
        canvas.drawPaint(clearPaint);
        onDrawSpace(canvas);
    }


    /**
     * 设置是否画到背景
     *
     * @param drawToBg true 画到背景的Canvas
     */
    public void setDrawToBg(boolean drawToBg) {
        isDrawToBg = drawToBg;
    }

    /**
     * 绑定拼图空格
     *
     * @param spaceMaterial 拼图空格素材
     */
    public void setSpaceMaterial(SpaceMaterial spaceMaterial) {
        this.spaceMaterial = spaceMaterial;
    }

    /**
     * 自定义子类的拷贝
     *
     * @return 子类
     */
    public abstract SpaceDrawDecorate onClone();


    /**
     * 从一个Meo对象中恢复
     *
     * @param createMeo Meo对象
     */
    protected abstract void onRestoreFromMemento(SpaceDrawDecorateMeo createMeo);

    /**
     * 绘制装饰画
     *
     * @param canvas 画布
     */

    public abstract void onDrawSpace(Canvas canvas);

    /**
     * X and y factors that pushFrame applies around the shape's centre; (1, 1) leaves the shape at
     * its own size.
     */
    public abstract PointF outSizeScale();

    /**
     * 创建一个特定的Meo对象
     *
     * @return 指定Meo实例
     */
    protected abstract SpaceDrawDecorateMeo instanceCreateMemento();

    /**
     * 自定义对象创建自己的备忘录
     *
     * @param createMeo 新创建的Meo
     */
    protected abstract void onCreateMemento(SpaceDrawDecorateMeo createMeo);


    /**
     * 创建一个备忘录
     *
     * @return 一个创建好的备忘录
     */
    @Override
    public SpaceDrawDecorateMeo createMemento() {
        // The subclass supplies the concrete memento type, the base fields are filled in, and then
        // the subclass hook adds its own state.
        SpaceDrawDecorateMeo decorateMeo = instanceCreateMemento();
        decorateMeo.setMaterialId(this.id);
        decorateMeo.setDrawToBg(this.isDrawToBg);

        onCreateMemento(decorateMeo);
        return decorateMeo;
    }

    /**
     * Every decoration reports the same mark, 0.
     */
    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
