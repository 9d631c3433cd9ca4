/*
 * Runs each check against the Robolectric application's resources and assets with native graphics.
 * The layout test takes rows of layout name and comma-separated id names from layoutRows, uses
 * scan on each layout's XML to collect its declared ids and decide whether it can be inflated
 * here, and inflates only those layouts. The asset tests open files through AssetManager and parse
 * them with org.json, the JDK DOM parser, GLShaderUtils or BitmapFactory, with read feeding the
 * JSON checks.
 */
package mobi.alriro.collagequick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import biz.renvania.ffplayerlibx.graphics.utils.GLShaderUtils;

/**
 * The app's resources and assets: every layout the code inflates holds the ids the code looks up
 * (layout_ids.tsv, written from the code's lookups), layouts made only of framework and library
 * views inflate, and the assets read at start and by the editors parse the way their readers
 * parse them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesTest {

    /**
     * Namespace URI handed to getAttributeResourceValue so that android:id attributes are found.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    @Test
    public void layoutsHoldTheIdsTheCodeLooksUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The theme wrapper gives inflated views AppTheme's attribute values rather than the bare
        // application's.
        Context ctx = new ContextThemeWrapper(app, R.style.AppTheme);
        Resources res = ctx.getResources();
        String pkg = ctx.getPackageName();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        int inflated = 0;
        for (String[] row : layoutRows()) {
            int layout = res.getIdentifier(row[0], "layout", pkg);
            // getIdentifier returns 0 for an unknown name, so this fails for a row naming a layout
            // that does not exist.
            assertNotEquals("layout " + row[0], 0, layout);
            Set<Integer> declared = new HashSet<>();
            // Ids come from the raw XML, so every layout's declared ids are checked, even for
            // layouts that are not inflated.
            boolean libraryOnly = scan(res, layout, declared);
            View root = null;
            // Layouts that use other classes are not inflated; root stays null and the
            // findViewById check below is skipped for them.
            if (libraryOnly) {
                root = inflater.inflate(layout, new FrameLayout(ctx), false);
                inflated++;
            }
            // An empty column means no ids; splitting "" would give one empty name, which
            // getIdentifier would resolve to 0 and fail.
            for (String name : row[1].isEmpty() ? new String[0] : row[1].split(",")) {
                int id = res.getIdentifier(name, "id", pkg);
                assertNotEquals("id " + name, 0, id);
                assertTrue(row[0] + " declares " + name, declared.contains(id));
                if (root != null) assertNotNull(row[0] + " finds " + name, root.findViewById(id));
            }
        }
        // Without this floor, a scan that marked every layout as not library-only would let the
        // test pass having inflated nothing.
        assertTrue("layouts inflated: " + inflated, inflated > 50);
    }

    /** Collects the layout's view ids; true when every view is a framework or AndroidX/Material class. */
    private static boolean scan(Resources res, int layout, Set<Integer> ids) throws Exception {
        boolean libraryOnly = true;
        try (XmlResourceParser p = res.getLayout(layout)) {
            // Only start tags carry a view's class name and attributes; every other parser event
            // is skipped.
            for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                // The default 0 is returned when the tag has no android:id resource reference.
                int id = p.getAttributeResourceValue(ANDROID_NS, "id", 0);
                if (id != 0) ids.add(id);
                String tag = p.getName();
                // Tags without a dot, such as framework views or include and merge, are resolved
                // by the inflater itself and keep the layout library-only.
                if (!tag.contains(".")) continue;
                // Any dotted class outside AndroidX and Material, such as one of the app's own
                // views, marks the layout as not inflatable here.
                if (!(tag.startsWith("androidx.") || tag.startsWith("com.google.android.material."))) {
                    libraryOnly = false;
                } else {
                    try {
                        // Confirms the library class is on the test classpath; an absent one marks
                        // the layout not inflatable.
                        Class.forName(tag);
                    } catch (ClassNotFoundException ex) {
                        libraryOnly = false;
                    }
                }
            }
        }
        return libraryOnly;
    }

    private static List<String[]> layoutRows() throws Exception {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ResourcesTest.class.getResourceAsStream("/layout_ids.tsv"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.startsWith("#") || line.isEmpty()) continue;
                // Limit -1 keeps a trailing empty column, so "name<TAB>" gives ids ""; a line with
                // no tab also gets "" through the length check.
                String[] cols = line.split("\t", -1);
                rows.add(new String[]{cols[0], cols.length > 1 ? cols[1] : ""});
            }
        }
        // A row-count floor catches an empty or truncated layout_ids.tsv.
        assertTrue(rows.size() > 200);
        return rows;
    }

    @Test
    public void fontsLoad() {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // Read at start: createFromAsset throws when the file is absent or unreadable.
        assertNotNull(Typeface.createFromAsset(assets, "fonts/Gotham.otf"));
        // The two fonts sit in different asset folders, fonts and font, and both are read.
        assertNotNull(Typeface.createFromAsset(assets, "font/01_arial_bold.ttf"));
    }

    /** Templates as PuzzleRes reads them (lines joined, one JSON object), one rect per image. */
    @Test
    public void templatesHoldOneRectPerImage() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // Folder img_number_n holds templates for n images, so each template's rect array must
        // have exactly n entries; for n = 3 that means three rects.
        for (int n = 1; n <= 20; n++) {
            String dir = "templates/img_number_" + n;
            String[] names = assets.list(dir);
            assertTrue(dir, names != null && names.length > 0);
            for (String name : names) {
                JSONArray rects = new JSONObject(read(assets, dir + "/" + name)).getJSONObject("data").getJSONArray("rect");
                assertEquals(dir + "/" + name, n, rects.length());
                JSONArray pos = rects.getJSONObject(0).getJSONArray("position");
                // Only the first rect is checked: position element 0 must be non-negative and
                // below element 2, which may not exceed 1000.
                assertTrue(pos.getInt(0) >= 0 && pos.getInt(2) <= 1000 && pos.getInt(0) < pos.getInt(2));
            }
        }
        assertEquals(3, new JSONObject(read(assets, "scrap/scrap_3.json")).getJSONObject("data").getJSONArray("rect").length());
    }

    /** Shape and lace border files as SvgPathShape and LaceMaterial read them: root width/height and a first path. */
    @Test
    public void shapeFilesHaveSizeAndPath() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        for (String path : new String[]{"shape/path/1.xml", "grid_shape/shape_5/01.svg", "lace_border/16_9/01.svg"}) {
            try (InputStream in = assets.open(path)) {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                // A "px" suffix is stripped before parsing, so "600px" reads as 600; a value with
                // any other unit makes parseFloat throw.
                assertTrue(path, Float.parseFloat(root.getAttribute("width").replace("px", "")) > 0);
                assertTrue(path, Float.parseFloat(root.getAttribute("height").replace("px", "")) > 0);
                // Only the first path element is read, and its d must begin with an uppercase M.
                String d = root.getElementsByTagName("path").item(0).getAttributes().getNamedItem("d").getNodeValue();
                assertTrue(path, d.startsWith("M"));
            }
        }
    }

    @Test
    public void shadersAndImagesLoad() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The shader source is checked as text only, for the names it must contain.
        String vert = GLShaderUtils.getShaderFromAsset(app, "glsl/base/sampler_vert.glsl");
        for (String name : new String[]{"position", "inputTextureCoordinate", "transformMatrix", "textureMatrix"}) {
            assertTrue(name, vert.contains(name));
        }
        assertTrue(GLShaderUtils.getShaderFromAsset(app, "glsl/blend/soft_light_frag.glsl").contains("mixturePercent"));
        for (String path : new String[]{"stickers/snap/01.png", "backgrounds/icon/img_bg_1.webp", "bg/img_ai_remove_bg.jpg"}) {
            try (InputStream in = app.getAssets().open(path)) {
                // decodeStream returns null for bytes it cannot decode, hence the null check
                // before reading the width.
                Bitmap b = BitmapFactory.decodeStream(in);
                assertNotNull(path, b);
                assertTrue(path, b.getWidth() > 0);
            }
        }
        assertTrue(app.getAssets().list("stickers/golden").length > 0);
    }

    /**
     * Line breaks are dropped, not replaced by spaces; JSON still parses the same, since breaks
     * between its tokens are only whitespace.
     */
    private static String read(AssetManager assets, String path) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(assets.open(path), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) sb.append(line);
        }
        return sb.toString();
    }
}
