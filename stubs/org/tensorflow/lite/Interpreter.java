/*
 * Stand-in for TensorFlow Lite's Interpreter (the tensorflow-lite AAR's native library can't load
 * here; DataType still comes from the tensorflow-lite-api AAR). It runs no model: it fills each
 * float output buffer in the shape the caller allocated, worked out from the input:
 * - same size as the input: a copy (the picture passes through);
 * - 3-channel picture n*n times larger: the input enlarged n times (nearest neighbour);
 * - C values per input pixel: class scores, foreground (the last classes win) in the picture's
 *   centre oval, background (class 0 wins) around it;
 * - anything smaller: the means of equal runs of the input (e.g. a style vector).
 * Input pictures are taken as 3 floats a pixel, square unless resizeInput gave their shape.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Map;

public class Interpreter {

    /** Score written for the winning class and its opposite for the others. */
    private static final float SCORE = 5f;

    /** Input shapes set through resizeInput, by input index. */
    private final Map<Integer, int[]> shapes = new java.util.HashMap<>();
    private boolean cancelled;

    public Interpreter(ByteBuffer model, Options options) {
    }

    public void resizeInput(int index, int[] shape) {
        shapes.put(index, shape);
    }

    public void allocateTensors() {
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void close() {
    }

    public void run(Object input, Object output) {
        fill(0, (ByteBuffer) input, (ByteBuffer) output);
    }

    /** Each output is filled from the largest input (the picture). */
    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        int picture = 0;
        for (int i = 1; i < inputs.length; i++) {
            if (((ByteBuffer) inputs[i]).capacity() > ((ByteBuffer) inputs[picture]).capacity()) {
                picture = i;
            }
        }
        for (Object output : outputs.values()) {
            fill(picture, (ByteBuffer) inputs[picture], (ByteBuffer) output);
        }
    }

    private void fill(int index, ByteBuffer in, ByteBuffer out) {
        if (cancelled) {
            return;
        }
        int inCount = in.capacity() / 4;
        int outCount = out.capacity() / 4;
        int[] shape = shapes.get(index);
        int width = shape != null && shape.length == 4 ? shape[2] : (int) Math.sqrt(inCount / 3.0);
        int height = width > 0 ? inCount / 3 / width : 0;
        int pixels = width * height;
        int times = pixels > 0 ? (int) Math.round(Math.sqrt(outCount / 3.0 / pixels)) : 0;
        if (outCount == inCount) {
            for (int i = 0; i < outCount; i++) {
                out.putFloat(i * 4, in.getFloat(i * 4));
            }
        } else if (times > 1 && outCount == pixels * 3 * times * times) {
            int outWidth = width * times;
            for (int y = 0; y < height * times; y++) {
                for (int x = 0; x < outWidth; x++) {
                    for (int c = 0; c < 3; c++) {
                        float v = in.getFloat((((y / times) * width + x / times) * 3 + c) * 4);
                        out.putFloat(((y * outWidth + x) * 3 + c) * 4, v);
                    }
                }
            }
        } else if (pixels > 0 && outCount > 0 && outCount % pixels == 0) {
            int classes = outCount / pixels;
            float rx = width / 2f, ry = height / 2f;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    float dx = (x + 0.5f - rx) / (rx * 0.7f), dy = (y + 0.5f - ry) / (ry * 0.7f);
                    boolean foreground = dx * dx + dy * dy <= 1f;
                    for (int c = 0; c < classes; c++) {
                        float v = (c == 0) != foreground ? SCORE : -SCORE;
                        out.putFloat(((y * width + x) * classes + c) * 4, v);
                    }
                }
            }
        } else if (outCount > 0) {
            int run = Math.max(1, inCount / outCount);
            for (int i = 0; i < outCount; i++) {
                float sum = 0;
                int n = 0;
                for (int j = i * run; j < Math.min(inCount, (i + 1) * run); j++, n++) {
                    sum += in.getFloat(j * 4);
                }
                out.putFloat(i * 4, n > 0 ? sum / n : 0f);
            }
        }
    }

    /** The settings the code gives; the stand-in keeps none of them. */
    public static class Options {

        public Options setNumThreads(int numThreads) {
            return this;
        }

        public Options setCancellable(boolean cancellable) {
            return this;
        }

        public Options setUseXNNPACK(boolean useXNNPACK) {
            return this;
        }

        public Options setAllowFp16PrecisionForFp32(boolean allow) {
            return this;
        }
    }
}
