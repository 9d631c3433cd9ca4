package svg;

import android.graphics.Path;
import android.graphics.RectF;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.alriro.lib.svg.SvgPathParser;

/**
 * SAX handler that reads the cells of a template's SVG mask: each path element becomes a
 * PathShape, each rect a RectShape2 (with the angle of its rotate transform), in file order.
 */
public class SvgPuzzleParser extends DefaultHandler {

    /** One cell outline read from the SVG. */
    public static class ShapeElement {
    }

    /** A cell drawn as a path. */
    public static class PathShape extends ShapeElement {
        public Path path;
    }

    /** A cell drawn as a rect, turned by rotate degrees. */
    public static class RectShape2 extends ShapeElement {
        public RectF rect;
        public float rotate;
    }

    private static final Pattern ROTATE = Pattern.compile("rotate\\(\\s*(-?[0-9.eE+-]+)");

    private final List<ShapeElement> shapes = new ArrayList<>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        if ("path".equals(name)) {
            String d = attributes.getValue("d");
            if (d == null) {
                return;
            }
            try {
                PathShape shape = new PathShape();
                shape.path = new SvgPathParser().parsePath(d);
                shapes.add(shape);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("rect".equals(name)) {
            RectShape2 shape = new RectShape2();
            float x = number(attributes.getValue("x"));
            float y = number(attributes.getValue("y"));
            shape.rect = new RectF(x, y, x + number(attributes.getValue("width")), y + number(attributes.getValue("height")));
            String transform = attributes.getValue("transform");
            if (transform != null) {
                Matcher m = ROTATE.matcher(transform);
                if (m.find()) {
                    shape.rotate = Float.parseFloat(m.group(1));
                }
            }
            shapes.add(shape);
        }
    }

    /** A length such as "12.5" or "12.5px"; 0 when absent. */
    private static float number(String value) {
        if (value == null || value.isEmpty()) {
            return 0f;
        }
        return Float.parseFloat(value.replace("px", "").trim());
    }

    /** Every shape read, in file order. */
    public List<ShapeElement> getShapes() {
        return shapes;
    }

    /** The first path shape, or null. */
    public PathShape getPathShape() {
        for (ShapeElement s : shapes) {
            if (s instanceof PathShape) {
                return (PathShape) s;
            }
        }
        return null;
    }

    /** The first rect shape, or null. */
    public RectShape2 getRectShape() {
        for (ShapeElement s : shapes) {
            if (s instanceof RectShape2) {
                return (RectShape2) s;
            }
        }
        return null;
    }
}
