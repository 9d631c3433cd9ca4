package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;

import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.exports.VideoExporter;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import com.fentalix.onlinemusic.FindOnlineMusicActivity;
import com.google.gson.Gson;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.share.ShareActivityX;
import mobi.alriro.collagequick.view.MyPlayView;
import mobi.alriro.collagequick.view.PlayViewSurface;
import mobi.alriro.collagequick.widget.BottomBarView;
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
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import util.UnlockChecker;

/** J13: the editor's exports that make a video, slices or a batch, each from the editor opened on two photos. */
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
            cx.findViewById(R.id.btn_share).performClick();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btn_save).performClick();
            // The watermark goes into the project before the screenshot (the user is not VIP).
            assertTrue(hasWatermark(cx.projectX));
            PlayViewSurface.frames(view, 1);
            Intent[] started = new Intent[1];
            assertTrue(waitFor(() -> (started[0] = started(cx, ShareActivityX.class, started[0])) != null));
            VideoExporter.ExportConfig config = (VideoExporter.ExportConfig) started[0].getSerializableExtra("OutputConfig");
            assertEquals(30f, config.frameRate, 0f);
            try (ActivityController<ShareActivityX> x = Robolectric.buildActivity(ShareActivityX.class, started[0]).setup()) {
                c.pause();
                PlayViewSurface.destroy(view);
                ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
                assertTrue(waitFor(() -> insertOf(cr, "video/mp4") != null, 600));
                // The exporter ends with the success view: home is enabled.
                assertTrue(waitFor(() -> x.get().findViewById(R.id.fl_to_home).isEnabled(), 600));
            }
        }
    }

    // The MediaStore row inserted with the given mime type, or null.
    private static ContentValues insertOf(ContentResolver cr, String mime) {
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement s : shadowOf(cr).getInsertStatements()) {
            if (mime.equals(s.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE))) {
                return s.getContentValues();
            }
        }
        return null;
    }

    // The watermark asset stands in the project's root.
    private static boolean hasWatermark(BaseProjectX p) {
        for (int i = 0; i < p.getRootMaterial().getMaterialSize(); i++) {
            MediaPart part = p.getRootMaterial().getMaterial(i).getMediaPart();
            if (part != null && MyProjectX.watermarkAssetPath.equals(part.getMediaPath().getPath())) return true;
        }
        return false;
    }

    // The music panel's local picker hands a track back, as in the music job.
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

    // Opens the editor on two photos handed over by the picker (extras added to the picker's) and
    // waits until both cells are filled.
    private ActivityController<CollageActivityX> open(Intent extras) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        MultipleProjectManage.getMultipleCollage().destroy();
        UnlockChecker.putInt(app, "Tag", "gallery_video_info_number_key", 2);
        for (int i = 0; i < 2; i++) {
            ImageItemInfo item = new ImageItemInfo();
            item.setType(1);
            item.setPath(photo("p" + i + ".png", i == 0 ? Color.RED : Color.BLUE));
            UnlockChecker.putString(app, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(item));
        }
        Intent intent = new Intent(app, CollageActivityX.class).putExtras(extras)
                .putExtra("image_Number", 2).putExtra("templateNumber", 0);
        ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, intent).setup();
        waitFor(() -> filled(c.get()) == 2);
        assertEquals(2, filled(c.get()));
        return c;
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        return waitFor(done, 50);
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

    private static int filled(CollageActivityX cx) {
        int n = 0;
        if (cx.layoutMaterial == null) return 0;
        for (int i = 0; i < cx.layoutMaterial.getChildSize(); i++) {
            BaseMaterial child = cx.layoutMaterial.getChild(i);
            if (child instanceof SpaceMaterial && child.getChildSize() > 0) n++;
        }
        return n;
    }

    private String photo(String name, int color) throws Exception {
        File f = tmp.newFile(name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }
}
