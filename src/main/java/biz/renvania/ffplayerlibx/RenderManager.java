package biz.renvania.ffplayerlibx;

import android.graphics.Point;

/**
 * The render sizes of the materials renderer, under the names the materials and editors use.
 * The sizing itself is the tree's {@link biz.renvania.ffplayerlibx.RenderOptions}: this class hands
 * its calls over, and {@link RenderOptions} here is its size strategy (a handler), which editors
 * and exporters set for a project or an export and put back afterwards.
 */
public class RenderManager {

    private static RenderManager instance;

    public static RenderManager getInstance() {
        if (instance == null) {
            instance = new RenderManager();
        }
        return instance;
    }

    private biz.renvania.ffplayerlibx.RenderOptions options() {
        return biz.renvania.ffplayerlibx.RenderOptions.getOptions();
    }

    /**
     * Replaces the size strategy; null is ignored.
     */
    public void setRenderOptions(RenderOptions renderOptions) {
        if (renderOptions != null) {
            options().setCustomOptions(renderOptions);
        }
    }

    public void setOptions(RenderOptions renderOptions) {
        setRenderOptions(renderOptions);
    }

    /**
     * The strategy in use, so a caller can put it back after its own.
     */
    public RenderOptions getRenderOptions() {
        biz.renvania.ffplayerlibx.RenderOptions.RenderOptionsHandler handler = options().getOptionsHandler();
        if (handler instanceof RenderOptions) {
            return (RenderOptions) handler;
        }
        return new HandlerOptions(handler);
    }

    /**
     * Side of the base render texture (display and layer FBOs).
     */
    public Point getBaseTextureSize() {
        return options().getBaseRenderTextureSize();
    }

    // The size the canvas layers of the materials draw at: the base render size.
    public Point getRenderContext() {
        return getBaseTextureSize();
    }

    public Point getSharedContext() {
        return getBaseTextureSize();
    }

    public Point getDstManager() {
        return getBaseTextureSize();
    }

    public Point getRenderer() {
        return getBaseTextureSize();
    }

    public Point getTextureSize() {
        return getBaseTextureSize();
    }

    public Point getViewSize() {
        return getBaseTextureSize();
    }

    public Point getMaxTextureSize() {
        return getBaseTextureSize();
    }

    /**
     * Size of a canvas (text, frame) texture.
     */
    public Point getCanvasSize() {
        Point size = getBaseTextureSize();
        options().getCanvasRenderTextureSize(size);
        return size;
    }

    /**
     * Fits a wanted canvas texture size to the strategy, in place.
     */
    public void adjustTextureSize(Point size) {
        options().getCanvasRenderTextureSize(size);
    }

    public void setTextureSize(Point size) {
        adjustTextureSize(size);
    }

    public void setViewSize(Point size) {
        adjustTextureSize(size);
    }

    /**
     * Fits the render size of the media at path, in place.
     */
    public void measureSize(String path, Point size) {
        options().getMediaRenderTextureSize(path, size);
    }

    /**
     * A size strategy: media, canvas and base texture sizes.
     */
    public abstract static class RenderOptions extends biz.renvania.ffplayerlibx.RenderOptions.RenderOptionsHandler {

        /**
         * The level of targetLevels (largest first) nearest to the longer side of size; the longer
         * side itself without levels.
         */
        public int matchingTexSize(Point size, int[] targetLevels) {
            int longSide = Math.max(size.x, size.y);
            if (targetLevels == null || targetLevels.length == 0) {
                return longSide;
            }
            int best = targetLevels[0];
            for (int level : targetLevels) {
                if (Math.abs(level - longSide) <= Math.abs(best - longSide)) {
                    best = level;
                }
            }
            return best;
        }
    }

    // A strategy of the tree's own (screen fitted) seen as RenderOptions.
    private static class HandlerOptions extends RenderOptions {
        private final biz.renvania.ffplayerlibx.RenderOptions.RenderOptionsHandler handler;

        HandlerOptions(biz.renvania.ffplayerlibx.RenderOptions.RenderOptionsHandler handler) {
            this.handler = handler;
        }

        @Override
        public void getMediaRenderTextureSize(String filePath, Point outSize) {
            handler.getMediaRenderTextureSize(filePath, outSize);
        }

        @Override
        public void getCanvasRenderTextureSize(Point outSize) {
            handler.getCanvasRenderTextureSize(outSize);
        }

        @Override
        public Point getBaseRenderTextureSize() {
            return handler.getBaseRenderTextureSize();
        }
    }
}
