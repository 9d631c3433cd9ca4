/*
 * Turns the layout callbacks of a collage parser into grid space materials under one
 * LayoutMaterial, rebuilding each space's media and placement on every pass. buildLayout either
 * reuses the SpaceMaterial at a running index or appends a new one. It then empties the space,
 * fills it through addMediaToSpace, gives it a ScrapSpace style with location scaling switched
 * off, and places it by mapping its rect through normMatrix. setPuzzleExtras resizes the shape on
 * every call and sets normMatrix to a plain doubling, so it has to run before buildLayout.
 * terminate deletes unused SpaceMaterial children, clears both used lists and resets the counters.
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
 * Builds the space materials of an SVG grid layout material. Existing spaces are
 * reused, emptied and filled again with media; space locations are not scaled.
 */
public class ScratchSvgGridScrapBuilder extends ScrapLayoutBuilder {

    private LayoutMaterial layoutMaterial;
    /**
     * Position among the layout's children that the next buildLayout call looks at; it advances
     * once per call and returns to zero in terminate.
     */
    private int indexBuilderSpace;
    private float minRelativelySize = LayoutUtils.minSize;
    protected ArrayList<BaseMaterial> inputMaterials;
    /**
     * Materials placed during this pass; a repeated input is cloned rather than added twice, and
     * terminate clears the list.
     */
    List<BaseMaterial> useTextures = new ArrayList<>();
    /**
     * Counts the videos placed in this pass; the third and later ones are made silent.
     */
    private int videoCount = 0;

    /**
     * Maps parser rects into the layout's coordinate space; it stays the identity until
     * setPuzzleExtras sets it to a doubling.
     */
    private Matrix normMatrix;

    /**
     * Spaces filled in the current pass; terminate deletes every other SpaceMaterial child.
     */
    private List<SpaceMaterial> useSpace;
    private Context context;

    public ScratchSvgGridScrapBuilder(LayoutMaterial layoutMaterial,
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
     * in its parent, and an index past the end is clamped to the last input, so with two inputs an
     * index of 7 selects input 1. With no inputs, nothing is added.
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
     * Fills one space per call. The child at indexBuilderSpace is reused if it is a SpaceMaterial;
     * otherwise a new space is appended. Either way the space is emptied and gets fresh extras,
     * media, style, name and location.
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
                // A reused space drops any scale, offset or rotation it held.
                mSOExtra.getTransform().setScale(1, 1).setTranslation(0, 0).setRotation(0);
            }
        }
        if (mSOExtra == null) {
            mSOExtra = createSpaceMaterial();
            // The space is appended before its media is chosen, so that addMediaToSpace can fall
            // back to the space's position among the layout's children.
            layoutMaterial.addChild(mSOExtra);
        }
        // Deletes child 0 as many times as the space had children when the loop began, because
        // each delete shifts the remaining children down.
        for (int i = mSOExtra.getChildSize(); i > 0; i--) {
            mSOExtra.delChild(0);
        }

        ScrapSpace hollowSpace = new ScrapSpace();
        // The style is created with location scaling switched off and is attached to the space
        // below.
        hollowSpace.setLocationScaledEnable(false);

        mSOExtra.setImageExtras(libData);
        addMediaToSpace(mSOExtra, libData);

        RectF showRect = new RectF(rect);
        // A rect from (10,20) to (60,70) becomes (20,40) to (120,140), because normMatrix only
        // doubles coordinates.
        normMatrix.mapRect(showRect);
        mSOExtra.setSpaceStyle(hollowSpace);
        mSOExtra.setName(id);
        mSOExtra.setLocationRect(showRect);

        // The transform is reset after setup as well, which also covers newly created spaces.
        mSOExtra.getTransform().setRotation(0).setTranslation(0, 0).setScale(1, 1);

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
     * Stores the extras and resizes the shape on every call so that its longer side is 2000: ratio
     * 1.25 gives 2000 by 1600, and ratio 0.8 gives 1600 by 2000.
     */
    @Override
    public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
        layoutMaterial.getPuzzleExtras();
        this.layoutMaterial.setPuzzleExtras(puzzleExtras);

        {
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

        // normMatrix is rebuilt as a plain doubling, with no scaling for ratio or padding.
        normMatrix.reset();
        normMatrix.postScale(2, 2);

    }

    /**
     * Ends a pass. Every SpaceMaterial child that this pass did not fill is deleted, both used
     * lists are cleared, the lines are laid out again, and the counters return to zero.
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
        // Cleared so that the next pass starts with no spaces recorded and uses the original,
        // uncloned inputs.
        useSpace.clear();
        useTextures.clear();

        layoutMaterial.updateLineLayout();
        videoCount = 0;
        indexBuilderSpace = 0;
    }
}
