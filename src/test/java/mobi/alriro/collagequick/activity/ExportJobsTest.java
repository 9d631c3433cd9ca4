package mobi.alriro.collagequick.activity;

import static mobi.alriro.collagequick.activity.EditorCells.home;
import static mobi.alriro.collagequick.activity.EditorCells.photo;
import static mobi.alriro.collagequick.activity.EditorCells.picked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;

import biz.renvania.ffplayerlibx.exports.VideoExporter;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import com.fentalix.onlinemusic.FindOnlineMusicActivity;
import com.google.gson.Gson;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.CollageItemInfo;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.share.ShareActivityMult;
import mobi.alriro.collagequick.share.ShareActivityP;
import mobi.alriro.collagequick.share.ShareActivityPP;
import mobi.alriro.collagequick.share.ShareActivityX;
import mobi.alriro.collagequick.view.MyPlayView;
import mobi.alriro.collagequick.view.PlayViewSurface;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.core.WatermarkHandler;
import mobi.alriro.ffplayerlib.resource.MusicRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import billing.BillingController;
import billing.BillingManager;
import util.UnlockChecker;

/**
 * The editor's exports that make a video (the editor opened on two photos), and those of its
 * slice, batch and single-photo modes, each started from the home's button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Photos with music make a video: share opens the export dialog, save hands the project (with
     * the watermark of a non-VIP user) to ShareActivityX, which encodes it to an MP4 and saves it.
     */
    @Test
    public void photosWithMusicExportToAnMp4() throws Exception {
        try (ActivityController<CollageActivityX> c = open(new Intent())) {
            CollageActivityX cx = c.get();
            addMusic(cx);
            MyPlayView view = (MyPlayView) cx.playView.getMaterialPlayView();
            PlayViewSurface.create(view, 360, 480);
            PlayViewSurface.frames(view, 3);
            idle();
            Thread.sleep(1000); // the share button drops a tap within a second of the last one (XClickUtil)
            cx.findViewById(R.id.btn_share).performClick();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            // The size tiers follow the screen's width (320 px here: 480, 720, 960); the lowest is picked.
            dialog.findViewById(R.id.btn_low_dpi).performClick();
            dialog.findViewById(R.id.btn_save).performClick();
            // The watermark goes into the project before the screenshot (the user is not VIP).
            assertTrue(hasWatermark(cx.projectX));
            PlayViewSurface.frames(view, 1);
            Intent[] started = new Intent[1];
            assertTrue(waitFor(() -> (started[0] = started(cx, ShareActivityX.class, started[0])) != null));
            VideoExporter.ExportConfig config = (VideoExporter.ExportConfig) started[0].getSerializableExtra("OutputConfig");
            assertEquals(VideoOutputSize.DPI_480, config.outputSize);
            assertEquals(4000000, config.bitRate);
            assertEquals(30f, config.frameRate, 0f);
            try (ActivityController<ShareActivityX> x = Robolectric.buildActivity(ShareActivityX.class, started[0]).setup()) {
                c.pause();
                PlayViewSurface.destroy(view);
                ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
                assertTrue(waitFor(() -> inserts(cr, "video/mp4") == 1, 600));
                // The exporter ends with the success view: home is enabled.
                assertTrue(waitFor(() -> x.get().findViewById(R.id.fl_to_home).isEnabled(), 600));
            }
        }
    }

    /** With a video in a cell: save in the export dialog hands the collage to ShareActivityX, which encodes an MP4 as long as the clip and saves it. */
    @Test
    public void videoCellExportsToAnMp4() throws Exception {
        try (ActivityController<CollageActivityX> c = open(new Intent().putExtra("video_cell", true))) {
            CollageActivityX cx = c.get();
            assertTrue(waitFor(() -> cx.projectX.isOutVideoProject()));
            // The collage lasts as long as its clip.
            assertEquals(2000, cx.projectX.getRootMaterial().getDuration());
            MyPlayView view = (MyPlayView) cx.playView.getMaterialPlayView();
            PlayViewSurface.create(view, 360, 480);
            PlayViewSurface.frames(view, 3);
            idle();
            Thread.sleep(1000); // the share button drops a tap within a second of the last one (XClickUtil)
            cx.findViewById(R.id.btn_share).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_low_dpi).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
            PlayViewSurface.frames(view, 1);
            Intent[] started = new Intent[1];
            assertTrue(waitFor(() -> (started[0] = started(cx, ShareActivityX.class, started[0])) != null));
            try (ActivityController<ShareActivityX> x = Robolectric.buildActivity(ShareActivityX.class, started[0]).setup()) {
                c.pause();
                PlayViewSurface.destroy(view);
                ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
                assertTrue(waitFor(() -> inserts(cr, "video/mp4") == 1, 600));
                assertTrue(waitFor(() -> x.get().findViewById(R.id.fl_to_home).isEnabled(), 600));
            }
            CollageActivityX.playSurfaceRun = false;
        }
    }

    /** Slices from the home: in scratch mode share hands the project to ShareActivityPP, which saves one picture per slice. */
    @Test
    public void scratchModeSavesOnePicturePerSlice() throws Exception {
        try (ActivityController<CollageActivityX> c = open(home(R.id.btn_home_slices))) {
            CollageActivityX cx = c.get();
            // Scratch mode opens empty: its bar's add button picks the photos.
            cx.findViewById(R.id.btn_add_media).performClick();
            Intent picker = shadowOf(cx).getNextStartedActivityForResult().intent;
            assertEquals(MediaManageActivity.class.getName(), picker.getComponent().getClassName());
            ArrayList<String> paths = new ArrayList<>();
            paths.add(photo(tmp.getRoot(), "s0.png", Color.GREEN));
            paths.add(photo(tmp.getRoot(), "s1.png", Color.YELLOW));
            shadowOf(cx).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
            assertTrue(waitFor(() -> placed(cx) == 2));
            int slices = cx.scratchLoader.getOutCount();
            assertTrue(slices > 1);
            Intent started = share(c, ShareActivityPP.class);
            assertEquals(slices, started.getIntExtra("scratch_out_count_key", 0));
            try (ActivityController<ShareActivityPP> p = Robolectric.buildActivity(ShareActivityPP.class, started).setup()) {
                ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
                assertTrue(waitFor(() -> inserts(cr, "image/") == slices, 600));
            }
        }
    }

    /**
     * Batch from the home: two photos ticked in the picker with its batch toggle on are
     * edited one project each; share saves every project's picture through ShareActivityMult.
     */
    @Test
    public void batchSavesEveryProject() throws Exception {
        try (ActivityController<CollageActivityX> c = open(picked(home(R.id.btn_home_batch), photos(), R.id.txt_multiple, R.id.btn_next))) {
            assertEquals(2, MultipleProjectManage.getMultipleCollage().projects.size());
            Intent started = share(c, ShareActivityMult.class);
            // Every project of the batch carries the watermark (the user is not VIP).
            for (MultipleProjectManage.ProjectEditorData data : MultipleProjectManage.getMultipleCollage().projects) {
                assertTrue(hasWatermark(data.projectX));
            }
            try (ActivityController<ShareActivityMult> m = Robolectric.buildActivity(ShareActivityMult.class, started).setup()) {
                ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
                assertTrue(waitFor(() -> inserts(cr, "image/") == 2, 600));
            }
        }
    }

    /**
     * Single-photo edit from the home: the photo tapped in the picker opens the editor on it
     * alone, the canvas shaped as the photo; share saves the edited picture as a PNG.
     */
    @Test
    public void singlePhotoIsEditedAndSaved() throws Exception {
        try (ActivityController<CollageActivityX> c = open(picked(home(R.id.btn_home_edit), photos().subList(0, 1)))) {
            CollageActivityX cx = c.get();
            assertTrue(cx.collageUse.isSingleEditMode);
            assertEquals(64f / 48f, cx.projectX.getAspectRatio(), 0.01f);
            Intent started = share(c, ShareActivityP.class);
            try (ActivityController<ShareActivityP> p = Robolectric.buildActivity(ShareActivityP.class, started).setup()) {
                ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
                assertTrue(waitFor(() -> inserts(cr, "image/png") == 1, 600));
            }
        }
    }

    /** The picture export width is the choice kept in prefs "export_size", read at the program's start; unset means large. */
    @Test
    public void exportWidthIsTheKeptChoice() {
        CollageQuickApplication app = (CollageQuickApplication) RuntimeEnvironment.getApplication();
        assertTrue(0 < SysConfig.MINI && SysConfig.MINI < SysConfig.MIDDLE && SysConfig.MIDDLE < SysConfig.LARGE);
        assertEquals(SysConfig.LARGE, SysConfig.EXPORT_SIZE);
        UnlockChecker.putInt(app, "export_size", "size", SysConfig.MIDDLE);
        app.onCreate();
        assertEquals(SysConfig.MIDDLE, SysConfig.EXPORT_SIZE);
        // A kept width the device doesn't offer falls back to large, as the picker shows it.
        UnlockChecker.putInt(app, "export_size", "size", 12345);
        app.onCreate();
        assertEquals(SysConfig.LARGE, SysConfig.EXPORT_SIZE);
    }

    /** The watermark goes into an export only while the user is not VIP (VIP set here by a test billing answer only). */
    @Test
    public void watermarkOnlyWithoutVip() throws Exception {
        MyProjectX project = new MyProjectX();
        WatermarkHandler handler = new WatermarkHandler();
        handler.loadImage(RuntimeEnvironment.getApplication().getResources(), MyProjectX.watermarkAssetPath, 100);
        project.setWatermarkHandler(handler);
        project.addWaterMaterial();
        assertTrue(hasWatermark(project));
        project.clearWaterMaterial();
        assertFalse(hasWatermark(project));
        Field billing = BillingController.class.getDeclaredField("primaryBilling");
        billing.setAccessible(true);
        billing.set(BillingController.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BillingManager.class}, (proxy, method, args) -> method.getName().equals("isVipUser") ? true : null));
        try {
            project.addWaterMaterial();
            assertFalse(hasWatermark(project));
        } finally {
            billing.set(BillingController.getInstance(), null);
        }
    }

    // Shares from the editor (its surface drawn first, as on screen) and returns the export screen's
    // intent of the given class, once the editor has left the screen.
    private Intent share(ActivityController<CollageActivityX> c, Class<?> cls) throws Exception {
        CollageActivityX cx = c.get();
        MyPlayView view = (MyPlayView) cx.playView.getMaterialPlayView();
        PlayViewSurface.create(view, 360, 480);
        PlayViewSurface.frames(view, 3);
        idle();
        Thread.sleep(1000); // the share button drops a tap within a second of the last one (XClickUtil)
        cx.findViewById(R.id.btn_share).performClick();
        // The screenshot is taken on the renderer's next frame.
        PlayViewSurface.frames(view, 1);
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = started(cx, cls, started[0])) != null));
        c.pause();
        PlayViewSurface.destroy(view);
        return started[0];
    }

    // How many MediaStore rows were inserted with a mime type starting so.
    private static int inserts(ContentResolver cr, String mime) {
        int n = 0;
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement s : shadowOf(cr).getInsertStatements()) {
            String m = s.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE);
            if (m != null && m.startsWith(mime)) n++;
        }
        return n;
    }

    // The watermark asset stands in the project's root.
    private static boolean hasWatermark(BaseProjectX p) {
        for (int i = 0; i < p.getRootMaterial().getMaterialSize(); i++) {
            MediaPart part = p.getRootMaterial().getMaterial(i).getMediaPart();
            if (part != null && MyProjectX.watermarkAssetPath.equals(part.getMediaPath().getPath())) return true;
        }
        return false;
    }

    // The music panel's local picker hands a track back, as in the music test.
    private void addMusic(CollageActivityX cx) throws Exception {
        cx.onClick(BottomBarView.BottomBarBtns.MUSIC);
        idle();
        cx.findViewById(R.id.btn_local).performClick();
        Intent picker = shadowOf(cx).getNextStartedActivityForResult().intent;
        File song = tmp.newFile("song.mp3");
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        MusicRes res = new MusicRes();
        res.setMusicName("song");
        res.setMusicNativePath(song.getAbsolutePath());
        res.setStartTime(0);
        res.setEndTime(2000);
        FindOnlineMusicActivity.musicRes = res;
        shadowOf(cx).receiveResult(picker, 1, new Intent());
        assertTrue(waitFor(() -> cx.projectX.isOutVideoProject()));
    }

    // The started activity of the given class among those started so far (or the one found before).
    private static Intent started(CollageActivityX cx, Class<?> cls, Intent found) {
        for (Intent i; found == null && (i = shadowOf(cx).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    // Two photos of the user's (red, blue).
    private List<String> photos() throws Exception {
        return Arrays.asList(photo(tmp.getRoot(), "p0.png", Color.RED), photo(tmp.getRoot(), "p1.png", Color.BLUE));
    }

    // Opens the editor with the extras (or the intent the home or the picker started it with) and
    // waits until the photos are in their cells (one project each in a batch, none for slices).
    // Extras alone come with two photos handed over as the picker does.
    private ActivityController<CollageActivityX> open(Intent extras) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        MultipleProjectManage.getMultipleCollage().destroy();
        // an earlier test's editor may have left its (static) surface flag set
        CollageActivityX.playSurfaceRun = false;
        Intent intent = extras;
        if (extras.getComponent() == null) {
            UnlockChecker.putInt(app, "Tag", "gallery_video_info_number_key", 2);
            for (int i = 0; i < 2; i++) {
                CollageItemInfo item = i == 1 && extras.hasExtra("video_cell") ? new VideoItemInfo() : new ImageItemInfo();
                item.setType(item instanceof VideoItemInfo ? 2 : 1);
                item.setPath(item instanceof VideoItemInfo ? video("v.mp4") : photo(tmp.getRoot(), "p" + i + ".png", i == 0 ? Color.RED : Color.BLUE));
                UnlockChecker.putString(app, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(item));
            }
            intent = new Intent(app, CollageActivityX.class).putExtras(extras)
                    .putExtra("image_Number", 2).putExtra("templateNumber", 0);
        }
        ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, intent).setup();
        int cells = extras.hasExtra("scratch_mode_key") ? 0
                : extras.hasExtra("multi_editing_mode_key") || extras.getBooleanExtra("single_edit_mode_key", false) ? 1 : 2;
        waitFor(() -> placed(c.get()) == cells);
        assertEquals(cells, placed(c.get()));
        return c;
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        return waitFor(done, 300);
    }

    private static boolean waitFor(BooleanSupplier done, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        return done.getAsBoolean();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    // How many of the picked photos stand in the editor's layout (in cells, or as scraps in scratch mode).
    private int placed(CollageActivityX cx) {
        return cx.layoutMaterial == null ? 0 : photos(cx.layoutMaterial);
    }

    private int photos(BaseMaterial m) {
        MediaPart part = m.getMediaPart();
        int n = part != null && part.getMediaPath() != null && part.getMediaPath().getPath() != null
                && part.getMediaPath().getPath().contains(tmp.getRoot().getPath()) ? 1 : 0;
        for (int i = 0; i < m.getChildSize(); i++) n += photos(m.getChild(i));
        return n;
    }

    // A 2 s video with sound as the phone's retriever describes it (the file itself holds nothing).
    private String video(String name) throws Exception {
        String path = tmp.newFile(name).getAbsolutePath();
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO};
        String[] values = {"2000", "64", "48", "yes", "0", "yes"};
        for (int i = 0; i < keys.length; i++) ShadowMediaMetadataRetriever.addMetadata(path, keys[i], values[i]);
        return path;
    }
}
