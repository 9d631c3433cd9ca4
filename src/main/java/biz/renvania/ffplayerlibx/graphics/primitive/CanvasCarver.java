/*
 * Issues the GL draw calls behind the canvas. It draws a textured primitive with a shader picked
 * by texture type, copies or blends framebuffer textures, and runs GPUImage filters and
 * transitions into whatever framebuffer is bound. The sampler, OES and YUV programs are built once
 * in the constructor and shared by every draw, while blend programs are built on demand and
 * cached. updateCanvasShape stores an aspect-fix scale matrix that later drawPrimitive calls
 * apply, so it has to run before drawing for the correction to show. destroy releases every
 * program held.
 */
package biz.renvania.ffplayerlibx.graphics.primitive;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.FBOTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLFrameBuffer;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.OESTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.YUV420Texture;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasFilter;
import biz.renvania.ffplayerlibx.graphics.primitive.base.PaintX;
import biz.renvania.ffplayerlibx.graphics.primitive.base.Primitive;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.BlendProgram;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLProgram;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.MaskProgram;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.MixColorProgram;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.SamplerProgram;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.YUV420PProgram;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * 画布
 * 1. 实现画笔效果 如黑白、哈哈镜等
 * 2. 画笔有透明度渐变、遮罩等方式
 * 3. 画笔有多种混合模式（颜色叠加）
 */
public class CanvasCarver {

    /**
     * Program built with the true flag, used for OESTexture and Canvas2dTexture sources.
     */
    private SamplerProgram oesProgram;
    /**
     * Default program for other textures, also used for plain framebuffer copies.
     */
    private SamplerProgram samplerProgram;
    private YUV420PProgram yuv420PProgram;
    /**
     * Cache of blend programs keyed by blend mode, plus at most one MaskProgram; all access is
     * synchronized on the list itself.
     */
    private final List<BlendProgram> blendPrograms;

    /**
     * Identity matrix passed as the texture transform for framebuffer draws, which need none.
     */
    private float[] defTextureMatrix = new float[16];

    /**
     * Aspect-fix scale set by updateCanvasShape; null means no correction is applied.
     */
    private float[] canvasScaleMatrix;

    public CanvasCarver() {
        oesProgram = new SamplerProgram(true);
        oesProgram.loadProgram();

        samplerProgram = new SamplerProgram(false);
        samplerProgram.loadProgram();


        yuv420PProgram = new YUV420PProgram();
        yuv420PProgram.loadProgram();

        blendPrograms = new ArrayList<>();

        Matrix.setIdentityM(defTextureMatrix, 0);
    }

    /**
     * Clears the currently bound framebuffer to the given color and resets its depth buffer as
     * well.
     */
    public void drawColor(float r, float g, float b, float a) {
        GLES30.glClearColor(r, g, b, a);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * 绘制图元
     *
     * @param primitive 图元
     * @param paintX 画笔属性
     */
    public void drawPrimitive(Primitive primitive, PaintX paintX) {
        GLTexture glTexture = primitive.getGlTexture();
        FloatBuffer vBuffer = primitive.getVertexBuffer();
        FloatBuffer tvBuffer = primitive.getTextureVertexBuffer();
        int count = primitive.getVertexCount();
        float[] mvpMat = primitive.getMvpMatrix();
        float[] tMatrix = primitive.getTextureMatrix();

        // The canvas scale goes on the left, so it acts after the primitive's own transform; the
        // product is written back into the array returned by getMvpMatrix.
        if(canvasScaleMatrix != null){
            Matrix.multiplyMM(mvpMat, 0, canvasScaleMatrix, 0, mvpMat, 0);
        }

        // Program choice: OES and Canvas2d textures go to oesProgram, YUV420 to yuv420PProgram,
        // and any other texture keeps samplerProgram.
        MixColorProgram program = samplerProgram;

        // 配置YUV绘制信息
        if (glTexture instanceof YUV420Texture) {
            YUV420Texture texture = (YUV420Texture) glTexture;
            yuv420PProgram.setYUVTextureID(
                    texture.getYTextureID(),
                    texture.getUTextureID(),
                    texture.getVTextureID());
            // The YUV texture's transform is multiplied in on the left, after any canvas scale
            // already applied above.
            Matrix.multiplyMM(mvpMat, 0, texture.getTranMatrix(), 0, mvpMat, 0);
        }
        if (glTexture instanceof OESTexture || glTexture instanceof Canvas2dTexture) {
            program = oesProgram;
        } else if (glTexture instanceof YUV420Texture) {
            program = yuv420PProgram;
        }

        int[] canvasCrop = null;
        float[] cropBgColor = null;
        if (paintX != null) {
            canvasCrop = paintX.getCanvasCrop();
            cropBgColor = paintX.getCropBgColor();
        }

        // canvasCrop is read as {left, bottom, right, top}, while glScissor takes an origin plus a
        // size, so {100, 50, 300, 250} gives a 200x200 box at (100, 50). An array of any other
        // length skips cropping.
        if (canvasCrop != null && canvasCrop.length == 4) {
            // 开启裁切功能
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            // 设置裁切坐标
            GLES20.glScissor(canvasCrop[0], canvasCrop[1], canvasCrop[2] - canvasCrop[0], canvasCrop[3] - canvasCrop[1]);
        }

        // This runs after the scissor is enabled, so with a crop only the crop box is cleared to
        // the background color; the same color is then handed to the program as its mix color.
        if (cropBgColor != null) {
            GLES30.glClearColor(cropBgColor[0], cropBgColor[1], cropBgColor[2], cropBgColor[3]);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);

            program.setMixColor(cropBgColor[0], cropBgColor[1], cropBgColor[2], cropBgColor[3]);
        }

        program.draw(glTexture.getTextureID(), vBuffer, tvBuffer, count, mvpMat, tMatrix);

        // Scissor is switched off again so later draws on this context are not clipped.
        if (canvasCrop != null) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }

