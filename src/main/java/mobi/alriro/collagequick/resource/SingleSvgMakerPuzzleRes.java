/*
 * Turns one SVG file into a puzzle layout description. A DOM parse reads the SVG's size, and a SAX
 * pass through SvgPuzzleParser collects its rect and path shapes. Each shape's bounds are scaled
 * into a 0–1000 canvas and written out as JSON rectangles. loadDataFromSdcardFile runs these steps
 * in order and stores the result in the inherited jsonObject field, which stays null when the path
 * is empty, no shapes are found or the JSON fails to build. setSvgPath must be called before
 * loading, and each load opens and parses the file twice.
 */
package mobi.alriro.collagequick.resource;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import svg.SvgPuzzleParser;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SingleSvgMakerPuzzleRes extends OnLinePuzzleRes {

    private static final String TAG = "SingleSvgMakerPuzzleRes";

    private String svgPath;
    /**
     * Written into the JSON as imageName; it keeps "C0" unless setBgName replaces it.
     */
    private String bgName = "C0";

    /**
     * A name that is already set is kept; otherwise the file name without its extension becomes
     * the name, e.g. "/x/heart.svg" gives "heart".
     */
    public void setSvgPath(String svgPath) {
        this.svgPath = svgPath;
        if (TextUtils.isEmpty(getName()) && !TextUtils.isEmpty(svgPath)) {
            setName(getNameFromPath(svgPath));
        }
    }

    public String getSvgPath() {
        return svgPath;
    }

    public void setBgName(String bgName) {
        this.bgName = bgName;
    }

    /**
     * The SVG file itself serves as the saved origin of this resource.
     */
    @Override
    public String getSaveOriginFilePath() {
        return svgPath;
    }

    @Override
    public void loadDataFromSdcardFile() {
        // Cleared first so that every early return or failure below leaves no layout from an
        // earlier load.
        jsonObject = null;
        if (TextUtils.isEmpty(svgPath)) {
            return;
        }

        // Scale the svg so that its longer side maps to 1000 units
        float[] svgSize = readSvgSize(svgPath);
        // Example: a 500×250 SVG gives scaleWH 2.0 and scale 2.0, so shape coordinates land in
        // 0–1000. When the size can't be read, readSvgSize yields 1×1, which gives scaleWH 1 and
        // scale 1000.
        float scaleWH = 1f;
        float scale = 1f;
        if (svgSize[0] > 0 && svgSize[1] > 0) {
            scaleWH = svgSize[0] / svgSize[1];
            float maxSize = Math.max(svgSize[0], svgSize[1]);
            if (maxSize > 0) {
                scale = 1000f / maxSize;
            }
        }

        List<SvgPuzzleParser.ShapeElement> shapes = parseSvgDatas(svgPath);
        if (shapes.isEmpty()) {
            Log.w(TAG, "No rect/path data found in svg: " + svgPath);
            return;
        }
        // One image slot per shape, in document order.
        setImageNumber(shapes.size());

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        List<RectF> rects = new ArrayList<>();
        for (SvgPuzzleParser.ShapeElement shape : shapes) {
            RectF rect = getLocation(shape, matrix);
            rects.add(rect);
        }

        // The rect array is built as text: entries are named l1, l2, … in shape order, and their
        // left, top, right and bottom are rounded to whole units.
        StringBuilder rectJsonBuilder = new StringBuilder();
        for (int i = 0; i < rects.size(); i++) {
            RectF rect = rects.get(i);
            rectJsonBuilder.append("{\n");
            rectJsonBuilder.append("        \"name\": \"").append(getRectName(i)).append("\",\n");
            rectJsonBuilder.append("        \"position\": [\n");
            rectJsonBuilder.append("         ").append(Math.round(rect.left)).append(",\n");
            rectJsonBuilder.append("         ").append(Math.round(rect.top)).append(",\n");
            rectJsonBuilder.append("         ").append(Math.round(rect.right)).append(",\n");
            rectJsonBuilder.append("         ").append(Math.round(rect.bottom)).append("\n");
            rectJsonBuilder.append("        ],\n");
            rectJsonBuilder.append("        \"isMaskLayout\": false\n");
            // Only the last entry omits the trailing comma; otherwise the JSONObject parse below
            // would fail.
            if (i == rects.size() - 1) {
                rectJsonBuilder.append("      }\n");
            } else {
                rectJsonBuilder.append("      },\n");
            }
        }

        // bgName is inserted without escaping, and scaleWH is written with Java's float formatting
        // (e.g. 2.0).
        String jsonStr = "{\n" +
                "  \"data\": {\n" +
                "    \"puzzle_extras\": {\n" +
                "      \"isImageBackground\": true,\n" +
                "      \"isoverlap\": true,\n" +
                "      \"imageName\": \"" + bgName + "\",\n" +
                "      \"scaleWH\": " + scaleWH + "\n" +
                "    },\n" +
                "    \"rect\": [\n" +
                rectJsonBuilder.toString() +
                "    ]\n" +
                "  }\n" +
                "}";

        try {
            Log.i(TAG, "jsonStr=" + jsonStr);
            // A parse failure is logged and leaves jsonObject null.
            jsonObject = new JSONObject(jsonStr);
        } catch (Exception e) {
            Log.e(TAG, "Failed to build json from svg: " + svgPath, e);
        }
    }

    /**
     * Returns an empty list, never null, when the file can't be opened or parsed, so the caller's
     * isEmpty check covers both failures and SVGs without shapes.
     */
    private List<SvgPuzzleParser.ShapeElement> parseSvgDatas(String svgFile) {
        List<SvgPuzzleParser.ShapeElement> shapes = new ArrayList<>();
        FileInputStream is = null;
        try {
            is = new FileInputStream(svgFile);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // Turns off external entity loading; parsers that don't support these features throw,
            // and that is ignored so parsing still proceeds.
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SvgPuzzleParser dataParser = new SvgPuzzleParser();
            xmlReader.setContentHandler(dataParser);
            xmlReader.parse(new InputSource(is));
            shapes.addAll(dataParser.getShapes());
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse svg data: " + svgFile, e);
        } finally {
            closeQuietly(is);
        }
        return shapes;
    }

    /**
     * Gets a shape's bounds in SVG units and maps them through the scale matrix into the 0–1000
     * canvas.
     */
    private RectF getLocation(SvgPuzzleParser.ShapeElement shape, Matrix matrix) {
        // Shape types other than rect and path keep this square, and it is also scaled by the
        // matrix. A rect shape with a null rect becomes an empty rect at the origin.
        RectF rect = new RectF(0f, 0f, 1000f, 1000f);
        if (shape instanceof SvgPuzzleParser.RectShape2) {
            SvgPuzzleParser.RectShape2 rectShape = (SvgPuzzleParser.RectShape2) shape;
            rect = rectShape.rect != null ? new RectF(rectShape.rect) : new RectF();
        } else if (shape instanceof SvgPuzzleParser.PathShape) {
            rect = new RectF();
            SvgPuzzleParser.PathShape pathShape = (SvgPuzzleParser.PathShape) shape;
            if (pathShape.path != null) {
                // exact=false means the bounds may include curve control points, so curved paths
                // can get a slightly larger box.
                pathShape.path.computeBounds(rect, false);
            }
        }
        // Example: with scale 2, a rect 0,0,250,250 becomes 0,0,500,500; if rounding left it at
        // 999.3, the snap below sets it to 1000.
        matrix.mapRect(rect);

        // Snap edges that lie within 2 units of the canvas border onto it
        if (Math.abs(rect.left) < 2f) {
            rect.left = 0;
        }
        if (Math.abs(rect.top) < 2f) {
            rect.top = 0;
        }
        if (Math.abs(rect.right - 1000) < 2) {
            rect.right = 1000;
        }
        if (Math.abs(rect.bottom - 1000) < 2) {
            rect.bottom = 1000;
        }
        return rect;
    }

    /**
     * Returns {width, height}, defaulting to {1, 1} when neither the attributes nor the viewBox
     * give positive values.
     */
    private float[] readSvgSize(String svgFile) {
        float[] size = new float[]{1f, 1f};
        FileInputStream is = null;
        try {
            is = new FileInputStream(svgFile);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(is);
            Element root = document.getDocumentElement();
            float width = parseDimension(root.getAttribute("width"));
            float height = parseDimension(root.getAttribute("height"));
            // The viewBox fallback applies when either attribute is missing or non-positive; only
            // its width and height (items 2 and 3) are used, not its origin.
            if (width <= 0 || height <= 0) {
                float[] viewBox = parseViewBox(root.getAttribute("viewBox"));
                if (viewBox != null) {
                    width = viewBox[2];
                    height = viewBox[3];
                }
            }
            if (width > 0 && height > 0) {
                size[0] = width;
                size[1] = height;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read svg size: " + svgFile, e);
        } finally {
            closeQuietly(is);
        }
        return size;
    }

    /**
     * Returns -1 for an empty, missing or unparsable value so callers can test for non-positive.
     */
    private float parseDimension(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1f;
        }
        // Units are stripped, not converted: "100px" gives 100, "12pt" gives 12, "50%" gives 50,
        // and "auto" becomes empty and gives -1.
        String cleaned = value.trim().replace("px", "").replaceAll("[^0-9eE+\\-.]", "");
        if (TextUtils.isEmpty(cleaned)) {
            return -1f;
        }
        try {
            return Float.parseFloat(cleaned);
        } catch (Exception e) {
            return -1f;
        }
    }

    /**
     * Returns {minX, minY, width, height}, or null when there are fewer than four numbers or one
     * fails to parse.
     */
    private float[] parseViewBox(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // Both "0 0 800 600" and "0,0,800,600" split into four parts; parts after the fourth are
        // ignored.
        String[] parts = value.trim().split("[\\s,]+");
        if (parts.length < 4) {
            return null;
        }
        try {
            return new float[]{
                    Float.parseFloat(parts[0]),
                    Float.parseFloat(parts[1]),
                    Float.parseFloat(parts[2]),
                    Float.parseFloat(parts[3])
            };
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Index 0 gives "l1".
     */
    private String getRectName(int index) {
        return "l" + (index + 1);
    }

    private String getNameFromPath(String path) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The dot > 0 check keeps a name that only starts with a dot, such as ".svg", whole;
        // "a.b.svg" gives "a.b".
        if (dot > 0) {
            return name.substring(0, dot);
        }
        return name;
    }

    private void closeQuietly(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            is.close();
        } catch (IOException ignored) {
        }
    }
}
