/*
 * Builds a thumbnail preview in which each image layout becomes a PathMaskLayer added to the given
 * ThumbView. It uses the same coordinate scaling, line lookup and padding mapping as the full-size
 * path builder, but applies no inset scale and no mask or shadow drawers. setPuzzleExtras must run
 * before any other build call, because it creates the LayoutUtils used everywhere and hands the
 * extras to the view. Both line lists are created on first use, and lines must be built before the
 * layouts that refer to them.
 */
package collage.puzzle.builder;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.lib.collage.ImageExtras;
import collage.shape.LayoutUtils;
import mobi.alriro.lib.collage.PuzzleExtras;

import mobi.alriro.lib.collage.core.LayoutLine;

import app.shape.PathMaskLayer;

import mobi.alriro.lib.collage.thumbs.ThumbView;

import org.json.JSONArray;
import org.json.JSONException;

public class ThumbLayoutBuilder implements LayoutBuilder {

    private Context context;

    /**
     * Stays null until the first buildPrivateLine call creates it.
     */
    private List privateLines;
    private int size;

    /**
     * Stays null until the first buildPublicLine call creates it.
     */
    private List publicLines;
    private LayoutUtils puzzleParams;
    private ThumbView thumbView;


    public ThumbLayoutBuilder(ThumbView thumbView, Context context, int size) {
        this.context = context;
        this.thumbView = thumbView;
        // Pixel side of the square thumbnail canvas, converted from the dp argument.
        this.size = DensityUtils.dpToPx(context, size);
    }

    /**
     * Uses the same format as the full-size builder: "a-b" maps a to b, and a null array gives an
     * empty map.
     */
    private Map parseMappings(ImageExtras imageExtras) {
        JSONArray mpsArray = imageExtras.getPaddingOrientations();
        Map<String, String> mappings = new HashMap<>();

        if (mpsArray != null)
            try {
                for (int i = 0; i < mpsArray.length(); i++) {
                    String mpString = mpsArray.getString(i);
                    String[] mpd = mpString.split("-");
                    mappings.put(mpd[0], mpd[1]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return mappings;
    }

    @Override
    public void buildLayout(String name, Rect lRect, ImageExtras imageExtras) {
        // Scales in place, so the caller's Rect holds pixel coordinates afterwards.
        lRect.left = (int) puzzleParams.scaleCoordinate(lRect.left, size);
        lRect.right =   (int) puzzleParams.scaleCoordinate(lRect.right, size);
        lRect.top =  (int) puzzleParams.scaleCoordinate(lRect.top, size);
        lRect.bottom =  (int) puzzleParams.scaleCoordinate(lRect.bottom, size);


        PathMaskLayer pathMaskLayer = new PathMaskLayer(context);
        pathMaskLayer.setName(name);
        // Shape types parse their masks inside PathMaskLayer with this builder's LayoutUtils;
        // other path types are assembled from lines.
        if (imageExtras.isPathLayout()) {
            if ("special_shape".equals(imageExtras.getPathType())){
                pathMaskLayer.parseSpecialShapePaths(imageExtras, puzzleParams);
            } else if ("shape".equals(imageExtras.getPathType())) {
                pathMaskLayer.parseShapePaths(imageExtras, puzzleParams);
            } else {
                String lineId = imageExtras.getLineIds();
                String[] ids = lineId.split(",");
                List<LayoutLine> lines = new ArrayList<>();
                for (String id : ids) {
                    LayoutLine cLine = new LayoutLine(id, 0, 0, 0, 0);
                    cLine.setPuzzleParams(puzzleParams);
                    // A public line found here is added by reference and so shared; a private line
                    // is cloned so each layer owns its copy.
                    int ci = publicLines.indexOf(cLine);
                    if (ci != -1) {
                        LayoutLine line = (LayoutLine) publicLines.get(ci);
                        lines.add(line);
                    } else {
                        // privateLines is null until a private line is built; the guard treats
                        // that as not found, so the id is skipped.
                        ci = privateLines == null ? -1 : privateLines.indexOf(cLine);
                        if (ci != -1) {
                            try {
                                lines.add(((LayoutLine) privateLines.get(ci)).clone());
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                pathMaskLayer.setLineList(lines);

                Map mapping = parseMappings(imageExtras);
                pathMaskLayer.setPaddingOrientation(mapping);
            }

        }

        // Only the border flag is carried into the thumbnail, and mask and shadow extras are
        // ignored here.
        if (imageExtras.hasBorder()) {
            pathMaskLayer.setDrawBorder(true);
        }

        // No inset scale or margin is applied here, so the layer sits exactly at the scaled
        // rectangle.
        RectF lri = new RectF(lRect);
        pathMaskLayer.setLocationRect(lri);

        pathMaskLayer.setName(name);
        pathMaskLayer.setImageExtras(imageExtras);

        thumbView.a(pathMaskLayer);
    }

    @Override
    public void buildBgImageLayout(String name, Rect rect, String orientation, String color) {

    }

    @Override
    public void buildStickerImageLayout(String name, Rect rect, String stickerId) {

    }

    @Override
    public void buildPrivateLine(String name, Rect rect) {
        if (privateLines == null)
            privateLines = new ArrayList();

        rect.left = (int) puzzleParams.scaleCoordinate(rect.left, size);
        rect.right = (int) puzzleParams.scaleCoordinate(rect.right, size);
        rect.top = (int) puzzleParams.scaleCoordinate(rect.top, size);
        rect.bottom = (int) puzzleParams.scaleCoordinate(rect.bottom, size);

        LayoutLine line = new LayoutLine(name, rect.left, rect.top, rect.right, rect.bottom);
        privateLines.add(line.setPuzzleParams(puzzleParams));
    }

    @Override
    public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
        thumbView.setPuzzleExtras(puzzleExtras);

        // Sets the same class-wide 1000-unit base before create, so coordinates match the
        // full-size builder's scaling.
        LayoutUtils.baseSize = 1000;
        LayoutUtils puzzleParams = LayoutUtils.create(context,
                puzzleExtras.getLayoutRatio(), size, size);
        this.puzzleParams = puzzleParams;
    }

    @Override
    public void buildPublicLine(String name, Rect rect, boolean isVerticalBind, float offsetW, float offsetH) {
        if (publicLines == null)
            publicLines = new ArrayList();

        rect.left = (int) puzzleParams.scaleCoordinate(rect.left, size);
        rect.right = (int) puzzleParams.scaleCoordinate(rect.right, size);
        rect.top = (int) puzzleParams.scaleCoordinate(rect.top, size);
        rect.bottom = (int) puzzleParams.scaleCoordinate(rect.bottom, size);
        LayoutLine line = new LayoutLine(name, rect.left, rect.top, rect.right, rect.bottom);
        publicLines.add(line.setPuzzleParams(puzzleParams));
    }

    @Override
    public void buildHorizontalBinding(String name, List bindingIds, List bindingOffsets) {

    }

    @Override
    public void buildVerticalBinding(String name, List bindingIds, List bindingOffsets) {

    }

    @Override
    public void buildHorizontalControl(String name, Rect rect) {

    }

    @Override
    public void buildVerticalControl(String name, Rect rect) {

    }

    @Override
    public void buildTiltControl(String name, Rect rect, String orientation) {

    }
}
