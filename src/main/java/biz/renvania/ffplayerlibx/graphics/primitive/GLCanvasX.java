/*
 * Composites layers onto a canvas held in the FBO texture of a DrawPrimitive. srcFrame wraps that
 * same texture as the current content. Each draw renders into frame buffers borrowed from a shared
 * pool, and drawToTarget then swaps textures, so the borrowed buffer's texture becomes the new
 * content and the old content texture returns to the pool inside that buffer. Primitives are
 * blended over the existing content, while filters and transitions replace it with their output.
 * CanvasCarver does the GL drawing and holds the aspect correction set by updateSrcShape.
 */
package biz.renvania.ffplayerlibx.graphics.primitive;

import android.opengl.GLES20;

import biz.renvania.ffplayerlibx.graphics.gltexture.FBOTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.FrameBufferPool;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLFrameBuffer;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasFilter;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasX;
import biz.renvania.ffplayerlibx.graphics.primitive.base.PaintX;
import biz.renvania.ffplayerlibx.graphics.primitive.base.Primitive;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;

/**
 * 画布
 * 功能：
 * 1. 使用画笔绘制图元Primitive
 * 2. 绘制滤镜
 * 3. 绘制转场
 */
public class GLCanvasX implements CanvasX {

    protected String name;
    protected int width;
    protected int height;
    protected float aspectRatio;

    protected CanvasCarver canvasCarver;
    protected DrawPrimitive drawPrimitive;
    protected GLFrameBuffer srcFrame;

    private final FrameBufferPool pool;

    public GLCanvasX(DrawPrimitive drawPrimitive) {
        this.drawPrimitive = drawPrimitive;

        width = drawPrimitive.getTexWidth();
        height = drawPrimitive.getTexHeight();

        // Ratio handed to every primitive before it draws; a zero height makes it infinite or NaN.
        aspectRatio = (float) width / height;

        FBOTexture texture = drawPrimitive.getGlTexture();

        // 设置初始帧缓存
        srcFrame = new GLFrameBuffer(texture);

        // The carver must exist before updateSrcShape, which passes it the shape and the canvas
        // size.
        canvasCarver = new CanvasCarver();
        updateSrcShape();

        pool = FrameBufferPool.getPool();
    }

    public GLCanvasX(DrawPrimitive drawPrimitive, String name){
        this(drawPrimitive);
        this.name = name;
    }

    @Override
    public void updateSrcShape(){
        VertexShape vertexShape = drawPrimitive.getVertexShape();
        canvasCarver.updateCanvasShape(vertexShape, width, height);
    }

    /**
     * 填充颜色
     *
     * @param r 红色 0.0f～1.0f
     * @param g 绿色 0.0f～1.0f
     * @param b 蓝色 0.0f～1.0f
     * @param a 透明度 0.0f～1.0f
     */
    @Override
    public void drawColor(float r, float g, float b, float a) {
        // 重新绑定FBO
        srcFrame.reBuildFrameBuffer();

        canvasCarver.drawColor(r, g, b, a);
    }

    /**
     * 绘制图元
     *
     * @param primitive 图元
     */
    @Override
    public void drawPrimitive(Primitive primitive) {
        drawPrimitive(primitive, new PaintX());
    }

    /**
     * @param primitive 图元
     * @param paintX 画笔配置
     */
    @Override
    public void drawPrimitive(Primitive primitive, PaintX paintX) {
        // Three steps: the primitive is drawn alone into tmpFrame, srcFrame (the old content) and
        // tmpFrame are blended into outFrame with the paint's mode and alpha, and outFrame's
        // texture is then swapped in as the new content.
        GLES20.glViewport(0, 0, width, height);
        primitive.setCanvasAspectRatio(aspectRatio);
        primitive.updateTexImage();

        // 获取临时的Buffer帧
        GLFrameBuffer tmpFrame = pool.getGLFrameBuffer(width, height);
        // 重新绑定FBO
        tmpFrame.reBuildFrameBuffer();
        canvasCarver.drawPrimitive(primitive, paintX);

        // 获取可用FrameBuffer
        GLFrameBuffer outFrame = pool.getGLFrameBuffer(width, height);
        // 重新绑定FBO
        outFrame.reBuildFrameBuffer();
        canvasCarver.mixFrameBuffer(srcFrame, tmpFrame, paintX);

        // 把输出FBO设置为下一层画布
        drawToTarget(outFrame);
        // 释放临时FBO到FBO池
        pool.freeFrameBuffer(tmpFrame);
        // After the swap, outFrame holds the previous content texture, so returning it to the pool
        // recycles that texture.
        pool.freeFrameBuffer(outFrame);
    }

