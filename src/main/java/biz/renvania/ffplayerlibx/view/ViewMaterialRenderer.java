/*
 * Renders a material tree for one frame as a MaterialVisitor. Each handler turns its material into
 * GL primitives, usually drawn into an offscreen canvas held in a keyed PrimitiveDrawable slot,
 * and passes the result to its parent through a shared waiting queue whose last entry is the
 * topmost child. Canvas2dTexture media take a separate 2D path: prepareMaterialCanvas opens a
 * pending layer and drawCanvasWithBlendAndTask composites it. Backgrounds collect in waitingBgList
 * until a layout or video layer draws them. A frame runs startRender, then the visits, then
 * afterRender, which shows the display target; destroy releases the slots and the shared pools.
 */
package biz.renvania.ffplayerlibx.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import media.TextureMediaPart;

import app.material.BgMaterial;
import app.material.BlendMaterial;
import app.material.PipMaterial;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.animate.AnimatedStrategy;
import biz.renvania.ffplayerlibx.animate.CropStrategy;
import biz.renvania.ffplayerlibx.animate.TransAnimated;
import biz.renvania.ffplayerlibx.animate.TransStrategy;
import biz.renvania.ffplayerlibx.collage.LaceMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceStyle;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.graphics.utils.FillType;
import biz.renvania.ffplayerlibx.graphics.utils.GravityRectShape;
import biz.renvania.ffplayerlibx.graphics.utils.TextureCrop;
import biz.renvania.ffplayerlibx.graphics.utils.Transform;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.AbstractPartMaterial;
import biz.renvania.ffplayerlibx.materials.CanvasFrameMaterial;
import biz.renvania.ffplayerlibx.materials.ColorMaterial;
import biz.renvania.ffplayerlibx.materials.CoverMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.ReplicaMaterial;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.VideoTransMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.decors.maskstyles.MaskBrush;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.BaseShapeStyle;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.MediaRect;
import biz.renvania.ffplayerlibx.medias.base.DecodedMedia;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import decor.ChromaKeyDecor;
import decor.MaskDecor;
import decor.ShapeDecorMaterial;
import biz.renvania.ffplayerlibx.medias.sources.DrawOnCanvas;
import mask.MaskStyle;
import mask.PuzzleMaskStyle;
import biz.renvania.ffplayerlibx.graphics.primitive.CanvasCarver;
import biz.renvania.ffplayerlibx.graphics.primitive.DrawPrimitive;
import biz.renvania.ffplayerlibx.graphics.primitive.GLCanvasX;
import biz.renvania.ffplayerlibx.graphics.primitive.MediaPrimitive;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasFilter;
import biz.renvania.ffplayerlibx.graphics.primitive.base.PaintX;
import biz.renvania.ffplayerlibx.graphics.primitive.base.Primitive;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasX;
import biz.renvania.ffplayerlibx.graphics.gltexture.BMPTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.FrameBufferPool;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLFrameBuffer;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexturePool;
import video.VideoMediaData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * 对绘制到显示端进行描述的素材渲染器
 */

public class ViewMaterialRenderer extends MaterialVisitor {

    /**
     * Set by surfaceSizeChanged. They size the default-framebuffer viewport in afterRender, and
     * they also size the crop rectangle in onAnimationMaterial.
     */
    protected int viewWidth;//View宽度
    protected int viewHeight;//View高度
    /**
     * Width over height of the view, passed to drawToView and used to correct crop animations; a
     * 1080 by 1920 surface gives 0.5625.
     */
    protected float aspectRatio;//宽高比
    /**
     * Set only by destroy and never cleared. Once it is true, every handler, startRender and
     * afterRender return at once, and it also ends the wait in waitSourceUpdate.
     */
    protected boolean isDestroy; //是否销毁了
    /**
     * Set from outside through setSkipRender. Like isDestroy, it makes each handler and
     * afterRender return early, and it cuts short the decode wait in waitSourceUpdate.
     */
    protected boolean isSkipRender; //跳过渲染
    /**
     * Set in onTextureMaterial when a texture whose grandparent is a VideoLayerMaterial has no
     * decoded frame yet (timestamp -1); onBlandWrapper and onVideoLayerMaterial then skip drawing.
     * startRender clears it, and each qualifying texture overwrites it, so the last one visited
     * decides.
     */
    protected boolean isSkipDrawVideoLayer; //跳过渲染视频层
    /**
     * Raised when a paused preview has a texture but no decoded frame. The display canvas built in
     * createDisplayCanvasX then ignores every draw, clear and filter until startRender lowers the
     * flag for the next frame.
     */
    protected boolean isSkipDrawToDisplay; //跳过画到最终显示器
    /**
     * Child index under a wrapper's parent that separates the layers below the video layer. When
     * it is greater than 0, text and picture-in-picture wrappers with a smaller index draw onto
     * the latest background's canvas instead of the display canvas.
     */
    private int videoLayerIndex = 0;

    /**
     * Pending 2D layer. prepareMaterialCanvas sets it and drawCanvasWithBlendAndTask consumes it,
     * compositing it and resetting it to null. Some handlers take it over directly and null it
     * themselves, so that layer never reaches the display.
     */
    private PrimitiveDrawable canvas2dPriDrawable; //当前正在2d绘制的target

    //当素材为Group，且该Group下有多个素材时，依次压入图元
    //渲染完成后，POP出素材类型进行渲染
    private final LinkedList<Primitive> waitingList = new LinkedList<>();
    // 当有背景自定义容器时，放入该等待队列
    protected final ArrayList<Primitive> waitingBgList = new ArrayList<>();

    // 画布上的滤镜，不是画布的滤镜
    protected CanvasFilter canvasFilter = new CanvasFilter();
    //存储所有的2d绘制对象
    protected List<PrimitiveDrawable> priDrawableList = new ArrayList<>();
    //存储当前正在使用的2d绘制对象
    protected List<PrimitiveDrawable> useDrawableList = new ArrayList<>();

    //一帧中的时间信息
    protected PlayTime playTime = new PlayTime();

    /**
     * Replaced in the constructor by the size from RenderManager. It is the pixel size of the
     * display target and of every background, layout, shape-decor and crop-animation canvas built
     * here.
     */
    protected Point baseTextureSize = new Point();

    // 素材标准尺寸
    protected Point mediaTextureSize = new Point();

    /**
     * Rectangle of baseTextureSize, used as the default target shape for 2D layers, background
     * slots and the crop animation result.
     */
    protected VertexShape displayShape;
    /**
     * Offscreen target that displayCanvas draws into; afterRender shows it in the view and then
     * hands it to canvasCarver.
     */
    protected DrawPrimitive displayPrimitive;
    /**
     * Wrapped so that isSkipDrawToDisplay can drop all drawing to the display target.
     */
    protected CanvasX displayCanvas;

    /**
     * Receives the finished display primitive at the end of afterRender and is released in
     * destroy.
     */
    protected CanvasCarver canvasCarver;

    /**
     * Fixed slots for the outgoing and incoming clips of a video transition. They are never added
     * to priDrawableList, so the unused-slot sweep skips them and findCanvasByDrawables cannot
     * find their canvases; the dirty flag releases them instead.
     */
    private final TransitionDrawable transFromDrawable;
    private final TransitionDrawable transToDrawable;

    /**
     * When true, waitSourceUpdate stops waiting for decoded frames at once.
     */
    protected boolean isExportStopFlag; //导出停止的flag

    /**
     * Cached drawing slot looked up by key across frames. source is what gets drawn, canvas
     * renders into primitive, and primitive is the offscreen result that parents receive through
     * the waiting queue.
     */
    static class PrimitiveDrawable {

        /**
         * For most slots this is a MediaPrimitive over a texture. Replica, mask-copy and
         * motion-blur slots instead point at a primitive borrowed from the waiting queue, which
         * release leaves alone unless its texture is a Canvas2dTexture.
         */
        Primitive source; //源
        DrawPrimitive primitive;
        CanvasX canvas;

        /**
         * Only 2D layer slots use it. It holds the kind chosen in prepareMaterialCanvas, so a
         * change of kind forces the previous layer to be composited first.
         */
        String tag; //标记
        /**
         * Compared with equals in nextPrimitiveDrawable. It is usually a material id, sometimes
         * with a suffix that names the slot's role.
         */
        String key;//绘制对象的Key值

        public PrimitiveDrawable(String key) {
            this.key = key;
        }

        /**
         * Releases the target and the canvas, but releases the source only when it wraps a
         * Canvas2dTexture.
         */
        public void release() {
            if (primitive != null) {
                primitive.release();
            }
            if (canvas != null) {
                canvas.destroy();
            }
            // Only a source wrapping a Canvas2dTexture is released here. Any other texture is left
            // to whatever owns it.
            if (source != null) {
                //释放纹理绘制类的纹理
                if (source.getTexture() instanceof Canvas2dTexture) {
                    source.release();
                }
            }
            // Clearing all three makes the iniDrawable helpers and the null checks in the handlers
            // rebuild the slot the next time it is requested.
            source = null;
            primitive = null;
            canvas = null;
        }

    }

    /**
     * Adds a dirty mark, so iniRecycleDrawable can release a transition slot once a frame has
     * shown a single clip.
     */
    static class TransitionDrawable extends PrimitiveDrawable {

        /**
         * Set in onVideoLayerMaterial when a single clip is drawn while this slot still holds a
         * target; the next startRender then releases the slot.
         */
        boolean dirty;

        public TransitionDrawable(String key) {
            super(key);
        }

        @Override
        public void release() {
            super.release();
            // A released slot has nothing left to release, so the mark is dropped.
            dirty = false;
        }
    }

    /**
     * Builds the display chain once: a shape and a target of the base texture size, then the
     * canvas that draws into that target. The base size is read only here, so later changes to it
     * do not resize the display.
     */
    public ViewMaterialRenderer() {
        baseTextureSize = RenderManager.getInstance().getBaseTextureSize();
        displayShape = new GravityRectShape(baseTextureSize.x, baseTextureSize.y);
        displayPrimitive = new DrawPrimitive(displayShape, baseTextureSize.x, baseTextureSize.y);
        // The target is initialised before the display canvas is created around it.
        displayPrimitive.init();
        displayCanvas = createDisplayCanvasX(displayPrimitive);
        canvasCarver = new CanvasCarver();
        // These keys only label the slots; they are never looked up through nextPrimitiveDrawable.
        transFromDrawable = new TransitionDrawable("trans_from");
        transToDrawable = new TransitionDrawable("trans_to");
    }

    /**
     * 创建显示用画布
     * @param displayPrimitive  显示图元
     * @return 画布
     */
    protected CanvasX createDisplayCanvasX(DrawPrimitive displayPrimitive){
        // Every drawing entry point checks isSkipDrawToDisplay first. Once a handler raises the
        // flag, every later draw through displayCanvas in that frame is dropped.
        return new GLCanvasX(displayPrimitive,"displayCanvas"){
            @Override
            protected synchronized void drawToTarget(GLFrameBuffer target) {
                if (isSkipDrawToDisplay) { return; }
                super.drawToTarget(target);
            }

            @Override
            public void draw(Primitive source) {
                if (isSkipDrawToDisplay) { return; }
                super.draw(source);
            }

            @Override
            public void clear(float red, float green, float blue, float alpha) {
                if (isSkipDrawToDisplay) { return; }
                super.clear(red, green, blue, alpha);
            }

            @Override
            public void drawTransition(Primitive topSource, Primitive bottomSource, CanvasFilter filter) {
                if (isSkipDrawToDisplay) { return; }
                super.drawTransition(topSource, bottomSource, filter);
            }

            @Override
            public void drawFilter(CanvasFilter filter) {
                if (isSkipDrawToDisplay) { return; }
                super.drawFilter(filter);
            }

            @Override
            public void drawFilter(CanvasFilter filter, PaintX settings) {
                if (isSkipDrawToDisplay) { return; }
                super.drawFilter(filter, settings);
            }

            @Override
            public void draw(Primitive source, PaintX settings) {
                if (isSkipDrawToDisplay) { return; }
                super.draw(source, settings);
            }
        };
    }

    /**
     * Overridable factories, so a subclass can change the canvas type used for every offscreen
     * slot.
     */
    protected CanvasX createCanvasX(DrawPrimitive primitive){
        return new GLCanvasX(primitive);
    }

    protected CanvasX createCanvasX(DrawPrimitive primitive,String key){
        return new GLCanvasX(primitive,key);
    }

    /**
     * 获取2d绘制对象
     */
    protected PrimitiveDrawable nextPrimitiveDrawable(BaseMaterial material) {
        // Slots for a material are keyed by its id, so the same material reuses its slot in later
        // frames.
        return nextPrimitiveDrawable(material.getId());
    }

    /**
     * Returns the slot for key, creating and registering it when missing, and records it as used
     * this frame so the next sweep keeps it. The scan has no break, so if two slots share a key
     * the later one wins. key must not be null, because equals is called on it. Asking twice in
     * one frame returns the same slot both times.
     */
    protected PrimitiveDrawable nextPrimitiveDrawable(String key) {
        //获取DrawAble
        PrimitiveDrawable primitiveDrawable = null;
        for (PrimitiveDrawable drawable : priDrawableList) {
            if (drawable != null && key.equals(drawable.key)) {
                primitiveDrawable = drawable;
            }
        }
        if (primitiveDrawable == null) {
            primitiveDrawable = new PrimitiveDrawable(key);
            priDrawableList.add(primitiveDrawable);
        }
        // The slot may be added more than once per frame; the sweep only tests membership, so
        // duplicates do no harm there.
        useDrawableList.add(primitiveDrawable);
        return primitiveDrawable;
    }

    /**
     * 查找图元所在的画布
     */
    protected CanvasX findCanvasByDrawables(Primitive source) {
        // Maps a queued primitive back to the canvas that draws it, matching either a slot's
        // target or its source; the first match wins. Primitives from waitingBgList resolve,
        // because background slots are registered. The transition slots' targets do not resolve,
        // and the result is then null.
        CanvasX findCanvas = null;
        for (PrimitiveDrawable drawable : priDrawableList) {
            if (drawable.primitive == source) {
                findCanvas = drawable.canvas;
                break;
            } else if (drawable.source == source) {
                findCanvas = drawable.canvas;
                break;
            }
        }
        return findCanvas;
    }

    /**
     * 初始化一个画布长度为以baseTextureSize为基准的绘制对象，通常用来绘制背景
     */
    protected boolean iniDrawableToBg(PrimitiveDrawable drawable) {
        // Ensures the slot has a target of exactly baseTextureSize with a fresh canvas, and leaves
        // source unset. It returns true only when it rebuilt the slot, for example on the first
        // request or after the base size changed.
        boolean isCanvas = false;
        if (drawable.primitive == null ||
                (drawable.primitive.getWidth() != baseTextureSize.x || drawable.primitive.getHeight() != baseTextureSize.y)) {
            // The slot is released before rebuilding, so it does not keep the old target and
            // canvas alive.
            drawable.release();
            //绘图形状
            GravityRectShape rectShape = new GravityRectShape(baseTextureSize.x, baseTextureSize.y);
            drawable.primitive = new DrawPrimitive(rectShape, baseTextureSize.x, baseTextureSize.y);
            //初始化绘图
            drawable.primitive.init();
            drawable.canvas = createCanvasX(drawable.primitive);
            isCanvas = true;
        }
        return isCanvas;
    }

