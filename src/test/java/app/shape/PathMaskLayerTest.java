package app.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import mobi.alriro.lib.collage.core.LayoutLine;

/**
 * A line cell: three lines (top edge, a diagonal, left edge) cut the upper-left triangle out of a
 * 100 x 100 square. The mask is the polygon of the neighbouring lines' crossings, its bounds
 * become the cell's place, and each line keeps the two crossings as its ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathMaskLayerTest {

    @Test
    public void linesCutTheTriangleOutOfTheSquare() {
        LayoutLine top = new LayoutLine("top", 0, 0, 100, 0);
        LayoutLine diagonal = new LayoutLine("diagonal", 100, 0, 0, 100);
        LayoutLine left = new LayoutLine("left", 0, 100, 0, 0);
        // a*x + b*y + c = 0 of the diagonal x + y = 100
        assertEquals(0f, diagonal.coefficientA * 30 + diagonal.coefficientB * 70 + diagonal.coefficientC, 1e-4f);

        PathMaskLayer layer = new PathMaskLayer(RuntimeEnvironment.getApplication());
        layer.setPoints(Arrays.asList(top, diagonal, left));
        layer.setLocationRect(new RectF(0, 0, 200, 200));

        RectF place = new RectF();
        layer.getLocationRect(place);
        assertEquals(new RectF(0, 0, 100, 100), place);

        Region mask = new Region();
        mask.setPath(layer.getPath(), new Region(new Rect(-10, -10, 210, 210)));
        assertTrue(mask.contains(20, 20));
        assertFalse(mask.contains(80, 80));
        assertFalse(mask.contains(150, 50));

        PointF a = diagonal.getStartPoint();
        PointF b = diagonal.getEndPoint();
        assertEquals(200f, a.x + a.y + b.x + b.y, 1e-3f);
        assertEquals(100f, Math.abs(a.x - b.x), 1e-3f);
    }
}
