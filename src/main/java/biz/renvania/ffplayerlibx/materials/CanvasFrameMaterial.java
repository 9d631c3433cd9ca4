/*
 * Draws an animated border, chosen by its frame path, onto a 2D canvas texture that follows the
 * material's time range and rotation. initFrame, or a memento restore, must run before anything
 * else. It records the view size, builds a Canvas2dTextureVir on the shared render context with
 * drawFrame as its draw callback, and picks a FramePart from the path. On each play-time update
 * the timestamp is stored and the texture is asked to redraw; the redraw clears the canvas,
 * rotates it by the transform angle and lets the FramePart paint that moment. Changes to start
 * time, end time and position are forwarded to the FramePart.
 */
package biz.renvania.ffplayerlibx.materials;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.materials.CanvasFrameMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import mobi.alriro.ffplayerlib.player.AppContext;
import biz.renvania.ffplayerlibx.graphics.gltexture.virtuals.Canvas2dTextureVir;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import video.VideoMediaData;
import util.DensityUtils;

import mobi.alriro.ffplayerlib.frame.AntMoveHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.BatHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.BoneHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.Close2ScreenFramePart;
import mobi.alriro.ffplayerlib.frame.CloseScreenFramePart;
import mobi.alriro.ffplayerlib.frame.DropGifFramePart;
import mobi.alriro.ffplayerlib.frame.Easter02FramePart;
import mobi.alriro.ffplayerlib.frame.Easter03FramePart;
import mobi.alriro.ffplayerlib.frame.Easter05FramePart;
import mobi.alriro.ffplayerlib.frame.FilmScreenFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.GhostHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.GifFramePart;
import mobi.alriro.ffplayerlib.frame.HWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.LoveFramePart;
import mobi.alriro.ffplayerlib.frame.MonochGifFramePart;
import mobi.alriro.ffplayerlib.frame.Open2ScreenFramePart;
import mobi.alriro.ffplayerlib.frame.OpenScreenFramePart;
import mobi.alriro.ffplayerlib.frame.PumpkinHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SkullHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SpiderHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SpiderMoveHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.WitchHWMaskFramePart;

/**
 * 放在画布上的 边框
 *
 */

public class CanvasFrameMaterial extends MaterialGroup {

    /**
     * The texture the frame is painted into. It is null until initFrame or onRestoreFromMemento
     * creates it, and onUpdatePlayTime uses it without a null check.
     */
    private Canvas2dTexture renderer;

    /**
     * The CLEAR transfer mode set in the constructor makes drawPaint wipe every pixel to
     * transparent, so each redraw starts from an empty canvas.
     */
    private Paint clearPaint = new Paint();

    /**
     * The view size passed to the FramePart constructors. It must be set before createFramePart
     * runs, and it is saved in mementos.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * The last timestamp from onUpdatePlayTime, which is passed to FramePart.draw and stored in
     * mementos.
     */
    private long playTime;

    /**
     * The border being drawn. It is null when no path was given or the path matched no known
     * pattern; drawFrame then only clears and rotates.
     */
    private FramePart framePart;

