/*
 * Chains filters into one pass sequence. filters holds the direct children, and mergedFilters
 * flattens nested groups into draw order. onOutputSizeChanged creates one off-screen frame buffer
 * per pass except the last. onDraw runs each pass into its buffer and feeds that texture to the
 * next pass, then draws the last pass onto whatever frame buffer the caller had bound. The group's
 * own program is built by init but never drawn, and mix changes are forwarded to every flattened
 * pass.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Filters run one after another: each pass draws into a frame buffer that the next pass reads;
 * the last pass draws onto the bound target.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    /**
     * Children in the order added. A child may itself be a group.
     */
    protected final List<GPUImageFilter> filters = new ArrayList<>();
    /**
     * Flattened draw order, rebuilt by updateMergedFilters. Its size decides how many frame
     * buffers the group needs.
     */
    protected final List<GPUImageFilter> mergedFilters = new ArrayList<>();
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;
    private final FloatBuffer glTextureFlipBuffer;

    public GPUImageFilterGroup() {
        this(null);
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        if (filters != null) {
            this.filters.addAll(filters);
            updateMergedFilters();
        }
        glCubeBuffer = floatBuffer(TextureRotationUtil.CUBE);
        glTextureBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
        // Vertically flipped coordinates, used only for the last pass when the pass count is even.
        glTextureFlipBuffer = floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }

    /**
     * Null is ignored. The flat list is rebuilt at once, but frame buffers are only sized again
     * when onOutputSizeChanged next runs.
     */
    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        filters.add(filter);
        updateMergedFilters();
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    /** The passes in draw order, with nested groups flattened. */
    public List<GPUImageFilter> getMergedFilters() {
        return mergedFilters;
    }

    /**
     * Recursive: nested groups refresh their own list first. For example, [A, group(B, C), D]
     * flattens to [A, B, C, D].
     */
    public void updateMergedFilters() {
        mergedFilters.clear();
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                group.updateMergedFilters();
                mergedFilters.addAll(group.getMergedFilters());
            } else {
                mergedFilters.add(filter);
            }
        }
    }

    @Override
    public void init() {
        // Children first, then the group's own program. Each child sends its own mix in its
        // onInitialized.
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
        super.init();
    }

    /**
     * Left empty so that init does not call setMix, which here would push the group's mix over
     * each child's own.
     */
    @Override
    protected void onInitialized() {
    }

    @Override
    public void destroy() {
        // Frame buffers go first, then the children, then the group's own program.
        destroyFrameBuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.destroy();
    }

    @Override
    public void setMix(float mix) {
        // The group's own mixturePercent is never written. Each flattened pass gets the same
        // strength instead.
        this.mix = mix;
        for (GPUImageFilter filter : mergedFilters) {
            filter.setMix(mix);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (frameBuffers != null) {
            destroyFrameBuffers();
        }
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // One buffer per pass except the last. For example, 3 passes need 2 buffers, while 1 pass
        // needs none and draws straight to the target.
        int passes = mergedFilters.size() - 1;
        if (passes <= 0) {
            return;
        }
        frameBuffers = new int[passes];
        frameBufferTextures = new int[passes];
        for (int i = 0; i < passes; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // Clamped to the edge, so samples just outside 0..1 repeat border pixels instead of
            // wrapping to the other side.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            // Unbinds the texture and frame buffer so later GL calls do not write into this
            // target.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    private void destroyFrameBuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // An empty group draws nothing, but queued tasks still run first.
        if (!isInitialized() || mergedFilters.isEmpty()) {
            return;
        }
        int[] previousFbo = new int[1];
        // Saves the caller's frame buffer, which may be an off-screen one, so the last pass draws
        // into it rather than the screen.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFbo, 0);
        int previousTexture = textureId;
        int size = mergedFilters.size();
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = mergedFilters.get(i);
            boolean isLast = i == size - 1;
            // If buffers have not been built yet, every pass binds the caller's target and reads
            // the original texture, so each pass overwrites the one before.
            if (!isLast && frameBuffers != null) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFbo[0]);
            }
            if (i == 0) {
                // The first pass uses the caller's geometry and rotation.
                filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else if (isLast) {
                // With an even pass count the last pass reads through flipped coordinates, and
                // with an odd count through the unrotated ones. For example, 2 passes uses the
                // flip buffer and 3 passes does not.
                filter.onDraw(previousTexture, cubeBuffer, size % 2 == 0 ? glTextureFlipBuffer : glTextureBuffer);
            } else {
                // Middle passes draw full-frame with the group's own unrotated buffers.
                filter.onDraw(previousTexture, glCubeBuffer, glTextureBuffer);
            }
            if (!isLast && frameBufferTextures != null) {
                // The texture just drawn becomes the input of the next pass.
                previousTexture = frameBufferTextures[i];
            }
        }
    }
}