    //初始化画布到指定纹理，以该纹理的宽高来构造
    //生成该2d画布的目的不是画到屏幕上，而是将需要画的内容存储到画布上
    protected boolean iniDrawableToMedia(PrimitiveDrawable drawable, GLTexture texture, VertexShape insShape) {
        // Ensures the slot draws texture: source is a MediaPrimitive over the texture, primitive
        // is a target of the texture's pixel size with insShape, and canvas draws into it. It
        // rebuilds only when the source is missing, wraps a different texture object, or the
        // target is missing. A new insShape alone does not trigger a rebuild, so callers call
        // setShape afterwards. A true result tells callers that cached content must be redrawn.
        boolean isCanvas = false;
        //判断是否存在图元生产器了，并且是同一个纹理
        if (drawable.source == null || drawable.source.getTexture() != texture || drawable.primitive == null) {
            drawable.release();
            int width = texture.getWidth();
            int height = texture.getHeight();
            //绘图形状
            GravityRectShape rectShape = new GravityRectShape(insShape.computeWidth(), insShape.computeHeight());
            // The source quad takes the shape's computed size, while the target keeps the shape
            // itself and the texture's pixel size.
            drawable.source = new MediaPrimitive(rectShape, texture);
            drawable.source.init();
            drawable.primitive = new DrawPrimitive(insShape, width, height);
            drawable.primitive.init();
            drawable.canvas = createCanvasX(drawable.primitive);
            isCanvas = true;
        }
        return isCanvas;
    }
    //初始化指定纹理的源图元，不创建画布
    protected boolean iniDrawableToMediaNotDraw(PrimitiveDrawable drawable, GLTexture texture, VertexShape insShape) {
        // Like iniDrawableToMedia, but builds only the source, for handlers that submit the
        // texture directly; after a rebuild, primitive and canvas stay null. Returns true when the
        // source was rebuilt.
        boolean isCanvas = false;
        //判断是否存在图元生产器了，并且是同一个纹理
        if (drawable.source == null || drawable.source.getTexture() != texture) {
            drawable.release();
            int width = texture.getWidth();
            int height = texture.getHeight();
            drawable.source = new MediaPrimitive(insShape, texture);
            drawable.source.init();
            isCanvas = true;
        }
        return isCanvas;
    }
    public boolean isSkipRender(){
        return isSkipRender;
    }

    /**
     * 渲染前的准备
     */
    protected void iniRecycleDrawable() {
        //回收处理
        ArrayList<PrimitiveDrawable> recycleDrawableList = new ArrayList<>();
        // Called from startRender. It releases every slot not requested since the previous call,
        // that is, not used in the frame just drawn, then starts a new usage record. A material
        // that leaves the timeline in frame N keeps its slot until the start of frame N+1.
        for (PrimitiveDrawable priDrawable : priDrawableList) {
            // contains is a linear scan, so this sweep costs the number of slots times the number
            // of used entries per frame.
            if (!useDrawableList.contains(priDrawable)) {
                recycleDrawableList.add(priDrawable);
            }
        }
        //回收掉
        boolean isRecycle = false;
        for (PrimitiveDrawable priDrawable : recycleDrawableList) {
            if (priDrawable != null) {
                priDrawable.release();
                priDrawableList.remove(priDrawable);
                isRecycle = true;
            }
        }
        //若有过度画布被使用，则释放画布
        if (transFromDrawable.dirty) {
            // Transition slots live outside priDrawableList and are released only when marked
            // dirty.
            transFromDrawable.release();
            isRecycle = true;
        }
        if (transToDrawable.dirty) {
            transToDrawable.release();
            isRecycle = true;
        }
        // The pools are asked to recycle only after something was freed, while update runs every
        // frame.
        if (isRecycle) {
            //如果有回收的情况，继续回收部分资源
            GLTexturePool.getInstance().recycle();
            FrameBufferPool.getInstance().recycle();
        }
        FrameBufferPool.getInstance().update();
        // Clearing after the sweep means the next sweep judges only the slots requested during the
        // coming frame.
        useDrawableList.clear();
    }

    //等待解码数据更新到当前时间
    protected void waitSourceUpdate(DecodedMedia mediaData, long maxWait) {
        // Polls every 2 ms until the decoded texture reaches the frame being rendered: a timestamp
        // no earlier than half a frame interval before the sync time is accepted. With sync time
        // 1000 and interval 40, any timestamp of 980 or more passes. The wait also stops on the
        // export stop flag, end of decoding, release, a missing texture or a texture id of -1,
        // maxWait milliseconds, destroy or skip. Images never wait.
        if (mediaData == null || mediaData.getMediaPath() == null || mediaData.getMediaPath().getMediaType() == MediaPath.MediaType.IMAGE) {
            return;
        }
        long t = System.currentTimeMillis();
        while (true) {
            GLTexture texture = mediaData.getTexture();
            if (isExportStopFlag || mediaData.isDecodeEnd() || mediaData.isReleased() || texture == null || texture.getTextureId() == -1) {
                break;
            }
            // A timestamp of -1 means no frame has been decoded yet, so it never counts as ready.
            if (texture.getTimestamp() != -1 && texture.getTimestamp() >= mediaData.getSyncTime().getTimestamp() - mediaData.getFrameInterval() / 2.0) {
                break;
            }
            // An interrupt is printed and polling continues; the timeout still bounds the loop.
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The timeout is checked after the sleep, so the wait can run a couple of milliseconds
            // past maxWait.
            if (System.currentTimeMillis() - t > maxWait || isDestroy || isSkipRender) {
                break;
            }
        }
    }

    //从等待队列中取得图元列表，并清掉所有
    protected List<Primitive> popWaitingPrimitives() {
        // Empties the queue and returns its entries in push order, so the last element is the most
        // recent, topmost child. Handlers that only inspect the queue push everything back; any
        // entry not pushed back leaves the queue.
        List<Primitive> objects = new ArrayList<>();
        while (!waitingList.isEmpty()) {
            objects.add(waitingList.removeFirst());
        }
        return objects;
    }

    //将图元压入等待队列
    protected void pushWaitingPrimitive(Primitive drawable) {
        // Entries are appended at the end, which popWaitingPrimitives treats as the top.
        waitingList.addLast(drawable);
    }


    /**
     * Draws one texture into its offscreen slot with its shape, crop, transform and animated
     * alpha, and queues the result for the parent. Textures backed by a Canvas2dTexture are left
     * to the 2D canvas path. A paused preview without a decoded frame suppresses display output
     * for the rest of the frame.
     */
    @Override
    public void onTextureMaterial(TextureMaterial textureMaterial) {
        if (isDestroy || isSkipRender) {
            return;
        }
        VertexShape shape = textureMaterial.getShape();
        if (shape == null) {
            return;
        }
        TextureMediaPart mediaPart = textureMaterial.getTextureMediaPart();
        if (mediaPart == null) {
            return;
        }
        DecodedMedia mediaData = mediaPart.getMediaData();
        // mediaData is used without a null check, so a part must always carry its media data.
        GLTexture texture = mediaData.getTexture();
        if (texture == null) {
            return;
        }
        // Mirror and flip are pushed to the video data before the 2D-canvas check, so they take
        // effect on both paths.
        if (mediaData instanceof VideoMediaData) {
            VideoMediaData videoData = (VideoMediaData) mediaData;
            videoData.setMirror(textureMaterial.isTextureMirror());
            videoData.setFlip(textureMaterial.isTextureFlip());
            videoData.updateMatrix();
        }
        //画布纹理素材不在此处绘制
        if (getMediaTexture(textureMaterial) != null) {
            return;
        }
        // Textures are created lazily, the first time a frame needs them.
        if (!texture.isCreated()) {
            texture.create();
        }
        //素材源时长不为0时，导出模式下等待解码数据
        MediaPart sourceMediaPart = mediaPart.getSourcePart();
        // Only media with a positive source duration wait; still media with zero duration draw at
        // once. Export blocks for up to 6000 ms waiting for the matching frame. A paused preview
        // that has a texture id but no frame (timestamp -1) raises isSkipDrawToDisplay and queues
        // nothing.
        if (sourceMediaPart != null && sourceMediaPart.getDuration() > 0 && !isSkipRender) {
            if (playTime.isExport()) {
                waitSourceUpdate(mediaData, 6000);
            } else if (!playTime.isPlaying() && texture.getTextureId() != -1 && texture.getTimestamp() == -1) {
                //素材数据不存在，不绘制
                isSkipDrawToDisplay = true;
                return;
            }
        }
        Transform transform = textureMaterial.getTransform();
        TextureCrop textureCrop = textureMaterial.getTextureCrop();
        // The slot is requested before branching, so it is recorded as used on both paths.
        PrimitiveDrawable drawable = nextPrimitiveDrawable(textureMaterial);
        // Only a texture whose grandparent is a VideoLayerMaterial updates the flag.
        if (textureMaterial.getParent() != null
                && textureMaterial.getParent().getParent() instanceof VideoLayerMaterial) {
            //视频层的解码数据尚未就绪时跳过视频层绘制
            isSkipDrawVideoLayer = texture.getTimestamp() == -1;
        }
        //父素材为SpaceMaterial且没有子素材时，直接提交源图元，不绘制到离屏上
        if (textureMaterial.getParent() instanceof SpaceMaterial &&
                textureMaterial.getMaterialSize() == 0) {
            // Under a SpaceMaterial with no children of its own, the source quad is queued
            // directly with shape, crop and matrix, skipping an offscreen pass; onSpaceMaterial
            // then draws it onto its own canvas.
            iniDrawableToMediaNotDraw(drawable, texture, shape);
            drawable.source.setShape(shape);
            drawable.source.setTextureCrop(textureCrop);
            drawable.source.setMatrix(transform.getMatrix());
            pushWaitingPrimitive(drawable.source);
        } else {
            // Otherwise the texture is drawn into the slot's target, which is cleared to
            // transparent first so the last frame's pixels do not show through.
            iniDrawableToMedia(drawable, texture, shape);
            drawable.primitive.setShape(shape);
            drawable.primitive.setTextureCrop(textureCrop);
            drawable.primitive.setMatrix(transform.getMatrix());
            drawable.canvas.clear(0, 0, 0, 0);
            //数据未就绪时以全透明绘制
            float alpha = 0;
            // A video texture without a decoded frame draws with alpha 0, so it keeps its place in
            // the queue but shows nothing. Bitmaps always have content and use the animated alpha.
            // At alpha 1 the plain draw is used, without paint settings.
            float animatedAlpha = textureMaterial.getAnimatedAlpha();
            if (texture instanceof BMPTexture || texture.getTimestamp() != -1) {
                alpha = animatedAlpha;
            }
            if (alpha != 1) {
                drawable.canvas.draw(drawable.source, new PaintX().setAlpha(alpha));
            } else {
                drawable.canvas.draw(drawable.source);
            }
            // The target, not the source, is queued, so parents receive the transformed and faded
            // result.
            pushWaitingPrimitive(drawable.primitive);
        }
        // Runs after the texture has been drawn for this frame, so the task sees the current
        // frame.
        Runnable textureToBlurRun = textureMaterial.getTextureToBitmapRun();
        if (textureToBlurRun != null) {
            textureToBlurRun.run();
        }
    }

    /**
     * Clips the topmost queued child to the space style's shape, optionally masking it with the
     * clip texture, and queues the result with the space's alpha and transform. Every other queued
     * entry is pushed back beneath it.
     */
    @Override
    public void onSpaceMaterial(SpaceMaterial spaceMaterial) {
        if (isDestroy || isSkipRender) {
            return;
        }
        BaseMaterial parent = spaceMaterial.getParent();
        // A space without children or without a parent draws nothing and leaves the queue
        // untouched.
        if (spaceMaterial.getChildSize() == 0 || parent == null) {
            return;
        }
        SpaceStyle spaceStyle = spaceMaterial.getSpaceStyle();
        if (spaceStyle == null) {
            return;
        }
        VertexShape glDrawShape = spaceStyle.getGLDrawShape();
        if (glDrawShape == null) {
            return;
        }

        float[] spaceMatrix = spaceMaterial.getTransform().getGLMatrix();
        Primitive child = null;
        List<Primitive> list = popWaitingPrimitives(); //子
        int lastIndex = list.size() - 1;
        // The last entry becomes the child. indexOf matches by equals and returns the first
        // occurrence, so if the same primitive is also queued earlier, no child is chosen and
        // every entry goes back.
        for (Primitive object : list) {
            if (lastIndex != -1 && list.indexOf(object) == lastIndex) {
                child = object;
            } else {
                pushWaitingPrimitive(object);
            }
        }

        // The slot is keyed by the style id, so styles with the same id share one canvas. Its
        // target is built once at the style's texture size and keeps that size until the slot is
        // recycled or released.
        PrimitiveDrawable drawable = nextPrimitiveDrawable(spaceStyle.getId() + "space_material");
        if (drawable.primitive == null) {
            Point spaceTextureSize = spaceStyle.getSpaceTextureSize();
            drawable.primitive = new DrawPrimitive(glDrawShape, spaceTextureSize.x, spaceTextureSize.y);
            drawable.primitive.init();
            drawable.canvas = createCanvasX(drawable.primitive, "ShapeDecorCanvas");
        }
        CanvasX canvas = drawable.canvas;
        // The shape can change between frames, so it is reapplied even when the target already
        // existed.
        drawable.primitive.setShape(glDrawShape);

        if (canvas != null) {
            canvas.reset();
            // Clip path: the child is drawn first and the clip texture is then drawn over it as a
            // mask, so only the masked area of the child remains.
            if (spaceMaterial.isClipSpace()) {//裁剪
                //获取裁剪素材
                Canvas2dTexture clipTexture = spaceMaterial.getClipTexture();
                if (!clipTexture.isCreated()) {
                    clipTexture.create();
                }
                PrimitiveDrawable clipPriDrawable = nextPrimitiveDrawable(spaceStyle.getId() + "clip_texture");
                GravityRectShape rectShape = new GravityRectShape(glDrawShape.getWidth(), glDrawShape.getHeight());
                boolean isCanvas = iniDrawableToMedia(clipPriDrawable, clipTexture, rectShape);
                // When the parent has a single child, the clip is redrawn every frame; it is also
                // redrawn for a rebuilt slot, a new texture or one marked changed.
                boolean isClipTag = (parent.getChildSize() == 1);
                if (isCanvas || clipTexture.isCreated() == false || clipTexture.isChanged() || isClipTag) {
                    // If another user holds the lock, the scale is not reapplied and the texture
                    // keeps its current content.
                    if (!clipTexture.isLocked()) {
                        clipTexture.lockCanvas();
                        applyShapeScale(glDrawShape, clipTexture.getCanvas());
                        clipTexture.unlockCanvas();
                    }
                    //绘制到指定的画布之上
                    clipPriDrawable.canvas.clear(0, 0, 0, 0);
                    clipPriDrawable.canvas.draw(clipPriDrawable.source);
                }
                //合并裁剪素材
                float[] drawMatrix = new float[16];
                // Y is scaled by -1 so the clip layer lines up with the child, as elsewhere in
                // this class when one offscreen layer is drawn onto another.
                Matrix.setIdentityM(drawMatrix, 0);
                Matrix.scaleM(drawMatrix, 0, 1.0f, -1.0f, 1.0f);
                clipPriDrawable.primitive.setMatrix(drawMatrix);
                clipPriDrawable.primitive.setShape(rectShape);
                //混合

                PaintX mixSettings = new PaintX();
                // A non-inverted mask at full opacity keeps the child only where the clip texture
                // covers it.
                mixSettings.setMask(true);
                mixSettings.setMaskInvert(false);
                mixSettings.setAlpha(1);

                // The child must be on the canvas before the mask draw, since the mask acts on
                // what is already there.
                drawSpaceChild(canvas, spaceMaterial, child);
                canvas.draw(clipPriDrawable.primitive, mixSettings);

            } else {
                drawSpaceChild(canvas, spaceMaterial, child);
            }
            // The child has been copied into this canvas, so it is recycled once drawn.
            if (child != null) {
                child.recycle();
            }
        }
        // Alpha and matrix are set on the result, to be applied when a parent draws it.
        drawable.primitive.setAlpha(spaceMaterial.getAnimatedAlpha());
        drawable.primitive.setMatrix(spaceMatrix);
        pushWaitingPrimitive(drawable.primitive);
    }

