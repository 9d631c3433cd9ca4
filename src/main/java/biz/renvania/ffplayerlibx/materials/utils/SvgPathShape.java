/*
 * Loads an SVG from the app's assets and turns it into an android Path with its bounds. The root
 * element's width and height become the canvas size, and the first path element's d data is parsed
 * by SvgPathParser. prepare then walks the path with PathMeasure to find its bounding box. The
 * getters return values only after prepare, or one of its aliases, has run.
 */
package biz.renvania.ffplayerlibx.materials.utils;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mobi.alriro.lib.svg.SvgPathParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Svg的形状路径
 *
 */
public class SvgPathShape {

    private Path path;

    private float width;
    private float height;

    private float x;
    private float y;

    private float canvasWidth;
    private float canvasHeight;

    private Context context;

    private String svgPath;
    // The d data read from the file.
    private String pathString;

    public SvgPathShape(Context context, String svgPath) {
        this.context = context;
        this.svgPath = svgPath;
    }

    public void prepare() {
        path = svgToPath(svgPath);

        // The second argument makes the measure treat the path as closed. The length then includes
        // the segment back to the start, and those points are sampled too.
        PathMeasure pm = new PathMeasure(path, true);

        //最小坐标，最大坐标
        float minx;
        float miny;
        float maxx;
        float maxy;

        float aCoordinates[] = new float[2];
        // Seeding min and max with the point at distance 0 keeps them valid even when the length
        // is under one unit and the loop does not run.
        pm.getPosTan(0, aCoordinates, null);
        minx = aCoordinates[0];
        miny = aCoordinates[1];
        maxx = aCoordinates[0];
        maxy = aCoordinates[1];

        float len = pm.getLength();

        // Samples one point per unit of arc length. Example: sampled points ranging from (10,20)
        // to (110,70) give x 10, y 20, width 100 and height 50. Extremes lying between two samples
        // can be missed by less than one unit.
        for (float distance = 0f; distance < len; distance += 1) {

            pm.getPosTan(distance, aCoordinates, null);
            if (aCoordinates[0] < minx) {
                minx = aCoordinates[0];
            }
            if (aCoordinates[0] > maxx) {
                maxx = aCoordinates[0];
            }

            if (aCoordinates[1] < miny) {
                miny = aCoordinates[1];
            }
            if (aCoordinates[1] > maxy) {
                maxy = aCoordinates[1];
            }

        }
        this.x = minx;
        this.y = miny;
        this.width = maxx - minx;
        this.height = maxy - miny;

    }

    private Path svgToPath(String type) {
        String pathStr = null;
        try (InputStream inputStream = context.getAssets().open(type)) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inputStream);
            Element rootElement = doc.getDocumentElement();
            // Strips a px suffix so that, for example, "300px" parses as 300.
            String w = rootElement.getAttribute("width").replace("px", "");
            String h = rootElement.getAttribute("height").replace("px", "");

            canvasWidth = Float.parseFloat(w);
            canvasHeight = Float.parseFloat(h);

            // Only the first path element in the document is read; any further paths are ignored.
            pathStr = rootElement.getElementsByTagName("path").item(0).getAttributes().getNamedItem("d")
                    .getNodeValue();
        } catch (Exception e) {
            // Any failure while opening, parsing the XML or reading the attributes is printed, and
            // pathStr keeps the value it had reached.
            e.printStackTrace();
        }
        // Stored before parsing, so getPathString returns the d text even if SvgPathParser then
        // throws.
        pathString = pathStr;
        SvgPathParser svgParser = new SvgPathParser();
        Path path = null;
        try {
            path = svgParser.parsePath(pathStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public Path getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getCanvasWidth() {
        return canvasWidth;
    }

    public float getCanvasHeight() {
        return canvasHeight;
    }


    // The names the editor's shape pickers and masks use.

    public void load() {
        prepare();
    }

    public void parse() {
        prepare();
    }

    public void parsePath() {
        prepare();
    }

    public float getLeft() {
        return getX();
    }

    public float getTop() {
        return getY();
    }

    /** The path's d data as read from the file (null before prepare). */
    public String getPathString() {
        return pathString;
    }
}
