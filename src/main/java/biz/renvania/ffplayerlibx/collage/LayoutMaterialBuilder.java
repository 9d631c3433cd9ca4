package biz.renvania.ffplayerlibx.collage;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import biz.renvania.ffplayerlibx.graphics.utils.VertexShape;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import collage.puzzle.builder.LayoutBuilder;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.collage.ImageExtras;
import mobi.alriro.lib.collage.PuzzleExtras;
import mobi.alriro.lib.collage.core.HorizontalControlLayout;
import mobi.alriro.lib.collage.core.LayoutBase;
import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.core.ShapeMaskHolder;
import mobi.alriro.lib.collage.core.TiltControlLayout;
import mobi.alriro.lib.collage.core.VerticalControlLayout;
import parser.PathParser;

/**
 * Builds a LayoutMaterial from a collage template (LayoutFactory calls it while it reads the
 * template): each cell becomes a SpaceMaterial with a RectSpace, a PolygonSpace when the cell is
 * bounded by the template's lines, or a ShapeSpace when it is cut to SVG shapes; lines, control bars and their bindings go into the layout. The
 * template's grid (1000 units, or its tWidth) is mapped onto the size the layout keeps its lines in
 * (paddingInteriorWidth x paddingInteriorHeight), so the layout's own rescaling fits them to the
 * canvas. Spaces already in the layout are reused in order; terminate drops the unused ones.
 */
public class LayoutMaterialBuilder implements LayoutBuilder {

    // Half width of a control bar's touch band, in template units (as the collage library's builder)
    private static final int CONTROL_HALF_WIDTH = 36;

    protected final LayoutMaterial layoutMaterial;
    // Template units -> layout units
    private final Matrix normMatrix = new Matrix();
    private float scaleX = 2f;
    private float scaleY = 2f;
    private int indexBuilderSpace;
    private final List<SpaceMaterial> useSpace = new ArrayList<>();
    // Whether mask files named by the template are read from storage (downloaded templates) or assets
    private boolean maskFileFromSdCard;

    public LayoutMaterialBuilder(LayoutMaterial layoutMaterial) {
        this.layoutMaterial = layoutMaterial;
        // Lines and controls come again from the template
        this.layoutMaterial.clearAllControl();
        normMatrix.setScale(scaleX, scaleY);
    }

    /** The space material made for a new cell; callers make their own subclass. */
    protected SpaceMaterial createSpaceMaterial() {
        return new SpaceMaterial();
    }

    /**
     * Moves a shaped cell's mask path into the cell's own coordinates; layoutRectF is the cell's
     * place in the layout. The default keeps the path in layout coordinates.
     */
    protected void clearMaskLayoutShapeTranslate(Path path, RectF layoutRectF) {
    }

    /** Whether the layout takes the template's aspect ratio (true) or keeps its own. */
    protected boolean isResetLayoutScale() {
        return false;
    }

    public void setMaskFileFromSdCard(boolean maskFileFromSdCard) {
        this.maskFileFromSdCard = maskFileFromSdCard;
    }

    public boolean isMaskFileFromSdCard() {
        return maskFileFromSdCard;
    }

    /**
     * Keeps the template's extras on the layout, takes its ratio when isResetLayoutScale says so
     * (longer side 2000), and sets the mapping from the template grid to the layout's line space.
     */
    @Override
    public void setPuzzleExtras(PuzzleExtras puzzleExtras) {
        layoutMaterial.setPuzzleExtras(puzzleExtras);
        if (isResetLayoutScale() && puzzleExtras.getRatio() > 0) {
            float ratio = puzzleExtras.getRatio();
            float w = 2000f;
            float h = 2000f;
            if (ratio > 1) {
                h = 2000f / ratio;
            } else {
                w = ratio * 2000f;
            }
            VertexShape vertexShape = layoutMaterial.getShape();
            if (vertexShape != null) {
                vertexShape.setSize(w, h);
                layoutMaterial.setShape(vertexShape);
            }
        }
        float grid = puzzleExtras.gettWidth() > 0 ? puzzleExtras.gettWidth() : 1000f;
        // Example: grid 1000 and a layout line space of 2000 x 1500 give scales 2 and 1.5
        scaleX = layoutMaterial.getPaddingInteriorWidth() / grid;
        scaleY = layoutMaterial.getPaddingInteriorHeight() / grid;
        normMatrix.setScale(scaleX, scaleY);
    }