    /**
     * 绘制滤镜
     *
     * @param canvasFilter 滤镜
     */
    @Override
    public void drawFilter(CanvasFilter canvasFilter) {
        drawFilter(canvasFilter, new PaintX());
    }

    /**
     * 绘制滤镜
     *
     * @param canvasFilter 滤镜
     * @param paintX       画笔配置
     */
    @Override
    public void drawFilter(CanvasFilter canvasFilter, PaintX paintX) {
        GLES20.glViewport(0, 0, width, height);
        // 设置FBO
        GLFrameBuffer tmpFrame = pool.getGLFrameBuffer(width, height);
        // 重新绑定FBO
        tmpFrame.reBuildFrameBuffer();
        // The filter samples the current content and writes into tmpFrame, whose texture then
        // becomes the content.
        canvasCarver.filter(srcFrame, canvasFilter, paintX);

        drawToTarget(tmpFrame);
        pool.freeFrameBuffer(tmpFrame);
    }

    /**
     * 绘制转场
     *
     * @param primitive1 转场Primitive1
     * @param primitive2 转场Primitive2
     */
    @Override
    public void drawTransition(Primitive primitive1, Primitive primitive2, CanvasFilter canvasFilter) {
        GLES20.glViewport(0, 0, width, height);
        primitive1.setCanvasAspectRatio(aspectRatio);
        primitive2.setCanvasAspectRatio(aspectRatio);
        // 设置FBO
        GLFrameBuffer tmpFrame = pool.getGLFrameBuffer(width, height);
        // 重新绑定FBO
        tmpFrame.reBuildFrameBuffer();
        // srcFrame is not read here, so the transition output replaces the canvas content instead
        // of blending over it.
        canvasCarver.drawTransition(primitive1, primitive2, canvasFilter);
        drawToTarget(tmpFrame);
        pool.freeFrameBuffer(tmpFrame);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Three-way swap: if the canvas and srcFrame hold texture A and frameBuffer holds B,
     * afterwards both hold B and frameBuffer holds A. It is synchronized on the canvas, so two
     * swaps on it cannot interleave.
     */
    protected synchronized void drawToTarget(GLFrameBuffer frameBuffer) {
        FBOTexture primitiveTexture = drawPrimitive.getGlTexture();
        FBOTexture FboTexture = frameBuffer.getFboTexture();

        drawPrimitive.swapTexture(FboTexture);
        srcFrame.swapTexture(FboTexture);
        frameBuffer.swapTexture(primitiveTexture);
    }

    @Override
    public void destroy() {
        if (srcFrame != null) {
            srcFrame.release();
        }
        if (canvasCarver != null) {
            canvasCarver.destroy();
        }
    }

    @Override
    public String toString() {
        // srcFrame and drawPrimitive are expected to report the same texture, since every swap
        // updates both together.
        return " \n" +
                "GLCanvasX " + "\n" +
                "srcFrame " + srcFrame.getFboTexture().getTextureID() + " "
                + srcFrame.getFboTexture().getTexWidth() + "x" + srcFrame.getFboTexture().getTexHeight() + "\n"
                + "fboPrimitive " + drawPrimitive.getGlTexture().getTextureID() + " "
                + drawPrimitive.getGlTexture().getTexWidth() + "x" + drawPrimitive.getGlTexture().getTexHeight() + "\n";
    }

    // The names the material renderer draws by; subclasses override these.
    public void draw(Primitive primitive) {
        drawPrimitive(primitive);
    }

    public void draw(Primitive primitive, PaintX paintX) {
        drawPrimitive(primitive, paintX);
    }

    /**
     * clear and reset both go through drawColor, so srcFrame is rebound before the clear.
     */
    public void clear(float red, float green, float blue, float alpha) {
        drawColor(red, green, blue, alpha);
    }

    // Empties the canvas for a new frame.
    public void reset() {
        drawColor(0, 0, 0, 0);
    }
}
