package com.ixvetro.util;

/**
 * Pixel format conversions between RGB bitmaps and YUV planes, in plain Java.
 */
public class YuvUtil {

    /**
     * RGB_565 pixels (little-endian, srcStride bytes a row) to I420: the full Y plane, then the
     * quarter-size U and V planes (BT.601, each chroma sample from the top-left pixel of its
     * 2x2 block). dst must hold width * height * 3 / 2 bytes.
     */
    public static void rgb565ToI420(byte[] src, byte[] dst, int srcStride, int width, int height) {
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        int uBase = width * height;
        int vBase = uBase + cw * ch;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * srcStride + x * 2;
                int p = (src[i] & 0xff) | ((src[i + 1] & 0xff) << 8);
                int r = ((p >> 11) & 0x1f) << 3;
                int g = ((p >> 5) & 0x3f) << 2;
                int b = (p & 0x1f) << 3;
                dst[y * width + x] = (byte) clip(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int ci = (y / 2) * cw + x / 2;
                    if (vBase + ci < dst.length) {
                        dst[uBase + ci] = (byte) clip(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                        dst[vBase + ci] = (byte) clip(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    }
                }
            }
        }
    }

    private static int clip(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
