package mobi.alriro.collagequick.activity;

import static mobi.alriro.collagequick.activity.EditorCells.filled;
import static mobi.alriro.collagequick.activity.EditorCells.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import com.fentalix.onlinemusic.FindOnlineMusicActivity;
import com.google.gson.Gson;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.materials.BGAudioMaterial;
import mobi.alriro.collagequick.share.ShareActivityP;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import util.UnlockChecker;

/** Music, scratch/batch modes and export, each from the editor opened on two photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityXJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The music button opens the panel, "local" starts LocalMusicActivity, its choice lands in the project. */
    @Test
    public void localMusicChoiceBecomesTheProjectsSound() throws Exception {
        try (ActivityController<CollageActivityX> c = open(Intent.ACTION_MAIN)) {
            CollageActivityX cx = c.get();
            // The bottom bar reports taps only after GL's first frame (none here): its listener, the editor, is told directly.
            cx.onClick(BottomBarView.BottomBarBtns.MUSIC);
            idle();
            View local = cx.findViewById(R.id.btn_local);
            assertNotNull(local);
            local.performClick();
            Intent started = shadowOf(cx).getNextStartedActivityForResult().intent;
            assertEquals(LocalMusicActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(started.hasExtra("video_time"));
            // The picker's hand-over: the chosen track in the static field, then result code 1.
            File song = tmp.newFile("song.mp3");
            ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
            ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            MusicRes res = new MusicRes();
            res.setMusicName("song");
            res.setMusicNativePath(song.getAbsolutePath());
            res.setStartTime(0);
            res.setEndTime(4000);
            FindOnlineMusicActivity.musicRes = res;
            shadowOf(cx).receiveResult(started, 1, new Intent());
            assertTrue(waitFor(() -> hasMusic(cx)));
        }
    }

    /** The share button saves a still collage: the editor hands its project to ShareActivityP, which renders it and saves a PNG. */
    @Test
    public void shareButtonOpensTheStillImageExport() throws Exception {
        try (ActivityController<CollageActivityX> c = open(Intent.ACTION_MAIN)) {
            CollageActivityX cx = c.get();
            MyPlayView view = (MyPlayView) cx.playView.getMaterialPlayView();
            // Robolectric runs no GL thread: the renderer's own callbacks are called (GLES calls are
            // no-ops), on a surface sized as a phone's.
            PlayViewSurface.create(view, 360, 480);
            PlayViewSurface.frames(view, 3);
            idle();
            Thread.sleep(1000); // the share button drops a tap within a second of the last one (XClickUtil)
            cx.findViewById(R.id.btn_share).performClick();
            // The screenshot is taken on the renderer's next frame.
            PlayViewSurface.frames(view, 1);
            // (the Pro offer may open first, when no ad could be shown)
            Intent[] started = new Intent[1];
            assertTrue(waitFor(() -> (started[0] = started(cx, ShareActivityP.class, started[0])) != null));
            assertTrue(ShareActivityP.inputProjectX == cx.projectX);
            // The export screen renders the project once more and saves the picture as a PNG.
            try (ActivityController<ShareActivityP> p = Robolectric.buildActivity(ShareActivityP.class, started[0]).setup()) {
                // The editor, covered, pauses and its GL surface goes.
                c.pause();
                PlayViewSurface.destroy(view);
                android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
                assertTrue(waitFor(() -> !shadowOf(cr).getInsertStatements().isEmpty()));
                assertEquals("image/png", shadowOf(cr).getInsertStatements().get(0).getContentValues()
                        .getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE));
            }
        }
    }

    // The started activity of the given class among those started so far (or the one found before).
    private static Intent started(CollageActivityX cx, Class<?> cls, Intent found) {
        for (Intent i; found == null && (i = shadowOf(cx).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    private static boolean hasMusic(CollageActivityX cx) {
        BaseMaterial root = cx.projectX.getRootMaterial();
        for (int i = 0; i < root.getChildSize(); i++) {
            if (root.getChild(i) instanceof BGAudioMaterial) return true;
        }
        return false;
    }

    // Opens the editor on two photos handed over by the picker and waits until both cells are filled.
    private ActivityController<CollageActivityX> open(String action) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The batch of an earlier test's editor goes, as the editor's exit would drop it.
        MultipleProjectManage.getMultipleCollage().destroy();
        UnlockChecker.putInt(app, "Tag", "gallery_video_info_number_key", 2);
        for (int i = 0; i < 2; i++) {
            ImageItemInfo item = new ImageItemInfo();
            item.setType(1);
            item.setPath(photo(tmp.getRoot(), "p" + i + ".png", i == 0 ? Color.RED : Color.BLUE));
            UnlockChecker.putString(app, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(item));
        }
        Intent intent = new Intent(app, CollageActivityX.class)
                .putExtra("image_Number", 2).putExtra("templateNumber", 0);
        ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, intent).setup();
        // The player is shown once set up, after the cells fill; frames drawn before it draw nothing.
        waitFor(() -> filled(c.get()) == 2 && c.get().playView.getVisibility() == View.VISIBLE);
        assertEquals(2, filled(c.get()));
        return c;
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        return done.getAsBoolean();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }
}
