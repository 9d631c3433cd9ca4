package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import holder.CroppedBitmapHolder;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.LayoutPuzzleManage;
import mobi.alriro.collagequick.view.DisplayCollageView;
import mobi.alriro.collagequick.view.ShadowBackgroundView;
import mobi.alriro.collagequick.widget.adapters.IconListAdapter;
import mobi.alriro.lib.collage.create.DefaultLayoutBuilder;
import mobi.alriro.lib.collage.create.LayoutFactory;
import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * Template collage: the two picked photos fill the template's cells, laid out between the bars,
 * the frame panel opens over them, the layout panel's pick changes the layout and the border
 * button's lace page its border, share hands the collage on with both photos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateCollageActivityTest {

    @Test
    public void photosFillTemplateAndShare() throws Exception {
        TemplateCollageActivity activity = openWithTwoPhotos();
        DisplayCollageView display = activity.findViewById(R.id.display_collage);
        assertEquals(2, loaded(display));
        Bitmap first = display.getPuzzle().getLayouts().get(0).getmBitmap();
        assertEquals(Color.RED, first.getPixel(first.getWidth() / 2, first.getHeight() / 2));

        // the collage fills the room between the bars, its photos' layer as large as the background under it
        android.graphics.Rect editor = SlideActivityTest.shown(activity.findViewById(R.id.root_layout));
        android.graphics.Rect area = SlideActivityTest.shown(display);
        assertTrue(area.top > editor.top && area.height() > editor.height() / 2);
        android.graphics.Rect bg = SlideActivityTest.shown(activity.findViewById(R.id.bg_image));
        android.graphics.Rect photos = SlideActivityTest.shown(activity.findViewById(R.id.collage_view));
        assertTrue(bg.contains(photos) && photos.height() * 10 > bg.height() * 9);
        // the frame panel slides up over the collage's foot
        activity.findViewById(R.id.btn_frame).performClick();
        android.view.ViewGroup panels = activity.findViewById(R.id.content_layout);
        settle(30);
        android.graphics.Rect panel = SlideActivityTest.shown(panels.getChildAt(0));
        assertTrue(panel.top > area.top && panel.top < area.bottom && panel.bottom == editor.bottom);
        back(activity);

        // the layout panel lists the template's layouts over the collage's foot; a pick changes it
        Object puzzle = display.getPuzzle();
        ViewGroup list = openPanel(activity, R.id.btn_layout, area);
        list.getChildAt(1).performClick();
        assertTrue(display.getPuzzle() != puzzle);
        back(activity);
        // the border button opens the lace page; a pick draws its lace round the collage
        list = openPanel(activity, R.id.btn_border, area);
        list.getChildAt(1).performClick();
        assertNotNull(display.getPuzzle().getExtras().getShapeInfo());
        back(activity);

        activity.findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(CroppedBitmapHolder.bitmap);
        // the picture is as wide as the export quality kept in settings
        assertEquals(SysConfig.EXPORT_SIZE, CroppedBitmapHolder.bitmap.getWidth());
        // The shared picture holds each cell's photo at the cell's place.
        Bitmap out = CroppedBitmapHolder.bitmap;
        for (int i = 0; i < 2; i++) {
            ImageLayout layout = display.getPuzzle().getLayouts().get(i);
            RectF cell = new RectF();
            layout.getShowLocationRect(cell);
            float scale = out.getWidth() / (float) ((View) layout.getParent()).getWidth();
            assertEquals("cell " + i, i == 0 ? Color.RED : Color.BLUE, out.getPixel((int) (cell.centerX() * scale), (int) (cell.centerY() * scale)));
        }
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("mobi.alriro.collagequick.share.ShareActivity", share.getComponent().getClassName());
    }

    /** The circle button on a picked cell cuts its photo to a circle: the middle stays, the corners clear. */
    @Test
    public void circleButtonCutsThePickedCell() throws Exception {
        TemplateCollageActivity activity = openWithTwoPhotos();
        DisplayCollageView display = activity.findViewById(R.id.display_collage);
        // a tap on the first cell picks it and opens its bar
        ImageLayout cell = display.getPuzzle().getLayouts().get(0);
        long t = android.os.SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        settle(10);
        cell.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 20, 20, 0));
        settle(10);
        activity.findViewById(R.id.btn_circular).performClick();
        Bitmap shot = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new android.graphics.Canvas(shot));
        int w = shot.getWidth(), h = shot.getHeight();
        assertEquals(Color.RED, shot.getPixel(w / 2, h / 2));
        // the photo spans the cell's width; the circle, as wide as the cell is high, leaves its corner clear
        assertEquals(0, Color.alpha(shot.getPixel(w / 2 - h / 2 + 3, 3)));
        // its shadow turns round with it and leaves that corner clear too
        ShadowBackgroundView shadow = display.findViewById(R.id.shadow_view);
        Bitmap shade = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        shadow.draw(new android.graphics.Canvas(shade));
        RectF at = new RectF();
        cell.getLocationRect(at);
        int x = (int) at.left + shadow.getPaddingLeft() + w / 2 - h / 2 + 3, y = (int) at.top + shadow.getPaddingTop();
        assertEquals(0, Color.alpha(shade.getPixel(x, y + h - 3)));
    }

    /** An icon list filled page by page (no refresh) is torn down with its views. */
    @Test
    public void iconListFilledByPagesIsReleased() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the editor sets the room its templates are built for before building one
        mobi.alriro.lib.collage.CollageConfig.InitMaxShowSize(720, 720);
        DefaultLayoutBuilder builder = new DefaultLayoutBuilder(app);
        new LayoutFactory().parse(LayoutPuzzleManage.getSingletManager(app).getPuzzleRess(2).get(0).getJsonObject(), builder);
        IconListAdapter adapter = new IconListAdapter(app);
        adapter.addTemples(Collections.singletonList(builder.getResult()));
        assertEquals(1, adapter.getItemCount());
        adapter.onDestroy();
        assertEquals(0, adapter.getItemCount());
    }

    /**
     * Opens the template collage on a red 400x300 and a blue 300x400 photo, with the extras
     * GalleryActivity's OK button gives in collage mode, and waits until both fill their cells.
     */
    private static TemplateCollageActivity openWithTwoPhotos() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(SlideActivityTest.photo("t1.png", Color.RED, 400, 300));
        uris.add(SlideActivityTest.photo("t2.png", Color.BLUE, 300, 400));
        ArrayList<String> strings = new ArrayList<>();
        for (Uri u : uris) strings.add(u.toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateCollageActivity.class)
                .putStringArrayListExtra("uris", strings)
                .putParcelableArrayListExtra("uriList", uris)
                .putExtra("image_Number", 2);
        TemplateCollageActivity activity = Robolectric.buildActivity(TemplateCollageActivity.class, intent)
                .setup().visible().get();
        DisplayCollageView display = activity.findViewById(R.id.display_collage);
        for (int i = 0; i < 200 && loaded(display) < 2; i++) settle(1);
        return activity;
    }

    /** Taps a bottom-bar button: the list its panel shows on screen, over the collage's foot and filled. */
    private static ViewGroup openPanel(TemplateCollageActivity activity, int button,
            android.graphics.Rect area) throws Exception {
        activity.findViewById(button).performClick();
        settle(30);
        ViewGroup list = onScreen(activity.findViewById(R.id.content_layout));
        android.graphics.Rect shown = SlideActivityTest.shown(list);
        assertTrue(shown.top > area.top && shown.top < area.bottom && shown.height() > area.height() / 4);
        assertTrue(list.getChildCount() > 1);
        return list;
    }

    /** The list (recycler_view) within v that lies on screen, or null. */
    private static ViewGroup onScreen(View v) {
        if (v.getId() == R.id.recycler_view && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (ViewGroup) v;
        }
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ViewGroup found = onScreen(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The back key, which closes the open panel, and the panel's slide out. */
    private static void back(TemplateCollageActivity activity) throws Exception {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(30);
    }

    private static void settle(int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Cells of the collage holding a picture. */
    private static int loaded(DisplayCollageView display) {
        if (display.getPuzzle() == null) return 0;
        int n = 0;
        List<ImageLayout> layouts = display.getPuzzle().getLayouts();
        for (ImageLayout l : layouts) if (l.getmBitmap() != null) n++;
        return n;
    }
}
