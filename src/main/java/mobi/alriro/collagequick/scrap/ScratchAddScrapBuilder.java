/*
 * Turns the layout callbacks of a collage parser into space materials under one LayoutMaterial,
 * creating only the spaces the layout does not already hold. buildLayout walks the layout's
 * children by a running index. A SpaceMaterial found at that position is kept exactly as it is.
 * Any other slot gets a new space, which addMediaToSpace fills and which is placed by mapping its
 * rect through normMatrix. normMatrix is the identity until setPuzzleExtras runs, so that call has
 * to come before buildLayout, and terminate ends the pass by deleting every SpaceMaterial child
 * the pass did not touch and resetting the counters. Line, control, binding, sticker and
 * background callbacks do nothing here.
 */
package mobi.alriro.collagequick.scrap;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.collage.LayoutMaterial;
import biz.renvania.ffplayerlibx.collage.ScrapSpace;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaData;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import mobi.alriro.ffplayerlib.player.AppContext;

import mobi.alriro.lib.collage.ImageExtras;
import collage.shape.LayoutUtils;
import mobi.alriro.lib.collage.PuzzleExtras;

import video.VideoMediaData;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.materials.MySpaceMaterial;

/**
 * Builds the space materials of a layout material. Spaces that already exist
 * are kept as they are; only missing spaces are created and filled with media.
 */
public class ScratchAddScrapBuilder extends ScrapLayoutBuilder {

    private LayoutMaterial layoutMaterial;
    /**
     * Position among the layout's children that the next buildLayout call looks at; it advances
     * once per call and returns to zero in terminate.
     */
    private int indexBuilderSpace;
    private float minRelativelySize = LayoutUtils.minSize;
    protected ArrayList<BaseMaterial> inputMaterials;
    /**
     * Materials already placed into a space; an input found here again is cloned instead of being
     * added twice. terminate in this class does not empty it, so it carries over between passes.
     */
    List<BaseMaterial> useTextures = new ArrayList<>();
    /**
     * Counts the videos placed since the last terminate; the third and later ones are made silent.
     */
    private int videoCount = 0;

    /**
     * Maps parser rects into the layout's coordinate space; it stays the identity until
     * setPuzzleExtras sets it.
     */
    private Matrix normMatrix;

    /**
     * Spaces built or kept in the current pass; terminate deletes every other SpaceMaterial child.
     */
    private List<SpaceMaterial> useSpace;
    private Context context;
    public ScratchAddScrapBuilder(LayoutMaterial layoutMaterial,
                                  ArrayList<BaseMaterial> inputMaterials) {
        super();
        context = AppContext.context;
        this.layoutMaterial = layoutMaterial;
        this.inputMaterials = inputMaterials;

        // Controls are cleared here, and the control and binding callbacks below add none back.
        this.layoutMaterial.clearAllControl();

        normMatrix = new Matrix();

        useSpace = new ArrayList<>();
    }



    /**
     * Picks one input material for a space and adds it as the space's child. The one-based index
     * in the extras selects the input. An index of zero or less falls back to the space's position
     * in its parent, and an index past the end is clamped to the last input, so with three inputs
     * an index of 5 selects input 2. With no inputs, or with no usable index and no parent, the
     * index stays negative and the space gets no media.
     */
    private void addMediaToSpace(SpaceMaterial mSOExtra, ImageExtras libData) {
        if (mSOExtra != null) {
            int index = libData.getIndex() - 1;
            if (index < 0) {
                if (mSOExtra.getParent() != null) {
                    index = mSOExtra.getParent().getIndexOfChild(mSOExtra);
                }
            }
            if (index >= inputMaterials.size()) {
                index = inputMaterials.size() - 1;
            }
            if (index >= 0) {
                BaseMaterial baseMaterial = inputMaterials.get(index);
                // A repeated input is cloned so that each space holds a separate instance; if the
                // clone is null, nothing is added.
                if (useTextures.contains(baseMaterial)) { // 同一个元素允许使用多次
                    baseMaterial = baseMaterial.clone();
                }
                if (baseMaterial != null) {
                    useTextures.add(baseMaterial);
                    mSOExtra.addChild(baseMaterial);

                    // videos after the first two are silenced
                    MediaPart mediaPart = baseMaterial.getMediaPart();
                    if (mediaPart != null) {
                        MediaData mediaData = mediaPart.getMediaData();
                        if (mediaData instanceof VideoMediaData) {
                            ((VideoMediaData) mediaData).setSilent(videoCount >= 2);
                            videoCount++;
                        }
                    }

                }
            }
        }
    }