    //用来判断此素材下是否有活跃的转场
    private boolean hasActiveTransition(PipMaterial pip) {
        // True when any AnimateMaterial child active at the current time contains a FilterMaterial
        // that is also active. The inner break ends only the inner loop; the outer loop keeps
        // scanning, but the result cannot go back to false.
        boolean hasTransition = false;
        for (int k = 0; k < pip.getMaterialSize(); k++) {
            BaseMaterial child = pip.getMaterial(k);
            if (child instanceof AnimateMaterial && child.contains(playTime.getTimestamp())) {
                for (int l = 0; l < child.getMaterialSize(); l++) {
                    BaseMaterial anim = child.getMaterial(l);
                    if (anim instanceof FilterMaterial && anim.contains(playTime.getTimestamp())) {
                        hasTransition = true;
                        break;
                    }
                }
            }
        }
        return hasTransition;
    }

    private boolean isPrimaryDrawableMissing() {
        return canvas2dPriDrawable == null || canvas2dPriDrawable.canvas == null;
    }

    /**
     * Sets up a bitmap canvas so content authored at the material's interior size fills the part
     * of the design space covered by its shape, then maps that design space to pixels. Android
     * Canvas calls pre-concatenate, so drawn coordinates are first scaled by the last call, then
     * shifted, then scaled by the first. Vertices 0, 1 and 2 must be the top-left, top-right and
     * bottom-left corners.
     */
    private void applyInteriorScale(BaseMaterial material, Canvas canvas) {
        if (material == null || canvas == null) {
            return;
        }
        final float screenWidth = canvas.getWidth();
        final float screenHeight = canvas.getHeight();
        final float originWidth = material.getInteriorWidth();
        final float originHeight = material.getInteriorHeight();
        VertexShape shape = material.getShape();

        final float left = shape.getVertices().get(0).getX();
        final float right = shape.getVertices().get(1).getX();
        final float top = shape.getVertices().get(0).getY();
        final float bottom = shape.getVertices().get(2).getY();
        final float interior_W = right - left;
        // Y grows upward in shape coordinates, so height is top minus bottom.
        final float interior_H = top - bottom;
        PointF pointF = VertexShape.scaleTo2000(interior_W, interior_H);
        final float mW = pointF.x;
        final float mH = pointF.y;
        final float scaleW = mW / originWidth;
        final float scaleH = mH / originHeight;

        canvas.scale(scaleW, scaleH);
        final Vertex3d topLeft = shape.getVertices().get(0);

        if (topLeft != null) {
            // Moves the shape's top-left corner to the origin of a y-down canvas: a shape with a
            // top-left x of -400 and a scaled width of 800 gets an x offset of 0.
            float offsetX = mW / 2.0F + topLeft.getX();
            float offsetY = mH / 2.0F - topLeft.getY();
            canvas.translate(offsetX, offsetY);
        }

        canvas.scale(screenWidth / mW, screenHeight / mH);
    }

    /**
     * Scales a bitmap canvas so the shape's design size, normalised by scaleTo2000, spans the
     * whole canvas.
     */
    private void applyShapeScale(VertexShape shape, Canvas canvas) {
        if (shape == null || canvas == null) {
            return;
        }
        final float screenWidth = canvas.getWidth();
        final float screenHeight = canvas.getHeight();
        PointF point = VertexShape.scaleTo2000(shape.getWidth(), shape.getHeight());
        canvas.scale(screenWidth / point.x, screenHeight / point.y);
    }

    /**
     * Scales a bitmap canvas so the material's interior size fills it; an interior of 500 by 500
     * on a 1000 by 1000 canvas gives a scale of 2.
     */
    private void applyInteriorSizeScale(BaseMaterial material, Canvas canvas) {
        if (material == null || canvas == null) {
            return;
        }
        final float screenWidth = canvas.getWidth();
        final float screenHeight = canvas.getHeight();
        final float originWidth = material.getInteriorWidth();
        final float originHeight = material.getInteriorHeight();
        canvas.scale(screenWidth / originWidth, screenHeight / originHeight);
    }

    /**
     * 准备素材画布：查找或初始化画布
     */
    private void prepareMaterialCanvas(BaseMaterial material, Canvas2dTexture baseRenderer) {
        // Opens a 2D layer for material. If the pending layer is of a different kind, it is
        // composited first. The method then locks baseRenderer and points canvas2dPriDrawable at a
        // slot that draws that texture. The texture is left locked, and the caller must call
        // unlockCanvas. If the texture is already locked, no slot is set up and
        // canvas2dPriDrawable keeps its current value.
        BaseMaterial parent = material.getParent();
        if (baseRenderer == null || parent == null) {
            return;
        }
        // The kind depends on whether the main material is a TextureMaterial, so consecutive
        // materials of the same kind reach the display in one composite.
        String key = "TEXTURE";
        if (material.getMainMaterial() instanceof TextureMaterial) {
            key = "TEXT";
        }
        // When the kinds match, the pending slot is replaced below without being composited.
        if (canvas2dPriDrawable != null) {
            if (!key.equals(canvas2dPriDrawable.tag)) {
                //上个画布的key值和当前不匹配，则将上个画布绘制到记录画布
                drawCanvasWithBlend(displayCanvas, GLBlendMode.NORMAL, 1f);
            }
        }
        if (!baseRenderer.isCreated()) {
            baseRenderer.create();
        }
        if (!baseRenderer.isLocked()) {
            baseRenderer.lockCanvas();
            //绘制到画布
            PrimitiveDrawable drawable = nextPrimitiveDrawable(material);
            VertexShape shape = null;
            // Text is laid out over its parent's shape; everything else fills the display shape.
            if (material.getMainMaterial() instanceof TextMaterial) {
                shape = parent.getShape();
            } else {
                shape = displayShape;
            }
            if (shape != null) {
                iniDrawableToMedia(drawable, baseRenderer, shape);
                canvas2dPriDrawable = drawable;
                canvas2dPriDrawable.tag = key;
            }
        }
    }

    /**
     * Passes fill type, shape and alpha to the media's canvas drawer when it has one. Alpha is
     * scaled to 0 to 255 and truncated, so 0.5 becomes 127.
     */
    private void applyMediaAlpha(BaseMaterial material, float alpha) {
        if (material.getMediaPart() == null) {
            return;
        }
        MediaPart mediaPart = material.getMediaPart();
        MediaData mediaData = mediaPart.getMediaData();
        if (mediaData instanceof DecodedMedia) {
            DecodedMedia decodedMedia = (DecodedMedia) mediaData;
            DrawOnCanvas canvasDrawer = decodedMedia.getCanvasDrawer();
            if (canvasDrawer != null) {
                BaseMaterial mainMaterial = material.getMainMaterial();
                if (mainMaterial instanceof TextureMaterial) {
                    FillType fillType = ((TextureMaterial) mainMaterial).getFillType();
                    canvasDrawer.setFillType(fillType);
                }
                canvasDrawer.setShape(material.getShape());
                canvasDrawer.setAlpha((int) (alpha * 255));
            }
        }
    }

    private void drawCanvasWithBlend(CanvasX targetCanvas, GLBlendMode blendMode,
                                     float alpha) {
        drawCanvasWithBlendAndTask(targetCanvas, blendMode, alpha, null);
    }

    /**
     * Composites the pending 2D layer onto targetCanvas and always clears canvas2dPriDrawable, so
     * each prepared layer is drawn at most once; with no pending layer it does nothing. The layer
     * is first re-rendered from its texture, then beforeDrawTask runs against the fresh target,
     * and only then is the target drawn.
     */
    private void drawCanvasWithBlendAndTask(CanvasX targetCanvas, GLBlendMode blendMode,
                                            float alpha, Runnable beforeDrawTask) {
        if (isPrimaryDrawableMissing()) {
            return;
        }
        canvas2dPriDrawable.canvas.clear(0, 0, 0, 0);
        canvas2dPriDrawable.canvas.draw(canvas2dPriDrawable.source);
        if (beforeDrawTask != null) {
            beforeDrawTask.run();
        }
        Primitive drawPrimitive = canvas2dPriDrawable.primitive;
        PaintX drawSettings = new PaintX();
        drawSettings.setBlendMode(blendMode);
        // Alpha is applied only for non-NORMAL blend modes. NORMAL keeps the PaintX default.
        if (blendMode != GLBlendMode.NORMAL) {
            drawSettings.setAlpha(alpha);
        }
        float[] originMatrix = null;
        // Non-NORMAL blends are drawn with a Y flip. The flipped matrix is a new array, so the
        // target's own matrix can be restored after the draw.
        if (drawSettings.getBlendMode() != GLBlendMode.NORMAL) {
            originMatrix = drawPrimitive.getMatrix();
            float[] flip = new float[16];
            float[] finalMatrix = new float[16];
            Matrix.setIdentityM(flip, 0);
            Matrix.setIdentityM(finalMatrix, 0);
            Matrix.scaleM(flip, 0, 1.0f, -1.0f, 1.0f);
            Matrix.multiplyMM(finalMatrix, 0, flip, 0, originMatrix, 0);
            drawPrimitive.setMatrix(finalMatrix);
        }
        targetCanvas.draw(drawPrimitive, drawSettings);
        // Restoring the matrix keeps the flip from carrying into later frames that reuse the slot.
        if (originMatrix != null) {
            drawPrimitive.setMatrix(originMatrix);
        }
        canvas2dPriDrawable = null;
    }

    private void renderMaterial(BaseMaterial material, Canvas2dTexture baseRenderer, float alpha) {
        renderMaterialToCanvas(displayShape, material, baseRenderer, alpha, false);
    }

    /**
     * Sets the material's transform on the 2D texture's bitmap canvas while it is locked, hands
     * alpha and shape to the media drawer, then unlocks. Translation is in design units and is
     * converted by the ratio of the canvas's larger side to the design's larger side. Rotation and
     * scale pivot on the canvas centre.
     */
    private void renderMaterialToCanvas(VertexShape targetShape, BaseMaterial material,
                                         Canvas2dTexture baseRenderer, float alpha,
                                         boolean invertRotationForBg) {
        prepareMaterialCanvas(material, baseRenderer);
        Canvas materialCanvas = baseRenderer.getCanvas();
        int canvasCount = 0;
        if (materialCanvas != null) {
            canvasCount = materialCanvas.save();
            if (material.getParent() == null) {
                return;
            }
            final float canvasWidth = materialCanvas.getWidth();
            final float canvasHeight = materialCanvas.getHeight();
            PointF point = VertexShape.scaleTo2000(materialCanvas.getWidth(),
                    materialCanvas.getHeight());
            final float mContentDesignWidth = point.x;
            final float mContentDesignHeight = point.y;
            final float shapeWidth = targetShape.getWidth();
            final float shapeHeight = targetShape.getHeight();
            final float displayRatio = shapeWidth / shapeHeight;
            float diff_width;
            float diff_height;
            // Fits the target shape's aspect into the canvas. For a 1000 by 1000 canvas and a 1080
            // by 1920 shape (ratio 0.5625), the visible width is 562.5 and the height 1000, so
            // offsetLeft is -218.75 and offsetTop is 0.
            if (canvasWidth / canvasHeight > displayRatio) {
                diff_width = canvasHeight * displayRatio;//屏幕显示区域实际的宽度
                diff_height = canvasHeight;//屏幕显示区域实际的高度
            } else {
                diff_width = canvasWidth;
                diff_height = canvasWidth / displayRatio;
            }
            //物体的偏移
            final float offsetLeft = (diff_width - canvasWidth) / 2f;
            final float offsetTop = (diff_height - canvasHeight) / 2f;

            //根据物体顶点设计图获取
            float scaleX = mContentDesignWidth / shapeWidth;
            float scaleY = mContentDesignHeight / shapeHeight;

            float scale = Math.max(canvasWidth, canvasHeight) / Math.max(mContentDesignWidth, mContentDesignHeight);

            // Because Android Canvas pre-concatenates, these calls apply to drawn content in
            // reverse order: the animated scale about the centre, then the rotation, then the
            // translation, then the offset, then the shape scale.
            materialCanvas.scale(scaleX, scaleY);  //物体的大小
            materialCanvas.translate(offsetLeft, offsetTop);

            Transform transform = material.getTransform();
            TransAnimated animated = transform.getAnimated();
            float[] translate = animated.getAnimatedTranslate(transform.getTranslate());
            float[] scale2d = animated.getAnimatedScale(transform.getScale());
            float rotate = animated.getAnimatedRotate(transform.getRotate());

            materialCanvas.translate(translate[0] * scale, translate[1] * scale);

            float rotateValue = rotate;
            // The rotation can be reversed for backgrounds; every caller here passes false.
            if (invertRotationForBg) {
                rotateValue = -rotate;
            }
            materialCanvas.rotate(rotateValue, canvasWidth / 2, canvasHeight / 2);
            materialCanvas.scale(scale2d[0], scale2d[1], canvasWidth / 2, canvasHeight / 2);
        }
        // The drawer gets its alpha before unlockCanvas. The saved canvas state is restored only
        // after unlocking, so the transform is still in effect while the texture is unlocked.
        applyMediaAlpha(material, alpha);
        baseRenderer.unlockCanvas();
        if (materialCanvas != null) {
            materialCanvas.restoreToCount(canvasCount);
        }
    }

    /**
     * Returns non-null only when the source part's texture is a Canvas2dTexture. Such materials are
     * drawn through the 2D canvas path and skipped by onTextureMaterial.
     */
    private Canvas2dTexture getMediaTexture(BaseMaterial material) {
        MediaPart mediaPart = material.getMediaPart();
        if (mediaPart == null) {
            return null;
        }
        // The check uses the source part's texture, not the part's own.
        MediaPart sourcePart = mediaPart.getSourcePart();
        if (sourcePart instanceof TextureMediaPart) {
            TextureMediaPart videoPart = (TextureMediaPart) sourcePart;
            GLTexture texture = videoPart.getMediaData().getTexture();
            if (texture instanceof Canvas2dTexture) {
                return (Canvas2dTexture) texture;
            }
        }
        return null;
    }

