/*
 * Checks collage spaces against their mementos and borders. A ShapeSpace's shapes go into a
 * ShapeSpaceStyleMeo as JSON mask strings and come back with path and gravity. A SpaceMaterial
 * that never got a name can still be cloned. A ColorBorderDraw given a texture draws with an
 * opaque paint and keeps its shader across a memento restore. Each test builds its objects fresh,
 * so none depends on another's state.
 */
package biz.renvania.ffplayerlibx.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import biz.renvania.ffplayerlibx.mementos.materials.collage.BaseSpaceStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.ShapeSpaceStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.SpaceDrawDecorateMeo;
import mobi.alriro.lib.collage.core.ShapeMaskHolder;

/** A shape space is saved as one mask record per shape (the "pathString" template loaders rewrite) and rebuilt from it. */
@RunWith(RobolectricTestRunner.class)
public class ShapeSpaceTest {

    @Test
    public void shapesSurviveTheDraft() throws Exception {
        // The second argument is the path string that must reappear twice: as the mask record's
        // pathString and as getFilePath of the restored holder.
        ShapeMaskHolder heart = ShapeMaskHolder.create(null, "M0 0 L10 0 L10 20 Z", "path", 0, 0, 10, 20, 2000);
        heart.setShapeGravity(Gravity.TOP);
        ShapeSpace space = new ShapeSpace();
        space.setShapes(Collections.singletonList(heart));

        BaseSpaceStyleMeo meo = space.createMemento();
        assertTrue(meo instanceof ShapeSpaceStyleMeo);
        // Each shape becomes one JSON string in the mask list. Index 0 is the only shape here, and
        // its pathString key must hold the path unchanged.
        String mask = ((ShapeSpaceStyleMeo) meo).getShapesMaskList().get(0);
        assertEquals("M0 0 L10 0 L10 20 Z", new JSONObject(mask).getString("pathString"));

        // The memento picks the style class through instanceSpaceStyle, and restoreFromMemento
        // then fills it. The cast below relies on a ShapeSpaceStyleMeo yielding a ShapeSpace.
        SpaceStyle restored = meo.instanceSpaceStyle();
        restored.restoreFromMemento(meo);
        ShapeMaskHolder back = ((ShapeSpace) restored).getShapes().get(0);
        assertEquals("M0 0 L10 0 L10 20 Z", back.getFilePath());
        assertEquals(Gravity.TOP, back.getShapeGravity());
    }

    @Test
    public void aSpaceWithoutANameClones() {
        // A SpaceMaterial that was never given a name must still clone to a non-null copy.
        assertNotNull(new SpaceMaterial().clone());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTexturedBorderIsDrawnOpaque() {
        ColorBorderDraw border = new ColorBorderDraw();
        Bitmap texture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        texture.eraseColor(Color.RED);
        border.setBorderTexture("lace", texture);
        border.setBorderWidth(10f);

        // No colour was chosen: the texture shows through an opaque paint
        assertEquals(255, border.borderPaint.getAlpha());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoKeepsABordersTexture() {
        ColorBorderDraw border = new ColorBorderDraw();
        border.setBorderTexture("lace", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        border.setBorderWidth(10f);
        // The memento is taken at width 10 with the texture set. Widening to 20 afterwards gives
        // the restore a change to undo.
        SpaceDrawDecorateMeo meo = border.createMemento();
        border.setBorderWidth(20f);

        border.restoreFromMemento(meo);
        assertEquals(10f, border.getBorderWidth(), 0f);
        // The restore must reinstall the texture's shader on borderPaint as well as the width;
        // otherwise the texture would be gone after undo.
        assertNotNull(border.borderPaint.getShader());
    }
}
