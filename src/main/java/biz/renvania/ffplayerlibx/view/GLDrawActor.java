/*
 * Renders one frame of a material tree to the screen with OpenGL ES 2.0. The tree walker calls the
 * on* handlers, children before parents, between startRender and afterRender. Handlers hand
 * results upward through a FIFO of primitives: a child pushes its offscreen result, and the parent
 * pops the whole list, composes some entries onto a canvas and pushes back what it leaves for its
 * own parent. Backgrounds go through a second list, and pending 2D canvas content waits in
 * canvas2dPriDrawable until a flush composites it onto the display canvas. GPU targets are cached
 * per material ID across frames. afterRender presents the display target through the default
 * framebuffer.
 */
package biz.renvania.ffplayerlibx.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import biz.renvania.ffplayerlibx.RenderOptions;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.animate.AnimateMaterial;
import biz.renvania.ffplayerlibx.animate.AnimatedStrategy;
import biz.renvania.ffplayerlibx.animate.CropStrategy;
import biz.renvania.ffplayerlibx.animate.TransAnimated;
import biz.renvania.ffplayerlibx.animate.TransStrategy;
import biz.renvania.ffplayerlibx.collage.LaceMaterial;
import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceStyle;
import biz.renvania.ffplayerlibx.graphics.gltexture.BMPTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.Canvas2dTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.FrameBufferPool;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexture;
import biz.renvania.ffplayerlibx.graphics.gltexture.GLTexturePool;
import biz.renvania.ffplayerlibx.graphics.primitive.CanvasCarver;
import biz.renvania.ffplayerlibx.graphics.primitive.DrawPrimitive;
import biz.renvania.ffplayerlibx.graphics.primitive.GLCanvasX;
import biz.renvania.ffplayerlibx.graphics.primitive.MediaPrimitive;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasFilter;
import biz.renvania.ffplayerlibx.graphics.primitive.base.CanvasX;
import biz.renvania.ffplayerlibx.graphics.primitive.base.PaintX;
import biz.renvania.ffplayerlibx.graphics.primitive.base.Primitive;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.graphics.utils.FillType;
import biz.renvania.ffplayerlibx.graphics.utils.RectTextureCrop;
import biz.renvania.ffplayerlibx.graphics.utils.RectVertexShape;
import biz.renvania.ffplayerlibx.graphics.utils.TransMatrix2d;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.CanvasFrameMaterial;
import biz.renvania.ffplayerlibx.materials.CollageMaterial;
import biz.renvania.ffplayerlibx.materials.ColorMaterial;
import biz.renvania.ffplayerlibx.materials.CoverMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.ReplicaMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.VideoTransMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterialActor;
import biz.renvania.ffplayerlibx.materials.base.MaterialPart;
import biz.renvania.ffplayerlibx.materials.decors.MaskDecor;
import biz.renvania.ffplayerlibx.materials.decors.ShapeDecor;
import biz.renvania.ffplayerlibx.materials.decors.maskstyles.MaskBrush;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.BaseShapeStyle;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.MediaRect;
import biz.renvania.ffplayerlibx.materials.wrappers.BgWrapper;
import biz.renvania.ffplayerlibx.materials.wrappers.BlandWrapper;
import biz.renvania.ffplayerlibx.materials.wrappers.PIPWrapper;
import biz.renvania.ffplayerlibx.materials.wrappers.TextWrapper;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSourceX;
import biz.renvania.ffplayerlibx.medias.base.TextureSource;
import biz.renvania.ffplayerlibx.medias.parts.TextureMediaPart;
import biz.renvania.ffplayerlibx.medias.sources.DrawOnCanvas;
import biz.renvania.ffplayerlibx.medias.sources.virtuals.ImageSourceVir;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * 绘制渲染执行类
 */
public class GLDrawActor extends BaseMaterialActor {

    /**
     * Primitives produced by child handlers and not yet consumed by a parent. popWaitingPrimitives
     * drains all of it, so a handler that only wants the newest entry must push the others back.
     */
    private final LinkedList<Primitive> waitingList = new LinkedList<>();
    /**
     * Background primitives built by onBgWrapper. onVideoLayerMaterial and onLayoutMaterial read
     * them, and startRender releases and clears any that are left.
     */
    private final ArrayList<Primitive> waitingBgList = new ArrayList<>();

    // 颜色混合特效
    protected CanvasFilter canvasFilter = new CanvasFilter();

    /**
     * Cache of drawables that lives across frames, looked up by materialID in
     * nextPrimitiveDrawable so framebuffers and canvases are reused. A surface size change or
     * destroy empties it.
     */
    protected List<PrimitiveDrawable> priDrawableList = new ArrayList<>();
    /**
     * Drawables requested since the last recycle. iniRecycleDrawable destroys every cached
     * drawable that is absent from this list and then clears it, so a drawable survives only if it
     * was asked for in the previous frame.
     */
    protected List<PrimitiveDrawable> useDrawableList = new ArrayList<>();

    /**
     * Time of the frame being drawn. It decides whether texture handlers block (export or paused)
     * and which animations isFilterAnimate treats as active.
     */
    protected SyncTimestamp playTime = new SyncTimestamp();
    /**
     * Fixed targets for the first layer and the later layers of a multi-layer video frame. They
     * are not in priDrawableList, so they are recycled through their isRelease flag instead of
     * useDrawableList.
     */
    private final TransPrimitiveDrawable transFromDrawable;
    private final TransPrimitiveDrawable transToDrawable;

    /**
     * Set only by destroy. Every public render entry point checks it and returns at once.
     */
    protected boolean isDestroy;

    /**
     * Full-frame shape at the base texture size. It is the default shape for 2D content and the
     * shape that backgrounds and crop animations are reset to.
     */
    protected VertexShape displayShape;
    /**
     * Offscreen target that all top-level layers are composed into. afterRender draws it to the
     * window through canvasCarver.
     */
    protected DrawPrimitive displayPrimitive;
    protected CanvasX displayCanvas;
    protected CanvasCarver canvasCarver;

    /**
     * When true, waitSourceUpdate stops waiting at its next check, so an export can be cancelled
     * while a frame is blocked.
     */
    protected boolean isExportStopFlag;
    /**
     * When true, handlers and afterRender return early, and both texture waits end. startRender
     * still recycles resources.
     */
    protected boolean isSkipRender;
    /**
     * Reset by startRender. Texture handlers set it when a paused frame still has no decoded
     * image. afterRender then binds the window framebuffer but neither clears it nor draws, so the
     * previous picture stays visible.
     */
    protected boolean isSkipDrawToDisplay;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * Window width over height, for example 1080x1920 gives 0.5625. It fits displayPrimitive to
     * the window and drives the CropStrategy correction.
     */
    protected float aspectRatio;

    /**
     * Pixel size of the display, background and layout targets. The constructor replaces this
     * initial object with the value from RenderOptions.
     */
    protected Point baseTextureSize = new Point();//基准纹理大小
    protected Point mediaTextureSize = new Point();//素材纹理大小

    /**
     * 构造方法
     */
    public GLDrawActor() {
        super();

        // The display target is created at the fixed base size and not at the window size. Window
        // changes only alter the viewport and the aspect ratio applied when presenting.
        baseTextureSize = RenderOptions.getOptions().getBaseRenderTextureSize();
        int baseWidth = baseTextureSize.x;
        int baseHeight = baseTextureSize.y;

        displayShape = new RectVertexShape(baseWidth, baseHeight);

        displayPrimitive = new DrawPrimitive(displayShape, baseWidth, baseHeight);
        // prepare must run before the primitive is wrapped in a canvas. The drawable setup helpers
        // follow the same order: build, prepare, then create the canvas.
        displayPrimitive.prepare();

        displayCanvas = createCanvasX(displayPrimitive, "displayCanvas");

        canvasCarver = new CanvasCarver();


        // The two transition targets start empty. iniDrawableToBg gives them base-size buffers the
        // first time onVideoLayerMaterial uses them.
        transFromDrawable = new TransPrimitiveDrawable("trans_from");
        transToDrawable = new TransPrimitiveDrawable("trans_to");
    }

    /**
     * 大小改变
     *
     * @param surfaceWidth  宽度
     * @param surfaceHeight 高度
     */
    public void surfaceSizeChanged(int surfaceWidth, int surfaceHeight) {
        // Work happens only when the size really changes. Repeated calls with the same size just
        // store the values again and keep every cached drawable.
        int lastWidth = viewWidth;
        int lastHeight = viewHeight;
        viewWidth = surfaceWidth;
        viewHeight = surfaceHeight;
        if (surfaceWidth != lastWidth || surfaceHeight != lastHeight) {
            // The float cast keeps the fraction: 1920x1080 gives 1.777…, while integer division
            // would give 1.
            aspectRatio = viewWidth / (float) viewHeight;
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            // 大小变化，释放顶点缓冲
            for (PrimitiveDrawable primitiveDrawable : priDrawableList) {
                primitiveDrawable.destroy();
            }
            priDrawableList.clear();

            canvasFilter.release();
        }
    }

    /**
     * 开始绘制
     */
    public void startRender(SyncTimestamp syncTimestamp) {
        if (isDestroy)
            return;
        // Stores the frame time first, because the handlers that follow read playTime for their
        // waits and animation checks.
        playTime = syncTimestamp;

        // Entries still queued from the previous frame were never consumed by a parent. They are
        // released here so the new frame starts with an empty FIFO.
        List<Primitive> primitiveList = popWaitingPrimitives();
        for (Primitive primitive : primitiveList) {
            primitive.release();
        }

        for (Primitive primitive : waitingBgList) {
            primitive.release();
        }
        waitingBgList.clear();

        // Recycling runs before any handler of this frame calls nextPrimitiveDrawable, so the use
        // list still holds exactly the previous frame's requests.
        iniRecycleDrawable();
        isSkipDrawToDisplay = false;
    }

    /**
     * 绘制完成之后，执行的方法
     */
    public void afterRender() {
        if (isDestroy)
            return;
        if (isSkipRender)
            return;
        // Flushes any 2D content still pending so it lands in displayPrimitive before
        // presentation, even when display drawing is skipped below.
        drawCanvas2dPrimitive(displayCanvas, GLBlendMode.NORMAL, 1.0f);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // Framebuffer 0 is the window surface. Offscreen canvases may have left their own
        // framebuffer bound, so it is rebound before the final draw.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (isSkipDrawToDisplay) {
            return;
        }

        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        //将显示画板的内容适配到显示
        displayPrimitive.setCanvasAspectRatio(aspectRatio);