    /**
     * Draws a space's child into targetCanvas. If the first child material renders through a
     * Canvas2dTexture, it is rendered as a fresh 2D layer and composited; that layer gets a plain
     * Y-flip matrix that replaces any transform. Otherwise the queued fallback is drawn. The
     * target is cleared in both cases.
     */
    private void drawSpaceChild(CanvasX targetCanvas, SpaceMaterial spaceMaterial, Primitive fallbackChild) {
        if (spaceMaterial == null) {
            return;
        }
        BaseMaterial childMaterial = spaceMaterial.getChild(0);
        if (childMaterial != null) {
            Canvas2dTexture childBaseRenderer = getMediaTexture(childMaterial);
            if (childBaseRenderer != null) {
                // Through prepareMaterialCanvas, this may first composite another pending layer
                // onto the display canvas.
                renderMaterialToCanvas(displayShape, childMaterial, childBaseRenderer, 1f, false);
                //清除画布颜色
                targetCanvas.clear(0, 0, 0, 0);
                Primitive flippedDrawPrimitive = canvas2dPriDrawable.primitive;
                if (flippedDrawPrimitive != null) {
                    float[] flip = new float[16];
                    Matrix.setIdentityM(flip, 0);
                    Matrix.scaleM(flip, 0, 1.0f, -1.0f, 1.0f);
                    flippedDrawPrimitive.setMatrix(flip);
                }
                drawCanvasWithBlend(targetCanvas, GLBlendMode.NORMAL, 1f);
                return;
            }
        }
        if (fallbackChild != null) {
            targetCanvas.clear(0, 0, 0, 0);
            targetCanvas.draw(fallbackChild);
        }
    }

    /**
     * Draws a slot's source, using settings only when some are given.
     */
    private void drawPrimitiveToCanvas(CanvasX canvas, PrimitiveDrawable drawable, PaintX settings) {
        if (canvas == null || drawable == null) {
            return;
        }
        if (settings == null) {
            canvas.draw(drawable.source);
        } else {
            canvas.draw(drawable.source, settings);
        }
    }

    /**
     * Records the new view size. Only when the size differs does it reset the viewport and depth
     * test and release every cached slot and the filter, so they are rebuilt. Transition slots and
     * the display target are kept. A height of 0 gives an infinite or NaN ratio.
     */
    public void surfaceSizeChanged(int width, int height) {
        int old_width = this.viewWidth;
        int old_height = this.viewHeight;
        this.viewWidth = width;
        this.viewHeight = height;

        if (width == old_width && height == old_height) {
            return;
        }
        // For example, 1080 by 1920 gives 0.5625.
        aspectRatio = viewWidth / (float) viewHeight;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        for (PrimitiveDrawable drawable : priDrawableList) {
            drawable.release();
        }
        priDrawableList.clear();
        canvasFilter.release();
    }

    /**
     * Begins a frame and must run before the visits. It adopts the frame's time, releases
     * primitives left queued or in the background list by the previous frame, sweeps unused slots
     * and clears both skip flags.
     */
    public void startRender(PlayTime playTime) {
        if (isDestroy) {
            return;
        }
        this.playTime = playTime;
        //清空上一次渲染循环中未完成的任务
        for (Primitive primitive : popWaitingPrimitives()) {
            // Anything still queued was never drawn by a parent, so it is released here rather
            // than carried into this frame.
            primitive.release();
        }
        for (Primitive primitive : waitingBgList) {
            primitive.release();
        }
        waitingBgList.clear();
        iniRecycleDrawable();
        isSkipDrawToDisplay = false;
        isSkipDrawVideoLayer = false;
    }

    /**
     * Opens a 2D layer for the frame's canvas texture. At root level the layer stays pending until
     * the next flush. Under any other parent it is composited at once onto the canvas of the
     * topmost queued primitive, and the queue is left as it was. With an empty queue nothing is
     * composited yet.
     */
    @Override
    public void onCanvasFrameMaterial(CanvasFrameMaterial canvasFrameMaterial) {
        if (isDestroy || isSkipRender) {
            return;
        }
        BaseMaterial parent = canvasFrameMaterial.getParent();
        boolean isRootParent = parent instanceof RootMaterial;
        Canvas2dTexture canvasRenderer = canvasFrameMaterial.getRenderer();
        prepareMaterialCanvas(canvasFrameMaterial, canvasRenderer);
        // The layer was opened locked, and nothing more is drawn into it here.
        canvasRenderer.unlockCanvas();
        if (!isRootParent) {
            //在画布素材上的其他融合素材进行融合处理
            List<Primitive> waitDrawDrawables = popWaitingPrimitives();
            int drawableSize = waitDrawDrawables.size();
            if (drawableSize >= 1) {
                Primitive drawable = waitDrawDrawables.get(drawableSize - 1);
                for (Primitive primitive : waitDrawDrawables) {
                    pushWaitingPrimitive(primitive);
                }
                CanvasX bindingCanvas = findCanvasByDrawables(drawable); //画布
                drawCanvasWithBlend(bindingCanvas, GLBlendMode.NORMAL, 1f);
            }
        }
    }

    /**
     * Draws a text wrapper. The parameter is app.material.TextMaterial, while the content is
     * checked against the other TextMaterial imported here. Text content goes through the 2D layer
     * path; other content is taken from the queue. The target is the display canvas or, below the
     * video layer, the latest background's canvas.
     */
    @Override
    public void onTextWrapper(app.material.TextMaterial textMaterial) {
        if (isDestroy || isSkipRender) {
            return;
        }
        //获取素材对应画布
        CanvasX textCanvas = displayCanvas;
        boolean isMaskCanvas = false;
        if (videoLayerIndex > 0 && textMaterial.getParent().getIndexOfChild(textMaterial) < videoLayerIndex) {
            if (!waitingBgList.isEmpty()) {
                textCanvas = findCanvasByDrawables(waitingBgList.get(waitingBgList.size() - 1));
                isMaskCanvas = true;
            }
        }
        if (textMaterial.getContent() instanceof TextMaterial) {
            TextMaterial textureMaterial = (TextMaterial) textMaterial.getContent();
            if (textureMaterial.isEnabled()) {
                GLBlendMode blendMode = textMaterial.getBlendMode();
                // A normal-blend text going to the display only opens a layer, so it can share a
                // composite with the text that follows. In any other case the pending layer is
                // flushed, then this text is opened and composited at once with its blend mode.
                if (blendMode == GLBlendMode.NORMAL && !isMaskCanvas) {
                    Canvas2dTexture baseRenderer = textureMaterial.getViewport();
                    prepareMaterialCanvas(textureMaterial, baseRenderer);
                    baseRenderer.unlockCanvas();
                } else {
                    drawCanvasWithBlend(textCanvas, GLBlendMode.NORMAL, 1f);
                    //不是normal模式时，需要指定混合模式绘制
                    Canvas2dTexture baseRenderer = textureMaterial.getViewport();
                    prepareMaterialCanvas(textureMaterial, baseRenderer);
                    baseRenderer.unlockCanvas();
                    drawCanvasWithBlend(textCanvas, blendMode, 1f);
                }
            }
        } else {
            // Non-text content takes the topmost queued primitive; the other entries leave the
            // queue without being pushed back.
            List<Primitive> list = popWaitingPrimitives(); //子
            if (list.size() > 0) {
                Primitive child = list.get(list.size() - 1);
                // Shape decorations, directly or inside a mask, get the wrapper's transform
                // applied here; other content keeps its own matrix.
                if (textMaterial.getContent() instanceof ShapeDecorMaterial || (textMaterial.getContent() instanceof MaskDecor && ((MaskDecor) textMaterial.getContent()).getContent() instanceof ShapeDecorMaterial)) {
                    child.setMatrix(textMaterial.getTransform().getMatrix());
                }
                PaintX settings = new PaintX();
                settings.setBlendMode(textMaterial.getBlendMode());
                settings.setAlpha(textMaterial.getAnimatedAlpha());
                textCanvas.draw(child, settings);
                // Released after drawing, since no parent receives it.
                child.release();
            }
        }
    }

    /**
     * Draws a picture-in-picture wrapper onto the display canvas or, below the video layer, onto
     * the latest background's canvas. Canvas-texture content without an active transition goes
     * through the 2D layer path. Any queued content is then drawn with the wrapper's blend mode
     * and alpha.
     */
    @Override
    public void onPIPWrapper(PipMaterial pipMaterial) {
        if (isDestroy || isSkipRender || pipMaterial == null || pipMaterial.getParent() == null) {
            return;
        }
        CanvasX pipCanvas = displayCanvas;
        boolean isMaskCanvas = false;
        int pipIndex = pipMaterial.getParent().getIndexOfChild(pipMaterial);
        if (videoLayerIndex > 0 && pipIndex < videoLayerIndex && !waitingBgList.isEmpty()) {
            pipCanvas = findCanvasByDrawables(waitingBgList.get(waitingBgList.size() - 1));
            isMaskCanvas = true;
        }
        //三种情况会重绘画布：
        //1.有特殊的混合模式
        //2.需要执行纹理转位图任务
        //3.绘制在背景容器以内
        if (pipMaterial.getContent() instanceof TextureMaterial) {
            Canvas2dTexture basePipRenderer = getMediaTexture(pipMaterial);
            if (basePipRenderer != null && !hasActiveTransition(pipMaterial)) {
                TextureMaterial pipTextureMat = (TextureMaterial) pipMaterial.getContent();
                Runnable textureToBitmapRun = pipTextureMat.getTextureToBitmapRun();
                // A layer must be composited on its own when the blend is not normal, when a
                // texture-to-bitmap task must run on it, or when it targets a background canvas.
                // Otherwise it stays pending and can share a later composite.
                boolean isDraw = pipMaterial.getBlendMode() != GLBlendMode.NORMAL || textureToBitmapRun != null || isMaskCanvas;
                if (isDraw) {
                    drawCanvasWithBlend(pipCanvas, GLBlendMode.NORMAL, 1f);
                }
                if (textureToBitmapRun != null) {
                    // With a task, the content's own shape and full alpha are used; the wrapper's
                    // alpha is applied in the composite instead.
                    renderMaterialToCanvas(pipTextureMat.getShape(), pipTextureMat, basePipRenderer, 1f, false);
                } else {
                    renderMaterial(pipMaterial, basePipRenderer, pipMaterial.getAnimatedAlpha());
                }
                if (isDraw) {
                    // The task runs after the layer is rendered and before it is composited.
                    drawCanvasWithBlendAndTask(pipCanvas, pipMaterial.getBlendMode(), pipMaterial.getAnimatedAlpha(), textureToBitmapRun);
                }
            } else {
                // Without a canvas texture, or during an active transition, the pending layer is
                // flushed first, so earlier 2D content stays beneath what follows.
                drawCanvasWithBlend(pipCanvas, GLBlendMode.NORMAL, 1f);
            }
        }
        List<Primitive> list = popWaitingPrimitives(); //子
        if (list.size() > 0) {
            // During an active transition, the wrapper's matrix and alpha are not applied to the
            // queued primitive.
            boolean inTrans = pipMaterial.getContent() instanceof TextureMaterial && getMediaTexture(pipMaterial) != null && hasActiveTransition(pipMaterial);
            Primitive child = list.get(list.size() - 1);
            if (!inTrans) {
                child.setMatrix(pipMaterial.getTransform().getMatrix());
            }
            PaintX settings = new PaintX();
            settings.setBlendMode(pipMaterial.getBlendMode());
            if (!inTrans) {
                settings.setAlpha(pipMaterial.getAnimatedAlpha());
            }
            // Non-normal blends flip Y before drawing, as in drawCanvasWithBlendAndTask.
            if (settings.getBlendMode() != GLBlendMode.NORMAL) {
                //混合模式绘制时翻转y轴
                float[] mat4 = child.getMatrix();
                float[] flip = new float[16];
                float[] finalMatrix = new float[16];
                Matrix.setIdentityM(flip, 0);
                Matrix.setIdentityM(finalMatrix, 0);
                Matrix.scaleM(flip, 0, 1.0f, -1.0f, 1.0f);
                Matrix.multiplyMM(finalMatrix, 0, flip, 0, mat4, 0);
                child.setMatrix(finalMatrix);
            }
            pipCanvas.draw(child, settings);
            child.release();
        }
    }

    /**
     * Draws nothing; primitives queued by its children stay in the queue for the next handler.
     */
    @Override
    public void onCollageMaterial(AbstractPartMaterial collageMaterial) {

    }

    /**
     * Handles only PipMaterial faces backed by a Canvas2dTexture. Pending content is flushed first.
     * The keyed result is pushed for the parent instead of going to the display.
     */
    @Override
    public void onChromaKeyDecor(ChromaKeyDecor chromaKeyDecor) {
        if (isDestroy || isSkipRender) {
            return;
        }
        BaseMaterial faceMaterial = chromaKeyDecor.getNodeFace();
        Canvas2dTexture baseRenderer;
        if (faceMaterial instanceof PipMaterial) {
            PipMaterial pipMaterial = (PipMaterial) faceMaterial;
            baseRenderer = getMediaTexture(pipMaterial);
            if (baseRenderer == null) {
                return;
            }
        } else {
            return;
        }

        // Pending content is composited onto the display first.
        drawCanvasWithBlend(displayCanvas, GLBlendMode.NORMAL, 1f);
        Runnable textureToBlurRun = null;
        if (chromaKeyDecor.getMainMaterial() instanceof TextureMaterial) {
            TextureMaterial textureMaterial = (TextureMaterial) chromaKeyDecor.getMainMaterial();
            textureToBlurRun = textureMaterial.getTextureToBitmapRun();
        }
        // With a texture-to-bitmap task, the decor is first rendered with its own shape and the
        // task runs on that result. The normal render with the display shape follows.
        if (textureToBlurRun != null) {
            renderMaterialToCanvas(chromaKeyDecor.getShape(), chromaKeyDecor, baseRenderer, 1f, false);
            if (isPrimaryDrawableMissing()) {
                return;
            }
            canvas2dPriDrawable.canvas.clear(0, 0, 0, 0);
            canvas2dPriDrawable.canvas.draw(canvas2dPriDrawable.source);
            textureToBlurRun.run();
        }
        //绘制
        renderMaterial(chromaKeyDecor, baseRenderer, 1f);
        // The second render opens a new pending layer. It is rendered offscreen, queued and taken
        // out of the pending slot, so the display never receives it directly.
        if (isPrimaryDrawableMissing()) {
            return;
        }
        canvas2dPriDrawable.canvas.clear(0, 0, 0, 0);
        canvas2dPriDrawable.canvas.draw(canvas2dPriDrawable.source);
        Primitive child = canvas2dPriDrawable.primitive;
        if (child != null) {
            pushWaitingPrimitive(child);
        }
        canvas2dPriDrawable = null;
    }

