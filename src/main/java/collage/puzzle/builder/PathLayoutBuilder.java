/*
 * Turns a puzzle template's description into a Puzzle of image layouts sized for a given pixel
 * canvas, as one implementation of LayoutBuilder. setPuzzleExtras has to run first, because it
 * creates the LayoutUtils that every other build method uses to scale template coordinates. Public
 * and private lines must be built before any layout that names them by id. Each buildLayout call
 * scales the rectangle and picks a plain, shape, special-shape or line-path layout. It then
 * attaches border, mask and shadow drawers, shrinks and centers the rectangle by the inset scale,
 * and adds the layout to the shared Puzzle.
 */
package collage.puzzle.builder;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;

import util.DensityUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import collage.shape.LayoutDrawBorder;
import collage.shape.LayoutDrawMask;
import collage.shape.LayoutDrawShadow;
import collage.shape.LayoutUtils;
import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;

import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.core.ShapeMaskHolder;

import parser.PathParser;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LinePathImageLayout;
import mobi.alriro.lib.collage.core.ShapePathImageLayout;
import mobi.alriro.lib.collage.core.SpecialShapePathImageLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PathLayoutBuilder implements LayoutBuilder {

    private Context context;

    /**
     * Lines from buildPrivateLine; a layout that names one of them gets its own clone.
     */
    private List privateLines = new ArrayList();
    private int size;

    /**
     * Lines from buildPublicLine; layouts that name the same id receive the same object and so
     * share it.
     */
    private List publicLines = new ArrayList();
    /**
     * Fraction of the canvas the layouts fill once the inset is taken off both sides; it is fixed
     * in the constructor.
     */
    private float scale;
    /**
     * The Puzzle this builder fills, created non-editable and non-touchable; getLayoutPuzzle
     * returns it.
     */
    private Puzzle layoutPuzzle;
    /**
     * Coordinate scaler, null until setPuzzleExtras runs, so any build call made before that
     * throws NullPointerException.
     */
    private LayoutUtils puzzleParams;


    public PathLayoutBuilder(Context context, int size, float imageInset) {
        this.context = context;
        // The inset is measured on a 1000-unit base, so an imageInset of 50 gives (1000 - 100) /
        // 1000 = 0.9; multiplying and then dividing by size leaves that ratio unchanged for any
        // nonzero size.
        scale = (1000F - (2 * imageInset)) / 1000F * size / size;
        layoutPuzzle = new Puzzle();
        layoutPuzzle.setEditable(false);
        layoutPuzzle.setTouchable(false);
        // The stored size is in pixels, converted from the dp argument, and is the side of the
        // square canvas used for all scaling below.
        this.size = DensityUtils.dpToPx(context, size);
    }

    /**
     * Splits each string of the padding-orientation array on '-' into key and value, so "a-b" maps
     * a to b and a later duplicate key overwrites an earlier one. A null array gives an empty map,
     * and a JSONException ends the loop while keeping the entries read so far. An entry with no
     * '-' makes mpd[1] throw ArrayIndexOutOfBoundsException, which is not caught here.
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

    /**
     * Reads the path data as a JSON array. Each object names an XML asset under PathMaskPath, and
     * the d attribute of that asset's first path element becomes a Path, which is scaled and
     * wrapped in a ShapeMaskHolder with an optional gravity. A JSONException ends the loop, and
     * holders already added stay.
     */
    private void parseShapePaths(ImageExtras imageExtras, ShapePathImageLayout shapePathImageLayout, Rect lRect) {
        try {
            Log.e("parsePathData", "path=" + imageExtras.getPathData());
            JSONArray jsonArray = new JSONArray(imageExtras.getPathData());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Document dom;
                Element rootElement;
                String maskPath = null;
                Node pathNode;
                // Try-with-resources closes the asset stream; any failure here, such as a missing
                // asset or no path element, is only printed and leaves maskPath null.
                try (InputStream is = context.getAssets().open(jsonObject.getString("PathMaskPath"))) {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    dom = builder.parse(is);
                    rootElement = dom.getDocumentElement();
                    NodeList nodes = rootElement.getElementsByTagName("path");
                    pathNode = nodes.item(0).getAttributes().getNamedItem("d");
                    maskPath = pathNode.getNodeValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Path pathMask = null;
                PathParser pathParser = new PathParser();
                try {
                    pathMask = pathParser.parsePath(maskPath);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Ratio of the scaled 1000-unit base to 1000, which is how many pixels one
                // template unit becomes.
                float scaleX = puzzleParams.scaleValue(1000F)/1000F;
                ShapeMaskHolder pathLayoutHelper = new ShapeMaskHolder();
                pathLayoutHelper.setPath(pathMask, scaleX);

                // Without PathMaskGravity the holder keeps the gravity it started with; a string
                // that matches none of the cases below sets NO_GRAVITY.
                if (!jsonObject.isNull("PathMaskGravity")) {
                    String gravityStr = jsonObject.getString("PathMaskGravity");
                    int gravity = Gravity.NO_GRAVITY;
                    if ("bottom".equals(gravityStr)) {
                        gravity = Gravity.BOTTOM;
                    }else if ("top".equals(gravityStr)) {
                        gravity = Gravity.TOP;
                    }else if ("right".equals(gravityStr)) {
                        gravity = Gravity.RIGHT;
                    }else if ("left".equals(gravityStr)) {
                        gravity = Gravity.LEFT;
                    }else if ("center".equals(gravityStr)) {
                        gravity = Gravity.CENTER;
                    }else  if ("no_gravity".equals(gravityStr)) {
                        gravity = Gravity.NO_GRAVITY;
                    }

                    pathLayoutHelper.setGravity(gravity);
                }

                shapePathImageLayout.i0(pathLayoutHelper);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as parseShapePaths, but adds each holder to a
     * SpecialShapePathImageLayout.
     */
    private void parseSpecialShapePaths(ImageExtras imageExtras, SpecialShapePathImageLayout shapePathImageLayout, Rect lRect) {
        try {
            JSONArray jsonArray = new JSONArray(imageExtras.getPathData());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Document dom;
                Element rootElement;
                String maskPath = null;
                Node pathNode;
                try (InputStream is = context.getAssets().open(jsonObject.getString("PathMaskPath"))) {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    dom = builder.parse(is);
                    rootElement = dom.getDocumentElement();
                    NodeList nodes = rootElement.getElementsByTagName("path");
                    pathNode = nodes.item(0).getAttributes().getNamedItem("d");
                    maskPath = pathNode.getNodeValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Path pathMask = null;
                PathParser pathParser = new PathParser();
                try {
                    pathMask = pathParser.parsePath(maskPath);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                float scaleX = puzzleParams.scaleValue(1000F)/1000F;
                ShapeMaskHolder pathLayoutHelper = new ShapeMaskHolder();
                pathLayoutHelper.setPath(pathMask, scaleX);

                if (!jsonObject.isNull("PathMaskGravity")) {
                    String gravityStr = jsonObject.getString("PathMaskGravity");
                    int gravity = Gravity.NO_GRAVITY;
                    if ("bottom".equals(gravityStr)) {
                        gravity = Gravity.BOTTOM;
                    }else if ("top".equals(gravityStr)) {
                        gravity = Gravity.TOP;
                    }else if ("right".equals(gravityStr)) {
                        gravity = Gravity.RIGHT;
                    }else if ("left".equals(gravityStr)) {
                        gravity = Gravity.LEFT;
                    }else if ("center".equals(gravityStr)) {
                        gravity = Gravity.CENTER;
                    }else  if ("no_gravity".equals(gravityStr)) {
                        gravity = Gravity.NO_GRAVITY;
                    }

                    pathLayoutHelper.setGravity(gravity);
                }

                shapePathImageLayout.i0(pathLayoutHelper);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void buildLayout(String name, Rect lRect, ImageExtras imageExtras) {
        // Scales the template rectangle into pixel coordinates in place, so the caller's Rect
        // object changes too.
        lRect.left = (int) puzzleParams.scaleCoordinate(lRect.left, size);
        lRect.right =   (int) puzzleParams.scaleCoordinate(lRect.right, size);
        lRect.top =  (int) puzzleParams.scaleCoordinate(lRect.top, size);
        lRect.bottom =  (int) puzzleParams.scaleCoordinate(lRect.bottom, size);

        ImageLayout layout;

        // Non-path extras produce a plain ImageLayout. Path type "special_shape" or "shape" uses
        // mask paths, and any other path type builds the layout from lines.
        if (imageExtras.isPathLayout()) {

            if ("special_shape".equals(imageExtras.getPathType())) {
                SpecialShapePathImageLayout shapePathImageLayout = new SpecialShapePathImageLayout(context);
                layout = shapePathImageLayout;
                parseSpecialShapePaths(imageExtras, shapePathImageLayout, lRect);
                layout.setName(name);
            }else if ("shape".equals(imageExtras.getPathType())) {
                ShapePathImageLayout shapePathImageLayout = new ShapePathImageLayout(context);
                layout = shapePathImageLayout;
                parseShapePaths(imageExtras, shapePathImageLayout, lRect);
                layout.setName(name);
            } else {
                // Both line lists start empty, so a line-path layout can be built from private
                // lines alone.
                if (publicLines != null) {
                    LinePathImageLayout linePathImageLayout = new LinePathImageLayout(context);
                    linePathImageLayout.setName(name);
                    layout = linePathImageLayout;
                    String lineId = imageExtras.getLineIds();
                    // Ids are split on commas without trimming, so a space after a comma becomes
                    // part of the id and may then match no line.
                    String[] ids = lineId.split(",");
                    List<LayoutLine> lines = new ArrayList<>();
                    // Public lines are added by reference, so layouts that share a line share the
                    // same object. Private lines are cloned, so each layout owns its copy. The
                    // lookup relies on LayoutLine equality matching a probe that carries only the
                    // id. An id found in neither list is skipped, also when no private line was
                    // built.
                    for (String id : ids) {
                        LayoutLine cLine = new LayoutLine(id, 0, 0, 0, 0);
                        cLine.setPuzzleParams(puzzleParams);
                        int ci = publicLines.indexOf(cLine);
                        if (ci != -1) {
                            LayoutLine line = (LayoutLine) publicLines.get(ci);
                            lines.add(line);
                        } else {
                            ci = privateLines.indexOf(cLine);
                            if (ci != -1) {
                                try {
                                    lines.add(((LayoutLine) privateLines.get(ci)).clone());
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    linePathImageLayout.setLineList(lines);

                    Map mapping = parseMappings(imageExtras);

                    linePathImageLayout.setPaddingOrientation(mapping);
                } else {
                    layout = null;
                }
            }
        } else {
            layout = new ImageLayout(context);
        }

        // Each enabled effect calls setLayoutDraw with a new drawer that wraps the layout, in the
        // order border, mask, shadow.
        if (imageExtras.hasBorder()) {
            layout.setLayoutDraw(new LayoutDrawBorder(layout));
        }

        if (imageExtras.hasMask()) {
            layout.setLayoutDraw(new LayoutDrawMask(layout, imageExtras.getMask()));
        }

        if (imageExtras.hasShadow()) {
            layout.setLayoutDraw(new LayoutDrawShadow(layout, imageExtras.getShadow()));
        }

        // With a 1000 px size and a scale of 0.9, the margin is (1000 - 900) / 2 = 50 px, the
        // space left on each side when the content shrinks to 900 px.
        RectF lri = new RectF(lRect);
        // offset that keeps the scaled layout centered
        float puzzleMargin = (size - size * scale) / 2;
        puzzleParams.scaleRect(lri, scale, scale);
        lri.left += puzzleMargin;
        lri.right += puzzleMargin;
        lri.top += puzzleMargin;
        lri.bottom += puzzleMargin;
        layout.setLocationRect(lri);

        if (layout instanceof LinePathImageLayout) {
            LinePathImageLayout linePathImageLayout = (LinePathImageLayout) layout;
            linePathImageLayout.n0(scale, scale, puzzleMargin, puzzleMargin);
        }

        // Written again on every buildLayout call; the value never changes between calls because
        // size and scale are fixed.
        layoutPuzzle.getPuzzleExtras().setLayoutMargin(puzzleMargin);

        layout.setName(name);
        // The layout keeps a reference back to the shared Puzzle and to its extras, then joins the
        // puzzle in the order the layouts are built.
        layout.setLayoutPuzzle(layoutPuzzle);
        layout.setImageExtras(imageExtras);
        layoutPuzzle.addLayout(layout);
    }

    @Override
    public void buildBgImageLayout(String name, Rect rect, String orientation, String color) {

    }

    @Override
    public void buildStickerImageLayout(String name, Rect rect, String stickerId) {

    }

    /**
     * Returns the same instance that buildLayout keeps filling, so read it only after all build
     * calls have finished.
     */
    public Puzzle getLayoutPuzzle() {
        return layoutPuzzle;
    }

    @Override
    public void buildPrivateLine(String name, Rect rect) {
        // Scaled by the same rule as layout rectangles, so line ends and layout edges share one
        // coordinate space.
        rect.left = (int) puzzleParams.scaleCoordinate(rect.left, size);
        rect.right = (int) puzzleParams.scaleCoordinate(rect.right, size);
        rect.top = (int) puzzleParams.scaleCoordinate(rect.top, size);
        rect.bottom = (int) puzzleParams.scaleCoordinate(rect.bottom, size);

        LayoutLine line = new LayoutLine(name, rect.left, rect.top, rect.right, rect.bottom);
        privateLines.add(line.setPuzzleParams(puzzleParams));
    }

    @Override
    public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
        layoutPuzzle.setPuzzleExtras(puzzleExtras);
        // The static base is set before create and applies to LayoutUtils class-wide; template
        // coordinates are read against this 1000-unit base.
        LayoutUtils.baseSize = 1000;
        LayoutUtils puzzleParams = LayoutUtils.create(context,
                puzzleExtras.getLayoutRatio(), size, size);
        this.puzzleParams = puzzleParams;
    }

    @Override
    public void buildPublicLine(String name, Rect rect, boolean isVerticalBind, float offsetW, float offsetH) {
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