    private RectF mapRect(Rect rect) {
        RectF rectF = new RectF(rect);
        normMatrix.mapRect(rectF);
        return rectF;
    }

    // By identity: spaces compare equal by name
    private boolean isUsed(BaseMaterial material) {
        for (SpaceMaterial space : useSpace) {
            if (space == material) {
                return true;
            }
        }
        return false;
    }

    private LayoutLine findLine(String name) {
        for (LayoutLine line : layoutMaterial.getLayoutLines()) {
            if (line.getName() != null && line.getName().equals(name)) {
                return line;
            }
        }
        return null;
    }

    /** A line from (left, top) to (right, bottom) of rect, in layout units. */
    private LayoutLine createLine(String name, Rect rect) {
        float[] pts = {rect.left, rect.top, rect.right, rect.bottom};
        normMatrix.mapPoints(pts);
        return new LayoutLine(name, pts[0], pts[1], pts[2], pts[3]);
    }

    /**
     * The n-th cell reuses the layout's n-th child when it is a space (its media stay for the
     * loader), else a new space is added; the space then gets its style, name and place.
     */
    @Override
    public void buildLayout(String name, Rect rect, ImageExtras imageExtras) {
        SpaceMaterial space = null;
        if (layoutMaterial.getChildSize() > indexBuilderSpace) {
            BaseMaterial child = layoutMaterial.getChild(indexBuilderSpace);
            if (child instanceof SpaceMaterial && !isUsed(child)) {
                space = (SpaceMaterial) child;
                space.getTransform().setScale(1, 1).setTranslation(0, 0).setRotation(0);
            }
        }
        if (space == null) {
            space = createSpaceMaterial();
            layoutMaterial.addChild(space);
        }
        space.setName(name);
        space.setImageExtras(imageExtras);

        RectF location = mapRect(rect);
        String maskType = imageExtras.getPathMaskType();
        boolean lineCell = imageExtras.isPathMaskFlag() && !"shape".equals(maskType)
                && !"special_shape".equals(maskType) && imageExtras.getLineOrder() != null;
        if (lineCell) {
            // The cell's edges are the named lines, in order
            List<LayoutLine> lines = new ArrayList<>();
            for (String lineName : imageExtras.getLineOrder().split(",")) {
                LayoutLine line = findLine(lineName.trim());
                if (line != null) {
                    lines.add(line);
                }
            }
            PolygonSpace polygonSpace = new PolygonSpace();
            polygonSpace.setLayoutMaterial(layoutMaterial);
            space.setSpaceStyle(polygonSpace);
            polygonSpace.setLineList(lines);
            polygonSpace.buildPath();
            if (polygonSpace.getOriVertexPointList().isEmpty()) {
                space.setLocationRect(location);
            }
        } else if (isShapeCell(imageExtras)) {
            ShapeSpace shapeSpace = new ShapeSpace();
            shapeSpace.setLayoutMaterial(layoutMaterial);
            space.setSpaceStyle(shapeSpace);
            space.setLocationRect(location);
            shapeSpace.setShapes(buildShapes(imageExtras, location));
        } else {
            RectSpace rectSpace = new RectSpace();
            rectSpace.setLayoutMaterial(layoutMaterial);
            PuzzleExtras puzzleExtras = layoutMaterial.getPuzzleExtras();
            rectSpace.setCircular(imageExtras.isCircular()
                    || (puzzleExtras != null && puzzleExtras.isCircular()));
            space.setSpaceStyle(rectSpace);
            space.setLocationRect(location);
        }
        space.getTransform().setRotation(0).setTranslation(0, 0).setScale(1, 1);
        indexBuilderSpace++;
        useSpace.add(space);
    }