    public CanvasFrameMaterial() {
        super();

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    /**
     * Picks the FramePart type by substring tests on the path, and the first match wins, so the
     * order of the tests matters. For example, "15.webp", "11.webp", "12.webp" and "13.webp" are
     * tested before the general ".webp" case. The FramePart is given the current start time, end
     * time and view size, so those must be set first. A null path, or one that matches no pattern,
     * returns null.
     */
    private FramePart createFramePart(String framePath){

        if(framePath == null){
            return null;
        }

        FramePart framePart = null;

        // Both the density and the context come from the app-wide AppContext rather than from the
        // caller.
        int densityDpi = DensityUtils.getDensityDpi(AppContext.context);
        Context context = AppContext.context;

        if (framePath.contains("15.webp")) {
            framePart = new LoveFramePart(densityDpi, context, framePath, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("11.webp")) {
            framePart = new MonochGifFramePart(densityDpi, context, framePath, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("12.webp") || framePath.contains("13.webp")) {
            framePart = new DropGifFramePart(densityDpi, context, framePath, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains(".webp")) {
            framePart = new GifFramePart(densityDpi, context, framePath, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("close_screen")) {
            framePart = new CloseScreenFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("film_screen")) {
            framePart = new FilmScreenFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("close2_screen")) {
            framePart = new Close2ScreenFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("open_screen")) {
            framePart = new OpenScreenFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("open2_screen")) {
            framePart = new Open2ScreenFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("hw_01")) {
            framePart = new HWMaskFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("hw_02")) {
            framePart = new BatHWMaskFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("hw_03")) {
            framePart = new SkullHWMaskFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("hw_04")) {
            framePart = new SpiderHWMaskFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("hw_05")) {
            framePart = new PumpkinHWMaskFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("hw_06")) {
            framePart = new BoneHWMaskFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("hw_07")) {
            framePart = new SpiderMoveHWMaskFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("hw_08")) {
            framePart = new AntMoveHWMaskFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("hw_09")) {
            framePart = new WitchHWMaskFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("hw_10")) {
            framePart = new GhostHWMaskFramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("easter02")) {
            framePart = new Easter02FramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("easter03")) {
            framePart = new Easter03FramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        } else if (framePath.contains("easter05")) {
            framePart = new Easter05FramePart(densityDpi, getStartTime(), getEndTime(), viewWidth, viewHeight);
        }

        // Stores the source path on the part so that clones and mementos can rebuild it later
        // through getPath.
        if(framePart != null){
            framePart.setPath(framePath);
        }

        return framePart;

    }

    @Override
    protected void onIniMaterial() {
    }

    /**
     * Requires renderer to exist. The redraw requested here reads this stored timestamp in
     * drawFrame.
     */
    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
        this.playTime = playTime.getTimestamp();
        renderer.requestUpdate(this.playTime);
    }

    @Override
    public CanvasFrameMaterial clone() {
        return (CanvasFrameMaterial) super.clone();
    }

    /**
     * Makes this border match another material. The shape is copied, and the rotation comes from
     * the video rotation when the material's media data is a VideoMediaData; otherwise it is 0.
     * Translation and scale are always reset to 0,0 and 1,1. Example: a source video with rotation
     * 90 gives rotate 90, which drawFrame applies to the canvas. A null material still resets the
     * transform, with rotation 0, and leaves the shape unchanged.
     */
    public void syncWithMaterial(BaseMaterial material) {
        int degrees = 0;

        if (material != null) {
            // 获取角度
            MediaPart mediaPart = material.getMediaPart();
            if (mediaPart != null) {
                MediaData mediaData = mediaPart.getMediaData();
                if (mediaData instanceof VideoMediaData) {
                    VideoMediaData videoData = (VideoMediaData) mediaData;
                    degrees = videoData.getRotation();
                }
            }
            // 获取形状
            setShape(material.getShape());
        }
        // 独有的数据
        getTransform().setTranslate(0f, 0f);
        getTransform().setRotate(degrees);
        getTransform().setScale(1f, 1f);

    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        return new CanvasFrameMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new CanvasFrameMaterialMeo();
    }

    @Override
    public CanvasFrameMaterial splitByTime(long time) {
        return (CanvasFrameMaterial) super.splitByTime(time);
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
        visitor.onCanvasFrameMaterial(this);
    }

    /**
     * Rebuilds the copy through initFrame with the same path and view size, so the copy has its
     * own renderer and FramePart. The stored playTime is not copied. Without a FramePart, the copy
     * gets no renderer.
     */
    @Override
    protected void onClone(BaseMaterial material) {
        super.onClone(material);

        if (material instanceof CanvasFrameMaterial) {
            CanvasFrameMaterial canvasFrameMaterial = (CanvasFrameMaterial) material;

            if(framePart != null){
                canvasFrameMaterial.initFrame(framePart.getPath(),viewWidth,viewHeight);
            }

        }
    }

    /**
     * The frame path is written only when a FramePart exists, while play time and view size are
     * always written.
     */
    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);

        if (!(materialPartMeo instanceof CanvasFrameMaterialMeo)) {
            return;
        }

        CanvasFrameMaterialMeo canvasFrameMaterialMeo = (CanvasFrameMaterialMeo) materialPartMeo;

        if(framePart != null){
            canvasFrameMaterialMeo.setFramePath(framePart.getPath());
        }

        canvasFrameMaterialMeo.setPlayTime(playTime);
        canvasFrameMaterialMeo.setViewWidth(viewWidth);
        canvasFrameMaterialMeo.setViewHeight(viewHeight);
    }

    /**
     * Shifts the FramePart's own timing by the same offset as the material.
     */
    @Override
    protected void onMove(long offsetTime) {
        super.onMove(offsetTime);

        if (framePart != null) {
            framePart.move(offsetTime);
        }
    }

    /**
     * Restores the view size first because createFramePart passes it to the FramePart
     * constructors. A new renderer is always built so that onUpdatePlayTime works after a restore.
     * The FramePart is rebuilt only for a non-empty path; otherwise the previous one is kept.
     */
    @Override
    protected void onRestoreFromMemento(MaterialPartMeo partMeo) {
        super.onRestoreFromMemento(partMeo);

        if (!(partMeo instanceof CanvasFrameMaterialMeo)) {
            return;
        }

        CanvasFrameMaterialMeo canvasFrameMaterialMeo = (CanvasFrameMaterialMeo) partMeo;

        this.playTime = canvasFrameMaterialMeo.getPlayTime();

        viewHeight =  canvasFrameMaterialMeo.getViewHeight();
        viewWidth = canvasFrameMaterialMeo.getViewWidth();

        renderer = new Canvas2dTextureVir(() -> RenderManager.getInstance().getSharedContext());
        renderer.setCanvasCallBack(this::drawFrame);

        String framePath = canvasFrameMaterialMeo.getFramePath();
        if (!TextUtils.isEmpty(framePath)) {
            framePart = createFramePart(framePath);
        }

    }

    /**
     * Keeps the FramePart's end time equal to the material's.
     */
    @Override
    protected void onSetEndTime(long endTime) {
        super.onSetEndTime(endTime);
        if (framePart != null) {
            framePart.setEndTime(endTime);
        }
    }

    /**
     * Keeps the FramePart's start time equal to the material's.
     */
    @Override
    protected void onSetStartTime(long startTime) {
        super.onSetStartTime(startTime);
        if (framePart != null) {
            framePart.setStartTime(startTime);
        }
    }

    /**
     * Must run before use. It sets the view size first, because createFramePart passes it on, then
     * builds a renderer on the shared render context with drawFrame as its callback. Calling it
     * again replaces both the renderer and the FramePart.
     */
    public void initFrame(String framePath, int viewWidth, int viewHeight) {

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        renderer = new Canvas2dTextureVir(() -> RenderManager.getInstance().getSharedContext());
        renderer.setCanvasCallBack(new Canvas2dTexture.CanvasCallBack() {
            @Override
            public void onDraw(Canvas canvas) {
                drawFrame(canvas);
            }
        });

        framePart = createFramePart(framePath);
    }


    /**
     * Takes on the parent's shape when attached; detaching with null keeps the current shape.
     */
    @Override
    protected void setParent(BaseMaterial material) {

        super.setParent(material);

        if (material != null) {
            setShape(material.getShape());
        }
    }

    /**
     * The steps run in this order: clear, rotate about the canvas centre by the transform angle,
     * then draw. Example: an angle of 90 on a 1080x1920 canvas rotates about (540, 960). The
     * rotation only affects what the FramePart draws at the stored playTime.
     */
    public void drawFrame(Canvas canvas) {
        // 清空画布
        canvas.drawPaint(clearPaint);
        float degree = getTransform().getRotate();
        canvas.rotate(degree, canvas.getWidth() / 2f, canvas.getHeight() / 2f);

        if (framePart != null) {
            framePart.draw(canvas, playTime);
        }

    }

    /**
     * Null until initFrame or a memento restore has run.
     */
    public Canvas2dTexture getRenderer() {
        return renderer;
    }

    /** The path of the frame drawn (null before initFrame), for naming its group in the event log. */
    public String getFramePath() {
        return framePart != null ? framePart.getPath() : null;
    }

}
