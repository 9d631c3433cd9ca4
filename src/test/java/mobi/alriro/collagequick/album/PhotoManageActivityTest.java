package mobi.alriro.collagequick.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.AIActivity;
import mobi.alriro.collagequick.share.ShareActivity;

/**
 * J5/J14: the photo picker in cartoon mode (flag 125, one photo) takes a picture from the system
 * file picker and opens AIActivity, which downloads the model from the file host's stand-in, runs
 * the cartoon task and hands the result to the share screen.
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

    @Test
    public void cartoonFromPickerToShare() throws Exception {
        Intent ai;
        try (ActivityController<PhotoManageActivity> c = pickerWithPicture()) {
            c.get().findViewById(R.id.btn_next).performClick();
            ai = shadowOf(c.get()).getNextStartedActivity();
        }
        assertEquals(AIActivity.class.getName(), ai.getComponent().getClassName());
        assertTrue(ai.getBooleanExtra("ai_white_cartoon_mode_key", false));

        try (ActivityController<AIActivity> c = Robolectric.buildActivity(AIActivity.class, ai).setup()) {
            AIActivity screen = c.get();
            TextView action = screen.findViewById(R.id.btn_save);
            String save = screen.getString(R.string.save);
            // The picture loads off the main thread; then the action starts the download and the task.
            for (int i = 0; i < 100 && screen.getSrcPath() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            action.performClick();
            // The task's end shows the preview toggle and turns the action into Save.
            android.view.View preview = screen.findViewById(R.id.btn_preview);
            for (int i = 0; i < 600 && preview.getVisibility() != android.view.View.VISIBLE; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(android.view.View.VISIBLE, preview.getVisibility());
            assertEquals(save, action.getText().toString());
            action.performClick();
            Intent share = shadowOf(screen).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            assertNotNull(holder.CroppedBitmapHolder.bitmap);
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

    /** At the selection limit the file picker is not opened. */
    @Test
    public void filePickerClosedAtTheLimit() {
        try (ActivityController<PhotoManageActivity> c = pickerWithPicture()) {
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
