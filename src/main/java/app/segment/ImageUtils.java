/*
 * Converts between Android bitmaps and the direct float buffers that TensorFlow Lite models read
 * and write. It also memory-maps model files from app assets or from disk, and reports available
 * memory so a processing path can be chosen. Bitmaps are packed as row-major RGB floats,
 * normalized by a center value and a divisor, and bufferToBitmap reverses that mapping, so the two
 * must be called with matching values.
 */
package app.segment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.tensorflow.lite.DataType;

/**
 * Declared abstract and holding only static methods, so it is used through the class name alone.
 */
public abstract class ImageUtils {

    public static MappedByteBuffer loadModelFromAssets(Context context, String filename) throws IOException {
        // openFd works only for assets stored uncompressed in the package; a compressed asset
        // makes it throw IOException, which passes to the caller. The asset is a region inside a
        // larger file, so the mapping starts at its start offset and covers its declared length,
        // and it stays valid after the try block closes the channel and streams.
        try (AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(filename);
             FileInputStream inputStream = new FileInputStream(assetFileDescriptor.getFileDescriptor());
             FileChannel fileChannel = inputStream.getChannel()) {
            long startOffset = assetFileDescriptor.getStartOffset();
            long declaredLength = assetFileDescriptor.getDeclaredLength();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        }
    }

    public static MappedByteBuffer loadModelFromFile(String filePath) throws IOException {

        try (FileInputStream inputStream = new FileInputStream(filePath);
             FileChannel fileChannel = inputStream.getChannel()) {
            // A freshly opened stream is at position 0, so this maps the whole file from its first
            // byte to its size.
            long startOffset = fileChannel.position();
            long declaredLength = fileChannel.size();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        }
    }

    public static Bitmap resizeBitmap(Bitmap source, int w, int h) {
        Bitmap newbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        Paint paint = new Paint();

        ColorMatrix mColorMatrix = new ColorMatrix();
        // The matrix rows add 40 to red, green and blue on the 0–255 scale, clamping at 255, and
        // leave alpha unchanged, so every pixel comes out brighter.
        float[] array =
                {1, 0, 0, 0, 40, //修改这个值40  白色区域变大
                        0, 1, 0, 0, 40,//修改这个值40  白色区域变大
                        0, 0, 1, 0, 40,//修改这个值40  白色区域变大
                        0, 0, 0, 1, 0};
        mColorMatrix.set(array);
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so aspect ratio is not kept: a 1000x500 source drawn
        // into 257x257 uses factors 0.257 and 0.514.
        matrix.postScale((float) w / width, (float) h / height);
        paint.setColorFilter(new ColorMatrixColorFilter(mColorMatrix));
        cv.drawBitmap(source, matrix, paint);
        return newbmp;
    }


    public static long getAvailableMemoryMb(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // Integer division floors twice; 3,500,000,000 bytes becomes 3337 MB.
        return mi.availMem / 1024 / 1024;
    }

    public static ByteBuffer bitmapToBuffer(Bitmap bitmap, float centerValue, float std) {
        if (bitmap == null) {
            return null;
        }
        // A null, recycled or zero-sized bitmap yields null instead of a buffer, and the
        // segmentation task checks for that.
        if (bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Three four-byte floats per pixel, so a 257x257 bitmap takes 257*257*3*4 = 792,588 bytes.
        int numBytes = width * height * 3 * DataType.FLOAT32.byteSize();
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(numBytes);
        byteBuffer.order(ByteOrder.nativeOrder());

        int[] intValues = new int[width * height];
        bitmap.getPixels(intValues, 0, width, 0, 0, width, height);
        int pixel = 0;
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width && pixel < intValues.length; ++j) {
                // Pixels are packed ARGB ints; alpha is dropped and channels are written in R, G,
                // B order. For 0xFF336699 with center 127.5 and divisor 127.5, red 51 becomes
                // (51-127.5)/127.5 = -0.6.
                final int val = intValues[pixel++];
                float r = ((val >> 16) & 0xFF);
                float g = ((val >> 8) & 0xFF);
                float b = ((val & 0xFF));
                byteBuffer.putFloat((r - centerValue) / std);
                byteBuffer.putFloat((g - centerValue) / std);
                byteBuffer.putFloat((b - centerValue) / std);
            }
        }
        // Rewinds so the reader starts at the first float rather than at the end where writing
        // stopped.
        byteBuffer.rewind();
        return byteBuffer;
    }

    public static ByteBuffer bitmapToBuffer01(Bitmap bitmap) {
        // Maps each channel from 0..255 onto 0..1.
        return bitmapToBuffer(bitmap, 0f, 255f);
    }

    public static ByteBuffer bitmapToBufferCentered(Bitmap bitmap) {
        // Maps 0 to -1 and 255 to 1.
        return bitmapToBuffer(bitmap, 127.5f, 127.5f);
    }

    public static Bitmap bufferToBitmap(ByteBuffer buffer, int width, int height, float centerValue, float std) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.rewind();

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Float index of pixel (x, y) in the row-major RGB layout. Reads are absolute, so
                // the buffer position plays no part: x=2, y=1 in a 4-wide image gives index 1*12+6
                // = 18, read at byte 72.
                int index = y * width * 3 + x * 3;
                float r = buffer.getFloat(index * DataType.FLOAT32.byteSize()) * std + centerValue;
                float g = buffer.getFloat((index + 1) * DataType.FLOAT32.byteSize()) * std + centerValue;
                float b = buffer.getFloat((index + 2) * DataType.FLOAT32.byteSize()) * std + centerValue;
                // Values are truncated toward zero, then clamped to 0..255, and alpha is always
                // opaque. With the 0..1 mapping, 1.2 gives 306, which is clamped to 255.
                int color = Color.argb(255, Math.max(0, Math.min((int) r, 255)), Math.max(0, Math.min((int) g, 255)), Math.max(0, Math.min((int) b, 255)));
                bitmap.setPixel(x, y, color);
            }
        }
        // clear resets position and limit for reuse; the float contents stay in place.
        buffer.clear();
        return bitmap;
    }

    public static Bitmap bufferToBitmap01(ByteBuffer buffer, int width, int height) {
        return bufferToBitmap(buffer, width, height, 0f, 255f);
    }

    public static Bitmap bufferToBitmapCentered(ByteBuffer buffer, int width, int height) {
        return bufferToBitmap(buffer, width, height, 127.5f, 127.5f);
    }

    public static ByteBuffer allocateBuffer(int width, int height, int channels, DataType dataType) {
        // For 257x257 with 21 float channels this is 257*257*21*4 = 5,548,116 bytes.
        int numBytes = width * height * channels * dataType.byteSize();
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(numBytes);
        byteBuffer.order(ByteOrder.nativeOrder());
        byteBuffer.rewind();
        return byteBuffer;
    }

    public static boolean isLowMemory(Context context) {
        long avm = ImageUtils.getAvailableMemoryMb(context);
        // Any device below Android 11 (API level R) counts as low on memory whatever its free
        // memory; otherwise the cut-off is 1024 MB available.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || avm < 1024;
    }

    public static boolean isMemoryLimited(Context context) {
        long avm = ImageUtils.getAvailableMemoryMb(context);
        // Same rule with a 1660 MB cut-off, so every device that isLowMemory flags is also flagged
        // here.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || avm < 1660;
    }

    /**
     * Whether background removal takes the DeepLab-only processor: on memory-limited devices, as
     * the AI screen chooses between DeepLabProcessor and SegmentationTask.
     */
    public static boolean supportsDeepLab(Context context) {
        return isMemoryLimited(context);
    }
}