    private boolean isShapeCell(ImageExtras imageExtras) {
        String maskType = imageExtras.getPathMaskType();
        return imageExtras.isPathMaskFlag() && imageExtras.getPathMaskData() != null
                && ("shape".equals(maskType) || "special_shape".equals(maskType));
    }

    /**
     * The shapes of a shaped cell: PathMaskData lists SVG files (PathMaskPath, from storage or the
     * assets as setMaskFileFromSdCard says) and where in the cell each sits (PathMaskGravity). Each
     * outline is taken into layout units and handed to clearMaskLayoutShapeTranslate with the
     * cell's place; a file that can't be read is left out.
     */
    private List<ShapeMaskHolder> buildShapes(ImageExtras imageExtras, RectF location) {
        List<ShapeMaskHolder> shapes = new ArrayList<>();
        try {
            JSONArray masks = new JSONArray(imageExtras.getPathMaskData());
            for (int i = 0; i < masks.length(); i++) {
                JSONObject mask = masks.getJSONObject(i);
                String pathData = readSvgPath(mask.getString("PathMaskPath"));
                if (pathData == null) {
                    continue;
                }
                Path path = new PathParser().parse(pathData);
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                ShapeMaskHolder holder = ShapeMaskHolder.create(AppContext.context, pathData, "svg",
                        bounds.left, bounds.top, bounds.width(), bounds.height(), 2000);
                path.transform(normMatrix);
                clearMaskLayoutShapeTranslate(path, location);
                holder.setPath(path, 1f);
                if (!mask.isNull("PathMaskGravity")) {
                    holder.setShapeGravity(toGravity(mask.getString("PathMaskGravity")));
                }
                shapes.add(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shapes;
    }

    // The d of the first path element of an SVG file
    private String readSvgPath(String file) {
        try (InputStream in = maskFileFromSdCard ? new FileInputStream(file) : AppContext.context.getAssets().open(file)) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement()
                    .getElementsByTagName("path").item(0).getAttributes().getNamedItem("d").getNodeValue();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int toGravity(String gravity) {
        switch (gravity) {
            case "bottom":
                return Gravity.BOTTOM;
            case "top":
                return Gravity.TOP;
            case "right":
                return Gravity.RIGHT;
            case "left":
                return Gravity.LEFT;
            case "center":
                return Gravity.CENTER;
            default:
                return Gravity.NO_GRAVITY;
        }
    }

    @Override
    public void buildHorizontalControl(String name, Rect rect) {
        Rect band = new Rect(rect.left, rect.top - CONTROL_HALF_WIDTH, rect.right, rect.bottom + CONTROL_HALF_WIDTH);
        HorizontalControlLayout control = new HorizontalControlLayout();
        control.setName(name);
        control.setLocationRect(mapRect(band));
        layoutMaterial.addHorizontalControlLayout(control);
    }

    @Override
    public void buildVerticalControl(String name, Rect rect) {
        Rect band = new Rect(rect.left - CONTROL_HALF_WIDTH, rect.top, rect.right + CONTROL_HALF_WIDTH, rect.bottom);
        VerticalControlLayout control = new VerticalControlLayout();
        control.setName(name);
        control.setLocationRect(mapRect(band));
        layoutMaterial.addVerticalControlLayout(control);
    }

    /** A tilt control moves the line it names (a line built before it). */
    @Override
    public void buildTiltControl(String name, Rect rect, String lineName) {
        TiltControlLayout control = new TiltControlLayout(AppContext.context);
        control.setName(name);
        control.setLocationRect(mapRect(rect));
        control.setLayoutLine(findLine(lineName));
        layoutMaterial.addTiltControlLayout(control);
    }

    /** A line shared by the cells that name it; its move limits are kept in layout units. */
    @Override
    public void buildPublicLine(String name, Rect rect, boolean borderFromY, float minBorder, float maxBorder) {
        LayoutLine line = createLine(name, rect);
        line.setPublic(true);
        line.setBorderFromY(borderFromY);
        float scale = borderFromY ? scaleY : scaleX;
        line.setMinBorder(minBorder < 0 ? minBorder : minBorder * scale);
        line.setMaxBorder(maxBorder < 0 ? maxBorder : maxBorder * scale);
        layoutMaterial.addLayoutLine(line);
    }

    @Override
    public void buildPrivateLine(String name, Rect rect) {
        layoutMaterial.addLayoutLine(createLine(name, rect));
    }

    /** The spaces of this pass and the control bars, searched by name for the bindings. */
    private List<LayoutBase> findLayouts(String name) {
        List<LayoutBase> found = new ArrayList<>();
        for (SpaceMaterial space : useSpace) {
            if (name.equals(space.getName())) {
                found.add(space);
            }
        }
        for (HorizontalControlLayout control : layoutMaterial.getHorControls()) {
            if (name.equals(control.getName())) {
                found.add(control);
            }
        }
        for (VerticalControlLayout control : layoutMaterial.getVerControls()) {
            if (name.equals(control.getName())) {
                found.add(control);
            }
        }
        return found;
    }

    /** The vertical bar called name moves the items of reli (left of it) and rceli (right). */
    @Override
    public void buildVerticalBinding(String name, List reli, List rceli) {
        for (VerticalControlLayout control : layoutMaterial.getVerControls()) {
            if (!name.equals(control.getName())) {
                continue;
            }
            for (Object left : reli) {
                for (LayoutBase layout : findLayouts(String.valueOf(left))) {
                    control.addLeftLayout(layout);
                }
            }
            for (Object right : rceli) {
                for (LayoutBase layout : findLayouts(String.valueOf(right))) {
                    control.addRightLayout(layout);
                }
            }
        }
    }

    /** The horizontal bar called name moves the items of teli (above it) and bceli (below). */
    @Override
    public void buildHorizontalBinding(String name, List teli, List bceli) {
        for (HorizontalControlLayout control : layoutMaterial.getHorControls()) {
            if (!name.equals(control.getName())) {
                continue;
            }
            for (Object top : teli) {
                for (LayoutBase layout : findLayouts(String.valueOf(top))) {
                    control.addTopLayout(layout);
                }
            }
            for (Object bottom : bceli) {
                for (LayoutBase layout : findLayouts(String.valueOf(bottom))) {
                    control.addBottomLayout(layout);
                }
            }
        }
    }

    @Override
    public void buildStickerImageLayout(String name, Rect rect, String file) {
        // A layout material holds cells only; template stickers are placed by the loaders
    }

    @Override
    public void buildBgImageLayout(String name, Rect rect, String file, String layoutName) {
        // The background comes from the puzzle extras, read by the loaders
    }

    /**
     * Ends the pass: spaces the template did not use are removed, the polygon cells are worked out
     * from the final lines, and the builder is ready for another pass.
     */
    public void terminate() {
        List<SpaceMaterial> unused = new ArrayList<>();
        for (int i = 0; i < layoutMaterial.getChildSize(); i++) {
            BaseMaterial child = layoutMaterial.getChild(i);
            if (child instanceof SpaceMaterial && !isUsed(child)) {
                unused.add((SpaceMaterial) child);
            }
        }
        for (SpaceMaterial space : unused) {
            layoutMaterial.delChild(space);
        }
        layoutMaterial.updateLineLayout();
        indexBuilderSpace = 0;
        useSpace.clear();
    }
}