    /**
     * Export only: draws a cover texture straight onto the display canvas, replacing what is
     * there, and queues nothing. The decode wait and crop handling follow onTextureMaterial.
     */
    @Override
    public void onCoverMaterial(CoverMaterial coverMaterial) {
        if (isDestroy || isSkipRender || !playTime.isExport()) {
            return;
        }
        VertexShape shape = coverMaterial.getShape();
        if (shape == null) {
            return;
        }
        TextureMediaPart mediaPart = coverMaterial.getTextureMediaPart();
        if (mediaPart == null) {
            return;
        }
        DecodedMedia mediaData = mediaPart.getMediaData();
        GLTexture texture = mediaData.getTexture();
        if (texture == null) {
            return;
        }
        if (mediaData instanceof VideoMediaData) {
            VideoMediaData videoData = (VideoMediaData) mediaData;
            videoData.setMirror(coverMaterial.isTextureMirror());
            videoData.setFlip(coverMaterial.isTextureFlip());
            videoData.updateMatrix();
        }
        if (!texture.isCreated()) {
            texture.create();
        }
        MediaPart sourceMediaPart = mediaPart.getSourcePart();
        if (sourceMediaPart != null && sourceMediaPart.getDuration() > 0) {
            if (playTime.isExport()) {
                waitSourceUpdate(mediaData, 6000);
            } else if (!playTime.isPlaying() && texture.getTextureId() != -1 && texture.getTimestamp() == -1) {
                isSkipDrawToDisplay = true;
                return;
            }
        }
        Transform transform = coverMaterial.getTransform();
        TextureCrop textureCrop = coverMaterial.getTextureCrop();
        PrimitiveDrawable drawable = nextPrimitiveDrawable(coverMaterial);
        iniDrawableToMedia(drawable, texture, shape);
        drawable.primitive.setShape(shape);
        drawable.primitive.setTextureCrop(textureCrop);
        drawable.primitive.setMatrix(transform.getMatrix());
        drawable.canvas.clear(0, 0, 0, 0);
        drawable.canvas.draw(drawable.source);
        //封面直接绘制到显示画布
        displayCanvas.clear(0, 0, 0, 1);
        // The display was cleared to opaque black just before, so nothing drawn earlier in the
        // frame shows under the cover.
        displayCanvas.draw(drawable.primitive);
    }

    /**
     * Masks the lace clip texture onto the canvas that owns the topmost queued primitive, or onto
     * the display canvas when the queue is empty. The queue is left unchanged. Nothing is drawn if
     * the owning canvas cannot be found.
     */
    @Override
    public void onLaceMaterial(LaceMaterial laceMaterial) {
        if (isDestroy || isSkipRender || laceMaterial.getLaceBorderDrawPath() == null) {
            return;
        }
        List<Primitive> list = popWaitingPrimitives(); //子
        for (Primitive drawable : list) {
            pushWaitingPrimitive(drawable);
        }
        CanvasX canvas;
        if (list.size() > 0) {
            canvas = findCanvasByDrawables(list.get(list.size() - 1));
        } else {
            canvas = displayCanvas;
        }
        if (canvas == null) {
            return;
        }
        Canvas2dTexture clipTexture = laceMaterial.getClipTexture();
        if (!clipTexture.isCreated()) {
            clipTexture.create();
        }
        PrimitiveDrawable clipPriDrawable = nextPrimitiveDrawable(laceMaterial);
        // The clip is laid out at the lace's interior size.
        GravityRectShape rectShape = new GravityRectShape(laceMaterial.getInteriorWidth(), laceMaterial.getInteriorHeight());
        // Redrawn only when the slot was rebuilt or the texture is new or marked changed, so
        // unchanged frames reuse the cached target.
        if (iniDrawableToMedia(clipPriDrawable, clipTexture, rectShape) || !clipTexture.isCreated() || clipTexture.isChanged()) {
            if (!clipTexture.isLocked()) {
                clipTexture.lockCanvas();
                applyInteriorSizeScale(laceMaterial, clipTexture.getCanvas());
                clipTexture.unlockCanvas();
            }
            clipPriDrawable.canvas.clear(0, 0, 0, 0);
            clipPriDrawable.canvas.draw(clipPriDrawable.source);
        }
        float[] drawMatrix = new float[16];
        Matrix.setIdentityM(drawMatrix, 0);
        Matrix.scaleM(drawMatrix, 0, 1.0f, -1.0f, 1.0f);
        // Same Y flip as the space clip; it is drawn below as a non-inverted mask at full opacity.
        clipPriDrawable.primitive.setMatrix(drawMatrix);
        clipPriDrawable.primitive.setShape(rectShape);
        //以遮罩方式合并
        PaintX mixSettings = new PaintX();
        mixSettings.setMask(true);
        mixSettings.setMaskInvert(false);
        mixSettings.setAlpha(1);
        canvas.draw(clipPriDrawable.primitive, mixSettings);
    }

    /**
     * Composites the queued children of a layout. Without filter children they go straight to the
     * display canvas, over the latest background. With a filter child they go to the layout's own
     * offscreen canvas, which is then queued with the layout's transform, so a filter handler can
     * work on it.
     */
    @Override
    public void onLayoutMaterial(LayoutMaterial layoutMaterial) {
        if (isDestroy || isSkipRender) {
            return;
        }
        VertexShape shape = layoutMaterial.getShape();
        if (shape == null) {
            return;
        }
        //子素材中没有滤镜时直接绘制到显示画布
        boolean drawToDisplay = true;
        for (int i = 0; i < layoutMaterial.getMaterialSize(); i++) {
            BaseMaterial child = layoutMaterial.getMaterial(i);
            // Only the main material of each direct child is checked.
            if (child != null && child.getMainMaterial() instanceof FilterMaterial) {
                drawToDisplay = false;
                break;
            }
        }
        Transform transform = layoutMaterial.getTransform();
        CanvasX layoutCanvas;
        PrimitiveDrawable layoutDrawable;
        if (drawToDisplay) {
            layoutCanvas = displayCanvas;
            // The display is filled by drawLayerBackgroundCanvasColor and the latest background is
            // drawn Y-flipped over it; then every background is released and the list emptied.
            drawLayerBackgroundCanvasColor(layoutCanvas);
            if (waitingBgList.size() > 0) {
                Primitive bgDrawable = waitingBgList.get(waitingBgList.size() - 1);
                float[] drawMatrix = new float[16];
                Matrix.setIdentityM(drawMatrix, 0);
                Matrix.scaleM(drawMatrix, 0, 1f, -1f, 1f);
                bgDrawable.setMatrix(drawMatrix);
                layoutCanvas.draw(bgDrawable);
                for (Primitive primitive : waitingBgList) {
                    primitive.release();
                }
                waitingBgList.clear();
            }
            layoutDrawable = null;
        } else {
            // Built once at baseTextureSize; the shape is updated on each use, but the size is
            // not.
            layoutDrawable = nextPrimitiveDrawable(layoutMaterial.getId() + "layout_material");
            if (layoutDrawable.primitive == null) {
                layoutDrawable.primitive = new DrawPrimitive(shape, baseTextureSize.x, baseTextureSize.y);
                layoutDrawable.primitive.init();
                layoutDrawable.canvas = createCanvasX(layoutDrawable.primitive, "layoutCanvas");
            }
            layoutCanvas = layoutDrawable.canvas;
            layoutCanvas.clear(0, 0, 0, 0);
        }
        List<Primitive> list = popWaitingPrimitives(); //子
        for (Primitive primitive : list) {
            // Queue position i is paired with child i, so each child must have queued exactly one
            // primitive. indexOf returns the first match, so a primitive queued twice pairs with
            // the earlier child.
            BaseMaterial child = layoutMaterial.getChild(list.indexOf(primitive));
            // A transformed layout premultiplies its GL matrix onto each child's matrix, which
            // puts the layout transform outside the child's.
            if (transform.isTransformed()) {
                float[] mat4 = new float[16];
                Matrix.setIdentityM(mat4, 0);
                Matrix.multiplyMM(mat4, 0, layoutMaterial.getTransform().getGLMatrix(), 0, primitive.getMatrix(), 0);
                primitive.setMatrix(mat4);
            }
            PaintX settings;
            // Only a DrawPrimitive carries its own alpha; a source primitive is drawn at full
            // opacity.
            if (primitive instanceof DrawPrimitive && ((DrawPrimitive) primitive).getAlpha() != 1.0f) {
                settings = new PaintX().setAlpha(((DrawPrimitive) primitive).getAlpha());
            } else {
                settings = null;
            }
            PrimitiveDrawable decorateDrawable;
            boolean drawDecorateOnTop;
            // Space decorations are drawn only when the layout has no space blur and the child's
            // main material is a SpaceMaterial with a decorate.
            if (layoutMaterial.getSpaceBlurRadius() == 0.0f && child != null
                    && child.getMainMaterial() instanceof SpaceMaterial) {
                SpaceMaterial spaceMaterial = (SpaceMaterial) child.getMainMaterial();
                SpaceDrawDecorate decorate = spaceMaterial.getDecorate();
                if (decorate != null) {
                    VertexShape decorateShape = decorate.getShape();
                    Canvas2dTexture drawTexture = decorate.getDrawTexture();
                    if (!drawTexture.isCreated()) {
                        drawTexture.create();
                    }
                    decorateDrawable = nextPrimitiveDrawable(decorate.getId());
                    // The decoration texture is rescaled when its source was rebuilt or it is new
                    // or changed, and only when it is not locked elsewhere. The space's shape, not
                    // the decoration's, sets the scale.
                    if ((iniDrawableToMediaNotDraw(decorateDrawable, drawTexture, decorateShape) || !drawTexture.isCreated()
                            || drawTexture.isChanged()) && !drawTexture.isLocked()) {
                        drawTexture.lockCanvas();
                        applyShapeScale(spaceMaterial.getShape(), drawTexture.getCanvas());
                        drawTexture.unlockCanvas();
                    }
                    decorateDrawable.source.setShape(decorateShape);
                    decorateDrawable.source.setRetained(true);
                    // The decoration takes the child's final matrix, so it follows the layout
                    // transform applied above.
                    decorateDrawable.source.setMatrix(primitive.getMatrix());
                    // Background decorations go under the child; the others are drawn over it
                    // after the child.
                    if (decorate.isDrawToBg()) {
                        drawPrimitiveToCanvas(layoutCanvas, decorateDrawable, settings);
                        drawDecorateOnTop = false;
                    } else {
                        drawDecorateOnTop = true;
                    }
                } else {
                    drawDecorateOnTop = false;
                    decorateDrawable = null;
                }
            } else {
                drawDecorateOnTop = false;
                decorateDrawable = null;
            }
            if (settings == null) {
                layoutCanvas.draw(primitive);
            } else {
                layoutCanvas.draw(primitive, settings);
            }
            if (drawDecorateOnTop) {
                drawPrimitiveToCanvas(layoutCanvas, decorateDrawable, settings);
                decorateDrawable.source.setRetained(false);
            }
            // Each child is released once drawn; the layout result, if any, is queued instead.
            primitive.release();
        }
        if (layoutDrawable != null) {
            layoutDrawable.primitive.setShape(shape);
            layoutDrawable.primitive.setMatrix(layoutMaterial.getTransform().getGLMatrix());
            pushWaitingPrimitive(layoutDrawable.primitive);
        }
    }