        //将数据显示
        if (playTime.isPixelExport()) {
            // For pixel export the display texture gets a crop of equal source and target size
            // with FillType.CROP and flipping enabled. The texture vertices set here are kept on
            // displayPrimitive.
            int baseWidth = 1000;
            int baseHeight = 1000;
            RectTextureCrop crop = new RectTextureCrop(baseWidth, baseHeight, baseWidth, baseHeight, FillType.CROP);
            crop.setFlip(true);
            displayPrimitive.resetTextureVertex(crop);
        }
        // Passing no paint draws the composed frame once onto the window with the viewport set
        // above.
        canvasCarver.drawPrimitive(displayPrimitive, null);
    }

    /**
     * 获取显示时间
     *
     * @return 返回显示时间
     */
    @Override
    public SyncTimestamp getVisitTime() {
        // Returns the same object that startRender or setVisitTime last stored.
        return playTime;
    }

    /**
     * 设置显示时间
     *
     * @param syncTimestamp 设置显示时间 *
     */
    @Override
    public void setVisitTime(SyncTimestamp syncTimestamp) {
        playTime = syncTimestamp;
    }

    /**
     * 处理纹理素材 *
     */
    @Override
    public void onTextureMaterial(TextureMaterial textureMaterial) {
        // Leaf handler for image and video textures. It prepares the source texture, wraps it in a
        // drawable and pushes one primitive for the parent, unless it returns early for a missing
        // shape, media part or texture.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;

        VertexShape materialShape = textureMaterial.getShape();
        if (materialShape == null)
            return;

        TextureMediaPart mediaPart = textureMaterial.getTextureMediaPart();
        if (mediaPart == null)
            return;

        TextureSource textureSource = mediaPart.getSource();
        GLTexture glTexture = textureSource.getGlTexture();
        if (glTexture == null)
            return;


        // Virtual image sources keep their own mirror and flip state. It is copied from the
        // material and applied before the texture is sampled this frame.
        if (textureSource instanceof ImageSourceVir) {
            ImageSourceVir imageSourceVir = (ImageSourceVir) textureSource;
            imageSourceVir.setTextureMirror(textureMaterial.isTextureMirror());
            imageSourceVir.setTextureFlip(textureMaterial.isTextureFlip());
            imageSourceVir.synMirrorAndFlip();
        }

        //若有2d纹理，则直接显示 不生成GLTexture
        if (getCanvas2dTexture(textureMaterial) != null) {
            return;
        }

        // Builds the GL texture on first use so that getUTimestamp and the texture size are valid
        // for the checks below.
        if (!glTexture.isBuilt()) {
            glTexture.updateTexImage();
        }

        MediaPartX content = mediaPart.getContent();
        // Only media with a positive duration (video) is waited for. During export the call blocks
        // up to 6000 ms for the matching frame. When paused it waits up to 1000 ms for any first
        // frame, and if none arrives it keeps the old screen picture.
        if (content != null && content.getDuration() > 0 && !isSkipRender) {
            if (playTime.isExport()) { // 在如果导出的情况下，要阻塞等待纹理更新
                waitSourceUpdate(textureSource, 6000);
            } else if (!playTime.isPlaying()) { // 不是播放状态下
                waitFirstUpdate(glTexture, 1000);
                if (glTexture.getUTimestamp() == -1) {
                    isSkipDrawToDisplay = true;
                }
            }
        }

        TransMatrix2d materialTrans = textureMaterial.getTransform();

        RectTextureCrop textureCrop = textureMaterial.getTextureCrop();
        PrimitiveDrawable primitiveDrawable = nextPrimitiveDrawable(textureMaterial);
        MaterialPart parent = textureMaterial.getParent();


        // 如果父级是空间素材，且当前素材没有子素材，纹理素材 不需要画到画板上
        boolean isMediaNoDraw = parent instanceof SpaceMaterial && textureMaterial.getMaterialSize() == 0;
        if (isMediaNoDraw) {
            iniDrawableToMediaNotDraw(primitiveDrawable, glTexture, materialShape);
            primitiveDrawable.srcPrimitive.resetVertexShape(materialShape);
            primitiveDrawable.srcPrimitive.resetTextureVertex(textureCrop);
            primitiveDrawable.srcPrimitive.setModelMatrix(materialTrans.getGLMatrix());

            pushWaitingPrimitive(primitiveDrawable.srcPrimitive);
            return;
        }

        // The normal path draws the source texture into an offscreen target sized to the texture's
        // pixels. The target carries the material's shape, crop and transform, so the parent only
        // has to draw it.
        iniDrawableToMedia(primitiveDrawable, glTexture, materialShape);

        primitiveDrawable.dstPrimitive.resetVertexShape(materialShape);
        primitiveDrawable.dstPrimitive.resetTextureVertex(textureCrop);

        primitiveDrawable.dstPrimitive.setModelMatrix(materialTrans.getGLMatrix());

        // The target is cleared to zero alpha each frame so pixels from the last frame do not show
        // through transparent areas of the new one.
        primitiveDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);

        float materialAlpha = textureMaterial.getAnimatedAlpha();

        // 不是 BMPTexture 且纹理还没有帧数据时，不显示
        if (!(glTexture instanceof BMPTexture) && glTexture.getUTimestamp() == -1) {
            materialAlpha = 0.0f;
        }

        // A PaintX is created only when the alpha actually differs from 1. A fully opaque material
        // uses the plain draw.
        if (materialAlpha != 1.0f) {
            primitiveDrawable.dstCanvas.drawPrimitive(primitiveDrawable.srcPrimitive, new PaintX().setAlpha(materialAlpha));
        } else {
            primitiveDrawable.dstCanvas.drawPrimitive(primitiveDrawable.srcPrimitive);
        }

        pushWaitingPrimitive(primitiveDrawable.dstPrimitive);
    }

    /**
     * 复制素材
     *
     * @param replicaMaterial 复制素材对象
     */
    @Override
    public void onReplicaMaterial(ReplicaMaterial replicaMaterial) {
        // Duplicates the newest queued layer. The queue is put back unchanged, and one more entry,
        // the copy, is appended after it.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;

        List<Primitive> primitiveList = popWaitingPrimitives();
        if (primitiveList.size() > 0) {
            for (Primitive primitive : primitiveList) {
                pushWaitingPrimitive(primitive);
            }
            // The copy's source is the newest entry. Its raw media primitive is found by matching
            // the entry against the dstPrimitive of each cached drawable.
            Primitive srcPrimitive = primitiveList.get(primitiveList.size() - 1);

            Primitive drawableSrcPrimitive = null;
            for (PrimitiveDrawable primitiveDrawable : priDrawableList) {
                if (primitiveDrawable.dstPrimitive == srcPrimitive) {
                    drawableSrcPrimitive = primitiveDrawable.srcPrimitive;
                    break;
                }
            }
            // If the newest entry is not the target of any cached drawable (a transition target,
            // for example), nothing is added.
            if (drawableSrcPrimitive != null) {
                PrimitiveDrawable drawable = nextPrimitiveDrawable(replicaMaterial);

                // The copy target is rebuilt only when the cached drawable last copied a different
                // entry. Its size comes from the media texture, for example 1920x1080, and its
                // shape from the replica material.
                if (drawable.srcPrimitive == null || drawable.srcPrimitive != srcPrimitive) {
                    drawable.srcPrimitive = srcPrimitive;
                    int primitiveWidth = drawableSrcPrimitive.getTexWidth();
                    int primitiveHeight = drawableSrcPrimitive.getTexHeight();

                    VertexShape replicaShape = replicaMaterial.getShape();
                    drawable.dstPrimitive = new DrawPrimitive(replicaShape, primitiveWidth, primitiveHeight);
                    drawable.dstPrimitive.prepare();

                    drawable.dstCanvas = createCanvasX(drawable.dstPrimitive, " replica material ");
                }
                //将纹理图片MediaPrimitive绘制到DrawPrimitive上
                drawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
                // The raw media is drawn again and not the composed entry, so the copy gets the
                // replica's shape without the original's transform.
                drawable.dstCanvas.drawPrimitive(drawableSrcPrimitive);
                pushWaitingPrimitive(drawable.dstPrimitive);
            }
        }
    }

    /**
     * 处理Canvas2d纹理生成
     *
     * @param canvas2dMaterial
     * @param canvas2dTexture
     */
    private void prepareCanvas2dMaterial(MaterialPart canvas2dMaterial, Canvas2dTexture canvas2dTexture) {
        // Makes the given 2D texture the pending 2D drawable. The caller must then call
        // callDrawCanvas to paint into it, and a later drawCanvas2dPrimitive composites it. A null
        // texture or a missing parent leaves the pending drawable unchanged.
        MaterialPart parent = canvas2dMaterial.getParent();
        if (canvas2dTexture == null || parent == null) {
            return;
        }
        // The tag becomes TEXT when the main material is a TextureMaterial and TEXTURE otherwise.
        // If the pending drawable has a different tag, that content is flushed to the display
        // first so the new one does not replace it unseen.
        String tag = "TEXTURE";
        if (canvas2dMaterial.getMainMaterial() instanceof TextureMaterial) {
            tag = "TEXT";
        }
        if (canvas2dPriDrawable != null && !tag.equals(canvas2dPriDrawable.tag)) {
            drawCanvas2dPrimitive(displayCanvas, GLBlendMode.NORMAL, 1.0f);
        }

        //确保纹理数据的更新
        if (!canvas2dTexture.isBuilt()) {
            canvas2dTexture.updateTexImage();
        }

        // A locked canvas is already being painted this frame. Returning keeps the current pending
        // drawable, and callDrawCanvas paints into the same texture.
        if (canvas2dTexture.isLockCanvas()) {
            return;
        }
        canvas2dTexture.lockCanvas();

        PrimitiveDrawable primitiveDrawable = nextPrimitiveDrawable(canvas2dMaterial);

        VertexShape materialShape;
        // Text content is sized to its parent's shape. Every other 2D source spans the full
        // display shape.
        if (canvas2dMaterial.getMainMaterial() instanceof TextMaterial) {
            materialShape = parent.getShape();
        } else {
            materialShape = displayShape;
        }

        if (materialShape == null) {
            return;
        }

        // The drawable is reused while it still wraps this texture. Otherwise it is rebuilt with a
        // target sized to the canvas texture.
        iniDrawableToMedia(primitiveDrawable, canvas2dTexture, materialShape);

        //TODO 这里在处理 Canvas2d纹理
        canvas2dPriDrawable = primitiveDrawable;
        primitiveDrawable.tag = tag;
    }

    /**
     * 绘制简易画板生成的素材纹理
     *
     * @param canvasFrameMaterial 素材纹理对象
     */
    @Override
    public void onCanvasFrameMaterial(CanvasFrameMaterial canvasFrameMaterial) {
        if (isDestroy)
            return;
        if (isSkipRender)
            return;
        //TODO 这里在处理 CanvasFrame纹理
        Canvas2dTexture canvas2dTexture = canvasFrameMaterial.getGLTexture();
        // Painting happens only in the texture here. The result reaches the screen at the next
        // flush, such as the one in afterRender.
        prepareCanvas2dMaterial(canvasFrameMaterial, canvas2dTexture);
        //调用画布绘制
        canvas2dTexture.callDrawCanvas();
    }

    /**
     * 渲染图像图层
     *
     * @param videoLayerMaterial
     */
    @Override
    public void onVideoLayerMaterial(VideoLayerMaterial videoLayerMaterial) {
        // Composes the decoded video layers of the current frame together with the backgrounds.
        // With one layer it draws straight to the display. With several it prepares the pair that
        // onVideoTransMaterial blends.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;

        List<Primitive> primitiveList = popWaitingPrimitives();
        if (primitiveList.size() == 1) {
            Primitive primitive = primitiveList.get(0);

            // Alpha 1 clears the display to opaque black, so areas not covered by the background
            // or layer stay black.
            displayCanvas.drawColor(0.0f, 0.0f, 0.0f, 1.0f);
            if (waitingBgList.size() > 0) {
                Primitive bgPrimitive = waitingBgList.get(waitingBgList.size() - 1);
                CanvasX canvas = findCanvasByDrawables(bgPrimitive);
                // The layer is drawn into the newest background's own canvas, which changes that
                // background's texture, and then the combined background is drawn to the display.
                if (canvas != null) {
                    canvas.drawPrimitive(primitive);
                    displayCanvas.drawPrimitive(bgPrimitive);
                }
            } else {
                displayCanvas.drawPrimitive(primitive);
            }

            primitive.release();

            // No transition is drawn this frame, so targets left from an earlier transition are
            // marked to be destroyed at the next startRender.
            if (transFromDrawable.dstPrimitive != null) {
                transFromDrawable.isRelease = true;
            }
            if (transToDrawable.dstPrimitive != null) {
                transToDrawable.isRelease = true;
            }
        } else if (primitiveList.size() > 1) {
            if (waitingBgList.size() > 0) {
                // Each layer is paired with a background: the index goes up by one per layer until
                // the last background. With two backgrounds and three layers, layer 0 gets
                // background 0 and layers 1 and 2 get background 1. If there are more backgrounds
                // than layers, nothing is drawn or pushed.
                if (waitingBgList.size() <= primitiveList.size()) {
                    for (int i = 0, l = 1; i < primitiveList.size(); i++) {
                        Primitive primitive = primitiveList.get(i);
                        int bgIndex = l - 1;
                        if (bgIndex < waitingBgList.size()) {
                            PrimitiveDrawable primitiveDrawable = null;
                            Primitive bgPrimitive = waitingBgList.get(bgIndex);

                            if (l < waitingBgList.size()) {
                                l++;
                            }

                            // The first layer goes to transFromDrawable and every later layer to
                            // transToDrawable. The pushed targets keep this from-then-to order for
                            // onVideoTransMaterial.
                            if (i == 0) {
                                primitiveDrawable = this.transFromDrawable;
                            } else {
                                primitiveDrawable = this.transToDrawable;
                            }

                            // Makes sure the target exists at base size. An already sized target
                            // is reused, with the background drawn on top before the layer.
                            iniDrawableToBg(primitiveDrawable);
                            DrawPrimitive drawDstPrimitive = primitiveDrawable.dstPrimitive;

                            CanvasX drawCanvas = primitiveDrawable.dstCanvas;

                            drawCanvas.drawPrimitive(bgPrimitive);
                            drawCanvas.drawPrimitive(primitive);

                            pushWaitingPrimitive(drawDstPrimitive);
                            primitive.release();
                        }
                    }
                }
            } else {
                // Without backgrounds each layer is drawn on opaque black in its transition
                // target. The pushed order is from first, then to.
                int i = 0;
                for (Primitive primitive : primitiveList) {
                    PrimitiveDrawable primitiveDrawable = null;
                    if (i == 0) {
                        primitiveDrawable = this.transFromDrawable;
                    } else {
                        primitiveDrawable = this.transToDrawable;
                    }

                    iniDrawableToBg(primitiveDrawable);
                    DrawPrimitive drawDstPrimitive = primitiveDrawable.dstPrimitive;

                    CanvasX drawCanvas = primitiveDrawable.dstCanvas;
                    if (drawCanvas != null) {
                        drawCanvas.drawColor(0.0f, 0.0f, 0.0f, 1.0f);
                        drawCanvas.drawPrimitive(primitive);
                        pushWaitingPrimitive(drawDstPrimitive);
                    }

                    // The source layer is released whether or not its target had a canvas, and the
                    // loop counter advances for the from/to choice.
                    primitive.release();
                    i++;
                }
            }
        }

    }

    /**
     * 渲染滤镜
     *
     * @param filterMaterial
     */
    @Override
    public void onFilterMaterial(FilterMaterial filterMaterial) {
        if (isDestroy)
            return;
        if (isSkipRender)
            return;
        // Pending 2D content is flushed first so the filter also covers it when the filter targets
        // the display.
        drawCanvas2dPrimitive(displayCanvas, GLBlendMode.NORMAL, 1.0f);
        // The queue is peeked, not consumed: every entry is pushed back in the same order.
        List<Primitive> primitiveList = popWaitingPrimitives();
        for (Primitive primitive : primitiveList) {
            pushWaitingPrimitive(primitive);
        }

        // The filter acts in place on the canvas that owns the newest entry. With an empty queue
        // it falls back to the display. If no owning canvas is found the filter is skipped.
        CanvasX canvasX = null;
        if (primitiveList.size() > 0) {
            Primitive primitive = primitiveList.get(primitiveList.size() - 1);
            canvasX = findCanvasByDrawables(primitive);
        } else {
            canvasX = displayCanvas;
        }

        if (canvasX != null) {
            filterMaterial.drawFilter(canvasX, canvasFilter);
        }
    }

    /**
     * 渲染动画
     *
     * @param animationMaterial
     */
    @Override
    public void onAnimationMaterial(AnimateMaterial animationMaterial) {
        // Applies an animation material to its parent's result. 2D picture-in-picture content is
        // handled on the 2D canvas. Crop animations re-frame the newest layer, and transform
        // animations add a motion-blur shrink.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;
        if(animationMaterial.getParent()==null) return;
        //若包裹了2d画布 则不做处理 直接在2d画布画板上处理
        MaterialPart pipWrapper = animationMaterial.getParent().getNodeFace();
        if (pipWrapper instanceof PIPWrapper) {
            //如果2d画布 2d图片素材已经绘制到画布上 则GLTexture是最终信息 不处理
            Canvas2dTexture canvas2dTexture = getCanvas2dTexture(pipWrapper);
            if (((PIPWrapper) pipWrapper).getContent() instanceof TextureMaterial
                    && canvas2dTexture != null) {
                if (isFilterAnimate(((PIPWrapper) pipWrapper))) {
                    drawCanvas2dPrimitive(displayCanvas, GLBlendMode.NORMAL, 1.0f);
                    drawMaterialOnCanvas(pipWrapper, canvas2dTexture, ((PIPWrapper) pipWrapper).getAnimatedAlpha());
                    // drawMaterialOnCanvas leaves the 2D drawable pending. It is redrawn into its
                    // GL target, pushed, and cleared so it is not flushed to the display a second
                    // time.
                    if (isNullCanvas2dPriDrawable()) return;
                    canvas2dPriDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
                    canvas2dPriDrawable.dstCanvas.drawPrimitive(canvas2dPriDrawable.srcPrimitive);
                    if (canvas2dPriDrawable.dstPrimitive != null) {
                        pushWaitingPrimitive(canvas2dPriDrawable.dstPrimitive);
                    }
                    canvas2dPriDrawable = null;

                }
                return;
            }
        }

        AnimatedStrategy animatedStrategy = animationMaterial.getStrategy();

        // Crop: the newest entry is redrawn into a base-size target with a window-sized rectangle.
        // That target is then reshaped to the display shape, and its texture coordinates are
        // limited by the strategy's crop.
        if (animatedStrategy instanceof CropStrategy) {
            VertexShape crpShape = new RectVertexShape(viewWidth, viewHeight);
            CropStrategy cropStrategy = (CropStrategy) animatedStrategy;

            List<Primitive> primitiveList = popWaitingPrimitives();
            if (primitiveList.size() > 0) {
                //取出最后一个渲染后的素材
                Primitive primitive = primitiveList.get(primitiveList.size() - 1);
                PrimitiveDrawable drawable = nextPrimitiveDrawable(animationMaterial);
                // The crop target is created once per animation material and reused while the
                // material stays in use each frame.
                if (drawable.dstPrimitive == null) {
                    drawable.dstPrimitive = new DrawPrimitive(crpShape, baseTextureSize.x, baseTextureSize.y);
                    drawable.dstPrimitive.prepare();
                    drawable.dstCanvas = createCanvasX(drawable.dstPrimitive, " animationMaterial ");
                }

                drawable.dstPrimitive.resetVertexShape(crpShape);
                drawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
                drawable.dstCanvas.drawPrimitive(primitive);
                // 将旧的顶点坐标放回去
                for (int i = 0; i < primitiveList.size() - 1; i++) {
                    pushWaitingPrimitive(primitiveList.get(i));
                }

                pushWaitingPrimitive(drawable.dstPrimitive);
                // update recomputes the crop before its matrix is read, so the correction below
                // scales the current frame's crop.
                cropStrategy.getTextureCrop().update();
                drawable.dstPrimitive.resetVertexShape(displayShape);
                float cv_aspectRatio = aspectRatio;

                float[] textureMatrix = cropStrategy.getTextureCrop().getTextureCropMatrix();

                // 处理平铺不足的问题
                float[] correctMatrix = new float[16];
                Matrix.setIdentityM(correctMatrix, 0);
                // Corrects the crop for the window shape. For aspect 0.5 (portrait) x is scaled by
                // 2 and shifted by -(1-0.5)/2 = -0.25. For aspect 2 y is scaled by 2 and shifted
                // by -(1-1/2)/2 = -0.25. The shift is applied inside the scaled space.
                if (cv_aspectRatio <= 1) {
                    Matrix.scaleM(correctMatrix, 0, 1.0f / cv_aspectRatio, 1.0f, 1.0f);
                    Matrix.translateM(correctMatrix, 0, -(1 - cv_aspectRatio) / 2f, 0, 0);
                } else {
                    Matrix.scaleM(correctMatrix, 0, 1.0f, cv_aspectRatio, 1.0f);
                    Matrix.translateM(correctMatrix, 0, 0, -(1 - (1 / cv_aspectRatio)) / 2f, 0);
                }

                float[] resultMatrix = new float[16];
                // The correction is multiplied on the left of the crop matrix. The product is
                // copied back into the array returned by getTextureCropMatrix before the crop is
                // handed to resetTextureVertex.
                Matrix.multiplyMM(resultMatrix, 0, correctMatrix, 0, textureMatrix, 0);
                System.arraycopy(resultMatrix, 0, textureMatrix, 0, 16);

                drawable.dstPrimitive.resetTextureVertex(cropStrategy.getTextureCrop());
            }
        } else if (animatedStrategy instanceof TransStrategy) {
            // The first MOTION_BLUR filter among the animation's children is used. Other filter
            // types do not trigger this branch.
            FilterMaterial filter = null;
            for (int i = 0; i < animationMaterial.getMaterialSize(); i++) {
                MaterialPart part = animationMaterial.getMaterial(i);
                if (part instanceof FilterMaterial) {
                    FilterMaterial materialFilter = (FilterMaterial) part;
                    if (materialFilter.getFilterType() == GPUFilterType.MOTION_BLUR) {
                        filter = materialFilter;
                        break;
                    }
                }
            }
            if (filter != null) {
                float mix = filter.getAnimated().getAnimatedMix(filter.getFilterMix());
                // A mix of zero leaves the queue untouched. Otherwise the newest entry is redrawn
                // slightly shrunk inside a target of the same size.
                if (mix != 0) {
                    List<Primitive> primitiveList = popWaitingPrimitives();
                    if (primitiveList.size() > 0) {
                        //取出最后一个渲染后的素材
                        Primitive primitive = primitiveList.get(primitiveList.size() - 1);
                        PrimitiveDrawable drawable = nextPrimitiveDrawable(animationMaterial);

                        float materialWidth = primitive.getTexWidth();
                        float materialHeight = primitive.getTexHeight();

                        // The target is rebuilt when the newest entry is a different primitive
                        // from the one last blurred. Its size is the entry's texture size, for
                        // example 1000x1000.
                        if (drawable.dstPrimitive == null || drawable.srcPrimitive != primitive) {
                            drawable.srcPrimitive = primitive;
                            RectVertexShape shape = new RectVertexShape(materialWidth, materialHeight);
                            drawable.dstPrimitive = new DrawPrimitive(shape, (int) materialWidth, (int) materialHeight);
                            drawable.dstPrimitive.prepare();

                            drawable.dstCanvas = createCanvasX(drawable.dstPrimitive, " animationMaterial");
                        }
                        // The target takes over the entry's shape, crop and model matrix. The
                        // entry itself is turned into a plain centred rectangle, which lets the
                        // shrink scale it about the centre.
                        drawable.dstPrimitive.resetVertexShape(primitive.getVertexShape());
                        drawable.dstPrimitive.resetTextureVertex(primitive.getTextureCrop());
                        drawable.dstPrimitive.setModelMatrix(primitive.getModelMatrix());
                        drawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
                        primitive.resetVertexShape(new RectVertexShape(materialWidth, materialHeight));
                        float[] tempModel = new float[16];
                        Matrix.setIdentityM(tempModel, 0);
                        // Example: mix 0.5 and width 1000 give 1 - 4/1000 = 0.996, so edges move
                        // inward by a few pixels. The entry keeps this shape and matrix after the
                        // call.
                        float scale = 1 - ((mix * 8) / materialWidth);
                        Matrix.scaleM(tempModel, 0, scale, scale, 1f);
                        primitive.setModelMatrix(tempModel);

                        drawable.dstCanvas.drawPrimitive(primitive);
                        //将旧的顶点坐标放回去
                        for (int i = 0; i < primitiveList.size() - 1; i++) {
                            pushWaitingPrimitive(primitiveList.get(i));
                        }
                        pushWaitingPrimitive(drawable.dstPrimitive);
                    }
                }
            }
        }
    }

    /**
     * Blends the from and to layers that onVideoLayerMaterial queued, using the transition filter.
     * The first two entries are consumed and any further entries are dropped from the queue. With
     * fewer than two entries the queue is just emptied.
     */
    @Override
    public void onVideoTransMaterial(VideoTransMaterial videoTransMaterial) {
        if (isDestroy)
            return;
        if (isSkipRender)
            return;

        List<Primitive> primitiveList = popWaitingPrimitives();
        if (primitiveList.size() > 1) {
            Primitive fromPrimitive = primitiveList.get(0);
            Primitive toPrimitive = primitiveList.get(1);

            // The filter is chosen by type. Duration and current progress are passed only when the
            // chosen filter is a transition filter.
            canvasFilter.setFilter(videoTransMaterial.getFilterType());
            GPUImageFilter gpuImageFilter = canvasFilter.getNowUseFilter();
            if (gpuImageFilter instanceof GPUImageTransitionFilter) {
                GPUImageTransitionFilter transitionFilter = (GPUImageTransitionFilter) gpuImageFilter;
                transitionFilter.setDuration(videoTransMaterial.getDuration());
                transitionFilter.setTime(videoTransMaterial.getTransPlayTime());
            }

            // The display is cleared to opaque black before the transition is drawn, so the blend
            // replaces everything composed so far.
            displayCanvas.drawColor(0.0f, 0.0f, 0.0f, 1.0f);
            displayCanvas.drawTransition(fromPrimitive, toPrimitive, canvasFilter);

            fromPrimitive.release();
            toPrimitive.release();
        }
    }

    /**
     * 画中画层
     *
     * @param pipWrapper
     */
    @Override
    public void onPIPWrapper(PIPWrapper pipWrapper) {
        // Draws a picture-in-picture layer onto the display. 2D texture content is painted
        // straight onto its 2D canvas, and GL content is drawn from the newest queued entry with
        // the wrapper's blend mode, alpha and transform.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;

        boolean isTextureWrapper = pipWrapper.getContent() instanceof TextureMaterial;
        //处理GLTexture生成的Bitmap纹理
        if (isTextureWrapper) {
            Canvas2dTexture canvas2dTexture = getCanvas2dTexture(pipWrapper);
            // With no 2D texture, or while a filter animation is active (onAnimationMaterial has
            // already pushed the 2D result), pending 2D content is only flushed.
            if (canvas2dTexture == null || isFilterAnimate(pipWrapper)) { //如果有2d画布 则说明是2d素材
                drawCanvas2dPrimitive(displayCanvas, GLBlendMode.NORMAL, 1.0f);
            } else {
                //TODO 处理2d素材的混合模式
                boolean isBlendMode = pipWrapper.getBlendMode() != GLBlendMode.NORMAL;
                // A non-normal blend needs this layer alone in the 2D texture. Earlier content is
                // flushed plainly, the layer is painted, and it is flushed again with the
                // wrapper's blend and alpha. With normal blend it stays pending and shares the
                // texture with later 2D content.
                if (isBlendMode) {
                    drawCanvas2dPrimitive(displayCanvas, GLBlendMode.NORMAL, 1.0f);
                }
                //先绘制上一次的画板，然后直接操作displayCanvas进行绘制
                drawMaterialOnCanvas(pipWrapper, canvas2dTexture, pipWrapper.getAnimatedAlpha());
                if (isBlendMode) {
                    drawCanvas2dPrimitive(displayCanvas, pipWrapper.getBlendMode(), pipWrapper.getAnimatedAlpha());
                }
            }
        }

        List<Primitive> primitiveList = popWaitingPrimitives();
        if (primitiveList.size() > 0) {
            //如果是纹理数据，而且生成的Bitmap，不设置模型矩阵，直接渲染
            boolean isDrawBitmap = pipWrapper.getContent() instanceof TextureMaterial && getCanvas2dTexture(pipWrapper) != null && isFilterAnimate(pipWrapper);
            // Only the newest entry is drawn. Older entries are dropped from the queue, and the
            // drawn one is released.
            Primitive primitive = primitiveList.get(primitiveList.size() - 1);
            if (!isDrawBitmap) primitive.setModelMatrix(pipWrapper.getTransform().getGLMatrix());
            PaintX paintX = new PaintX();
            paintX.setBlandMode(pipWrapper.getBlendMode());
            if (!isDrawBitmap) paintX.setAlpha(pipWrapper.getAnimatedAlpha());
            displayCanvas.drawPrimitive(primitive, paintX);
            primitive.release();
        }
    }

    /**
     * 当前PIPWrapper是否在使用滤镜动画
     * @param pipWrapper
     * @return
     */
    private boolean isFilterAnimate(PIPWrapper pipWrapper){
        // True when any AnimateMaterial child covering the current time has a FilterMaterial child
        // that also covers it. The break leaves only the inner loop, which does not change the
        // result.
        boolean isFilterAnimate = false;
        for(int i=0;i<pipWrapper.getMaterialSize();i++){
            MaterialPart part = pipWrapper.getMaterial(i);
            if(part instanceof AnimateMaterial&&part.contains(playTime.getTimestamp())){
                for(int j=0;j<part.getMaterialSize();j++){
                    MaterialPart childPart = part.getMaterial(j);
                    if(childPart instanceof FilterMaterial&&childPart.contains(playTime.getTimestamp())){
                        isFilterAnimate = true;
                        break;
                    }
                }
            }
        }
        return isFilterAnimate;
    }

    /**
     * 画面文字层
     *
     * @param textWrapper
     */
    @Override
    public void onTextWrapper(TextWrapper textWrapper) {
        // Draws a text or decoration layer onto the display. Text goes through the 2D canvas.
        // Other content is drawn from the newest queued entry with the wrapper's blend and alpha.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;

        //处理文本混合模式
        if (textWrapper.getContent() instanceof TextMaterial) {
            TextMaterial textMaterial = (TextMaterial) textWrapper.getContent();
            GLBlendMode blendMode = textWrapper.getBlendMode();
            // Non-normal blend: earlier 2D content is flushed plainly, the text is painted, and it
            // is flushed right away with this blend mode at alpha 1. With normal blend the text
            // stays pending until a later flush.
            if (blendMode != GLBlendMode.NORMAL) {
                drawCanvas2dPrimitive(displayCanvas, GLBlendMode.NORMAL, 1.0f);

                Canvas2dTexture canvas2dTexture = textMaterial.getGLTexture();
                prepareCanvas2dMaterial(textMaterial, canvas2dTexture);
                canvas2dTexture.callDrawCanvas();

                drawCanvas2dPrimitive(displayCanvas, blendMode, 1.0f);
            } else {
                Canvas2dTexture canvas2dTexture = textMaterial.getGLTexture();
                prepareCanvas2dMaterial(textMaterial, canvas2dTexture);
                canvas2dTexture.callDrawCanvas();
            }
            return;
        }

        List<Primitive> primitiveList = popWaitingPrimitives();
        if (primitiveList.size() > 0) {
            Primitive primitive = primitiveList.get(primitiveList.size() - 1);

            // && binds tighter than ||, so the transform is applied for a ShapeDecor, or for a
            // MaskDecor whose content is a ShapeDecor. Other content has its transform baked in by
            // its own handler.
            if (textWrapper.getContent() instanceof ShapeDecor
                    || textWrapper.getContent() instanceof MaskDecor
                            && ((MaskDecor)textWrapper.getContent()).getContent() instanceof ShapeDecor) {
                primitive.setModelMatrix(textWrapper.getTransform().getGLMatrix());
            }

            PaintX paintX = new PaintX();
            paintX.setBlandMode(textWrapper.getBlendMode());
            paintX.setAlpha(textWrapper.getAnimatedAlpha());
            displayCanvas.drawPrimitive(primitive, paintX);

            primitive.release();
        }
    }

    /**
     * 渲染封面
     *
     * @param coverMaterial
     */
    @Override
    public void onCoverMaterial(CoverMaterial coverMaterial) {
        // Cover image, drawn only during export. It repeats the texture preparation of
        // onTextureMaterial but draws straight onto the display after clearing it to opaque black,
        // and pushes nothing.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;
        if (!playTime.isExport()) {
            return;
        }

        VertexShape materialShape = coverMaterial.getShape();
        if (materialShape == null)
            return;

        TextureMediaPart mediaPart = coverMaterial.getTextureMediaPart();
        if (mediaPart == null)
            return;

        TextureSource textureSource = mediaPart.getSource();
        GLTexture glTexture = textureSource.getGlTexture();
        if (glTexture == null)
            return;

        if (textureSource instanceof ImageSourceVir) {
            ImageSourceVir imageSourceVir = (ImageSourceVir) textureSource;
            imageSourceVir.setTextureMirror(coverMaterial.isTextureMirror());
            imageSourceVir.setTextureFlip(coverMaterial.isTextureFlip());
            imageSourceVir.synMirrorAndFlip();
        }

        // Builds the texture and, for video media, blocks up to 6000 ms for the target frame
        // before drawing.
        if (!glTexture.isBuilt()) {
            glTexture.updateTexImage();
        }

        MediaPartX content = mediaPart.getContent();
        if (content != null && content.getDuration() > 0) {
            if (playTime.isExport()) {//在如果导出的情况下，要阻塞等待纹理更新
                waitSourceUpdate(textureSource, 6000);
            } else if (!playTime.isPlaying()) {//不是播放状态下
                waitFirstUpdate(glTexture, 1000);
                if (glTexture.getUTimestamp() == -1) {
                    isSkipDrawToDisplay = true;
                }
            }
        }

        TransMatrix2d materialTrans = coverMaterial.getTransform();

        RectTextureCrop textureCrop = coverMaterial.getTextureCrop();
        PrimitiveDrawable primitiveDrawable = nextPrimitiveDrawable(coverMaterial);

        // Reuses the cover's drawable while it wraps the same texture. Then it sets shape, crop
        // and transform and redraws the source into it every frame.
        iniDrawableToMedia(primitiveDrawable, glTexture, materialShape);

        primitiveDrawable.dstPrimitive.resetVertexShape(materialShape);
        primitiveDrawable.dstPrimitive.resetTextureVertex(textureCrop);
        primitiveDrawable.dstPrimitive.setModelMatrix(materialTrans.getGLMatrix());
        primitiveDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
        primitiveDrawable.dstCanvas.drawPrimitive(primitiveDrawable.srcPrimitive);

        displayCanvas.drawColor(0.0f, 0.0f, 0.0f, 1.0f);
        displayCanvas.drawPrimitive(primitiveDrawable.dstPrimitive);
    }

    /**
     * 拼装布局
     *
     * @param layoutMaterial
     */
    @Override
    public void onLayoutMaterial(LayoutMaterial layoutMaterial) {
        // Composes the children of a layout. A layout with no children is the bottom layer: it
        // paints the newest background onto the display. Otherwise everything queued is merged
        // into one base-size target, which is pushed for the parent.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;

        VertexShape shape = layoutMaterial.getShape();
        if (shape == null) {
            return;
        }
        boolean isBottom = layoutMaterial.getMaterialSize() == 0;

        PrimitiveDrawable drawable = null;
        CanvasX canvasX = null;
        TransMatrix2d materialTrans = layoutMaterial.getTransform();
        if (isBottom) {
            // The bottom case starts the display from opaque black and uses only the newest
            // background. All queued backgrounds are then released and the list is cleared.
            canvasX = displayCanvas;
            canvasX.drawColor(0.0f, 0.0f, 0.0f, 1.0f);
            if (waitingBgList.size() > 0) {
                Primitive bgPrimitive = waitingBgList.get(waitingBgList.size() - 1);
                canvasX.drawPrimitive(bgPrimitive);
                for (Primitive primitive : waitingBgList) {
                    primitive.release();
                }
                waitingBgList.clear();
            }
        } else {
            // The layout target is keyed by the layout ID plus a suffix, so it does not collide
            // with a drawable keyed by the bare ID.
            drawable = nextPrimitiveDrawable(layoutMaterial.getId() + "layout_material");

            if (drawable.dstPrimitive == null) {
                drawable.dstPrimitive = new DrawPrimitive(shape, baseTextureSize.x, baseTextureSize.y);
                drawable.dstPrimitive.prepare();
                drawable.dstCanvas = createCanvasX(drawable.dstPrimitive, "layoutCanvas");
            }
            canvasX = drawable.dstCanvas;
            canvasX.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
        }
        List<Primitive> primitiveList = popWaitingPrimitives();

        // Every queued entry is drawn in push order (oldest first, so newer entries end up on top)
        // and released. When the layout transform is posted, each entry is given the layout matrix
        // before drawing.
        for (Primitive primitive : primitiveList) {
            if (materialTrans.isPosted()) {
                primitive.setModelMatrix(layoutMaterial.getTransform().getGLMatrix());
            }
            canvasX.drawPrimitive(primitive);
            primitive.release();
        }

        // For the bottom case nothing is pushed, because the display canvas already holds the
        // result.
        if (drawable != null) {
            drawable.dstPrimitive.resetVertexShape(shape);
            drawable.dstPrimitive.setModelMatrix(layoutMaterial.getTransform().getGLMatrix());
            pushWaitingPrimitive(drawable.dstPrimitive);
        }

    }

    /**
     * 空间素材渲染
     *
     * @param spaceMaterial
     */
    @Override
    public void onSpaceMaterial(SpaceMaterial spaceMaterial) {
        // Draws one space (collage cell) into its own target, optionally clipped by a mask, and
        // pushes it with the space transform. A space without children or without a parent is
        // skipped.
        if (isDestroy) {
            return;
        }
        if (isSkipRender) {
            return;
        }

        if (spaceMaterial.getChildSize() == 0
                || spaceMaterial.getParent() == null) {
            return;
        }

        SpaceStyle spaceStyle = spaceMaterial.getSpaceStyle();
        if (spaceStyle == null) {
            return;
        }

        VertexShape shape = spaceStyle.getGLDrawShape();

        if (shape == null) {
            return;
        }

        // The newest entry is the cell's content, and the others go back into the queue. Example:
        // entries a, b, c push a and b back, and c is drawn here.
        List<Primitive> primitiveList = popWaitingPrimitives();
        Primitive materialPrimitive = null; // 画板纹理
        int maxOrderInt = primitiveList.size() - 1;
        for (Primitive primitive : primitiveList) {
            if (!(maxOrderInt != -1 && primitiveList.indexOf(primitive) == maxOrderInt)) {
                pushWaitingPrimitive(primitive);
            } else {
                materialPrimitive = primitive;
            }
        }

        // The cell target is keyed by the style ID and sized from the style's space texture size.
        // It is created once and reshaped every frame.
        PrimitiveDrawable drawable = nextPrimitiveDrawable(spaceStyle.getId() + "space_material");

        if (drawable.dstPrimitive == null) {
            Point spaceTextureSize = spaceStyle.getSpaceTextureSize();
            drawable.dstPrimitive = new DrawPrimitive(shape, spaceTextureSize.x, spaceTextureSize.y);
            drawable.dstPrimitive.prepare();

            // 转画板
            drawable.dstCanvas = createCanvasX(drawable.dstPrimitive, "ShapeDecorCanvas");
        }

        CanvasX drawCanvas = drawable.dstCanvas;
        drawable.dstPrimitive.resetVertexShape(shape);

        if (drawCanvas != null) {

            drawCanvas.updateSrcShape();

            // Clipping: the clip texture is painted with normalSpaceCanvas scaling when the
            // drawable was just rebuilt, the texture is not built, it needs drawing, or this space
            // is its parent's only child.
            if (spaceMaterial.isClipSpace()) { // 剪切
                Canvas2dTexture maskTexture = spaceMaterial.getClipTexture();
                if (!maskTexture.isBuilt()) {
                    maskTexture.updateTexImage();
                }

                PrimitiveDrawable maskDrawable = nextPrimitiveDrawable(spaceMaterial);

                RectVertexShape maskRectShape = new RectVertexShape(shape.getWidth(), shape.getHeight());

                boolean isIni = iniDrawableToMedia(maskDrawable, maskTexture, maskRectShape);

                // 父级只有当前一个子素材
                boolean isOnlyClipSpace = spaceMaterial.getParent().getChildSize() == 1;

                if (isIni || !maskTexture.isBuilt() || maskTexture.isNeedDraw() || isOnlyClipSpace) {
                    // A locked mask canvas has already been painted this frame. Only its GL copy
                    // is refreshed.
                    if (!maskTexture.isLockCanvas()) {
                        maskTexture.lockCanvas();
                        normalSpaceCanvas(shape, maskTexture.getCanvas());
                        maskTexture.callDrawCanvas();
                    }
                    maskDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
                    maskDrawable.dstCanvas.drawPrimitive(maskDrawable.srcPrimitive);
                }

                // The mask quad is flipped vertically (y scaled by -1) before it is drawn as a
                // mask over the content.
                float[] vertoryMatrix = new float[16];
                Matrix.setIdentityM(vertoryMatrix, 0);
                Matrix.scaleM(vertoryMatrix, 0, 1.0f, -1.0f, 1.0f);
                maskDrawable.dstPrimitive.setModelMatrix(vertoryMatrix);
                maskDrawable.dstPrimitive.resetVertexShape(maskRectShape);

                PaintX paintX = new PaintX();
                paintX.setMaskEffect(true);
                // Reverse is forced off, so the mask keeps the content where the clip texture has
                // coverage.
                paintX.setMaskReverse(false);//NOTE:特殊处理 反向设置为false.

                paintX.setAlpha(1.0f);

                if (materialPrimitive != null) {

                    // The content is drawn first and the mask on top with the mask effect. When
                    // there is no content, the target is not cleared before the mask is drawn.
                    drawCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
                    drawCanvas.drawPrimitive(materialPrimitive);
                }
                drawCanvas.drawPrimitive(maskDrawable.dstPrimitive, paintX);


            } else {
                if (materialPrimitive != null) {
                    drawCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
                    drawCanvas.drawPrimitive(materialPrimitive);
                }
            }
        }
        drawable.dstPrimitive.setModelMatrix(spaceMaterial.getTransform().getGLMatrix());
        pushWaitingPrimitive(drawable.dstPrimitive);
    }

    /**
     * 花边渲染
     *
     * @param laceMaterial
     */
    @Override
    public void onLaceMaterial(LaceMaterial laceMaterial) {
        // Applies a lace border mask in place onto the canvas that owns the newest entry, or onto
        // the display when the queue is empty. Queue order is unchanged and nothing new is pushed.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;
        if (laceMaterial.getLaceBorderDrawPath() == null) {
            return;
        }
        List<Primitive> primitiveList = popWaitingPrimitives();
        for (Primitive primitive : primitiveList) {
            pushWaitingPrimitive(primitive);
        }

        CanvasX canvasX = null;
        if (primitiveList.size() > 0) {
            Primitive layerPrimitive = primitiveList.get(primitiveList.size() - 1);
            canvasX = findCanvasByDrawables(layerPrimitive);
        } else {
            canvasX = displayCanvas;
        }


        if (canvasX != null) {

            Canvas2dTexture maskTexture = laceMaterial.getClipTexture();
            if (!maskTexture.isBuilt()) {
                maskTexture.updateTexImage();
            }

            PrimitiveDrawable maskDrawable = nextPrimitiveDrawable(laceMaterial);
            // The mask spans the lace's interior size. Its texture is repainted with
            // normalTextMaskCanvas, which scales the interior size to the canvas pixels.
            RectVertexShape shape = new RectVertexShape(laceMaterial.getInteriorWidth(), laceMaterial.getInteriorHeight());
            boolean isIni = iniDrawableToMedia(maskDrawable, maskTexture, shape);

            if (isIni || !maskTexture.isBuilt() || maskTexture.isNeedDraw()) {
                if (!maskTexture.isLockCanvas()) {
                    maskTexture.lockCanvas();
                    normalTextMaskCanvas(laceMaterial, maskTexture.getCanvas());
                    maskTexture.callDrawCanvas();
                }
                maskDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
                maskDrawable.dstCanvas.drawPrimitive(maskDrawable.srcPrimitive);
            }

            // The mask quad is flipped vertically, as in onSpaceMaterial, and applied with the
            // mask effect and reverse off.
            float[] vertoryMatrix = new float[16];
            Matrix.setIdentityM(vertoryMatrix, 0);
            Matrix.scaleM(vertoryMatrix, 0, 1.0f, -1.0f, 1.0f);
            maskDrawable.dstPrimitive.setModelMatrix(vertoryMatrix);
            maskDrawable.dstPrimitive.resetVertexShape(shape);

            PaintX paintX = new PaintX();
            paintX.setMaskEffect(true);
            //NOTE:特殊处理 反向设置为false.
            paintX.setMaskReverse(false);
            paintX.setAlpha(1.0F);
            //alpha
            canvasX.drawPrimitive(maskDrawable.dstPrimitive, paintX);
        }
    }

    /**
     * 绘制素材到2d画布上 如文本素材
     *
     * @param alpha
     */
    private void drawMaterialOnCanvas(MaterialPart materialPart, Canvas2dTexture canvas2dTexture, float alpha) {
        // Paints a material into its 2D canvas with the display fit and the material's animated
        // translate, rotate and scale. The canvas state is saved and restored, so these transforms
        // affect only this paint.
        prepareCanvas2dMaterial(materialPart, canvas2dTexture);
        Canvas canvas = canvas2dTexture.getCanvas();

        int count = 0;
        if (canvas != null) {
            count = canvas.save();

            if (materialPart.getParent() == null) {
                return;
            }

            // Fit to the display shape: a canvas of 1000x500 (ratio 2) and a shape of aspect 1
            // give a target of 500x500. The offsets are (500-1000)/2 = -250 and 0.
            float canvasWidth = canvas.getWidth();
            float canvasHeight = canvas.getHeight();

            //对canvas进行适配
            PointF pixShape = VertexShape.normalization(canvas.getWidth(), canvas.getHeight());
            float viewShapeWidth = pixShape.x;
            float viewShapeHeight = pixShape.y;

            float shapeWidth = displayShape.getWidth();
            float shapeHeight = displayShape.getHeight();

            float shapeAspectRatio = shapeWidth / shapeHeight;


            float tarWidth, tarHeight;
            float cropXOffset, cropYOffset;
            float pixel2dRatio = canvasWidth / canvasHeight;
            if (pixel2dRatio > shapeAspectRatio) {
                tarWidth = canvasHeight * shapeAspectRatio;
                tarHeight = canvasHeight;
            } else {
                tarWidth = canvasWidth;
                tarHeight = canvasWidth / shapeAspectRatio;
            }
            cropXOffset = (tarWidth - canvasWidth) / 2.0f;
            cropYOffset = (tarHeight - canvasHeight) / 2.0f;

            //绘制画面
            float xScale = viewShapeWidth / shapeWidth;
            float yScale = viewShapeHeight / shapeHeight;
            // unit converts normalized translate values to canvas pixels: the larger canvas side
            // divided by the larger normalized side.
            float unit = Math.max(canvasWidth, canvasHeight) / Math.max(viewShapeWidth, viewShapeHeight);

            //缩放
            canvas.scale(xScale, yScale);
            canvas.translate(cropXOffset, cropYOffset);
            //
            TransMatrix2d transform = materialPart.getTransform();
            TransAnimated animated = transform.getAnimated();
            float translates[] = animated.getAnimatedTranslate(transform.getTranslate());
            float scales[] = animated.getAnimatedScale(transform.getScale());
            float rotate = animated.getAnimatedRotate(transform.getRotate());
            float translateX = translates[0] * unit;
            // Y is negated because the canvas y axis points down, while the transform's y points
            // up.
            float translateY = -translates[1] * unit;
            canvas.translate(translateX, translateY);
            float mid_x = canvasWidth / 2f;
            float mid_y = canvasHeight / 2f;
            // Rotation is negated and, like the scale, applied about the canvas centre, for
            // example (500, 250) for a 1000x500 canvas.
            canvas.rotate(-rotate, mid_x, mid_y);
            // 中心点
            canvas.scale(scales[0], scales[1], mid_x, mid_y);
        }

        // Alpha is passed to the source's draw callback before callDrawCanvas, so the paint that
        // follows uses it.
        setDrawOnCanvasAlpha(materialPart, alpha);

        canvas2dTexture.callDrawCanvas();

        if (canvas != null) {
            canvas.restoreToCount(count);
        }
    }

    /**
     * 设置 GLTexture中DrawOnCanvas的透明度
     *
     * @param materialPart
     * @param alpha
     */
    private void setDrawOnCanvasAlpha(MaterialPart materialPart, float alpha) {
        // The alpha goes to a 0..255 int by truncation: 1.0 gives 255, 0.5 gives 127.
        if (materialPart.getMediaPart() != null) {
            MediaSourceX sourceX = materialPart.getMediaPart().getSource();
            if (sourceX instanceof TextureSource) {

                DrawOnCanvas drawOnCanvas = ((TextureSource) sourceX).getFillDrawCanvas();
                if (drawOnCanvas != null) {
                    drawOnCanvas.setAlpha((int) (alpha * 255));
                }
            }
        }
    }

    /**
     * 绘制Canvas2的Primitive
     *
     * @param targetCanvas
     * @param blendMode
     * @param alpha
     */
    private void drawCanvas2dPrimitive(CanvasX targetCanvas, GLBlendMode blendMode, float alpha) {
        // Flushes the pending 2D drawable onto a target canvas: the 2D texture is redrawn into its
        // GL target, which is then drawn with the given blend. The pending drawable is cleared
        // afterwards, so a second flush does nothing.
        if (isNullCanvas2dPriDrawable()) {
            return;
        }

        canvas2dPriDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
        canvas2dPriDrawable.dstCanvas.drawPrimitive(canvas2dPriDrawable.srcPrimitive);
        DrawPrimitive drawPrimitive = canvas2dPriDrawable.dstPrimitive; //GL纹理

        PaintX paint = new PaintX();
        paint.setBlandMode(blendMode);
        // Alpha is only applied for non-normal blends. A normal flush draws at full opacity
        // whatever alpha is passed.
        if (blendMode != GLBlendMode.NORMAL) {
            paint.setAlpha(alpha);
        }
        targetCanvas.drawPrimitive(drawPrimitive, paint);

        canvas2dPriDrawable = null;
    }

    /**
     * A pending drawable whose canvas is missing counts as absent, so callers never draw through a
     * null canvas.
     */
    private boolean isNullCanvas2dPriDrawable() {
        return canvas2dPriDrawable == null || canvas2dPriDrawable.dstCanvas == null;
    }

    /**
     * Pending 2D drawable set by prepareCanvas2dMaterial. It is cleared by drawCanvas2dPrimitive,
     * or by handlers that take it over to push it as a queue entry.
     */
    private PrimitiveDrawable canvas2dPriDrawable;

    private Canvas2dTexture getCanvas2dTexture(MaterialPart part) {
        // Follows the part's media part to its content and returns that content's texture only
        // when it is a Canvas2dTexture. Any other shape of media gives null.
        MediaPartX mediaPartX = part.getMediaPart();
        if (mediaPartX == null) {
            return null;
        }
        MediaPartX sourceMediaPart = mediaPartX.getContent();
        if (sourceMediaPart instanceof TextureMediaPart) {
            GLTexture glTexture = ((TextureMediaPart) sourceMediaPart).getSource().getGlTexture();
            if (glTexture instanceof Canvas2dTexture) {

                return (Canvas2dTexture) glTexture;
            }

        }
        return null;
    }

    /**
     * 处理背景
     *
     * @param bgWrapper
     */
    @Override
    public void onBgWrapper(BgWrapper bgWrapper) {
        // Builds one background per wrapper into waitingBgList, not into the queue. Backgrounds
        // are consumed later by onVideoLayerMaterial or onLayoutMaterial.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;
        //处理纯色背景
        if (bgWrapper.getContent() instanceof ColorMaterial) {
            // Solid colour: a base-size target is filled with the colour components at alpha 1.
            // The third component comes from getfBlur.
            ColorMaterial colorMaterial = (ColorMaterial) bgWrapper.getContent();
            PrimitiveDrawable primitiveDrawable = nextPrimitiveDrawable(bgWrapper);
            iniDrawableToBg(primitiveDrawable);

            primitiveDrawable.dstPrimitive.resetVertexShape(displayShape);
            primitiveDrawable.dstCanvas.drawColor(colorMaterial.getfRed(),
                    colorMaterial.getfGreen(),
                    colorMaterial.getfBlur(),
                    1.0f);
            waitingBgList.add(primitiveDrawable.dstPrimitive);
        } else { //处理像素等其他背景
            // Image background: the newest entry is reshaped and transformed by the wrapper, drawn
            // on opaque black in a base-size target, and released. Older entries go back into the
            // queue.
            List<Primitive> primitiveList = popWaitingPrimitives();
            if (primitiveList.size() > 0) {
                Primitive primitive = null;
                if (primitiveList.size() > 1) {
                    for (int i = 0; i < primitiveList.size() - 1; i++) {
                        pushWaitingPrimitive(primitiveList.get(i));
                    }
                    primitive = primitiveList.get(primitiveList.size() - 1);
                } else {
                    primitive = primitiveList.get(0);
                }
                PrimitiveDrawable primitiveDrawable = nextPrimitiveDrawable(bgWrapper);
                iniDrawableToBg(primitiveDrawable);
                primitive.resetVertexShape(bgWrapper.getShape());
                primitive.setModelMatrix(bgWrapper.getTransform().getGLMatrix());
                primitiveDrawable.dstPrimitive.resetVertexShape(displayShape);

                primitiveDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 1.0f);
                primitiveDrawable.dstCanvas.drawPrimitive(primitive);
                waitingBgList.add(primitiveDrawable.dstPrimitive);
                primitive.release();
            }
        }

    }

    /**
     * 处理GLBland
     *
     * @param blandWrapper
     */
    @Override
    public void onBlandWrapper(BlandWrapper blandWrapper) {
        // Blend layer. After pending 2D content is flushed, the newest entry is drawn onto the
        // display with the wrapper's transform and blend at alpha 1 and then released. Older
        // entries are dropped from the queue.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;
        //处理Mask混合后输出的DrawPrimitive
        drawCanvas2dPrimitive(displayCanvas, GLBlendMode.NORMAL, 1.0f);
        List<Primitive> primitiveList = popWaitingPrimitives();
        if (primitiveList.size() > 0) {
            Primitive primitive = primitiveList.get(primitiveList.size() - 1);
            primitive.setModelMatrix(blandWrapper.getTransform().getGLMatrix());
            CanvasX canvasX = displayCanvas;
            PaintX paintX = new PaintX();
            paintX.setBlandMode(blandWrapper.getBlendMode());
            paintX.setAlpha(1.0f);
            canvasX.drawPrimitive(primitive, paintX);
            primitive.release();
        }
    }

    /**
     * 处理遮罩片段
     *
     * @param maskDecor
     */
    @Override
    public void onMaskDecor(MaskDecor maskDecor) {
        // Applies a mask decoration to the newest queued layer. Non-shape content is first turned
        // into a queue entry from its 2D texture. Brushes other than MASK work on a filtered copy
        // of the layer that is drawn back over it.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;


        boolean isShapeContent = maskDecor.getContent() instanceof ShapeDecor;

        boolean isTextMainMaterial = maskDecor.getMainMaterial() instanceof TextMaterial;

        //如果不是形状装饰，相关信息显示为2d画布，就绘制2d画布
        DrawPrimitive savePrimitive = null;
        if (!isShapeContent) {
            //TODO 处理GLTexture生成的Bitmap纹理
            PrimitiveDrawable drawable = null;

            // Text: earlier 2D content is flushed, the text is painted, and its drawable is taken
            // over so it is pushed as an entry instead of being flushed to the display. It is
            // resized to the parent's shape.
            if (isTextMainMaterial) {
                TextMaterial textMaterial = (TextMaterial) maskDecor.getMainMaterial();
                drawCanvas2dPrimitive(displayCanvas, GLBlendMode.NORMAL, 1.0f);

                Canvas2dTexture canvas2dTexture = textMaterial.getGLTexture();
                prepareCanvas2dMaterial(textMaterial, canvas2dTexture);
                canvas2dTexture.callDrawCanvas();
                if (isNullCanvas2dPriDrawable()) return;
                drawable = canvas2dPriDrawable;
                canvas2dPriDrawable = null;

                drawable.dstCanvas.drawColor(0, 0, 0, 0);
                if (maskDecor.getParent() != null) {
                    VertexShape shape = maskDecor.getParent().getShape();
                    drawable.dstPrimitive.resetVertexShape(shape);
                }

                drawable.dstCanvas.drawPrimitive(drawable.srcPrimitive);
            } else {
                // Other 2D content gets a drawable keyed by the decor's hash code. It is painted
                // only if its canvas is not already locked this frame. Otherwise no entry is
                // pushed.
                drawCanvas2dPrimitive(displayCanvas, GLBlendMode.NORMAL, 1.0f);
                canvas2dPriDrawable = null;
                Canvas2dTexture canvas2dTexture = getCanvas2dTexture(maskDecor);
                if (canvas2dTexture != null) {
                    //确保纹理数据的更新
                    if (!canvas2dTexture.isBuilt()) {
                        canvas2dTexture.updateTexImage();
                    }
                    if (!canvas2dTexture.isLockCanvas()) {
                        canvas2dTexture.lockCanvas();
                        drawable = nextPrimitiveDrawable(maskDecor.hashCode() + "_c2d");
                        iniDrawableToMedia(drawable, canvas2dTexture, maskDecor.getShape());
                        canvas2dTexture.callDrawCanvas();
                        drawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
                        drawable.dstCanvas.drawPrimitive(drawable.srcPrimitive);
                    }
                }
            }

            if (drawable != null) {
                pushWaitingPrimitive(drawable.dstPrimitive);
            }
        }

        // Peek: the queue is restored unchanged. The newest entry is the layer to mask, and its
        // owning canvas receives the result.
        List<Primitive> primitiveList = popWaitingPrimitives();

        for (Primitive primitive : primitiveList) {
            pushWaitingPrimitive(primitive);
        }

        // 主程序
        CanvasX canvasX = null;
        Primitive layerPrimitive = null;
        if (primitiveList.size() > 0) {
            layerPrimitive = primitiveList.get(primitiveList.size() - 1);
            canvasX = findCanvasByDrawables(layerPrimitive);
        }


        if (canvasX != null) {
            float[] modelMatrix = null;
            CanvasX maskCanvas = canvasX;
            MaskBrush maskBrush = maskDecor.getMaskBrush();
            // Non-MASK brushes copy the layer at identity matrix into a clone target of its
            // texture size. The brush filter and the mask are applied to the copy, which is then
            // drawn over the layer's canvas, and the layer's own matrix is put back at the end.
            if (maskBrush.getBrushType() != MaskBrush.BrushType.MASK) {
                modelMatrix = layerPrimitive.getModelMatrix();
                PrimitiveDrawable primitiveDrawable = nextPrimitiveDrawable(maskDecor + "clone");
                if (primitiveDrawable.srcPrimitive == null || primitiveDrawable.srcPrimitive != layerPrimitive) {
                    primitiveDrawable.srcPrimitive = layerPrimitive;
                    int primitiveWidth = layerPrimitive.getTexWidth();
                    int primitiveHeight = layerPrimitive.getTexHeight();

                    VertexShape replicaShape = new RectVertexShape(primitiveWidth, primitiveHeight);
                    primitiveDrawable.dstPrimitive = new DrawPrimitive(replicaShape, primitiveWidth, primitiveHeight);
                    primitiveDrawable.dstPrimitive.prepare();

                    primitiveDrawable.dstCanvas = createCanvasX(primitiveDrawable.dstPrimitive, " replica material ");
                }

                //将纹理图片MediaPrimitive绘制到DrawPrimitive上
                savePrimitive = primitiveDrawable.dstPrimitive;
                primitiveDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);

                float[] identityM = new float[16];
                Matrix.setIdentityM(identityM, 0);
                layerPrimitive.setModelMatrix(identityM);//初始化矩阵
                primitiveDrawable.dstCanvas.drawPrimitive(layerPrimitive);//draw

                //这里绘制filter
                maskBrush.drawFilter(primitiveDrawable.dstCanvas, canvasFilter);
                maskCanvas = primitiveDrawable.dstCanvas;
            }

            Canvas2dTexture maskTexture = maskDecor.getGlTexture();
            if (!maskTexture.isBuilt()) {
                maskTexture.updateTexImage();
            }

            PrimitiveDrawable maskDrawable = nextPrimitiveDrawable(maskDecor);

            VertexShape maskDecorShape = maskDecor.getShape();

            if (maskDecorShape == null) {
                return;
            }

            // The mask texture is repainted when the drawable was just rebuilt, the texture is not
            // built, or it needs drawing. Shape or media masks use normalMaskCanvas, and text
            // masks use normalTextMaskCanvas.
            boolean isIni = iniDrawableToMedia(maskDrawable, maskTexture, maskDecorShape);
            if (isIni || !maskTexture.isBuilt() || maskTexture.isNeedDraw()) {
                if (!maskTexture.isLockCanvas()) {
                    maskTexture.lockCanvas();

                    if (isShapeContent || !isTextMainMaterial) { //形状蒙版 或 mask装饰的主程序是素材
                        normalMaskCanvas(maskDecor, maskTexture.getCanvas());
                    } else { //文字蒙版
                        normalTextMaskCanvas(maskDecor, maskTexture.getCanvas());
                    }
                    maskTexture.callDrawCanvas();
                }
                maskDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
                maskDrawable.dstCanvas.drawPrimitive(maskDrawable.srcPrimitive);
            }

            maskDrawable.dstPrimitive.resetVertexShape(maskDecorShape);

            // Only text masks take the decor transform. Other masks use the plain decor shape.
            if (!isShapeContent && isTextMainMaterial) {
                TransMatrix2d transform = maskDecor.getTransform();
                maskDrawable.dstPrimitive.setModelMatrix(transform.getGLMatrix());
            }

            PaintX paintX = new PaintX();
            paintX.setMaskEffect(true);
            // Reverse comes from the brush and alpha from the decor's animation, so the mask can
            // fade and invert.
            paintX.setMaskReverse(maskBrush.isReverse());

            paintX.setAlpha(maskDecor.getAnimatedAlpha());

            maskCanvas.drawPrimitive(maskDrawable.dstPrimitive, paintX);
            if (savePrimitive != null)
                canvasX.drawPrimitive(savePrimitive);
            if (modelMatrix != null) {
                layerPrimitive.setModelMatrix(modelMatrix);
            }
        }
    }

    /**
     * Sets up a 2D canvas so drawing in interior units matches the part's original vertex box.
     * Width is vertex 1 x minus vertex 0 x, and height is vertex 0 y minus vertex 2 y. The canvas
     * is scaled to normalized units, moved to vertex 0, then scaled by pixels per normalized unit.
     */
    private void normalMaskCanvas(MaterialPart part, Canvas canvas) {
        if (part == null || canvas == null) {
            return;
        }
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        float shapeWidth = part.getInteriorWidth();
        float shapeHeight = part.getInteriorHeight();

        VertexShape shape = part.getShape();

        float m_width = shape.getOriVertex3ds().get(1).getX() - shape.getOriVertex3ds().get(0).getX();
        float m_height = shape.getOriVertex3ds().get(0).getY() - shape.getOriVertex3ds().get(2).getY();


        PointF pixShape = VertexShape.normalization(m_width, m_height);
        float viewShapeWidth = pixShape.x;
        float viewShapeHeight = pixShape.y;

        float xScale = viewShapeWidth / shapeWidth;
        float yScale = viewShapeHeight / shapeHeight;

        canvas.scale(xScale, yScale);
        Vertex3d vertex = shape.getOriVertex3ds().get(0);
        if (vertex != null) {
            canvas.translate(viewShapeWidth / 2 + vertex.getX(), viewShapeHeight / 2 - vertex.getY());
        }
        canvas.scale(width / viewShapeWidth, height / viewShapeHeight);
    }

    //文本素材蒙版
    private void normalTextMaskCanvas(MaterialPart part, Canvas canvas) {
        // Scales interior units to canvas pixels: a 1000x500 canvas with a 500x250 interior gets
        // scale (2, 2).
        if (part == null) {
            return;
        }

        float width = canvas.getWidth();
        float height = canvas.getHeight();

        float shapeWidth = part.getInteriorWidth();
        float shapeHeight = part.getInteriorHeight();
        float xScale = width / shapeWidth;
        float yScale = height / shapeHeight;
        canvas.scale(xScale, yScale);
    }

    /**
     * Scales normalized shape units to canvas pixels, so clip paths given in normalized space fill
     * the whole mask texture.
     */
    private void normalSpaceCanvas(VertexShape shape, Canvas canvas) {
        if (shape == null) {
            return;
        }

        float width = canvas.getWidth();
        float height = canvas.getHeight();

        PointF pointF = VertexShape.normalization(shape.getWidth(), shape.getHeight());


        canvas.scale(width / pointF.x, height / pointF.y);
    }

    /**
     * 绘制形状装饰片段
     *
     * @param shapeDecor
     */
    @Override
    public void onShapeDecor(ShapeDecor shapeDecor) {
        // Draws a shape decoration (frame, cell) into a cached base-size target: the content
        // clipped to each show rect, an optional blend layer, the mask, then the frame texture.
        // The result is pushed with the decor transform.
        if (isDestroy)
            return;
        if (isSkipRender)
            return;
        VertexShape shape = shapeDecor.getShape();

        BaseShapeStyle shapeStyle = shapeDecor.getShapeStyle();
        if (shape == null || shapeStyle == null)
            return;

        PrimitiveDrawable shapeDrawable = nextPrimitiveDrawable(shapeStyle.getId() + "_decor_shape");


        //判断是否是第一次创建画板
        boolean isInitDrawOperation = false;

        // The target is created once per style ID. isInitDrawOperation forces the crop rects to be
        // recomputed on that first frame, and later frames reuse the cached canvasCropRect values.
        if (shapeDrawable.dstPrimitive == null) {
            shapeDrawable.dstPrimitive = new DrawPrimitive(shape, baseTextureSize.x, baseTextureSize.y);
            shapeDrawable.dstPrimitive.prepare();

            shapeDrawable.dstCanvas = createCanvasX(shapeDrawable.dstPrimitive, "ShapeDecorCanvas");
            isInitDrawOperation = true; //只有第一次的时候，才执行init操作，不然会很耗时间
        }
        CanvasX drawCanvas = shapeDrawable.dstCanvas;
        shapeDrawable.dstPrimitive.resetVertexShape(shape);

        List<MediaRect> showRectList = shapeDecor.getShowRect();
        Canvas2dTexture canvas2dTexture = getCanvas2dTexture(shapeDecor);

        Primitive savePrimitive = null;

        List<Primitive> primitiveList = popWaitingPrimitives();


        boolean isTextMainMaterial = shapeDecor.getMainMaterial() instanceof TextMaterial;
        int maxOrderInt;
        int secondMaterialIndex = -1;

        // Text content: earlier 2D content is flushed, the text is painted and taken over. It is
        // redrawn with y scaled by parent height/width (a 1000x500 parent gives 0.5), and the
        // identity matrix is then restored. With a blend resource the newest queue entry is the
        // blend layer.
        if (isTextMainMaterial) {
            TextMaterial textMaterial = (TextMaterial) shapeDecor.getMainMaterial();
            drawCanvas2dPrimitive(displayCanvas, GLBlendMode.NORMAL, 1.0f);
            Canvas2dTexture canvas2dTexture1 = textMaterial.getGLTexture();
            prepareCanvas2dMaterial(textMaterial, canvas2dTexture1);
            canvas2dTexture1.callDrawCanvas();
            PrimitiveDrawable canvas2dPriDrawable = this.canvas2dPriDrawable;
            this.canvas2dPriDrawable = null;
            maxOrderInt = -1;
            if (showRectList.size() > 0 && showRectList.get(0).blendResName != null) {
                secondMaterialIndex = primitiveList.size() - 1;
            }

            if (canvas2dPriDrawable != null) {
                canvas2dPriDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);

                MaterialPart parent = shapeDecor.getParent();
                float parentHeightCoefficient = 1.0f;
                if (parent != null) {
                    float width = parent.getShapeWidth();
                    float height = parent.getShapeHeight();

                    parentHeightCoefficient = height / width;
                }
                float[] mm = new float[16];
                Matrix.setIdentityM(mm, 0);
                Matrix.scaleM(mm, 0, 1, parentHeightCoefficient, 1);
                canvas2dPriDrawable.srcPrimitive.setModelMatrix(mm);
                canvas2dPriDrawable.dstCanvas.drawPrimitive(canvas2dPriDrawable.srcPrimitive);
                Matrix.setIdentityM(mm, 0);
                canvas2dPriDrawable.srcPrimitive.setModelMatrix(mm);
                savePrimitive = canvas2dPriDrawable.dstPrimitive;
            }
        } else {

            drawCanvas2dPrimitive(displayCanvas, GLBlendMode.NORMAL, 1.0f);


            // GL content without a 2D texture: the newest entry is the content, and with a blend
            // resource the one before it is the blend layer. With a 2D texture the content comes
            // from that texture and the newest entry is the blend layer.
            maxOrderInt = -1;
            if (canvas2dTexture == null) {
                maxOrderInt = primitiveList.size() - 1;
                if (showRectList != null) {
                    if (showRectList.size() > 0 && showRectList.get(0).blendResName != null) {
                        secondMaterialIndex = primitiveList.size() - 2;
                    }
                }
            } else {
                if (showRectList.size() > 0 && showRectList.get(0).blendResName != null) {
                    secondMaterialIndex = primitiveList.size() - 1;
                }

                //确保纹理数据的更新
                if (!canvas2dTexture.isBuilt()) {
                    canvas2dTexture.updateTexImage();
                }
                if (!canvas2dTexture.isLockCanvas()) {
                    canvas2dTexture.lockCanvas();

                    // The 2D content target is keyed by style ID plus a suffix, sized to the
                    // texture and shaped by the decor's media shape. It is painted only if the
                    // canvas is not locked yet this frame.
                    PrimitiveDrawable primitiveDrawable = nextPrimitiveDrawable(shapeStyle.getId() + "_c2d");
                    iniDrawableToMedia(primitiveDrawable, canvas2dTexture, shapeDecor.getMediaShape());
                    canvas2dTexture.callDrawCanvas();
                    primitiveDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
                    primitiveDrawable.dstCanvas.drawPrimitive(primitiveDrawable.srcPrimitive);
                    savePrimitive = primitiveDrawable.dstPrimitive;

                }
            }
        }


        Primitive maskBlendPrimitive = null; // 混合模式使用

        // Entries that are neither the content nor the blend layer go back to the queue. The
        // lookup uses indexOf, which matches the first equal entry.
        for (Primitive tempPrimitive : primitiveList) {
            if (!(maxOrderInt != -1 && primitiveList.indexOf(tempPrimitive) == maxOrderInt)) {
                if (!(secondMaterialIndex != -1 && primitiveList.indexOf(tempPrimitive) == secondMaterialIndex)) {
                    pushWaitingPrimitive(tempPrimitive);
                } else {
                    maskBlendPrimitive = tempPrimitive;
                }

            } else {
                savePrimitive = tempPrimitive; // 画板纹理
            }
        }

        shapeDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);

        if (showRectList == null) {
            return;
        }


        //图层显示
        for (MediaRect mediaRect : showRectList) {
            if (savePrimitive != null) {
                savePrimitive.resetVertexShape(shapeDecor.getMediaShape());
                savePrimitive.setModelMatrix(mediaRect.mediaMatrix.getGLMatrix());
                PaintX paintX = new PaintX();
                RectF crop = mediaRect.getLocation();
                // && binds tighter than ||: the crop is computed on first creation, or when a rect
                // has no cached crop yet and has a location.
                if (isInitDrawOperation || mediaRect.canvasCropRect == null && crop != null) {
                    crop = new RectF(crop);
                    // Rotated media swaps axes: the rect is rotated -90 degrees about the origin
                    // and shifted down by the interior height.
                    if (mediaRect.mediaVideoRotate != 0 && mediaRect.mediaVideoRotate % 90 == 0) {
                        android.graphics.Matrix matrix = new android.graphics.Matrix();
                        matrix.postRotate(-90, 0, 0);
                        matrix.postTranslate(0, shapeDecor.getInteriorHeight());
                        matrix.mapRect(crop);
                    }
                    // The crop is flipped to bottom-up y: with an interior height of 1000, top 100
                    // and bottom 400 become 600..900.
                    float[] cropRect = new float[]{
                            crop.left, shapeDecor.getInteriorHeight() - crop.bottom,
                            crop.right, shapeDecor.getInteriorHeight() - crop.top
                    };

                    android.graphics.Matrix matrix = new android.graphics.Matrix();
                    // The crop goes from interior units to canvas pixels by factor = larger canvas
                    // side / 2000, for example 4000 gives 2. One axis is then stretched by the
                    // ratio of the normalized canvas size to the normalized shape size, and the
                    // result is truncated to ints.
                    float factor = Math.max(drawCanvas.getWidth(), drawCanvas.getHeight()) / 2000f;
                    float cvAspecRatio = drawCanvas.getAspectRatio();
                    float shapeAspecRatio = shape.getAspectRatio();
                    PointF realShape = VertexShape.normalization(shape.getWidth(), shape.getHeight());
                    PointF pixShape = VertexShape.normalization(drawCanvas.getWidth(), drawCanvas.getHeight());
                    matrix.postScale(factor, factor);
                    if (shapeAspecRatio > cvAspecRatio) {
                        matrix.postScale(1.0f, pixShape.y / realShape.y);
                    } else {
                        matrix.postScale(pixShape.x / realShape.x, 1.0f);
                    }
                    matrix.mapPoints(cropRect);

                    mediaRect.canvasCropRect = new int[]{(int) cropRect[0], (int) cropRect[1], (int) cropRect[2], (int) cropRect[3]};

                }
                paintX.setCanvasCrop(mediaRect.canvasCropRect);
                paintX.setCropBgColor(0, 0, 0, 1.0f);

                paintX.setAlpha(shapeDecor.getAnimatedAlpha());

                //alpha
                drawCanvas.drawPrimitive(savePrimitive, paintX);
            }
        }

        // The blend layer is drawn after the content using the first rect's blend matrix and mode,
        // with ADD as the default, and is then released.
        if (maskBlendPrimitive != null) {
            // TODO 处理模式 ，应该在 花边程序之前 画 ，这样画就不会用花边出来了

            MediaRect mediaRect = showRectList.get(0);
            maskBlendPrimitive.setModelMatrix(mediaRect.blendMatrix.getGLMatrix());

            PaintX paintX = new PaintX();
            GLBlendMode blendMode = mediaRect.blendMode;
            paintX.setBlandMode(blendMode == null ? GLBlendMode.ADD : blendMode);
            paintX.setAlpha(1.0f);
            drawCanvas.drawPrimitive(maskBlendPrimitive, paintX);

            maskBlendPrimitive.release();
        }


        //处理蒙版
        Canvas2dTexture maskTexture = shapeDecor.getMaskTexture();
        if (maskTexture != null) {
            //确保纹理数据的更新
            if (!maskTexture.isBuilt()) {
                maskTexture.updateTexImage();
            }

            // The decor mask uses the same repaint rules as the other masks and is drawn with the
            // mask effect, reverse not set.
            PrimitiveDrawable maskDrawable = nextPrimitiveDrawable(shapeStyle.getId() + "_mask");
            boolean isIni = iniDrawableToMedia(maskDrawable, maskTexture, shape);
            if (isIni || !maskTexture.isBuilt() || maskTexture.isNeedDraw()) {
                if (!maskTexture.isLockCanvas()) {
                    maskTexture.lockCanvas();

                    normalMaskCanvas(shapeDecor, maskTexture.getCanvas());
                    maskTexture.callDrawCanvas();
                }
                maskDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
                maskDrawable.dstCanvas.drawPrimitive(maskDrawable.srcPrimitive);
            }
            PaintX paintX = new PaintX();
            paintX.setMaskEffect(true);

            drawCanvas.drawPrimitive(maskDrawable.dstPrimitive, paintX);
        }

        //绘制边框
        Canvas2dTexture frameTexture = shapeDecor.getFrameTexture();
        // The frame texture is required here. It is repainted under the same conditions as the
        // masks and drawn last at the decor's alpha, so the border sits over the content.
        if (!frameTexture.isBuilt()) {
            frameTexture.updateTexImage();
        }
        PrimitiveDrawable frameDrawable = nextPrimitiveDrawable(shapeStyle.getId() + "_frame");
        boolean isIniFrameDrawable = iniDrawableToMedia(frameDrawable, frameTexture, shape);
        if (isIniFrameDrawable || !frameTexture.isBuilt() || frameTexture.isNeedDraw()) {
            if (!frameTexture.isLockCanvas()) {
                frameTexture.lockCanvas();
                normalMaskCanvas(shapeDecor, frameTexture.getCanvas());
                frameTexture.callDrawCanvas();
            }
            frameDrawable.dstCanvas.drawColor(0.0f, 0.0f, 0.0f, 0.0f);
            frameDrawable.dstCanvas.drawPrimitive(frameDrawable.srcPrimitive);
        }

        float alpha = shapeDecor.getAnimatedAlpha();
        if (alpha != 1.0f) {
            drawCanvas.drawPrimitive(frameDrawable.dstPrimitive, new PaintX().setAlpha(alpha));
        } else {
            drawCanvas.drawPrimitive(frameDrawable.dstPrimitive);
        }

        shapeDrawable.dstPrimitive.setModelMatrix(shapeDecor.getTransform().getGLMatrix());
        pushWaitingPrimitive(shapeDrawable.dstPrimitive);

    }

    /**
     * Gives a drawable a base-size target and canvas. It returns false when the existing target
     * already has that size, and otherwise destroys and rebuilds it and returns true.
     */
    protected boolean iniDrawableToBg(PrimitiveDrawable drawable) {
        if (drawable.dstPrimitive != null
                && drawable.dstPrimitive.getTexWidth() == baseTextureSize.x
                && drawable.dstPrimitive.getTexHeight() == baseTextureSize.y) {
            return false;
        }
        drawable.destroy();
        VertexShape screenVertexShape = new RectVertexShape(baseTextureSize.x, baseTextureSize.y);
        drawable.dstPrimitive = new DrawPrimitive(screenVertexShape, baseTextureSize.x, baseTextureSize.y);
        drawable.dstPrimitive.prepare();

        drawable.dstCanvas = createCanvasX(drawable.dstPrimitive);
        return true;
    }

    /**
     * 初始化 SrcPrimitive
     *
     * @param drawable 当前处理的绘制缓存对象
     * @param texture  纹理对象
     * @param shape    顶点信息
     */
    protected boolean iniDrawableToMedia(PrimitiveDrawable drawable, GLTexture texture, VertexShape shape) {
        // Reuses the drawable while its source wraps this exact texture and a target exists.
        // Otherwise it rebuilds the source as a MediaPrimitive on a plain rectangle of the shape's
        // size, and the target with the given shape sized to the texture's pixels. It returns true
        // on rebuild, which callers use to force a mask repaint.
        if (drawable.srcPrimitive != null && drawable.srcPrimitive.getGlTexture() == texture) {
            if (drawable.dstPrimitive != null) {
                return false;
            }
        }
        drawable.destroy();

        int textWidth = texture.getTexWidth();
        int textHeight = texture.getTexHeight();

        VertexShape materialShape = new RectVertexShape(shape.getWidth(), shape.getHeight());
        drawable.srcPrimitive = new MediaPrimitive(materialShape, texture);
        drawable.srcPrimitive.prepare();

        drawable.dstPrimitive = new DrawPrimitive(shape, textWidth, textHeight);
        drawable.dstPrimitive.prepare();

        drawable.dstCanvas = createCanvasX(drawable.dstPrimitive);
        return true;
    }

    /**
     * Builds only a source primitive with the caller's shape, and the target stays null. It is
     * reused while it wraps the same texture. The texture size reads have no effect on the result.
     */
    protected boolean iniDrawableToMediaNotDraw(PrimitiveDrawable drawable, GLTexture texture, VertexShape shape) {
        if (drawable.srcPrimitive != null && drawable.srcPrimitive.getGlTexture() == texture) {
            return false;
        }
        drawable.destroy();

        texture.getTexWidth();
        texture.getTexHeight();

        drawable.srcPrimitive = new MediaPrimitive(shape, texture);
        drawable.srcPrimitive.prepare();

        return true;
    }

    /**
     * Returns the canvas of the first cached drawable whose target or source is this primitive.
     * The transition drawables are not in the cache, so their primitives give null.
     */
    protected CanvasX findCanvasByDrawables(Primitive primitive) {
        CanvasX canvasX = null;
        for (PrimitiveDrawable primitiveDrawable : priDrawableList) {
            if (primitiveDrawable.dstPrimitive == primitive) {
                canvasX = primitiveDrawable.dstCanvas;
                break;
            } else if (primitiveDrawable.srcPrimitive == primitive) {
                canvasX = primitiveDrawable.dstCanvas;
                break;
            }
        }
        return canvasX;
    }

    /**
     * Polls every 5 ms. It stops when playback starts, the texture is released (ID -1), the first
     * frame arrives (UTimestamp not -1), or waitTime ms pass, for example about 200 polls for 1000
     * ms. An interrupt is logged and the loop continues.
     */
    protected void waitFirstUpdate(GLTexture glTexture, long waitTime) {
        //等待首帧纹理图像更新，如果等待超过时间，则不绘制
        long start = System.currentTimeMillis();
        while (!playTime.isPlaying()) {//处于播放状态就不等待了
            if (glTexture.getTextureID() == -1) {//说明已经被释放
                break;
            }
            if (glTexture.getUTimestamp() != -1) {//首纹理帧数据已经绘制到GL纹理上
                break;
            }
            //循环等待，等待图像纹理数据的更新，直到图像的纹理数据更新之后，然后才绘制视频背景图层
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (System.currentTimeMillis() - start > waitTime) {
                break;
            }
        }
    }

    /**
     * Blocks export until the video texture reaches the frame being exported. Image sources and
     * sources without a media path return at once.
     */
    protected void waitSourceUpdate(TextureSource source, long waitTime) {
        if (source == null) {
            return;
        }
        if (source.getMediaPath() == null) {
            return;
        }
        if (source.getMediaPath().getMediaType() == MediaPath.MediaType.IMAGE) {
            return;
        }
        long start = System.currentTimeMillis();
        //isNeedWait 为 false 时结束等待
        while (true) {
            GLTexture glTexture = source.getGlTexture();
            // Waits while nothing has stopped it and the frame is missing or too old: with a
            // target timestamp of 1000 and a wait time of 40, it waits until UTimestamp reaches
            // 980.
            boolean isNeedWait = !isExportStopFlag && !source.isDestroy()
                    && !isSkipRender && !source.isEos()
                    && glTexture != null && glTexture.getTextureID() != -1
                    && (glTexture.getUTimestamp() == -1
                    || glTexture.getUTimestamp() < source.getTargetTime().getTimestamp()
                    - (source.getWaitTime() / 2.0)
            );
            if (!isNeedWait) {
                break;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Polling is every 2 ms, and the loop gives up after waitTime ms (6000 from the
            // callers).
            if (System.currentTimeMillis() - start > waitTime) {
                break;
            }
        }
    }

    /**
     * 将顶点信息Primitive 放入等待绘制列表
     *
     * @param primitive 顶点信息
     */
    protected void pushWaitingPrimitive(Primitive primitive) {
        // Appends at the tail. Entries come out in push order, so the last item of a popped list
        // is the most recently pushed entry.
        waitingList.addLast(primitive);
    }

    /**
     * 取出并清空当前等待绘制的对象列表
     */
    protected List<Primitive> popWaitingPrimitives() {
        // Returns a new list and leaves the queue empty. Handlers push back what they do not
        // consume.
        List<Primitive> primitives = new ArrayList<>();
        while (!waitingList.isEmpty()) {
            Primitive primitive = waitingList.removeFirst();
            primitives.add(primitive);
        }
        return primitives;
    }

    /**
     * 得到一个 PrimitiveDrawable 对象
     */
    protected PrimitiveDrawable nextPrimitiveDrawable(String materialID) {
        PrimitiveDrawable ret = null;
        // The loop does not break, so if duplicates existed the last match would win. New IDs get
        // a fresh empty drawable, which is cached.
        for (PrimitiveDrawable primitiveDrawable : priDrawableList) {
            if (primitiveDrawable != null
                    && materialID.equals(primitiveDrawable.materialID)) {
                ret = primitiveDrawable;
            }
        }
        if (ret == null) {
            ret = new PrimitiveDrawable(materialID);
            priDrawableList.add(ret);
        }
        // Every request marks the drawable as used, which keeps it alive through the next
        // iniRecycleDrawable. The same drawable may be added more than once.
        useDrawableList.add(ret);
        return ret;
    }

    protected PrimitiveDrawable nextPrimitiveDrawable(MaterialPart wrapper) {

        // Uses the bare material ID. Other callers add suffixes such as _mask or _frame to keep
        // several drawables for one material.
        return nextPrimitiveDrawable(wrapper.getId());
    }

    /**
     * 收回 PrimitiveDrawable 对象
     */
    protected void iniRecycleDrawable() {
        boolean isRecyclePool = false;
        // Unused drawables are collected first and removed afterwards, because removing from
        // priDrawableList while iterating it would throw ConcurrentModificationException.
        List<PrimitiveDrawable> outDrawables = new ArrayList<>();
        for (PrimitiveDrawable primitiveDrawable : priDrawableList) {
            if (!useDrawableList.contains(primitiveDrawable)) {
                outDrawables.add(primitiveDrawable);
            }
        }

        for (PrimitiveDrawable primitiveDrawable : outDrawables) {
            if (primitiveDrawable != null) {
                primitiveDrawable.destroy();
                priDrawableList.remove(primitiveDrawable);
                isRecyclePool = true;
            }
        }

        if (transFromDrawable.isRelease) {
            transFromDrawable.destroy();
            isRecyclePool = true;
        }
        if (transToDrawable.isRelease) {
            transToDrawable.destroy();
            isRecyclePool = true;
        }
        // Framebuffer and texture pools are cleared of invalid entries only when something was
        // destroyed. The media texture sweep runs every frame.
        if (isRecyclePool) {
            FrameBufferPool.getPool().clearInvalidFrameBuffer();
            GLTexturePool.getPool().clearInvalidTexture();
        }

        GLTexturePool.getPool().clearInvalidMediaTexture();//回收没引用的视频缓存纹理
        useDrawableList.clear();
    }

    /**
     * 创建画板方法
     */
    protected CanvasX createCanvasX(DrawPrimitive drawPrimitive) {
        // Canvas factory that subclasses can override to draw through another CanvasX
        // implementation.
        return new GLCanvasX(drawPrimitive);
    }

    protected CanvasX createCanvasX(DrawPrimitive drawPrimitive, String canvasName) {
        return new GLCanvasX(drawPrimitive, canvasName);
    }

    /**
     * 设置导出停止标志
     */
    public void setExportStopFlag(boolean stopFlag) {
        // Ends a blocked waitSourceUpdate at its next check and keeps later waits from blocking.
        isExportStopFlag = stopFlag;
    }

    /**
     * 设置跳过渲染
     */
    public void setSkipRender(boolean skipRender) {
        // Makes every render handler and afterRender return early. startRender still releases and
        // recycles.
        isSkipRender = skipRender;
    }

    /**
     * 销毁当前的actor操作
     */
    public void destroy() {
        // The flag is set first so that any later handler call returns before touching the
        // resources released below. Both shared pools are emptied completely.
        isDestroy = true;
        for (PrimitiveDrawable primitiveDrawable : priDrawableList) {
            primitiveDrawable.destroy();
        }
        priDrawableList.clear();

        //销毁绘制显示图源
        displayPrimitive.release();
        displayCanvas.destroy();

        canvasFilter.release();

        canvasCarver.destroy();

        FrameBufferPool.getPool().clearPool();//清理FBO

        GLTexturePool.getPool().clearPool();
    }

    /**
     * Text is drawn by onTextWrapper, onMaskDecor and onShapeDecor through the 2D canvas, so
     * nothing is drawn when the text node itself is visited.
     */
    @Override
    public void onTextMaterial(TextMaterial textMaterial) {

    }

    /**
     * A collage draws nothing of its own. Its spaces and layout are drawn by onSpaceMaterial and
     * onLayoutMaterial.
     */
    @Override
    public void onCollageMaterial(CollageMaterial materialPart) {
    }

    /**
     * 装载 OpenGL 渲染使用的资源类
     */
    static class PrimitiveDrawable {
        /**
         * TEXT or TEXTURE for the pending 2D drawable. prepareCanvas2dMaterial flushes when the
         * tag changes.
         */
        String tag;
        DrawPrimitive dstPrimitive;
        /**
         * What is drawn into dstPrimitive. It may belong to another drawable, as in
         * onReplicaMaterial and onMaskDecor, so destroy only drops the reference.
         */
        Primitive srcPrimitive;
        CanvasX dstCanvas;
        /**
         * Cache key used by nextPrimitiveDrawable.
         */
        String materialID;

        public PrimitiveDrawable() {

        }

        public PrimitiveDrawable(String materialID) {
            this.materialID = materialID;
        }

        /**
         * Releases the target and its canvas and clears all three references, so the next setup
         * helper rebuilds from scratch.
         */
        public void destroy() {
            if (dstPrimitive != null) {
                dstPrimitive.release();
            }

            if (dstCanvas != null) {
                dstCanvas.destroy();
            }

            srcPrimitive = null;
            dstPrimitive = null;
            dstCanvas = null;
        }
    }

    /**
     * 过渡使用的画板操作类
     */
    static class TransPrimitiveDrawable extends PrimitiveDrawable {
        /**
         * Set when no transition was drawn this frame. iniRecycleDrawable then destroys the
         * drawable at the next startRender, and destroy resets the flag.
         */
        boolean isRelease;

        public TransPrimitiveDrawable() {

        }

        public TransPrimitiveDrawable(String materialID) {
            super(materialID);
        }

        @Override
        public void destroy() {
            // The flag is reset after the release so the drawable is not destroyed again until it
            // is marked anew.
            super.destroy();
            this.isRelease = false;
        }
    }
}
