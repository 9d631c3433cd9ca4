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
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoManageActivity.class)
                .putExtra("gallery_type_key", PhotoManageActivity.AI_CARTOON_ACTIVITY)
                .putExtra("max_select_pic_key", 1);
        ActivityController<PhotoManageActivity> c = Robolectric.buildActivity(PhotoManageActivity.class, start).setup();
        PhotoManageActivity picker = c.get();
        picker.findViewById(R.id.layout_search).performClick();
        Intent get = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PhotoManageActivity.videoManageSelect.size());
        return c;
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

    /** At the selection limit the file picker is not opened. */
    @Test
    public void filePickerClosedAtTheLimit() {
        try (ActivityController<PhotoManageActivity> c = pickerWithPicture()) {
            c.get().findViewById(R.id.layout_search).performClick();
            assertNull(shadowOf(c.get()).getNextStartedActivity());
        }
    }
}