    /**
     * Applies a mask to the content below it. For content other than shape decorations, that
     * content is first rendered into its own layer and queued. The topmost queued primitive is
     * then masked in its own canvas, or the display itself is masked when the queue is empty.
     * Brushes other than MASK mask a copy instead and draw it back over the original, between
     * optional puzzle layers.
     */
    @Override
    public void onMaskDecor(MaskDecor maskDecor) {
        if (isDestroy || isSkipRender) {
            return;
        }
        boolean isShapeDecor = maskDecor.getContent() instanceof ShapeDecorMaterial;
        boolean isTextMain = maskDecor.getMainMaterial() instanceof TextMaterial;
        if (!isShapeDecor) {
            PrimitiveDrawable mainDrawable = null;
            // Text is rendered through its viewport and the pending slot is taken over, so the
            // text goes into the mask pipeline and not to the display.
            if (isTextMain) {
                TextMaterial textMaterial = (TextMaterial) maskDecor.getMainMaterial();
                //先处理文字画布
                drawCanvasWithBlend(displayCanvas, GLBlendMode.NORMAL, 1f);
                Canvas2dTexture baseRenderer = textMaterial.getViewport();
                prepareMaterialCanvas(textMaterial, baseRenderer);
                baseRenderer.unlockCanvas();
                if (isPrimaryDrawableMissing()) {
                    return;
                }
                mainDrawable = canvas2dPriDrawable;
                canvas2dPriDrawable = null;
                mainDrawable.canvas.clear(0, 0, 0, 0);
                if (maskDecor.getParent() != null) {
                    //用父级形状替换本身形状
                    VertexShape parentShape = maskDecor.getParent().getShape();
                    // The text layer uses the parent's shape instead of its own.
                    mainDrawable.primitive.setShape(parentShape);
                }
                mainDrawable.canvas.draw(mainDrawable.source);
            } else {
                drawCanvasWithBlend(displayCanvas, GLBlendMode.NORMAL, 1f);
                canvas2dPriDrawable = null;
                // Non-text content uses the decor's canvas texture. Without one, nothing is queued
                // and the mask applies to whatever is already queued.
                Canvas2dTexture baseRenderer = getMediaTexture(maskDecor);
                if (baseRenderer != null) {
                    if (!baseRenderer.isCreated()) {
                        baseRenderer.create();
                    }
                    if (!baseRenderer.isLocked()) {
                        baseRenderer.lockCanvas();
                        // Keyed by the decor's hash code, so each decor instance gets its own
                        // slot.
                        mainDrawable = nextPrimitiveDrawable(maskDecor.hashCode() + "_c2d");
                        iniDrawableToMedia(mainDrawable, baseRenderer, maskDecor.getShape());
                        baseRenderer.unlockCanvas();
                        mainDrawable.canvas.clear(0, 0, 0, 0);
                        mainDrawable.canvas.draw(mainDrawable.source);
                    }
                }
            }
            if (mainDrawable != null) {
                pushWaitingPrimitive(mainDrawable.primitive);
            }
        }
        List<Primitive> list = popWaitingPrimitives(); //子
        for (Primitive drawable : list) {
            pushWaitingPrimitive(drawable);
        }
        CanvasX canvas;
        Primitive bottomChild = null; //底层图元
        if (list.size() > 0) {
            bottomChild = list.get(list.size() - 1);
            canvas = findCanvasByDrawables(bottomChild); //画布
        } else {
            canvas = null;
        }
        boolean isMainCanvas = false;
        // With an empty queue, pending 2D content is flushed and the whole display target is
        // masked.
        if (bottomChild == null) {
            drawCanvasWithBlend(displayCanvas, GLBlendMode.NORMAL, 1f);
            canvas = displayCanvas; //根画布
            bottomChild = displayPrimitive;
            isMainCanvas = true;
        }
        if (canvas != null) {
            MaskBrush maskBrush = maskDecor.getMaskBrush();
            float[] originMat4 = null;
            CanvasX maskCanvas = canvas;
            Primitive cloneDrawable = null;
            //若为复制遮罩，生产相应的复制品
            if (maskBrush.getBrushType() != MaskBrush.BrushType.MASK) {
                // Any brush other than MASK works on a copy. bottomChild is drawn into the copy
                // slot, the brush is applied with the shared filter, and the mask later goes on
                // the copy, so the original stays intact.
                originMat4 = bottomChild.getMatrix();
                //执行复制
                PrimitiveDrawable replicaDrawable = nextPrimitiveDrawable(maskDecor + "clone");
                // The copy slot is rebuilt at the bottom child's size whenever a different
                // primitive is at the bottom.
                if (replicaDrawable.source == null || replicaDrawable.source != bottomChild) {
                    replicaDrawable.source = bottomChild;
                    int width = bottomChild.getWidth();
                    int height = bottomChild.getHeight();
                    GravityRectShape rectShape = new GravityRectShape(width, height);
                    replicaDrawable.primitive = new DrawPrimitive(rectShape, width, height);
                    replicaDrawable.primitive.init();
                    replicaDrawable.canvas = createCanvasX(replicaDrawable.primitive, " replica material ");
                }
                cloneDrawable = replicaDrawable.primitive;
                replicaDrawable.canvas.clear(0, 0, 0, 0);
                float[] mat4 = new float[16];
                Matrix.setIdentityM(mat4, 0);
                // Pixel export draws the copy flipped on Y; otherwise the identity matrix is used.
                if (playTime.isExport() && playTime.isPixelExport()) {
                    Matrix.scaleM(mat4, 0, 1.0f, -1.0f, 1.0f);
                }
                bottomChild.setMatrix(mat4);
                replicaDrawable.canvas.draw(bottomChild);
                maskBrush.applyBrush(replicaDrawable.canvas, canvasFilter);
                maskCanvas = replicaDrawable.canvas;
                // The bottom child keeps an identity matrix until its original matrix is put back
                // at the end.
                Matrix.setIdentityM(mat4, 0);
                bottomChild.setMatrix(mat4);
            }
            Canvas2dTexture drawer = maskDecor.getDrawer();
            if (!drawer.isCreated()) {
                drawer.create();
            }
            boolean reRender = false;
            PrimitiveDrawable rendererDrawable = nextPrimitiveDrawable(maskDecor);
            VertexShape shape = maskDecor.getShape();
            if (shape != null) {

                // The mask drawer is rescaled and redrawn only when its slot was rebuilt or it is
                // new or changed.
                boolean isCanvas = iniDrawableToMedia(rendererDrawable, drawer, shape);
                if (isCanvas || drawer.isCreated() == false || drawer.isChanged()) {
                    if (!drawer.isLocked()) {
                        reRender = true;
                        drawer.lockCanvas();
                        //如果是ShapeDecor或非文字素材，使用顶点计算裁剪与缩放
                        //文字素材使用内部尺寸
                        if (isShapeDecor || !isTextMain) {
                            // Shape decorations and non-text content use the shape's vertices for
                            // scale and offset; text uses only its interior size.
                            applyInteriorScale(maskDecor, drawer.getCanvas());
                        }else {
                            applyInteriorSizeScale(maskDecor,drawer.getCanvas());
                        }
                        drawer.unlockCanvas();
                    }
                    //绘制到指定的画布之上
                    rendererDrawable.canvas.clear(0, 0, 0, 0);

                    rendererDrawable.canvas.draw(rendererDrawable.source);

                }
                rendererDrawable.primitive.setShape(shape);
                //文字素材（非ShapeDecor）需要使用本身的变换矩阵
                if (!isShapeDecor && isTextMain) {
                    // Only text content takes the decor's own GL matrix; for other content the
                    // target keeps its existing matrix.
                    float[] mat4 = maskDecor.getTransform().getGLMatrix();
                    rendererDrawable.primitive.setMatrix(mat4);
                }

                //绘制到复制画布时反转y轴
                float[] drawOriginMat4 = null;
                // When masking a copy rather than the display, the mask is Y-flipped for the draw
                // and restored afterwards.
                if (!isMainCanvas && maskBrush.getBrushType() != MaskBrush.BrushType.MASK) {
                    drawOriginMat4 = rendererDrawable.primitive.getMatrix();
                    float[] flip = new float[16];
                    float[] finalMatrix = new float[16];
                    Matrix.setIdentityM(flip, 0);
                    Matrix.setIdentityM(finalMatrix, 0);
                    Matrix.scaleM(flip, 0, 1.0f, -1.0f, 1.0f);
                    Matrix.multiplyMM(finalMatrix, 0, flip, 0, drawOriginMat4, 0);
                    rendererDrawable.primitive.setMatrix(finalMatrix);
                }

                PaintX maskSettings = new PaintX();
                maskSettings.setMask(true);
                maskSettings.setMaskInvert(maskBrush.isInvert());
                // Invert comes from the brush, and the animated alpha fades the mask.
                maskSettings.setAlpha(maskDecor.getAnimatedAlpha());
                maskCanvas.draw(rendererDrawable.primitive, maskSettings);

                //绘制后再复原
                if (drawOriginMat4 != null) {
                    rendererDrawable.primitive.setMatrix(drawOriginMat4);
                }

                // Puzzle styles can add a layer before and after the copy, so the draw order on
                // the canvas is pre layer, copy, post layer.
                MaskStyle maskStyle = maskDecor.getMaskStyle();
                if (maskStyle instanceof PuzzleMaskStyle) {
                    PuzzleMaskStyle puzzleStyle = (PuzzleMaskStyle) maskStyle;
                    if (puzzleStyle.hasPreDrawLayer()) {
                        Canvas2dTexture preDrawLayer = puzzleStyle.getPreDrawLayer();
                        if (!preDrawLayer.isCreated()) {
                            preDrawLayer.create();
                        }
                        PrimitiveDrawable stylePreDrawable = nextPrimitiveDrawable(maskDecor.getId() + "_puzzle_style_pre");
                        isCanvas = iniDrawableToMedia(stylePreDrawable, preDrawLayer, shape);
                        // A mask redraw forces the pre layer to redraw too; the post layer follows
                        // the same rule.
                        if (reRender || isCanvas || preDrawLayer.isCreated() == false || preDrawLayer.isChanged()) {
                            if (!preDrawLayer.isLocked()) {
                                preDrawLayer.lockCanvas();
                                applyInteriorScale(maskDecor, preDrawLayer.getCanvas());
                                preDrawLayer.unlockCanvas();
                            }
                            //绘制到指定的画布之上
                            stylePreDrawable.canvas.clear(0, 0, 0, 0);
                            stylePreDrawable.canvas.draw(stylePreDrawable.source);
                        }
                        canvas.draw(stylePreDrawable.primitive);
                    }
                }

                // The brushed copy goes back over the original, in the bottom primitive's own
                // canvas.
                if (cloneDrawable != null) {
                    canvas.draw(cloneDrawable);
                }
                if (maskStyle instanceof PuzzleMaskStyle) {
                    PuzzleMaskStyle puzzleStyle = (PuzzleMaskStyle) maskStyle;
                    if (puzzleStyle.hasPostDrawLayer()) {
                        Canvas2dTexture postDrawLayer = puzzleStyle.getPostDrawLayer();
                        if (!postDrawLayer.isCreated()) {
                            postDrawLayer.create();
                        }
                        PrimitiveDrawable stylePostDrawable = nextPrimitiveDrawable(maskDecor.getId() + "_puzzle_style_post");
                        isCanvas = iniDrawableToMedia(stylePostDrawable, postDrawLayer, shape);
                        if (reRender || isCanvas || postDrawLayer.isCreated() == false || postDrawLayer.isChanged()) {
                            if (!postDrawLayer.isLocked()) {
                                postDrawLayer.lockCanvas();
                                applyInteriorScale(maskDecor, postDrawLayer.getCanvas());
                                postDrawLayer.unlockCanvas();
                            }
                            //绘制到指定的画布之上
                            stylePostDrawable.canvas.clear(0, 0, 0, 0);
                            stylePostDrawable.canvas.draw(stylePostDrawable.source);
                        }
                        canvas.draw(stylePostDrawable.primitive);
                    }
                }
                // Restores the bottom child's matrix, which was replaced while copying.
                if (originMat4 != null) {
                    bottomChild.setMatrix(originMat4);
                }
            }
        }
    }

    /**
     * Applies a filter material to the canvas that owns the topmost queued primitive, leaving the
     * queue unchanged. With an empty queue it filters the display canvas, but only at root level;
     * otherwise nothing is drawn.
     */
    @Override
    public void onFilterMaterial(FilterMaterial filterMaterial) {
        if (isDestroy || isSkipRender || filterMaterial.getParent() == null) {
            return;
        }
        // Pending 2D content is flushed first, so a filter on the display covers it too.
        drawCanvasWithBlend(displayCanvas, GLBlendMode.NORMAL, 1f);
        List<Primitive> bottomDrawables = popWaitingPrimitives(); //子
        for (Primitive drawable : bottomDrawables) {
            pushWaitingPrimitive(drawable);
        }
        CanvasX canvas = null; //画布
        if (bottomDrawables.size() > 0) {
            canvas = findCanvasByDrawables(bottomDrawables.get(bottomDrawables.size() - 1));
        } else {
            if (filterMaterial.getParent() instanceof RootMaterial) {
                //作为根素材处理
                canvas = displayCanvas;
            }
        }
        if (canvas != null) {
            // The filter material draws itself using the shared canvasFilter.
            filterMaterial.drawFilter(canvas, canvasFilter);
        }
    }

    /**
     * Handles animation nodes. A picture-in-picture parent with canvas-texture content is rendered
     * here as a queued layer, but only during an active transition. Otherwise, a crop strategy
     * copies the topmost primitive through an adjusted texture crop, and a transform strategy with
     * active motion blur redraws it slightly shrunk. Other strategies do nothing.
     */
    @Override
    public void onAnimationMaterial(AnimateMaterial animateMaterial) {
        if (isDestroy || isSkipRender || animateMaterial.getParent() == null) {
            return;
        }
        BaseMaterial parentMaterial = animateMaterial.getParent();
        BaseMaterial faceMaterial = parentMaterial.getNodeFace();
        //父级为PIP且内容为画布纹理时需要独立处理
        if (faceMaterial instanceof PipMaterial) {
            PipMaterial pip = (PipMaterial) faceMaterial;
            Canvas2dTexture baseRenderer = getMediaTexture(pip);
            if (pip.getContent() instanceof TextureMaterial && baseRenderer != null) {
                // Without an active transition, the wrapper handler draws this content itself.
                if (!hasActiveTransition(pip)) {
                    return;
                }
                drawCanvasWithBlend(displayCanvas, GLBlendMode.NORMAL, 1f);
                renderMaterial(pip, baseRenderer, pip.getAnimatedAlpha());
                if (isPrimaryDrawableMissing()) {
                    return;
                }
                canvas2dPriDrawable.canvas.clear(0, 0, 0, 0);
                canvas2dPriDrawable.canvas.draw(canvas2dPriDrawable.source);
                DrawPrimitive drawablePrimitive = canvas2dPriDrawable.primitive;
                if (drawablePrimitive != null) {
                    pushWaitingPrimitive(drawablePrimitive);
                }
                canvas2dPriDrawable = null;
                return;
            }
        }
        AnimatedStrategy strategy = animateMaterial.getStrategy();
        //判断strategy类型
        if (strategy instanceof CropStrategy) {
            //裁剪动画，使用新的Shape进行裁剪
            GravityRectShape rectShape = new GravityRectShape(viewWidth, viewHeight);
            CropStrategy cropStrategy = (CropStrategy) strategy;
            List<Primitive> coverDrawables = popWaitingPrimitives();
            if (coverDrawables.size() > 0) {
                Primitive coverDrawable = coverDrawables.get(coverDrawables.size() - 1);
                // Built once at baseTextureSize with a view-sized rectangle; the result is later
                // shown with displayShape.
                PrimitiveDrawable animationDrawable = nextPrimitiveDrawable(animateMaterial);
                if (animationDrawable.primitive == null) {
                    animationDrawable.primitive = new DrawPrimitive(rectShape, baseTextureSize.x, baseTextureSize.y);
                    animationDrawable.primitive.init();
                    animationDrawable.canvas = createCanvasX(animationDrawable.primitive, " animationMaterial ");
                }
                float[] drawMatrix = new float[16];
                Matrix.setIdentityM(drawMatrix, 0);
                Matrix.scaleM(drawMatrix, 0, 1f, -1f, 1f);
                animationDrawable.primitive.setMatrix(drawMatrix);

                animationDrawable.primitive.setShape(rectShape);
                animationDrawable.canvas.clear(0, 0, 0, 0);
                animationDrawable.canvas.draw(coverDrawable);
                //先压入上面层
                for (int i = 0; i < coverDrawables.size() - 1; i++) {
                    Primitive drawable = coverDrawables.get(i);
                    pushWaitingPrimitive(drawable);
                }
                // The copy is pushed after the other entries, so it takes the original's place on
                // top.
                pushWaitingPrimitive(animationDrawable.primitive);
                // update runs before the crop matrix is read. The aspect correction below is
                // multiplied in and written back into the same array.
                cropStrategy.getTextureCrop().update();
                animationDrawable.primitive.setShape(displayShape);//修正为当前View的大小进行绘制

                //矩阵处理
                float ratio = aspectRatio;
                float[] matrix = cropStrategy.getTextureCrop().getTextureCropMatrix();
                float[] viewportMatrix = new float[16];
                Matrix.setIdentityM(viewportMatrix, 0);
                // Corrects the crop for the view's aspect. A ratio of 0.5625 scales x by about
                // 1.778 and shifts it by -0.21875; a ratio of 2 scales y by 2 and shifts it by
                // -0.25.
                if (ratio <= 1) {
                    Matrix.scaleM(viewportMatrix, 0, 1 / ratio, 1f, 1f);
                    Matrix.translateM(viewportMatrix, 0, -(1f - ratio) / 2f, 0, 0);
                } else {
                    Matrix.scaleM(viewportMatrix, 0, 1f, ratio, 1f);
                    Matrix.translateM(viewportMatrix, 0, 0, -(1 - 1 / ratio) / 2f, 0);
                }
                float[] croppedMatrix = new float[16];
                Matrix.multiplyMM(croppedMatrix, 0, viewportMatrix, 0, matrix, 0);
                System.arraycopy(croppedMatrix, 0, matrix, 0, 16);
                animationDrawable.primitive.setTextureCrop(cropStrategy.getTextureCrop());
            }
        } else if (strategy instanceof TransStrategy) {
            //判断是否是运动模糊动画
            FilterMaterial filterMaterialNode = null;
            // Only a MOTION_BLUR filter child enables this path. Without one, or with an animated
            // mix of 0, the queue is left untouched.
            for (int i = 0; i < animateMaterial.getMaterialSize(); i++) {
                BaseMaterial node = animateMaterial.getMaterial(i);
                if (node instanceof FilterMaterial) {
                    FilterMaterial temp = (FilterMaterial) node;
                    if (temp.getFilterType() == GPUFilterType.MOTION_BLUR) {
                        filterMaterialNode = temp;
                        break;
                    }
                }
            }
            if (filterMaterialNode==null){
                return;
            }

            float mix = filterMaterialNode.getAnimated().getAnimatedMix(filterMaterialNode.getFilterMix());
            if (mix == 0f) { //无需运动模糊
                return;
            }
            List<Primitive> coverDrawables = popWaitingPrimitives();
            if (coverDrawables.size() > 0) {
                Primitive coverDrawable = coverDrawables.get(coverDrawables.size() - 1);
                PrimitiveDrawable animationDrawable = nextPrimitiveDrawable(animateMaterial);
                float width = coverDrawable.getWidth();
                float height = coverDrawable.getHeight();
                //判断animationDrawable是否要初始化Primitive
                if (animationDrawable.primitive == null || animationDrawable.source != coverDrawable) {
                    // The slot is rebuilt at the cover's size whenever a different primitive is on
                    // top.
                    animationDrawable.source = coverDrawable;
                    GravityRectShape rectShape = new GravityRectShape(width, height);
                    animationDrawable.primitive = new DrawPrimitive(rectShape, (int) width, (int) height);
                    animationDrawable.primitive.init();
                    animationDrawable.canvas = createCanvasX(animationDrawable.primitive, " animationMaterial");
                }
                // The copy inherits the cover's shape, crop and matrix, so it replaces the cover
                // in place.
                animationDrawable.primitive.setShape(coverDrawable.getShape());
                animationDrawable.primitive.setTextureCrop(coverDrawable.getTextureCrop());
                animationDrawable.primitive.setMatrix(coverDrawable.getMatrix());
                animationDrawable.canvas.clear(0, 0, 0, 0);
                //重置坐标系
                GravityRectShape old = new GravityRectShape(width, height);
                // The cover is redrawn as a plain rectangle of its own size, and it keeps this
                // replaced shape afterwards.
                coverDrawable.setShape(old);
                float[] matrix = new float[16];
                Matrix.setIdentityM(matrix, 0);
                // Shrinks the cover by 8 pixels per unit of mix, relative to its width: mix 0.5 on
                // a 1000-pixel-wide cover gives 0.996. Y is negated for the offscreen-to-offscreen
                // flip.
                float scale = 1 - mix * 8.0f / width;
                Matrix.scaleM(matrix, 0, scale, -scale, 1f);
                coverDrawable.setMatrix(matrix);
                animationDrawable.canvas.draw(coverDrawable);
                for (int i = 0; i < coverDrawables.size() - 1; i++)
                    pushWaitingPrimitive(coverDrawables.get(i));
                pushWaitingPrimitive(animationDrawable.primitive);

            }
        }
    }