        // The mix color goes back to zero because the program is shared, and the next draw must
        // not inherit this paint's color.
        if (cropBgColor != null) {
            program.setMixColor(0.0F, 0.0F, 0.0F, 0.0F);
        }

    }

    /**
     * 绘制FBO缓存，并不是Primitive
     *
     * @param frameBuffer FBO缓存
     * @param paintX      画笔属性
     */
    public void drawFrameBuffer(GLFrameBuffer frameBuffer, PaintX paintX) {
        // paintX is not used; the texture is drawn with four vertices and the identity texture
        // matrix.
        FBOTexture fboTexture = frameBuffer.getFboTexture();

        samplerProgram.draw(fboTexture.getTextureID(), frameBuffer.getVertexBuffer(),
                frameBuffer.getTextureVertexBuffer(), 4, frameBuffer.getMvpMat(), defTextureMatrix);
    }

    /**
     * 两个缓存混合
     * A和B做blend混合后绘制到当前绑定的缓存
     *
     * @param frameBuffer1 A
     * @param frameBuffer2 B
     * @param paintX       画笔属性
     */
    public void mixFrameBuffer(GLFrameBuffer frameBuffer1, GLFrameBuffer frameBuffer2, PaintX paintX) {
        FBOTexture fboTexture1 = frameBuffer1.getFboTexture();
        FBOTexture fboTexture2 = frameBuffer2.getFboTexture();

        // paintX must be non-null here, since it picks the program and supplies the alpha.
        BlendProgram program = getBlendProgram(paintX);

        // Buffer 2's texture is bound as the second input and the paint alpha is the mix factor;
        // buffer 1 is drawn as the main texture using its flipped texture coordinates.
        program.setMixTextureID(fboTexture2.getTextureID());
        program.setMix(paintX.getAlpha());
        program.draw(fboTexture1.getTextureID(), frameBuffer1.getVertexBuffer(),
                frameBuffer1.getFlipTextureVertexBuffer(), 4, frameBuffer1.getMvpMat(), defTextureMatrix);
    }

    /**
     * 过滤效果 过滤器
     *
     * @param frameBuffer 待处理的缓存
     * @param filter      过滤器
     * @param paintX      画笔属性
     */
    public void filter(GLFrameBuffer frameBuffer, CanvasFilter filter, PaintX paintX) {
        GPUImageFilter nowUseFilter = filter.getNowUseFilter();
        // With no active filter nothing is drawn. Otherwise paintX must be non-null, because its
        // alpha becomes the filter's mix.
        if (nowUseFilter != null) {
            FBOTexture fboTexture = frameBuffer.getFboTexture();

            nowUseFilter.setMix(paintX.getAlpha());
            // The output size is set on every call from the source texture, so the filter renders
            // at that buffer's size.
            nowUseFilter.onOutputSizeChanged(fboTexture.getTexWidth(), fboTexture.getTexHeight());
            nowUseFilter.onDraw(fboTexture.getTextureID(), frameBuffer.getVertexBuffer(), frameBuffer.getFlipTextureVertexBuffer());
        }
    }

    /**
     * 绘制转场
     *
     * @param primitive1 转场Primitive1
     * @param primitive2 转场Primitive2
     */
    public void drawTransition(Primitive primitive1, Primitive primitive2, CanvasFilter filter) {
        GLTexture glTexture1 = primitive1.getGlTexture();
        GLTexture glTexture2 = primitive2.getGlTexture();
        FloatBuffer vBuffer1 = primitive1.getVertexBuffer();
        FloatBuffer tvBuffer1 = primitive1.getTextureVertexBuffer();
        FloatBuffer tvBuffer2 = primitive2.getTextureVertexBuffer();

        GPUImageFilter nowUseFilter = filter.getNowUseFilter();

        // Only a GPUImageTransitionFilter draws; any other filter, or none, draws nothing.
        if (nowUseFilter instanceof GPUImageTransitionFilter) {
            GPUImageTransitionFilter transitionFilter = (GPUImageTransitionFilter) nowUseFilter;

            float[] mvpMat = primitive1.getMvpMatrix();
            // Y is flipped in place on primitive1's matrix before it becomes the transition
            // transform. Only primitive1's vertices are used, with each primitive's own texture
            // coordinates.
            Matrix.scaleM(mvpMat, 0, 1.0f, -1.0f, 1.0f);

            transitionFilter.setTransform(mvpMat);

            transitionFilter.onDraw(glTexture1.getTextureID(), vBuffer1, tvBuffer1, glTexture2.getTextureID(), tvBuffer2);
        }
    }

    /**
     * 获取混合程序
     */
    private BlendProgram getBlendProgram(PaintX paintX) {
        GLBlendMode glBlendMode = paintX.getBlandMode();
        synchronized (blendPrograms) {
            BlendProgram program = null;
            // A MaskProgram matches any mask request; other programs match only when no mask is
            // asked for and their blend mode equals the paint's. The first match ends the search.
            for (BlendProgram blendProgram : blendPrograms) {
                if (blendProgram instanceof MaskProgram) {
                    if (paintX.isMaskEffect()) {
                        program = blendProgram;
                    }
                } else if (!paintX.isMaskEffect() && glBlendMode == blendProgram.getBlendMode()) {
                    program = blendProgram;
                }
                if (program != null) {
                    break;
                }
            }

            // A matched program that was destroyed is dropped and rebuilt, and a miss builds and
            // caches a new one, so each key has at most one entry in the list.
            if (program == null || program.isDestroy()) {
                if (program != null) {
                    blendPrograms.remove(program);
                }
                if (paintX.isMaskEffect()) {
                    program = new MaskProgram();
                } else {
                    program = new BlendProgram(glBlendMode);
                }
                program.loadProgram();
                blendPrograms.add(program);
            }

            // Reverse is set on every fetch because the single cached MaskProgram is shared by all
            // mask paints.
            if (program instanceof MaskProgram) {
                ((MaskProgram) program).setReverse(paintX.isMaskReverse());
            }
            return program;
        }
    }

    /**
     * Builds a matrix that stretches along one axis only. When the shape is wider than the canvas
     * (shape ratio 2.0, canvas 1.0), Y is scaled by the normalized canvas height over the shape
     * height; otherwise X is scaled by the width ratio.
     */
    public void updateCanvasShape(VertexShape vertexShape, int canvasWidth, int canvasHeight){

        // Ratios within 0.001 count as equal and clear the current scale matrix. A zero
        // canvasHeight gives an infinite or NaN ratio.
        float canvasRatio = (float)canvasWidth / canvasHeight;
        float vertexRatio = vertexShape.getAspectRatio();

        if(Math.abs(vertexRatio - canvasRatio) > 0.001) {

            PointF shapeSize = VertexShape.normalization(vertexShape.getWidth(), vertexShape.getHeight());
            PointF canvasSize = VertexShape.normalization(canvasWidth, canvasHeight);

            float[] scaleMat = new float[16];
            Matrix.setIdentityM(scaleMat, 0);

            if (vertexRatio > canvasRatio) {
                // 按照竖向拉伸
                float scale = canvasSize.y / shapeSize.y;
                Matrix.scaleM(scaleMat, 0, 1.0f, scale, 1.0f);
            }else{
                // 按照横向拉伸
                float scale = canvasSize.x / shapeSize.x;
                Matrix.scaleM(scaleMat, 0, scale, 1.0f, 1.0f);
            }
            setCanvasScaleMatrix(scaleMat);
        } else {
            setCanvasScaleMatrix(null);
        }
    }

    private void setCanvasScaleMatrix(float[] scaleMatrix){
        canvasScaleMatrix = scaleMatrix;
    }

    /**
     * 销毁方法
     */
    public void destroy() {
        if (oesProgram != null) {
            oesProgram.destroy();
        }
        if (samplerProgram != null) {
            samplerProgram.destroy();
        }
        if (yuv420PProgram != null) {
            yuv420PProgram.destroy();
        }
        // Emptying the list means getBlendProgram builds fresh programs if it is called again.
        if (blendPrograms != null) {
            for (GLProgram program : blendPrograms) {
                program.destroy();
            }
            blendPrograms.clear();
        }
    }

    // The names the material renderer calls.
    public void draw(Primitive primitive, PaintX paintX) {
        drawPrimitive(primitive, paintX);
    }

    /**
     * Another name for destroy; it frees the same programs.
     */
    public void release() {
        destroy();
    }
}
