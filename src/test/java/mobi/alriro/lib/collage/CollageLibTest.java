/*
 * Five independent Robolectric tests run with native graphics, so bitmaps hold real pixels; each
 * exercises one piece of the collage library. LayoutFactory reads a bundled two-image template
 * through a Proxy LayoutBuilder that records only the rects passed to buildLayout.
 * PathMaskDrawExecutor clips an ImageLayout's drawing to a circle. HorizontalControlLayout moves
 * the edges of the cells above and below it. A GPUImageFilterGroup initialises its merged filters,
 * and a Slate turns touch events into a cropped stroke bitmap that undo clears. The tests share
 * only the application context.
 */
package mobi.alriro.lib.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import biz.renvania.drawingx.Slate;
import drawing.DrawingResult;
import mobi.alriro.lib.collage.core.HorizontalControlLayout;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.create.LayoutBuilder;
import mobi.alriro.lib.collage.create.LayoutFactory;
import mobi.alriro.lib.collage.utils.ScaleConfig;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/** The rules the collage editors rest on: template cells, masks, bars, GPU filter chains, drawing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageLibTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void templateCellsAreLaidOutForTheChosenRatio() throws Exception {
        String json;
        try (InputStream is = context.getAssets().open("templates/img_number_2/template1.json")) {
            json = new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<Rect> cells = new ArrayList<>();
        // The Proxy implements LayoutBuilder at run time. Each buildLayout call copies its second
        // argument into a new Rect, so later changes to the object the factory passed in cannot
        // alter what was recorded.
        LayoutBuilder builder = (LayoutBuilder) Proxy.newProxyInstance(LayoutBuilder.class.getClassLoader(),
                new Class[]{LayoutBuilder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("buildLayout")) cells.add(new Rect((Rect) args[1]));
                    return null;
                });
        // 3:4 maps the 1000-unit grid onto 750 x 1000: two stacked cells, each the full width
        new LayoutFactory().buildLayouts(new JSONObject(json), builder, ScaleConfig.SCALE_3_TO_4);
        assertEquals(2, cells.size());
        // The two cells split the 1000-high frame at 500, each inset a few units, which leaves a
        // 10-unit gap between 495 and 505; both span 3 to 746 of the 750 width.
        assertEquals(new Rect(3, 5, 746, 495), cells.get(0));
        assertEquals(new Rect(3, 505, 746, 995), cells.get(1));
    }

    @Test
    public void aPathMaskClipsTheImage() {
        ImageLayout layout = new ImageLayout(context);
        // Measuring and laying out at exactly 100 x 100 gives the view bounds that match the
        // output bitmap drawn into below.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        layout.setImageBitmap(photo);
        Path circle = new Path();
        // The circle has radius 30 around (50, 50). (5, 5) lies well outside it, and (95, 50) lies
        // 45 from the centre, so both must be transparent while the centre stays red.
        circle.addCircle(50, 50, 30, Path.Direction.CW);
        PathMaskDrawExecutor mask = new PathMaskDrawExecutor(layout, circle);

        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        mask.drawInView(new Canvas(out));
        assertEquals(Color.RED, out.getPixel(50, 50));
        assertEquals(0, Color.alpha(out.getPixel(5, 5)));
        assertEquals(0, Color.alpha(out.getPixel(95, 50)));
    }

    @Test
    public void draggingTheLineBetweenTwoCellsMovesBoth() {
        ImageLayout top = new ImageLayout(context);
        top.setLocationRect(new RectF(0, 0, 200, 100));
        ImageLayout bottom = new ImageLayout(context);
        bottom.setLocationRect(new RectF(0, 100, 200, 200));
        HorizontalControlLayout bar = new HorizontalControlLayout();
        // The bar straddles the shared edge at y = 100, from 90 to 110.
        bar.setLocationRect(new RectF(0, 90, 200, 110));
        bar.addTopLayout(top);
        bar.addBottomLayout(bottom);

        // A move of 30 puts the shared edge at 130: the top cell's bottom goes from 100 to 130,
        // the bottom cell's top does the same, and the bar's top moves by the same amount, from 90
        // to 120.
        bar.changeTopMobile(30);

        RectF r = new RectF();
        top.getLocationRect(r);
        assertEquals(new RectF(0, 0, 200, 130), r);
        bottom.getLocationRect(r);
        assertEquals(new RectF(0, 130, 200, 200), r);
        bar.getLocationRect(r);
        assertEquals(120f, r.top, 0f);
    }

    @Test
    public void aFilterChainBuildsItsShaderPrograms() {
        GPUImageFilter look = GPUFilterFactory.createFilterForType(context, GPUFilterType.TONE_WARM);
        GPUImageFilter brightness = GPUFilterFactory.createFilterForType(context, GPUFilterType.BRIGHTNESS);
        GPUImageFilterGroup chain = new GPUImageFilterGroup();
        chain.addFilter(look);
        chain.addFilter(brightness);
        // init runs before onOutputSizeChanged, so the sizes reach filters that are already
        // initialised.
        chain.init();
        chain.onOutputSizeChanged(64, 64);

        assertTrue(brightness instanceof GPUImageBrightnessFilter);
        // The group flattens into exactly the two filters added, and each is checked as
        // initialised.
        assertEquals(2, chain.getMergedFilters().size());
        assertTrue(chain.isInitialized());
        for (GPUImageFilter f : chain.getMergedFilters()) {
            assertTrue(f.isInitialized());
            // Every merged filter, the look and the brightness filter alike, must carry the
            // mixturePercent uniform in its fragment shader.
            assertTrue(f.getFragmentShader().contains("mixturePercent"));
        }
        assertTrue(brightness.getFragmentShader().contains("uniform float brightness"));
        // The same factory also yields transition filters: WIPE_LEFT comes back as a
        // GPUImageTransitionFilter.
        assertTrue(GPUFilterFactory.createFilterForType(context, GPUFilterType.WIPE_LEFT) instanceof GPUImageTransitionFilter);
    }

    @Test
    public void aBrushStrokeLandsOnTheDrawingCanvas() {
        Slate slate = new Slate(context);
        slate.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        slate.layout(0, 0, 200, 200);
        slate.setPenColor(Color.BLUE);
        slate.setPenSize(10, 10);
        // The three events share down time t and are 10 ms apart, drawing one horizontal stroke at
        // y = 100 from x = 50 to x = 150.
        long t = SystemClock.uptimeMillis();
        slate.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        slate.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        slate.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 100, 0));

        DrawingResult result = slate.getCropBitmap();
        assertNotNull(result);
        // With pen size 10 the stroke reaches about 5 px either side of y = 100, so the crop must
        // hold 50..150 by 95..105. It must also be narrower than the 200-wide view, which shows
        // that the result is trimmed.
        assertTrue(result.cropRect.contains(50, 95, 150, 105));
        assertTrue(result.cropRect.width() < 200);
        // Subtracting the crop's left and top turns view coordinates into crop-bitmap coordinates.
        // The stroke's middle must be blue, while the crop's top row above it at the same x must
        // not be.
        int onStroke = result.bitmap.getPixel(100 - result.cropRect.left, 100 - result.cropRect.top);
        assertEquals(Color.BLUE, onStroke);
        assertNotEquals(Color.BLUE, result.bitmap.getPixel(100 - result.cropRect.left, 0));

        // A single undo removes the only stroke, which leaves the slate empty.
        slate.undo();
        assertTrue(slate.isEmpty());
    }
}
