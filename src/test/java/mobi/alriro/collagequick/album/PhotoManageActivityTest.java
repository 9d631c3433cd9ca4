package mobi.alriro.collagequick.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.AIActivity;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.HomeActivity;
import mobi.alriro.collagequick.activity.fragment.AiToolsBottomSheetFragment;
import mobi.alriro.collagequick.share.ShareActivity;

/**
 * The photo picker in an AI tool's mode (flags 121-127, reached from the home screen's AI
 * sheet) takes a picture from the system file picker and opens the tool's screen: AIActivity
 * (cartoon, remove background, enhance, low light) downloads the models from the file host's
 * stand-in, runs the task and hands the result to the share screen; the editor (AI collage, art
 * style) fills its cells with what the tasks saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoManageActivityTest {

    @BeforeClass
    public static void servers() {
        devserver.DevServer.start();
    }

    @AfterClass
    public static void stop() {
        devserver.DevServer.stop();
    }

    private File picture;

    @Before
    public void setUp() throws Exception {
        PhotoManageActivity.videoManageSelect.clear();
        // The batch editor's projects are a process singleton an earlier editor test may leave set.
        mobi.alriro.collagequick.application.MultipleProjectManage.getMultipleCollage().destroy();
        // The model registry is a process singleton: a fresh one on this test's files folder, so
        // each test downloads its models from the stand-in.
        ReflectionHelpers.setStaticField(app.segment.ModelRegistry.class, "instance", null);
        app.segment.ModelRegistry.getInstance().init(RuntimeEnvironment.getApplication(),
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "models").getAbsolutePath());
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Canvas c = new Canvas(b);
        c.clipRect(100, 50, 200, 150);
        c.drawColor(Color.RED);
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the picker as Home's AI sheet does and picks the picture through the file picker. */
    private ActivityController<PhotoManageActivity> pickerWithPicture() {
        return picker(PhotoManageActivity.AI_CARTOON_ACTIVITY, 1);
    }

    private ActivityController<PhotoManageActivity> picker(int flag, int max) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoManageActivity.class)
                .putExtra("gallery_type_key", flag)
                .putExtra("max_select_pic_key", max);
        ActivityController<PhotoManageActivity> c = Robolectric.buildActivity(PhotoManageActivity.class, start).setup();
        pick(c.get());
        return c;
    }

    private void pick(PhotoManageActivity picker) {
        int before = PhotoManageActivity.videoManageSelect.size();
        // A second tap on the same button within a second is dropped as a double tap.
        if (before > 0) {
            try { Thread.sleep(1000); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        picker.findViewById(R.id.layout_search).performClick();
        Intent get = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, PhotoManageActivity.videoManageSelect.size());
    }

    /**
     * From the home screen: the AI sheet's tool at the given grid place opens the picker, which
     * takes the picture from the file picker; returns the screen its Next opens.
     */
    private Intent fromHome(int place) {
        Intent picker;
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            home.findViewById(R.id.btn_home_ai_tools).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView tools = home.getSupportFragmentManager().findFragmentByTag(AiToolsBottomSheetFragment.TAG)
                    .getView().findViewById(R.id.rv_ai_tools);
            tools.scrollToPosition(place);
            shadowOf(Looper.getMainLooper()).idle();
            tools.findViewHolderForAdapterPosition(place).itemView.findViewById(R.id.card_ai_tool).performClick();
            picker = shadowOf(home).getNextStartedActivity();
        }
        try (ActivityController<PhotoManageActivity> c = Robolectric.buildActivity(PhotoManageActivity.class, picker).setup()) {
            assertTrue(MediaManageActivityTest.belowBar(c.get(), R.id.btn_next));
            pick(c.get());
            c.get().findViewById(R.id.btn_next).performClick();
            // Next empties the selection, a list all pickers share, 500 ms later: that runs here
            // while this picker is open (as it is for the user), not in a picker opened after it.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            assertTrue(PhotoManageActivity.videoManageSelect.isEmpty());
            return shadowOf(c.get()).getNextStartedActivity();
        }
    }

    /** Idles the main looper until the condition holds (at most a minute). */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs AIActivity as the user does: its action downloads the models and runs the task; Save
     * then hands the result to the share screen. Returns that result.
     */
    private Bitmap runAi(Intent ai) throws Exception {
        assertEquals(AIActivity.class.getName(), ai.getComponent().getClassName());
        try (ActivityController<AIActivity> c = Robolectric.buildActivity(AIActivity.class, ai).setup()) {
            AIActivity screen = c.get();
            TextView action = screen.findViewById(R.id.btn_save);
            // The picture loads off the main thread; then the action starts the download and the task.
            waitFor(() -> screen.getSrcPath() != null);
            action.performClick();
            // The task's end shows the preview toggle and turns the action into Save.
            waitFor(() -> screen.findViewById(R.id.btn_preview).getVisibility() == android.view.View.VISIBLE);
            assertEquals(screen.getString(R.string.save), action.getText().toString());
            // the result is shown across most of the screen's width
            assertTrue(screen.findViewById(R.id.src_image).getWidth() > screen.getWindow().getDecorView().getWidth() / 2);
            action.performClick();
            Intent share = shadowOf(screen).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            assertNotNull(holder.CroppedBitmapHolder.bitmap);
            return holder.CroppedBitmapHolder.bitmap;
        }
    }

    /**
     * Preview from the photo picker: a long press on a grid photo opens the full-screen
     * preview, whose select button adds that photo to this picker's selection.
     */
    @Test
    public void previewPickGoesToThePhotoPicker() throws Exception {
        MediaManageActivityTest.PHOTOS.clear();
        MediaManageActivityTest.PHOTOS.add(picture.getAbsolutePath());
        Robolectric.setupContentProvider(MediaManageActivityTest.Media.class, MediaStore.AUTHORITY);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoManageActivity.class)
                .putExtra("gallery_type_key", PhotoManageActivity.AI_GRID_ACTIVITY)
                .putExtra("max_select_pic_key", 9);
        try (ActivityController<PhotoManageActivity> c = Robolectric.buildActivity(PhotoManageActivity.class, start).setup().visible()) {
            MediaListFragment list = ReflectionHelpers.getField(c.get(), "mediaListFragment");
            waitFor(() -> ((RecyclerView) list.getView().findViewById(R.id.recycler_view)).getChildCount() > 0);
            RecyclerView grid = list.getView().findViewById(R.id.recycler_view);
            assertTrue(grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.img_studio_icon).performLongClick());
            Intent preview = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(PreviewAty.class.getName(), preview.getComponent().getClassName());
            try (ActivityController<PreviewAty> p = Robolectric.buildActivity(PreviewAty.class, preview).setup()) {
                p.get().findViewById(R.id.img_select).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
                assertTrue(p.get().isFinishing());
            }
            assertEquals(1, PhotoManageActivity.videoManageSelect.size());
            assertEquals(picture.getAbsolutePath(), PhotoManageActivity.videoManageSelect.get(0).getPath());
        }
    }

    /** A date header's "All" picks every photo of that date. */
    @Test
    public void headerAllPicksItsDate() throws Exception {
        MediaManageActivityTest.storePhotos(picture.getParentFile(), "day_", 2);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoManageActivity.class)
                .putExtra("gallery_type_key", PhotoManageActivity.AI_GRID_ACTIVITY)
                .putExtra("max_select_pic_key", 9);
        try (ActivityController<PhotoManageActivity> c = Robolectric.buildActivity(PhotoManageActivity.class, start).setup().visible()) {
            MediaListFragment list = ReflectionHelpers.getField(c.get(), "mediaListFragment");
            RecyclerView grid = list.getView().findViewById(R.id.recycler_view);
            waitFor(() -> grid.getChildCount() == 2);
            // the header is drawn over the group's first cell; its "All" sits at the cell's top left
            grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
            float dp = c.get().getResources().getDisplayMetrics().density;
            float x = 20 * dp, y = grid.getChildAt(0).getTop() + 14 * dp;
            long now = android.os.SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, PhotoManageActivity.videoManageSelect.size());
        }
    }

    /** Next with nothing picked opens no editor and the picker stays. */
    @Test
    public void nextWithoutSelectionOpensNothing() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoManageActivity.class)
                .putExtra("gallery_type_key", PhotoManageActivity.AI_CARTOON_ACTIVITY)
                .putExtra("max_select_pic_key", 1);
        try (ActivityController<PhotoManageActivity> c = Robolectric.buildActivity(PhotoManageActivity.class, start).setup()) {
            c.get().findViewById(R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(c.get()).getNextStartedActivity());
            assertTrue(!c.get().isFinishing());
        }
    }

    /** In the template's replace-photo and add-photo modes, Next hands the picked photo back. */
    @Test
    public void templateModesHandThePickBack() {
        try (ActivityController<PhotoManageActivity> c = picker(PhotoManageActivity.REPLACE_PHOTO_TEMPLE, 1)) {
            c.get().findViewById(R.id.btn_next).performClick();
            assertTrue(c.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
            assertNotNull(shadowOf(c.get()).getResultIntent().getStringExtra("path"));
        }
        PhotoManageActivity.videoManageSelect.clear();
        try (ActivityController<PhotoManageActivity> c = picker(PhotoManageActivity.TEMPLE_ADD_PHOTO, 9)) {
            c.get().findViewById(R.id.btn_next).performClick();
            assertTrue(c.get().isFinishing());
            assertEquals(PhotoManageActivity.TEMPLE_ADD_PHOTO, shadowOf(c.get()).getResultCode());
            assertEquals(1, shadowOf(c.get()).getResultIntent().getStringArrayListExtra("uris").size());
        }
    }

    /** Memory the device reports; under 1024 MB the AI screens take their low-memory processors. */
    private static void availableMemoryMb(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = mb * 1024 * 1024;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(info);
    }

    @Test
    public void cartoonFromPickerToShare() throws Exception {
        Intent ai = fromHome(5);
        assertTrue(ai.getBooleanExtra("ai_white_cartoon_mode_key", false));
        runAi(ai);
    }

    /** Remove background (flag 122) on a roomy device: the subject stays, the corners go clear. */
    @Test
    public void removeBackgroundFromHome() throws Exception {
        availableMemoryMb(4096);
        Intent ai = fromHome(4);
        assertTrue(ai.getBooleanExtra("ai_remove_background_mode_key", false));
        Bitmap result = runAi(ai);
        assertEquals(300, result.getWidth());
        assertEquals(0, Color.alpha(result.getPixel(2, 2)));
        assertEquals(255, Color.alpha(result.getPixel(150, 100)));
        // SegmentationTask, not the low-memory DeepLab-only processor, fetched the portrait model
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "models/portrait_segmentation").exists());
    }

    /**
     * Enhance 2x (flag 123) on a low-memory device: EdsrX2Processor doubles a 128 square, which
     * the picture's 3:2 shape then widens.
     */
    @Test
    public void enhanceFromHome() throws Exception {
        availableMemoryMb(512);
        Intent ai = fromHome(1);
        assertTrue(ai.getBooleanExtra("ai_super_resolution_mode_key", false));
        Bitmap result = runAi(ai);
        assertEquals(384, result.getWidth());
        assertEquals(256, result.getHeight());
    }

    /**
     * Low light (flag 127) on a low-memory device: MirnetEdsrProcessor lights a 128 square, EDSR
     * doubles it and the picture's 3:2 shape widens it; the red subject stays in the middle.
     */
    @Test
    public void lowLightFromHome() throws Exception {
        availableMemoryMb(512);
        Intent ai = fromHome(2);
        assertTrue(ai.getBooleanExtra("ai_mirnet_mode_key", false));
        Bitmap result = runAi(ai);
        assertEquals(384, result.getWidth());
        assertEquals(256, result.getHeight());
        assertEquals(Color.RED, result.getPixel(192, 128));
    }

    /**
     * A model download that fails shows the download-failed dialog; its Try again, once the file
     * host answers, downloads the model and runs the task.
     */
    @Test
    public void failedDownloadOffersTryAgain() throws Exception {
        Intent ai;
        try (ActivityController<PhotoManageActivity> c = picker(PhotoManageActivity.AI_SR_ACTIVITY, 1)) {
            c.get().findViewById(R.id.btn_next).performClick();
            ai = shadowOf(c.get()).getNextStartedActivity();
        }
        try (ActivityController<AIActivity> c = Robolectric.buildActivity(AIActivity.class, ai).setup()) {
            AIActivity screen = c.get();
            waitFor(() -> screen.getSrcPath() != null);
            // nothing answers at the file host's address
            System.setProperty(devserver.DevServer.PROPERTY, "http://127.0.0.1:1");
            screen.findViewById(R.id.btn_save).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            android.app.AlertDialog failed = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(android.view.View.GONE, screen.findViewById(R.id.ll_ai_load).getVisibility());
            devserver.DevServer.start();
            failed.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> screen.findViewById(R.id.btn_preview).getVisibility() == android.view.View.VISIBLE);
        }
    }

    /**
     * From the home screen's art tool (flag 124): the editor in stylize mode on the picture, with
     * its style panel open. Returns the panel's list (place 0 the gallery entry, then the styles).
     */
    private RecyclerView stylizePanel(CollageActivityX editor) throws InterruptedException {
        // One cell, holding the picture, once the stylize loader has built the layout.
        waitFor(() -> editor.getTemplateLoader() == editor.getStylizeLoader() && cell(editor) != null
                && cell(editor).getChildSize() > 0
                && editor.findViewById(R.id.btn_stylize).getVisibility() == android.view.View.VISIBLE);
        editor.findViewById(R.id.btn_stylize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View panel = ReflectionHelpers.getField(editor, "stylizeView");
        RecyclerView styles = panel.findViewById(R.id.recycler_view);
        waitFor(() -> styles.findViewHolderForAdapterPosition(1) != null);
        return styles;
    }

    /** The path of the picture the editor's cell shows, once it holds the given text. */
    private static String cellPictureWith(CollageActivityX editor, String part) throws InterruptedException {
        BaseMaterial cell = cell(editor);
        waitFor(() -> cell.getChildSize() > 0 && cell.getChild(0).getMediaPart().getMediaPath().getPath().contains(part));
        return Uri.parse(cell.getChild(0).getMediaPart().getMediaPath().getPath()).getPath();
    }

    /**
     * Art style (flag 124): the styles come from the file host; picking one saves the styled PNG
     * into the cell, the gallery entry puts the picture back, and the same style again reuses its PNG.
     */
    @Test
    public void artStyleFromHome() throws Exception {
        Intent cx = fromHome(0);
        assertTrue(cx.getBooleanExtra("ai_stylize_mode_key", false));
        try (ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, cx).setup()) {
            CollageActivityX editor = c.get();
            RecyclerView styles = stylizePanel(editor);
            styles.findViewHolderForAdapterPosition(1).itemView.performClick();
            String styled = cellPictureWith(editor, "stylize");
            assertTrue(styled, styled.endsWith(".png"));
            assertNotNull(android.graphics.BitmapFactory.decodeFile(styled));
            styles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
            cellPictureWith(editor, picture.getName());
            styles.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertEquals(styled, cellPictureWith(editor, "stylize"));
            assertFalse(editor.getStylizeLoader().isWorking());
        }
    }

    /**
     * The gallery entry's button picks one of the user's photos (flag 126), which joins the
     * styles; on a roomy device PredictAndSaveTask styles the cell with it.
     */
    @Test
    public void ownPhotoAsArtStyle() throws Exception {
        availableMemoryMb(4096);
        Intent cx = fromHome(0);
        try (ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, cx).setup()) {
            CollageActivityX editor = c.get();
            RecyclerView styles = stylizePanel(editor);
            styles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_to_gallery).performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(126, asked.requestCode);
            Intent chosen;
            try (ActivityController<PhotoManageActivity> p = Robolectric.buildActivity(PhotoManageActivity.class, asked.intent).setup()) {
                pick(p.get());
                p.get().findViewById(R.id.btn_next).performClick();
                chosen = shadowOf(p.get()).getResultIntent();
            }
            shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, chosen);
            shadowOf(Looper.getMainLooper()).idle();
            // the photo is the first style now (after the gallery entry and before the 27); picking it styles the cell
            assertEquals(29, styles.getAdapter().getItemCount());
            styles.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertNotNull(android.graphics.BitmapFactory.decodeFile(cellPictureWith(editor, "stylize")));
            assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "models/predict").exists());
        }
    }

    private static BaseMaterial cell(CollageActivityX editor) {
        BaseMaterial layout = ReflectionHelpers.getField(editor, "layoutMaterial");
        return layout == null || layout.getChildSize() == 0 ? null : layout.getChild(0);
    }

    /** At the selection limit the file picker is not opened. */
    @Test
    public void filePickerClosedAtTheLimit() throws InterruptedException {
        try (ActivityController<PhotoManageActivity> c = pickerWithPicture()) {
            Thread.sleep(1000); // past the double-tap guard, so only the limit can keep it closed
            c.get().findViewById(R.id.layout_search).performClick();
            assertNull(shadowOf(c.get()).getNextStartedActivity());
        }
    }

    /** AI collage (flag 121): two pictures open the editor in AI grid mode, which cuts them out and fills two cells. */
    @Test
    public void aiCollageFillsTheEditor() throws Exception {
        Intent cx;
        try (ActivityController<PhotoManageActivity> c = picker(PhotoManageActivity.AI_GRID_ACTIVITY, 9)) {
            File second = new File(picture.getParent(), "photo2.png");
            java.nio.file.Files.copy(picture.toPath(), second.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            picture = second;
            pick(c.get());
            c.get().findViewById(R.id.btn_next).performClick();
            cx = shadowOf(c.get()).getNextStartedActivity();
        }
        assertTrue(cx.getBooleanExtra("ai_grid_mode_key", false));
        try (ActivityController<mobi.alriro.collagequick.activity.CollageActivityX> c =
                     Robolectric.buildActivity(mobi.alriro.collagequick.activity.CollageActivityX.class, cx).setup()) {
            mobi.alriro.collagequick.activity.CollageActivityX editor = c.get();
            int filled = 0;
            String cut = null;
            for (int i = 0; i < 600 && filled < 2; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                filled = 0;
                biz.renvania.ffplayerlibx.materials.base.BaseMaterial layout =
                        org.robolectric.util.ReflectionHelpers.getField(editor, "layoutMaterial");
                for (int k = 0; layout != null && k < layout.getChildSize(); k++) {
                    if (layout.getChild(k).getChildSize() > 0) {
                        filled++;
                        cut = layout.getChild(k).getChild(0).getMediaPart().getMediaPath().getPath();
                    }
                }
            }
            assertEquals(2, filled);
            // The cells hold the cut-out subjects the segmentation wrote, not the pictures picked.
            assertTrue(cut, cut.contains(".cut"));
        }
    }
}