    /**
     * Handles one space per call. If the child at indexBuilderSpace is a SpaceMaterial, it keeps
     * its media, rect and transform untouched; otherwise a new space is appended and set up.
     * Either way the index advances and the space is recorded as used. For example, three calls on
     * a layout holding two spaces keep both spaces and add a third.
     */
    @Override
    public void buildLayout(String id, Rect rect, ImageExtras libData) {
        float showWidth = rect.width();
        float showHeight = rect.height();
        minRelativelySize = Math.min(showWidth, minRelativelySize);
        minRelativelySize = Math.min(showHeight, minRelativelySize);

        SpaceMaterial mSOExtra = null;
        if (layoutMaterial.getChildSize() > indexBuilderSpace) {
            BaseMaterial baseMaterial = layoutMaterial.getChild(indexBuilderSpace);
            if (baseMaterial instanceof SpaceMaterial) {
                mSOExtra = (SpaceMaterial) baseMaterial;
            }
        }
        if (mSOExtra == null) {
            mSOExtra = createSpaceMaterial();
            // The space is appended before its media is chosen, so that addMediaToSpace can fall
            // back to the space's position among the layout's children.
            layoutMaterial.addChild(mSOExtra);

            ScrapSpace hollowSpace = new ScrapSpace();

            mSOExtra.setImageExtras(libData);
            addMediaToSpace(mSOExtra, libData);

            RectF showRect = new RectF(rect);
            // Converts parser units into layout units. With a shape ratio of 2 and no padding, a
            // 100 by 100 rect becomes 200 by 100.
            normMatrix.mapRect(showRect);
            mSOExtra.setSpaceStyle(hollowSpace);
            mSOExtra.setName(id);
            mSOExtra.setLocationRect(showRect);

            // A new space starts with no rotation, offset or scale.
            mSOExtra.getTransform().setRotation(0).setTranslation(0, 0).setScale(1,1);
        }

        indexBuilderSpace++;

        useSpace.add(mSOExtra);
    }

    /**
     * Factory for new spaces; a subclass can override it to supply another SpaceMaterial type.
     */
    protected SpaceMaterial createSpaceMaterial() {
        return new MySpaceMaterial();
    }

    @Override
    public void buildBgImageLayout(String id, Rect rect, String imageId, String preImagePath) {
    }

    @Override
    public void buildPublicLine(String id, Rect rect, boolean isHorizontal,
                                float normalX, float normalY) {
    }

    @Override
    public void buildPrivateLine(String id, Rect rect) {
    }

    @Override
    public void buildHorizontalControl(String id, Rect rect) {
    }

    @Override
    public void buildVerticalControl(String id, Rect rect) {
    }

    @Override
    public void buildTiltControl(String id, Rect rect, String imageId) {
    }

    @Override
    public void buildHorizontalBinding(String id, List<String> startLines,
                                       List<String> endLines) {
    }

    @Override
    public void buildVerticalBinding(String id, List<String> startLines,
                                     List<String> endLines) {
    }

    @Override
    public void buildStickerImageLayout(String id, Rect rect, String image) {
    }

    /**
     * Stores the extras and rebuilds normMatrix. The shape is resized only when the layout had no
     * extras before, so that its longer side is 2000: ratio 1.5 gives 2000 by about 1333, and
     * ratio 0.5 gives 1000 by 2000. Later calls keep whatever size the shape has.
     */
    @Override
    public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
        boolean first = (layoutMaterial.getPuzzleExtras() == null);
        this.layoutMaterial.setPuzzleExtras(puzzleExtras);

        if (first) {
            float ratio = puzzleExtras.getRatio();
            float w = 2000.0F;
            float h = 2000.0F;

            if (ratio > 1) {
                h = 2000.0F / ratio;

            } else {
                w = ratio * 2000.0F;
            }
            VertexShape vertexShape = layoutMaterial.getShape();

            vertexShape.setSize(w, h);
            layoutMaterial.setShape(vertexShape);
        }

        // normMatrix is rebuilt from the identity: coordinates are doubled, one axis is then
        // scaled by the shape ratio, and both axes are then shrunk by the share of the interior
        // left after padding.
        normMatrix.reset();
        normMatrix.postScale(2, 2);

        // Ratio and padding apply on every call, including the first.
        {
            float ratio = layoutMaterial.getShape().getRatio();
            if (ratio > 1) {
                normMatrix.postScale(1, 1 / ratio);
            } else {
                normMatrix.postScale(ratio, 1);
            }

            // The interior size must be non-zero because it divides below. With an interior width
            // of 1000 and a padding of 50, the x factor is 900 / 1000 = 0.9.
            float w = layoutMaterial.getInteriorWidth();
            float h = layoutMaterial.getInteriorHeight();

            float dw = w - layoutMaterial.getLayoutPadding() * 2;
            float dh = h - layoutMaterial.getLayoutPadding() * 2;

            // scale to the interior area without the padding
            normMatrix.postScale(dw / w, dh / h);
        }

    }

    /**
     * Ends a pass. Every SpaceMaterial child that this pass did not build or keep is deleted, the
     * lines are laid out again, and the video count, the space index and the used-space list are
     * reset.
     */
    @Override
    public void terminate() {
        List<SpaceMaterial> list = new ArrayList<SpaceMaterial>();
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial mp = layoutMaterial.getChild(i);
            if (mp instanceof SpaceMaterial) {
                list.add((SpaceMaterial) mp);
            }
        }

        // Unused spaces are collected first and deleted afterwards, so the loop over children
        // never runs while children are being removed.
        list.removeAll(useSpace);

        for (SpaceMaterial materialPart : list) {
            layoutMaterial.delChild(materialPart);
        }

        layoutMaterial.updateLineLayout();
        videoCount = 0;
        indexBuilderSpace = 0;
        useSpace.clear();
    }
}