    /**
     * Builds a background layer at the base size and appends it to waitingBgList. A colour
     * background fills the layer. Otherwise the topmost queued primitive is drawn over opaque
     * black with the background's shape and transform, and the other entries are pushed back.
     */
    @Override
    public void onBgWrapper(BgMaterial bgMaterial) {
        if (isDestroy || isSkipRender) {
            return;
        }
        Primitive drawable; //图元
        if (bgMaterial.getContent() instanceof ColorMaterial) {
            ColorMaterial colorMaterial = (ColorMaterial) bgMaterial.getContent();
            //绘制
            PrimitiveDrawable bgDrawable = nextPrimitiveDrawable(bgMaterial);
            iniDrawableToBg(bgDrawable);
            bgDrawable.primitive.setShape(displayShape);
            // The colour's getFBlur value is used as the blue component.
            bgDrawable.canvas.clear(colorMaterial.getFRed(), colorMaterial.getFGreen(), colorMaterial.getFBlur(), 1f);
            // Colour backgrounds touch only the background list, not the queue.
            waitingBgList.add(bgDrawable.primitive);
            return;
        } else {
            List<Primitive> bgDrawables = popWaitingPrimitives(); //子
            if (bgDrawables.size() > 0) {
                if (bgDrawables.size() > 1) {
                    for (int i = 0; i < bgDrawables.size() - 1; i++) {
                        Primitive bottomDrawable = bgDrawables.get(i);
                        pushWaitingPrimitive(bottomDrawable);
                    }
                    drawable = bgDrawables.get(bgDrawables.size() - 1);
                } else {
                    drawable = bgDrawables.get(0);
                }
                //绘制到画布
                PrimitiveDrawable bgDrawable = nextPrimitiveDrawable(bgMaterial);
                iniDrawableToBg(bgDrawable);
                drawable.setShape(bgMaterial.getShape());
                drawable.setMatrix(bgMaterial.getTransform().getMatrix());
                bgDrawable.primitive.setShape(displayShape);
                bgDrawable.canvas.clear(0, 0, 0, 1);
                bgDrawable.canvas.draw(drawable);
                waitingBgList.add(bgDrawable.primitive);
                // The source has been copied into the background layer, so it is released.
                drawable.release(); //回收一下
            }
        }
    }

    /**
     * Composites a blend wrapper's topmost queued primitive. At root level it goes onto the
     * display, with pending 2D content flushed first. Otherwise it is blended into the canvas of
     * the primitive just below it, which stays queued. Nothing is drawn while the video layer is
     * being skipped.
     */
    @Override
    public void onBlandWrapper(BlendMaterial blendMaterial) {
        if (isDestroy || isSkipRender || isSkipDrawVideoLayer) {
            return;
        }
        boolean isRootParent = blendMaterial.getParent() instanceof RootMaterial;
        if (isRootParent) {
            drawCanvasWithBlend(displayCanvas, GLBlendMode.NORMAL, 1f);
        }
        List<Primitive> list = popWaitingPrimitives(); //子
        if (list.size() > 0) {
            Primitive child = list.get(list.size() - 1);
            child.setMatrix(blendMaterial.getTransform().getMatrix());
            CanvasX blendCanvas;
            if (isRootParent) {
                blendCanvas = displayCanvas;
            } else if (list.size() >= 2) {
                //混合到下一层图元所在的画布
                Primitive bottomChild = list.get(list.size() - 2);
                blendCanvas = findCanvasByDrawables(bottomChild);
                // Entries below the two in use are pushed back in order, dropping nulls, and the
                // bottom child follows, so the stack keeps its order without the blended top.
                for (int i = 0; i < list.size() - 2; i++) {
                    Primitive drawable = list.get(i);
                    if (drawable != null) {
                        pushWaitingPrimitive(drawable);
                    }
                }
                pushWaitingPrimitive(bottomChild);
            } else {
                blendCanvas = null;
            }
            if (blendCanvas != null) {
                PaintX settings = new PaintX();
                settings.setBlendMode(blendMaterial.getBlendMode());
                settings.setAlpha(blendMaterial.getAlpha());
                // Only blends onto the display get the Y flip for non-normal modes.
                if (settings.getBlendMode() != GLBlendMode.NORMAL && isRootParent) {
                    float[] mat4 = child.getMatrix();
                    float[] flip = new float[16];
                    float[] finalMatrix = new float[16];
                    Matrix.setIdentityM(flip, 0);
                    Matrix.setIdentityM(finalMatrix, 0);
                    Matrix.scaleM(flip, 0, 1.0f, -1.0f, 1.0f);
                    Matrix.multiplyMM(finalMatrix, 0, flip, 0, mat4, 0);
                    child.setMatrix(finalMatrix);
                }
                blendCanvas.draw(child, settings);
                child.release();
            }
        }
    }

    /**
     * Duplicates the topmost queued primitive. Its slot's source is redrawn into a new target
     * shaped by the replica material and sized like the source, and that target is queued on top
     * of the original. If the top primitive belongs to no slot, nothing is copied.
     */
    @Override
    public void onReplicaMaterial(ReplicaMaterial replicaMaterial) {
        if (isDestroy || isSkipRender) {
            return;
        }
        List<Primitive> list = popWaitingPrimitives(); //子
        if (list.size() > 0) {
            for (Primitive drawable : list) {
                pushWaitingPrimitive(drawable);
            }
            Primitive topChild = list.get(list.size() - 1);
            //查找顶层图元对应的源图元
            Primitive sourcePrimitive = null;
            for (PrimitiveDrawable drawable : priDrawableList) {
                if (drawable.primitive == topChild) {
                    sourcePrimitive = drawable.source;
                    break;
                }
            }
            if (sourcePrimitive != null) {
                PrimitiveDrawable replicaDrawable = nextPrimitiveDrawable(replicaMaterial);
                // Rebuilt whenever a different primitive is on top, so the copy always matches the
                // current child.
                if (replicaDrawable.source == null || replicaDrawable.source != topChild) {
                    replicaDrawable.source = topChild;
                    int width = sourcePrimitive.getWidth();
                    int height = sourcePrimitive.getHeight();
                    VertexShape shape = replicaMaterial.getShape();
                    replicaDrawable.primitive = new DrawPrimitive(shape, width, height);
                    replicaDrawable.primitive.init();
                    replicaDrawable.canvas = createCanvasX(replicaDrawable.primitive, " replica material ");
                }
                replicaDrawable.canvas.clear(0, 0, 0, 0);
                replicaDrawable.canvas.draw(sourcePrimitive);
                pushWaitingPrimitive(replicaDrawable.primitive);
            }
        }
    }

    /**
     * Renders a shape decoration into its own canvas and queues it with the decoration's
     * transform. The content comes from text, from a canvas texture or from the queue. It is drawn
     * once per media rect with that rect's transform and clip. An optional blend layer, an
     * optional mask and the frame texture then go on top.
     */
    @Override
    public void onShapeDecor(ShapeDecorMaterial shapeDecor) {
        if (isDestroy || isSkipRender) {
            return;
        }
        VertexShape shape = shapeDecor.getShape();
        BaseShapeStyle shapeStyle = shapeDecor.getShapeStyle();
        if (shape == null || shapeStyle == null) {
            return;
        }
        // One canvas per shape style id, built once at baseTextureSize.
        PrimitiveDrawable decorDrawable = nextPrimitiveDrawable(shapeStyle.getId() + "_decor_shape");
        boolean isNewCanvas;
        if (decorDrawable.primitive == null) {
            decorDrawable.primitive = new DrawPrimitive(shape, baseTextureSize.x, baseTextureSize.y);
            decorDrawable.primitive.init();
            decorDrawable.canvas = createCanvasX(decorDrawable.primitive, "ShapeDecorCanvas");
            isNewCanvas = true;
        } else {
            isNewCanvas = false;
        }
        CanvasX decorCanvas = decorDrawable.canvas;
        decorDrawable.primitive.setShape(shape);
        List<MediaRect> mediaRects = shapeDecor.getMediaRects();
        Canvas2dTexture mediaTexture = getMediaTexture(shapeDecor);
        List<Primitive> list = popWaitingPrimitives(); //子
        //混合层与内容图元在等待队列中的位置，-1表示不从队列中取
        int blendIndex;
        Primitive content;
        int contentIndex;
        if (shapeDecor.getMainMaterial() instanceof TextMaterial) {
            drawCanvasWithBlend(displayCanvas, GLBlendMode.NORMAL, 1f);
            TextMaterial textMaterial = (TextMaterial) shapeDecor.getMainMaterial();
            Canvas2dTexture baseRenderer = textMaterial.getViewport();
            prepareMaterialCanvas(textMaterial, baseRenderer);
            baseRenderer.unlockCanvas();
            PrimitiveDrawable textDrawable = canvas2dPriDrawable;
            canvas2dPriDrawable = null;
            // For text and canvas-texture content, a blend layer in the first rect takes the
            // topmost queued primitive.
            blendIndex = mediaRects.size() > 0 && mediaRects.get(0).blendLayer != null
                    ? list.size() - 1 : -1;
            if (textDrawable != null) {
                textDrawable.canvas.clear(0, 0, 0, 0);
                float[] mat4 = new float[16];
                BaseMaterial parent = shapeDecor.getParent();
                // The text is drawn with y scaled by the parent's height-to-width ratio (1 without
                // a parent); a parent 1080 wide and 1920 high gives about 1.778. The source matrix
                // is reset after the draw.
                float ratio = parent != null ? parent.getShapeHeight() / parent.getShapeWidth() : 1.0f;
                Matrix.setIdentityM(mat4, 0);
                Matrix.scaleM(mat4, 0, 1.0f, ratio, 1.0f);
                textDrawable.source.setMatrix(mat4);
                textDrawable.canvas.draw(textDrawable.source);
                Matrix.setIdentityM(mat4, 0);
                textDrawable.source.setMatrix(mat4);
                content = textDrawable.primitive;
            } else {
                content = null;
            }
            contentIndex = -1;
        } else {
            drawCanvasWithBlend(displayCanvas, GLBlendMode.NORMAL, 1f);
            if (mediaTexture == null) {
                // For queued content, the top entry is the content and the entry below it is the
                // blend layer. With an empty queue both indices are -1 and nothing is taken; with
                // one entry the blend index is -1.
                contentIndex = list.size() - 1;
                if (mediaRects != null && mediaRects.size() > 0
                        && mediaRects.get(0).blendLayer != null) {
                    blendIndex = list.size() - 2;
                    content = null;
                } else {
                    content = null;
                    blendIndex = -1;
                }
            } else {
                blendIndex = mediaRects.size() > 0 && mediaRects.get(0).blendLayer != null
                        ? list.size() - 1 : -1;
                if (!mediaTexture.isCreated()) {
                    mediaTexture.create();
                }
                if (!mediaTexture.isLocked()) {
                    mediaTexture.lockCanvas();
                    PrimitiveDrawable mediaDrawable = nextPrimitiveDrawable(shapeStyle.getId() + "_c2d");
                    iniDrawableToMedia(mediaDrawable, mediaTexture, shapeDecor.getContentShape());
                    mediaTexture.unlockCanvas();
                    mediaDrawable.canvas.clear(0, 0, 0, 0);
                    mediaDrawable.canvas.draw(mediaDrawable.source);
                    content = mediaDrawable.primitive;
                } else {
                    content = null;
                }
                contentIndex = -1;
            }
        }
        Primitive blendPrimitive = null;
        // Entries at the chosen indices are taken out; the rest go back in order. indexOf returns
        // the first match, so a primitive queued twice is judged by its first position.
        for (Primitive primitive : list) {
            if (contentIndex != -1 && list.indexOf(primitive) == contentIndex) {
                content = primitive;
                continue;
            }
            if (blendIndex != -1 && list.indexOf(primitive) == blendIndex) {
                blendPrimitive = primitive;
                continue;
            }
            pushWaitingPrimitive(primitive);
        }
        decorCanvas.clear(0, 0, 0, 0);
        if (mediaRects != null) {
            for (MediaRect mediaRect : mediaRects) {
                if (content != null) {
                    content.setShape(shapeDecor.getContentShape());
                    // Each rect draws the same content with its own GL matrix, Y-flipped for the
                    // offscreen canvas.
                    float[] rectMatrix = mediaRect.transform.getGLMatrix();
                    float[] flip = new float[16];
                    float[] finalMatrix = new float[16];
                    Matrix.setIdentityM(flip, 0);
                    Matrix.setIdentityM(finalMatrix, 0);
                    Matrix.scaleM(flip, 0, 1.0f, -1.0f, 1.0f);
                    Matrix.multiplyMM(finalMatrix, 0, flip, 0, rectMatrix, 0);
                    content.setMatrix(finalMatrix);
                    PaintX settings = new PaintX();
                    RectF rect = mediaRect.getRect();
                    //计算该区域在画布上的裁剪范围
                    if (isNewCanvas || mediaRect.clipRect == null && rect != null) {
                        // The clip rectangle is computed once per rect and cached; it is computed
                        // again whenever the canvas was just created.
                        RectF mappedRect = new RectF(rect);
                        float rotation = mediaRect.rotation;
                        // For a quarter-turn rotation, the rect is turned -90 degrees about the
                        // origin and shifted down by the interior height. With a height of 1000,
                        // the rect (0, 0, 100, 50) becomes (0, 900, 50, 1000).
                        if (rotation != 0.0f && rotation % 90.0f == 0.0f) {
                            android.graphics.Matrix rotateMatrix = new android.graphics.Matrix();
                            rotateMatrix.postRotate(-90.0f, 0.0f, 0.0f);
                            rotateMatrix.postTranslate(0.0f, shapeDecor.getInteriorHeight());
                            rotateMatrix.mapRect(mappedRect);
                        }
                        // Converts to bottom-up y: the rect (0, 900, 50, 1000) with a height of
                        // 1000 gives the points (0, 0, 50, 100).
                        float[] points = {mappedRect.left, shapeDecor.getInteriorHeight() - mappedRect.bottom, mappedRect.right,
                                shapeDecor.getInteriorHeight() - mappedRect.top};
                        android.graphics.Matrix scaleMatrix = new android.graphics.Matrix();
                        // Maps the 2000-unit design space to pixels: a 1080 by 1920 canvas gives
                        // 0.96. The axis where the shape and canvas aspects differ is then
                        // stretched by the ratio of their design sizes.
                        float canvasScale = Math.max(decorCanvas.getWidth(), decorCanvas.getHeight()) / 2000.0f;
                        float canvasRatio = decorCanvas.getAspectRatio();
                        float shapeRatio = shape.getAspectRatio();
                        PointF shapeSize = VertexShape.scaleTo2000(shape.getWidth(), shape.getHeight());
                        PointF canvasSize = VertexShape.scaleTo2000(decorCanvas.getWidth(), decorCanvas.getHeight());
                        scaleMatrix.postScale(canvasScale, canvasScale);
                        if (shapeRatio > canvasRatio) {
                            scaleMatrix.postScale(1.0f, canvasSize.y / shapeSize.y);
                        } else {
                            scaleMatrix.postScale(canvasSize.x / shapeSize.x, 1.0f);
                        }
                        scaleMatrix.mapPoints(points);
                        // Coordinates are truncated to whole pixels.
                        mediaRect.clipRect = new int[]{(int) points[0], (int) points[1], (int) points[2], (int) points[3]};
                    }
                    // Full rects draw without a clip; other rects are clipped, with opaque black
                    // as the clip colour.
                    if (!mediaRect.isFullRect()) {
                        settings.setClipRect(mediaRect.clipRect);
                        settings.setClipColor(0.0f, 0.0f, 0.0f, 1.0f);
                    }
                    settings.setAlpha(shapeDecor.getAnimatedAlpha());
                    decorCanvas.draw(content, settings);
                }
            }
            // The blend layer uses the first rect's blend transform and mode, defaulting to ADD,
            // and is released after drawing.
            if (blendPrimitive != null) {
                MediaRect mediaRect = mediaRects.get(0);
                blendPrimitive.setMatrix(mediaRect.blendTransform.getGLMatrix());
                PaintX settings = new PaintX();
                GLBlendMode blendMode = mediaRect.blendMode;
                settings.setBlendMode(blendMode == null ? GLBlendMode.ADD : blendMode);
                settings.setAlpha(1.0f);
                decorCanvas.draw(blendPrimitive, settings);
                blendPrimitive.release();
            }
            Canvas2dTexture maskTexture = shapeDecor.getMaskTexture();
            if (maskTexture != null) {
                if (!maskTexture.isCreated()) {
                    maskTexture.create();
                }
                PrimitiveDrawable maskDrawable = nextPrimitiveDrawable(shapeStyle.getId() + "_mask");
                // The mask and frame textures are redrawn only when their slots were rebuilt or
                // the textures are new or changed.
                if (iniDrawableToMedia(maskDrawable, maskTexture, shape) || !maskTexture.isCreated() || maskTexture.isChanged()) {
                    if (!maskTexture.isLocked()) {
                        maskTexture.lockCanvas();
                        applyInteriorScale(shapeDecor, maskTexture.getCanvas());
                        maskTexture.unlockCanvas();
                    }
                    maskDrawable.canvas.clear(0, 0, 0, 0);
                    maskDrawable.canvas.draw(maskDrawable.source);
                }
                PaintX settings = new PaintX();
                settings.setMask(true);
                // The mask is drawn over everything already on the decoration canvas.
                decorCanvas.draw(maskDrawable.primitive, settings);
            }
            Canvas2dTexture frameTexture = shapeDecor.getFrameTexture();
            if (!frameTexture.isCreated()) {
                frameTexture.create();
            }
            PrimitiveDrawable frameDrawable = nextPrimitiveDrawable(shapeStyle.getId() + "_frame");
            if (iniDrawableToMedia(frameDrawable, frameTexture, shape) || !frameTexture.isCreated() || frameTexture.isChanged()) {
                if (!frameTexture.isLocked()) {
                    frameTexture.lockCanvas();
                    applyInteriorScale(shapeDecor, frameTexture.getCanvas());
                    frameTexture.unlockCanvas();
                }
                frameDrawable.canvas.clear(0, 0, 0, 0);
                frameDrawable.canvas.draw(frameDrawable.source);
            }
            float animatedAlpha = shapeDecor.getAnimatedAlpha();
            // The frame is drawn Y-flipped and its matrix is restored afterwards; an alpha below 1
            // uses paint settings.
            float[] originMatrix = frameDrawable.primitive.getMatrix();
            float[] flip = new float[16];
            float[] finalMatrix = new float[16];
            Matrix.setIdentityM(flip, 0);
            Matrix.setIdentityM(finalMatrix, 0);
            Matrix.scaleM(flip, 0, 1.0f, -1.0f, 1.0f);
            Matrix.multiplyMM(finalMatrix, 0, flip, 0, originMatrix, 0);
            frameDrawable.primitive.setMatrix(finalMatrix);
            if (animatedAlpha != 1.0f) {
                decorCanvas.draw(frameDrawable.primitive, new PaintX().setAlpha(animatedAlpha));
            } else {
                decorCanvas.draw(frameDrawable.primitive);
            }
            frameDrawable.primitive.setMatrix(originMatrix);
            // The queued result carries the decoration's transform for the parent to apply.
            decorDrawable.primitive.setMatrix(shapeDecor.getTransform().getMatrix());
            pushWaitingPrimitive(decorDrawable.primitive);
        }
    }

