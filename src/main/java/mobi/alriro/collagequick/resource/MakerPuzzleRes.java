/*
 * Builds a puzzle layout for a downloaded magazine item from its SVG files on local storage.
 * loadDataFromSdcardFile reads the size of the first SVG and scales it so the longer side is 1000
 * units. It then parses one shape per image slot, turns each shape into bounds in that space, and
 * writes a JSON string of slots, a full-size background sticker and extras. It parses that string
 * into the inherited jsonObject; getLocation and getRotateJson serve only this method.
 */
package mobi.alriro.collagequick.resource;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import mobi.alriro.collagequick.application.CollageQuickApplication;

import svg.SvgPuzzleParser;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MakerPuzzleRes extends OnLinePuzzleRes {
    /**
     * Written as imageName in the puzzle extras; setBgName can replace it before
     * loadDataFromSdcardFile runs.
     */
    private String bgName = "C0";
    //8个字母按顺序命名svg文件
    private String[] svgSrcNames = new String[]{
            "_a.svg", "_b.svg", "_c.svg", "_d.svg",
            "_e.svg", "_f.svg", "_g.svg", "_h.svg"
    };
    //10个系列命名rect
    private String[] rectNames = new String[]{
            "l1", "l2", "l3", "l4", "l5", "l6", "l7", "l8", "l9", "l10"
    };

    /**
     * The folder holding the item's SVG sources: for name m1 it is ONLINE_MATERIAL_PATH followed
     * by magzines/m1/src.
     */
    @Override
    public String getSaveOriginFilePath() {
        StringBuffer path = new StringBuffer(CollageQuickApplication.ONLINE_MATERIAL_PATH)
                .append("magzines/")
                .append(getName()).append("/src");
        return path.toString();
    }

    @Override
    public void loadDataFromSdcardFile() {
        // keyName puts a slash before the file stem, so slot files read <folder>/m1_a.svg. The
        // mask and poster paths are relative magzines/src paths written into the JSON as they are.
        String keyName = "/" + getName();
        String maskFilePath = "magzines/src/" + getName();
        String posterBgPath = "magzines/src/" + getName() + ".png";

        String bgFilePath = getSaveOriginFilePath() + keyName + "_a.svg";
        // These defaults stay if the first SVG is missing or unreadable, giving scale 1, scaleWH 1
        // and a 1 by 1 sticker.
        float scaleWH = 1.0f, w = 1f, h = 1f;
        float scale = 1.0f;
        if (!TextUtils.isEmpty(bgFilePath)) {
            InputStream is = null;
            try {
                is = new FileInputStream(bgFilePath);
                DocumentBuilder db = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder();
                Element doc = db.parse(is).getDocumentElement();
                String widthStr = doc.getAttribute("width");
                String heightStr = doc.getAttribute("height");

                // Only a px suffix is removed; any other unit makes parseFloat throw, and the
                // defaults stay.
                widthStr = widthStr.replace("px", "");
                heightStr = heightStr.replace("px", "");
                w = Float.parseFloat(widthStr);
                h = Float.parseFloat(heightStr);
                // Example: width 750px and height 1500px give scaleWH 0.5 and scale 1000/1500 ≈
                // 0.667, so w and h become 500 and 1000.
                scaleWH = w / h;
                scale = 1000f / Math.max(w, h);
                w *= scale;
                h *= scale;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        List<String> svgPaths = new ArrayList<String>();
        // One SVG per image slot, named by letter; svgSrcNames holds eight suffixes, so more than
        // eight images throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < getImageNumber(); i++) {
            String svgPath = getSaveOriginFilePath() + keyName + svgSrcNames[i];
            svgPaths.add(svgPath);
        }
        List<SvgPuzzleParser.ShapeElement> shapeElements = new ArrayList<SvgPuzzleParser.ShapeElement>();
        for (String svgPath : svgPaths) {
            InputStream is = null;
            try {
                is = new FileInputStream(svgPath);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XMLReader xr = factory.newSAXParser().getXMLReader();
                SvgPuzzleParser r = new SvgPuzzleParser();
                xr.setContentHandler(r);
                xr.parse(new InputSource(is));
                SvgPuzzleParser.PathShape pathShape = r.getPathShape();
                SvgPuzzleParser.RectShape2 rectShape = null;
                // A path shape wins, and a rect is checked only when there is no path. A file with
                // neither, or one that fails to parse, adds null, so each shape keeps its index.
                if (pathShape == null) {
                    rectShape = r.getRectShape();
                }
                if (rectShape != null) {
                    shapeElements.add(rectShape);
                }
                if (pathShape != null) {
                    shapeElements.add(pathShape);
                }
                if (rectShape == null && pathShape == null) {
                    shapeElements.add(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                shapeElements.add(null);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Maps shape coordinates from the SVG's own units into the 1000-unit space found above.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        List<RectF> rects = new ArrayList<RectF>();
        for (int i = 0; i < getImageNumber(); i++) {
            // A slot with no entry in shapeElements spans the whole 1000 by 1000 space.
            if (shapeElements.size() > i) {
                rects.add(getLocation(shapeElements.get(i), matrix));
            } else {
                rects.add(new RectF(0, 0, 1000f, 1000f));
            }
        }

        String rectJson = "";
        String rectStr;
        // Coordinates are rounded to integers. Each slot is written as a mask layout whose mask
        // path reuses the slot's SVG suffix, plus a rotate field for rect shapes.
        for (int i = 0; i < getImageNumber(); i++) {
            rectStr = "{\n" +
                    "        \"name\": \" " + rectNames[i] + " \",\n" +
                    "        \"position\": [\n" +
                    "         " + Math.round(rects.get(i).left) + ",\n" +
                    "         " + Math.round(rects.get(i).top) + ",\n" +
                    "         " + Math.round(rects.get(i).right) + ",\n" +
                    "         " + Math.round(rects.get(i).bottom) + "\n" +
                    "        ],\n" +
                    "        \"isMaskLayout\": true,\n" +
                    "        \"maskImagePath\": \"" + maskFilePath + "" + svgSrcNames[i] + "\"" + getRotateJson(shapeElements.size() > i ? shapeElements.get(i) : null) +
                    "      }";
            // Only the last slot omits the trailing comma, keeping the array valid JSON.
            if (i == getImageNumber() - 1) {
                rectStr += "\n";
            } else {
                rectStr += ",\n";
            }
            rectJson += rectStr;
        }

        // The single sticker covers 0,0 to the scaled w and h with the item's png poster; scaleWH
        // carries the SVG's width-to-height ratio.
        String jsonData = "{\n" +
                "  \"data\": {\n" +
                "    \"puzzle_extras\": {\n" +
                "      \"isImageBackground\": true,\n" +
                "      \"isoverlap\": true,\n" +
                "      \"imageName\": \"" + bgName + "\",\n" +
                "      \"scaleWH\": " + scaleWH + "\n" +
                "    },\n" +
                "    \"rect\": [\n" +
                rectJson +
                "    ],\n" +
                "    \"stickers\": [\n" +
                "      {\n" +
                "        \"name\": \"s2\",\n" +
                "        \"position\": [\n" +
                "          0,\n" +
                "          0,\n" +
                "         " + Math.round(w) + ",\n" +
                "         " + Math.round(h) + "\n" +
                "        ],\n" +
                "        \"sticker_path\":\"" + posterBgPath + "\"\n" +
                "      }\n" +
                "    ]\n" +
                "  }\n" +
                "}";

        try {
            Log.i("MyData", " jsonStr " + jsonData);
            // If parsing fails, the exception is only printed and jsonObject keeps whatever value
            // it had.
            jsonObject = new JSONObject(jsonData);
        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Turns a shape into bounds in the 1000-unit space: a rect shape uses its own rect, and a path
     * uses its computed bounds. Anything else, null included, starts as 0,0,1000,1000.
     */
    private RectF getLocation(SvgPuzzleParser.ShapeElement shape, Matrix matrix) {
        RectF rf;
        if (shape instanceof SvgPuzzleParser.RectShape2) {
            rf = ((SvgPuzzleParser.RectShape2) shape).rect;
        } else if (shape instanceof SvgPuzzleParser.PathShape) {
            rf = new RectF();
            Path p = ((SvgPuzzleParser.PathShape) shape).path;
            if (p != null) {
                p.computeBounds(rf, false);
            }
        } else {
            rf = new RectF(0, 0, 1000f, 1000f);
        }

        // mapRect works in place, so a rect shape's own rect is scaled. The fallback is scaled
        // too, for example to 0,0,667,667 with scale 0.667.
        matrix.mapRect(rf);

        // Edges within 2 units of the frame snap to it: left 1.4 becomes 0 and right 998.7 becomes
        // 1000.
        if (Math.abs(rf.left) < 2f) {
            rf.left = 0f;
        }
        if (Math.abs(rf.top) < 2f) {
            rf.top = 0f;
        }
        if (Math.abs(rf.right - 1000f) < 2f) {
            rf.right = 1000f;
        }
        if (Math.abs(rf.bottom - 1000f) < 2f) {
            rf.bottom = 1000f;
        }

        return rf;
    }

    /**
     * Rect shapes add a rotate field after the mask path, starting with the comma it needs; other
     * shapes add nothing.
     */
    private String getRotateJson(SvgPuzzleParser.ShapeElement shape) {
        if (shape instanceof SvgPuzzleParser.RectShape2) {
            return ",\n        \"rotate\": " + ((SvgPuzzleParser.RectShape2) shape).rotate + "\n";
        }
        return "";
    }

    public void setBgName(String bgName) {
        this.bgName = bgName;
    }
}
