/*
 * Holds three single-channel GL textures for the Y, U and V planes of a 4:2:0 frame and refills
 * them from a caller-supplied callback. buildTexture creates the three ids. onUpdateTexImage asks
 * YUVCallBack for three byte planes, and pushYUVBuffer uploads them, Y at full line size and U and
 * V at half width and height. A transform matrix is computed once in the constructor from the line
 * size and the visible width, and getTranMatrix returns it.
 */
package biz.renvania.ffplayerlibx.graphics.gltexture;

import android.opengl.GLES30;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class YUV420Texture extends GLTexture {

    /**
     * YUV纹理
     */
    private int yTextureID = -1;
    private int uTextureID = -1;
    private int vTextureID = -1;

    /**
     * Source of frame data; while it is null, updates upload nothing.
     */
    private YUVCallBack callBack;

    private int videoWidth, videoHeight;
    private int lineSizeWidth;
    /**
     * Size of each chroma plane: half the line size by half the height, with integer division,
     * e.g. 1280 x 720 gives 640 x 360 and a height of 721 gives 360.
     */
    private int videoYUVWidth, videoYUVHeight;

    /**
     * 变换矩阵
     */
    private float[] tranMatrix = new float[16];

    protected YUV420Texture(int lineSizeWidth, int width, int height) {
        // The base size uses lineSizeWidth, the padded row length, rather than the visible width.
        super(lineSizeWidth, height);
        videoWidth = width;
        videoHeight = height;

        this.lineSizeWidth = lineSizeWidth;

        videoYUVWidth = lineSizeWidth / 2;
        videoYUVHeight = height / 2;

        Matrix.setIdentityM(tranMatrix, 0);

        /*根据 lineSizeWidth 与视频宽的差距计算横向缩放比例*/
        Matrix.scaleM(tranMatrix, 0, ((float) videoWidth + ((lineSizeWidth - videoWidth) * 2.0f)) / videoWidth, 1, 1);

    }


    public void setCallBack(YUVCallBack callBack) {
        this.callBack = callBack;
    }


    @Override
    public boolean buildTexture() {
        int[] textures = new int[3];
        // Only ids and sampling parameters are set here; storage for each plane is first allocated
        // by glTexImage2D in pushYUVBuffer.
        GLES30.glGenTextures(3, textures, 0);
        yTextureID = textures[0];
        //绑定纹理
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, yTextureID);
        //GL_NEAREST          GL_LINEAR
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, texFilter);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, texFilter);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);


        uTextureID = textures[1];
        //绑定纹理
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, uTextureID);
        //GL_NEAREST          GL_LINEAR
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, texFilter);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, texFilter);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);


        vTextureID = textures[2];
        //绑定纹理
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, vTextureID);
        //GL_NEAREST          GL_LINEAR
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, texFilter);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, texFilter);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

        isBuilt = true;
        return true;
    }

    @Override
    public void releaseTexture() {
        isBuilt = false;
        // Each id is deleted only while it is set and is then reset to -1, so releasing twice, or
        // before building, makes no GL call.
        if (yTextureID >= 0) {
            GLES30.glDeleteTextures(1, new int[]{yTextureID}, 0);
            yTextureID = -1;
        }
        if (uTextureID >= 0) {
            GLES30.glDeleteTextures(1, new int[]{uTextureID}, 0);
            uTextureID = -1;
        }
        if (vTextureID >= 0) {
            GLES30.glDeleteTextures(1, new int[]{vTextureID}, 0);
            vTextureID = -1;
        }
        restTimestamp();

    }

    @Override
    protected void onUpdateTexImage() {
        if (isBuilt() && !isDestroy()) {
            if (callBack != null) {
                if (isNeedDraw()) {
                    byte[][] yuvFrame = callBack.updateFrame();
                    if (yuvFrame != null) {
                        try {
                            // A frame is uploaded only when it has exactly three non-empty planes;
                            // any other frame is dropped and the textures keep the previous image.
                            if (yuvFrame.length == 3 && yuvFrame[0] != null && yuvFrame[0].length > 0 && yuvFrame[1] != null && yuvFrame[1].length > 0 && yuvFrame[2] != null && yuvFrame[2].length > 0) {
                                // wrap shares the arrays without copying, and glTexImage2D reads
                                // them before it returns.
                                ByteBuffer yBuffer = ByteBuffer.wrap(yuvFrame[0]);
                                ByteBuffer uBuffer = ByteBuffer.wrap(yuvFrame[1]);
                                ByteBuffer vBuffer = ByteBuffer.wrap(yuvFrame[2]);

                                pushYUVBuffer(yBuffer, uBuffer, vBuffer);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }

    /**
     * 将YUV三个平面的数据上传到对应纹理
     */
    protected void pushYUVBuffer(Buffer yBuffer, Buffer uBuffer, Buffer vBuffer) {
        //y
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, yTextureID);

        // Each call reallocates and fills a whole plane, so Y needs at least lineSizeWidth x
        // height bytes, e.g. 1280 x 720 = 921,600, and U and V need 640 x 360 = 230,400 each;
        // GL_LUMINANCE stores one byte per texel.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_LUMINANCE, lineSizeWidth, videoHeight, 0, GLES30.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, yBuffer);
        //u
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, uTextureID);

        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_LUMINANCE, videoYUVWidth, videoYUVHeight, 0, GLES30.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, uBuffer);

        //v
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, vTextureID);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_LUMINANCE, videoYUVWidth, videoYUVHeight, 0, GLES30.GL_LUMINANCE, GLES30.GL_UNSIGNED_BYTE, vBuffer);


    }

    public int getYTextureID() {
        return yTextureID;
    }

    public int getUTextureID() {
        return uTextureID;
    }

    public int getVTextureID() {
        return vTextureID;
    }

    /**
     * 获取变换矩阵，会根据lineSizeWidth和videoWidth的差距对宽度进行缩放
     */
    public float[] getTranMatrix() {
        // Returns the internal array itself, so a caller that modifies it changes the matrix for
        // every later caller.
        return tranMatrix;
    }


    /**
     * YUV 数据提供接口
     */
    public interface YUVCallBack {
        /**
         * 外部实现提供Y、U、V三个平面的数据
         *
         */
        byte[][] updateFrame();
    }

}
