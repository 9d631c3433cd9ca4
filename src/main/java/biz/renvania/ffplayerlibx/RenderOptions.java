/*
 * Picks a strategy object that decides square GL texture sizes from the screen size, and sends
 * every size query through it. One lazily built instance holds the current quality and handler.
 * Its constructor chooses the quality once from the device, using the medium-phone flag and the
 * Android version, and setQuality swaps in a freshly built handler for any later change. Callers
 * pass a Point that the handler overwrites for media and canvas sizes, while the base size comes
 * back as a new Point. Each built-in handler reads the screen size once in its constructor, so its
 * sizes stay fixed until it is replaced.
 */
package biz.renvania.ffplayerlibx;

import android.graphics.Point;
import android.os.Build;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 描述：
 * 渲染纹理尺寸的配置，按{@link RenderQuality}选择对应的尺寸策略
 * <p>
 * 另外，对于一些特殊的业务逻辑，可以使用{@link #setCustomOptions(RenderOptionsHandler)}动态设置
 */
public class RenderOptions {

    /**
     * Creates the shared instance on the first call and returns the same object afterwards, so a
     * quality change made by one caller is seen by all callers.
     */
    public static RenderOptions getOptions() {
        if (options == null) {
            options = new RenderOptions();
        }
        return options;
    }

    /**
     * Each call builds a new handler through optionsBuilder, so the screen size is read again at
     * this moment, and any custom handler set earlier is replaced.
     */
    public void setQuality(RenderQuality quality) {
        this.quality = quality;
        switch (quality) {
            case MEDIA_SIZE:
                renderOptionsHandler = optionsBuilder.getFitMediaHandler();
                break;
            case RECYCLE_FIT_SCREEN:
                renderOptionsHandler = optionsBuilder.getFitScreenHandler();
                break;
            case RECYCLE_FIT_SCREEN_MEDIUM:
                renderOptionsHandler = optionsBuilder.getFitScreenMediumHandler();
                break;
            case RECYCLE_FIT_SCREEN_LOW:
                renderOptionsHandler = optionsBuilder.getFitScreenLowHandler();
                break;
        }
    }

    public RenderQuality getQuality() {
        return quality;
    }

    /**
     * Replaces only the handler, so getQuality keeps reporting the last value passed to setQuality
     * while sizes now come from the custom handler; a later setQuality call replaces the custom
     * handler again.
     */
    public void setCustomOptions(RenderOptionsHandler handler) {
        renderOptionsHandler = handler;
    }

    public RenderOptionsHandler getOptionsHandler() {
        return renderOptionsHandler;
    }

    /**
     * 返回渲染的大小 这个也是gl所使用的纹理大小
     *
     * @param filePath 文件的路径
     * @param outSize  渲染的分辨率
     */
    public void getMediaRenderTextureSize(String filePath, Point outSize) {
        // How outSize is used depends on the active handler: FitMediaHandler reads the values
        // already in outSize and rounds them, while the screen-based handlers overwrite them and
        // ignore filePath.
        renderOptionsHandler.getMediaRenderTextureSize(filePath, outSize);
    }

    /**
     * 返回画布渲染的大小 这个也是gl所使用的纹理大小
     *
     * @param outSize 渲染的分辨率
     */
    public void getCanvasRenderTextureSize(Point outSize) {
        renderOptionsHandler.getCanvasRenderTextureSize(outSize);
    }

    /**
     * 返回基础渲染的大小
     */
    public Point getBaseRenderTextureSize() {
        return renderOptionsHandler.getBaseRenderTextureSize();
    }


    private RenderQuality quality;
    private RenderOptionsHandler renderOptionsHandler;
    /**
     * Fixed in the constructor; setQuality uses it to map each quality to a newly created handler.
     */
    private RenderOptionsBuilder optionsBuilder;
    private static RenderOptions options;

    private RenderOptions() {
        optionsBuilder = new RenderOptionsBuilder() {
            @Override
            public RenderOptionsHandler getFitMediaHandler() {
                return new FitMediaHandler();
            }

            @Override
            public RenderOptionsHandler getFitScreenHandler() {
                return new FitScreenHandler();
            }

            @Override
            public RenderOptionsHandler getFitScreenMediumHandler() {
                return new FitScreenMediumHandler();
            }

            @Override
            public RenderOptionsHandler getFitScreenLowHandler() {
                return new FitScreenLowHandler();
            }
        };

        // The checks run in order and a later one overrides an earlier one, so a medium phone
        // running below Android M ends with LOW because the version test comes last; each
        // setQuality call here builds a handler, and only the last one is kept.
        setQuality(RenderQuality.RECYCLE_FIT_SCREEN);

        if (AppContext.isMediumPhone) {
            setQuality(RenderQuality.RECYCLE_FIT_SCREEN_MEDIUM);
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            setQuality(RenderQuality.RECYCLE_FIT_SCREEN_LOW);
        }
    }




    /**
     * MEDIA_SIZE is reached only through setQuality; the constructor never chooses it.
     */
    public enum RenderQuality {
        MEDIA_SIZE,
        RECYCLE_FIT_SCREEN,
        RECYCLE_FIT_SCREEN_MEDIUM,
        RECYCLE_FIT_SCREEN_LOW,
    }

    public interface RenderOptionsBuilder {
        RenderOptionsHandler getFitMediaHandler();

        RenderOptionsHandler getFitScreenHandler();

        RenderOptionsHandler getFitScreenMediumHandler();

        RenderOptionsHandler getFitScreenLowHandler();
    }

    /**
     * Contract of a handler: the two size methods write into the caller's Point, while each
     * built-in handler's getBaseRenderTextureSize returns a new square Point every time.
     */
    public abstract static class RenderOptionsHandler {
        public abstract void getMediaRenderTextureSize(String filePath, Point outSize);

        public abstract void getCanvasRenderTextureSize(Point outSize);

        public abstract Point getBaseRenderTextureSize();
    }

    private static class FitMediaHandler extends RenderOptionsHandler {
        private int screenMinSize = -1;

        public FitMediaHandler() {
            screenMinSize = Math.min(ScreenInfoUtil.screenWidth(AppContext.context),
                    ScreenInfoUtil.screenHeight(AppContext.context));
            // The shorter screen side is capped at 1080 but is not rounded to even here: 1440x2560
            // gives 1080, and 720x1280 gives 720.
            if (screenMinSize > 1080) {
                screenMinSize = 1080;
            }
        }

        /**
         * 返回渲染的大小 这个也是gl所使用的纹理大小，宽高向上取偶数
         *
         * @param outSize 渲染的分辨率
         */
        @Override
        public void getMediaRenderTextureSize(String filePath, Point outSize) {
            // Rounds odd values up, so 1919x1081 becomes 1920x1082; a negative odd value is left
            // unchanged because Java's % then yields -1, not 1.
            int w = outSize.x;
            int h = outSize.y;
            if (w % 2 == 1) {
                w++;
            }
            if (h % 2 == 1) {
                h++;
            }
            outSize.x = w;
            outSize.y = h;
        }

        @Override
        public void getCanvasRenderTextureSize(Point outSize) {
            outSize.x = screenMinSize;
            outSize.y = screenMinSize;
        }

        @Override
        public Point getBaseRenderTextureSize() {
            return new Point(screenMinSize, screenMinSize);
        }
    }

    private static class FitScreenHandler extends RenderOptionsHandler {

        private int canvasRenderSize = -1;
        private int mediaRenderSize = -1;

        public FitScreenHandler() {
            int width = ScreenInfoUtil.screenWidth(AppContext.context);
            int height = ScreenInfoUtil.screenHeight(AppContext.context);
            // The media size is the average of the two sides, capped at 1280: a 1080x1920 screen
            // gives 1500, which is capped to 1280.
            mediaRenderSize = ((width + height) / 2);
            if (mediaRenderSize > 1280) {
                mediaRenderSize = 1280;
            }
            // Rounding up comes after the cap, and since 1280 is even the result never exceeds it.
            if (mediaRenderSize % 2 == 1) {
                mediaRenderSize++;
            }
            // The canvas size is 80% of the longer side, rounded and then made even, with no cap:
            // 1920 gives 1536, and 1281 gives 1024.8, then 1025, then 1026.
            canvasRenderSize = Math.round(Math.max(width, height) * 0.8f);
            if (canvasRenderSize % 2 == 1) {
                canvasRenderSize++;
            }
        }

        /**
         * 返回渲染的大小 这个也是gl所使用的纹理大小
         *
         * @param outSize 渲染的分辨率
         */
        @Override
        public void getMediaRenderTextureSize(String filePath, Point outSize) {
            outSize.x = mediaRenderSize;
            outSize.y = mediaRenderSize;
        }

        @Override
        public void getCanvasRenderTextureSize(Point outSize) {
            outSize.x = canvasRenderSize;
            outSize.y = canvasRenderSize;
        }

        @Override
        public Point getBaseRenderTextureSize() {
            // In this handler and the two below, the base size equals the canvas size, not the
            // media size.
            return new Point(canvasRenderSize, canvasRenderSize);
        }
    }

    private static class FitScreenMediumHandler extends RenderOptionsHandler {
        private int screenMinSize = -1;
        private int canvasRenderSize = -1;

        public FitScreenMediumHandler() {
            int width = ScreenInfoUtil.screenWidth(AppContext.context);
            int height = ScreenInfoUtil.screenHeight(AppContext.context);
            // The media size is 70% of the shorter side, capped at 1080 and then made even: 1080
            // gives 756, and 1600 gives 1120, which is capped to 1080.
            screenMinSize = Math.round(Math.min(width, height) * 0.7f);
            if (screenMinSize > 1080) {
                screenMinSize = 1080;
            }
            if (screenMinSize % 2 == 1) {
                screenMinSize++;
            }
            // Same rule as FitScreenHandler's canvas: 80% of the longer side, so 1920 gives 1536.
            canvasRenderSize = Math.round(Math.max(width, height) * 0.8f);
            if (canvasRenderSize % 2 == 1) {
                canvasRenderSize++;
            }
        }

        /**
         * 返回渲染的大小 这个也是gl所使用的纹理大小
         *
         * @param outSize 渲染的分辨率
         */
        @Override
        public void getMediaRenderTextureSize(String filePath, Point outSize) {
            outSize.x = screenMinSize;
            outSize.y = screenMinSize;
        }

        @Override
        public void getCanvasRenderTextureSize(Point outSize) {
            outSize.x = canvasRenderSize;
            outSize.y = canvasRenderSize;
        }

        @Override
        public Point getBaseRenderTextureSize() {
            return new Point(canvasRenderSize, canvasRenderSize);
        }
    }

    private static class FitScreenLowHandler extends RenderOptionsHandler {
        private int screenMinSize = -1;
        private int canvasRenderSize = -1;

        public FitScreenLowHandler() {
            int width = ScreenInfoUtil.screenWidth(AppContext.context);
            int height = ScreenInfoUtil.screenHeight(AppContext.context);
            // Uses 60% of the shorter side with a lower cap of 960: a 1080-wide screen gives 648,
            // and 2000 gives 1200, which is capped to 960.
            screenMinSize = Math.round(Math.min(width, height) * 0.6f);
            if (screenMinSize > 960) {
                screenMinSize = 960;
            }
            if (screenMinSize % 2 == 1) {
                screenMinSize++;
            }
            // The canvas is 60% of the longer side with no cap, so 1920 gives 1152, against 1536
            // in the other screen-based handlers.
            canvasRenderSize = Math.round(Math.max(width, height) * 0.6f);
            if (canvasRenderSize % 2 == 1) {
                canvasRenderSize++;
            }
        }

        /**
         * 返回渲染的大小 这个也是gl所使用的纹理大小
         *
         * @param outSize 渲染的分辨率
         */
        @Override
        public void getMediaRenderTextureSize(String filePath, Point outSize) {
            outSize.x = screenMinSize;
            outSize.y = screenMinSize;
        }

        @Override
        public void getCanvasRenderTextureSize(Point outSize) {
            outSize.x = canvasRenderSize;
            outSize.y = canvasRenderSize;
        }

        @Override
        public Point getBaseRenderTextureSize() {
            return new Point(canvasRenderSize, canvasRenderSize);
        }
    }
}
