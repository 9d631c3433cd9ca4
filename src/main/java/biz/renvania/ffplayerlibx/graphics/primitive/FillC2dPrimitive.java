/*
 * Primitive that draws a 2D canvas texture through a rectangle shape sized to that texture. Its
 * projection depends only on the canvas aspect ratio, and setModelMatrix does nothing, so callers
 * cannot move it. The canvas callback is kept here and forwarded to the texture when that texture
 * is a Canvas2dTexture; release clears the stored callback. swapTexture ignores its argument.
 */
package biz.renvania.ffplayerlibx.graphics.primitive;

import android.opengl.Matrix;

import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;
import biz.renvania.ffplayerlibx.graphics.primitive.base.Primitive;
import biz.renvania.ffplayerlibx.graphics.utils.GravityRectShape;

/**
 * 直接填充空纹理的画布
 */
public class FillC2dPrimitive extends Primitive {

    private Canvas2dTexture.CanvasCallBack canvasCallBack;

    /**
     * 创建一个填充画布
     * @param texWidth 画布宽度
     * @param texHeight 画布高度
     */
    public FillC2dPrimitive(int texWidth, int texHeight) {
        super(new GravityRectShape(texWidth, texHeight), texWidth, texHeight);
    }

    /**
     * 重建视图矩阵和投影矩阵，并同时更新mvpMatrix
     * 视图窗口长宽比 = 画布比例
     */
    @Override
    protected void reBuildMVPMat() {
        Matrix.setIdentityM(pMatrix, 0);

        // The frustum's shorter side follows the ratio: for 2.0 the window is x -1..1 and y
        // -0.5..0.5; for 0.5 it is x -0.5..0.5 and y -1..1. Near and far are 1 and 50.
        if(canvasAspectRatio >= 1.0f){
            Matrix.frustumM(pMatrix, 0, -1.0f, 1.0f, -1.0f / canvasAspectRatio, 1.0f / canvasAspectRatio,
                    1f, 50f);
        }else{
            Matrix.frustumM(pMatrix, 0, -1.0f * canvasAspectRatio, 1.0f * canvasAspectRatio, -1.0f,
                    1.0f, 1f, 50f);
        }

        // 计算变换矩阵
        Matrix.setIdentityM(mvpMatrix, 0);
        // mvpMatrix becomes projection × view × model; the identity set just above is overwritten
        // by this product.
        float[] mvMatrix = new float[16];
        Matrix.multiplyMM(mvMatrix, 0, vMatrix, 0, mMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, pMatrix, 0, mvMatrix, 0);
    }

    @Override
    @Deprecated
    public void setModelMatrix(float[] modelMatrix) {
    }

    @Override
    protected GLTexture createGLTexture(int texWidth, int texHeight) {
        if(glTexture == null){
            return new Canvas2dTextureVir(texWidth, texHeight);
        }
        return glTexture;
    }

    /**
     * The callback is stored even when the texture is not a Canvas2dTexture, so the getter still
     * returns it.
     */
    public void setCanvasCallBack(Canvas2dTexture.CanvasCallBack canvasCallBack){
        if(glTexture instanceof Canvas2dTexture){
            ((Canvas2dTexture)glTexture).setCanvasCallBack(canvasCallBack);
        }
        this.canvasCallBack = canvasCallBack;
    }

    public Canvas2dTexture.CanvasCallBack getCanvasCallBack() {
        return canvasCallBack;
    }

    @Override
    public void release() {
        super.release();
        canvasCallBack = null;
    }

    @Override
    public void swapTexture(GLTexture texture) {
        // 此方法不用处理
    }
}