    /**
     * Draws nothing; text content is rendered through its viewport by the wrapper, mask and shape
     * handlers.
     */
    @Override
    public void onTextMaterial(TextMaterial textMaterial) {

    }

    /**
     * Draws a video transition straight onto the display. The first two queued entries are the
     * outgoing and incoming clips. The filter is set to the material's type, duration and
     * progress, and the display is cleared to opaque black first. Both clips are released; further
     * entries, or a lone single entry, leave the queue undrawn.
     */
    @Override
    public void onVideoTransMaterial(VideoTransMaterial videoTransMaterial) {
        if (isDestroy || isSkipRender) {
            return;
        }
        List<Primitive> transDrawables = popWaitingPrimitives(); //子
        if (transDrawables.size() > 1) {
            Primitive fromDrawable = transDrawables.get(0);
            Primitive toDrawable = transDrawables.get(1);
            //设定滤镜
            canvasFilter.setFilter(videoTransMaterial.getFilterType());
            GPUImageFilter filter = canvasFilter.getNowUseFilter();
            // Only transition filters receive duration and progress.
            if (filter instanceof GPUImageTransitionFilter) {
                GPUImageTransitionFilter transFilter = (GPUImageTransitionFilter) filter;
                transFilter.setDuration(videoTransMaterial.getDuration());
                transFilter.setTime(videoTransMaterial.getProgress());
            }
            displayCanvas.clear(0, 0, 0, 1);
            displayCanvas.drawTransition(fromDrawable, toDrawable, canvasFilter);
            fromDrawable.release();
            toDrawable.release();
        }
    }

    /**
     * Draws the video layer. A single clip goes to the display, combined with the latest
     * background if there is one. Several clips are drawn into the transition slots, the first
     * into the outgoing slot and the later ones into the incoming slot, and queued for
     * onVideoTransMaterial.
     */
    @Override
    public void onVideoLayerMaterial(VideoLayerMaterial videoLayerMaterial) {
        if (isDestroy || isSkipRender || isSkipDrawVideoLayer) {
            return;
        }
        List<Primitive> videoDrawables = popWaitingPrimitives();
        if (videoDrawables.size() == 1) {
            Primitive drawable = videoDrawables.get(0);
            CanvasX canvas = null;
            drawLayerBackgroundCanvasColor(displayCanvas);
            if (waitingBgList.size() > 0) {
                Primitive bgDrawable = waitingBgList.get(waitingBgList.size() - 1);
                // The video is drawn into the latest background's canvas, and that background is
                // then drawn Y-flipped to the display, so the video ends up over the background.
                canvas = findCanvasByDrawables(bgDrawable);
                if (canvas != null) {
                    canvas.draw(drawable); //先绘制视频
                    float[] drawMatrix = new float[16];
                    Matrix.setIdentityM(drawMatrix, 0);
                    Matrix.scaleM(drawMatrix, 0, 1f, -1f, 1f);
                    bgDrawable.setMatrix(drawMatrix);
                    displayCanvas.draw(bgDrawable); //再绘制背景
                }
            } else {
                displayCanvas.draw(drawable);
            }
            drawable.release();

            // With only one clip this frame, transition slots that still hold targets are marked,
            // so the next startRender frees them.
            if (transFromDrawable.primitive != null) {
                transFromDrawable.dirty = true;
            }
            if (transToDrawable.primitive != null) {
                transToDrawable.dirty = true;
            }

        } else if (videoDrawables.size() > 1) {
            if (waitingBgList.size() > 0) {
                //有背景图，转场不用在onTransMaterial处理
                if (waitingBgList.size() <= videoDrawables.size()) {
                    // Runs only when there are no more backgrounds than clips; otherwise nothing
                    // is drawn or queued. Backgrounds are paired by position and the last one is
                    // reused: with two backgrounds and three clips, the third clip gets the second
                    // background.
                    int p = 1;
                    for (int i = 0; i < videoDrawables.size(); i++) {
                        Primitive videoDrawable = videoDrawables.get(i);
                        Primitive bgDrawable = null;
                        if (p - 1 < waitingBgList.size()) {
                            bgDrawable = waitingBgList.get(p - 1);
                            if (p < waitingBgList.size()) {
                                p++;
                            }
                        } else {
                            continue;
                        }
                        //创建out和in的对象
                        PrimitiveDrawable transDrawable = null;
                        if (i == 0) {
                            transDrawable = transFromDrawable;
                        } else {
                            transDrawable = transToDrawable;
                        }
                        // The background is drawn Y-flipped first and the clip over it, without
                        // clearing the slot.
                        iniDrawableToBg(transDrawable);
                        DrawPrimitive drawPrimitive = transDrawable.primitive;
                        CanvasX drawCanvas = transDrawable.canvas;
                        float[] drawMatrix = new float[16];
                        Matrix.setIdentityM(drawMatrix, 0);
                        Matrix.scaleM(drawMatrix, 0, 1f, -1f, 1f);
                        bgDrawable.setMatrix(drawMatrix);
                        drawCanvas.draw(bgDrawable); //先绘制背景
                        drawCanvas.draw(videoDrawable); //再绘视频
                        pushWaitingPrimitive(drawPrimitive);
                        videoDrawable.release();
                    }
                }
            } else {
                //依次将图元绘制到转场画布
                int d = 0;
                // Without backgrounds, each slot is cleared to opaque black, gets its clip and is
                // queued in order.
                for (Primitive drawable : videoDrawables) {
                    PrimitiveDrawable transDrawable = null;
                    if (d == 0) {
                        transDrawable = transFromDrawable;
                    } else {
                        transDrawable = transToDrawable;
                    }
                    iniDrawableToBg(transDrawable);
                    DrawPrimitive primitive = transDrawable.primitive;
                    CanvasX canvas = transDrawable.canvas;
                    if (canvas != null) {
                        canvas.clear(0, 0, 0, 1);
                        canvas.draw(drawable);
                        pushWaitingPrimitive(primitive);
                    }
                    drawable.release();
                    d++;
                }
            }
        }
    }

    /**
     * 合成背景时颜色填充
     */

    protected void drawLayerBackgroundCanvasColor(CanvasX canvas) {
        // Overridable fill applied before a layer is composed onto the display; here it is opaque
        // black.
        if (canvas == null)
            return;
        canvas.clear(0, 0, 0, 1f);
    }

    /**
     * 素材全部渲染完成后回调
     */
    public void afterRender() {
        // Ends a frame. Pending 2D content is composited, then the display target is drawn into
        // the default framebuffer at the view size and handed to canvasCarver. For pixel export, a
        // flipped TextureCrop is set on the display target first and stays set afterwards.
        if (isDestroy || isSkipRender) {
            return;
        }
        //绘制到View
        drawCanvasWithBlend(displayCanvas, GLBlendMode.NORMAL, 1f);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // Framebuffer 0 is the default framebuffer; it is cleared to transparent before drawing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        //渲染到View上去
        displayPrimitive.drawToView(aspectRatio);
        if (playTime.isPixelExport()) {
            TextureCrop textureCrop = new TextureCrop(1000, 1000, 1000, 1000, FillType.CROP);
            textureCrop.setFlip(true);
            displayPrimitive.setTextureCrop(textureCrop);
        }
        canvasCarver.draw(displayPrimitive, null);
    }

    /**
     * Sets isDestroy first so the handlers stop, then releases every cached slot, the display
     * chain, the filter, the carver and all pooled textures and framebuffers. Transition slots and
     * queued primitives are not released here.
     */
    public void destroy() {
        isDestroy = true;
        for (PrimitiveDrawable drawable : priDrawableList) {
            drawable.release();
        }
        priDrawableList.clear();
        displayPrimitive.release();
        displayCanvas.destroy();
        canvasFilter.release();
        canvasCarver.release();
        GLTexturePool.getInstance().releaseAll();
        FrameBufferPool.getInstance().releaseAll();
    }

    /**
     * 设置素材指向时间
     */
    @Override
    public void setVisitTime(PlayTime playTime) {
        // startRender also replaces the time with each frame.
        this.playTime = playTime;
    }

    /**
     * 获取素材指向时间
     */
    @Override
    public PlayTime getVisitTime() {
        return playTime;
    }

    /**
     * 设置跳过渲染
     */
    public void setSkipRender(boolean isSkipRender) {
        // Checked at the start of every handler, in afterRender and inside the decode wait.
        this.isSkipRender = isSkipRender;
    }

    /**
     * 设置视频层索引
     */
    public void setVideoLayerIndex(int videoLayerIndex) {
        // A value of 0 turns off the redirection of lower wrappers onto the background canvas.
        this.videoLayerIndex = videoLayerIndex;
    }

    /**
     * Read in waitSourceUpdate to end an export wait early.
     */
    public void setExportStopFlag(boolean exportStopFlag) {
        isExportStopFlag = exportStopFlag;
    }
}
