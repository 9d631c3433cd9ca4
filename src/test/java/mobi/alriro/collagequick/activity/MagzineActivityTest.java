package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** J17 magazine: the picked template is downloaded from the file host and its cells laid out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagzineActivityTest {

    @BeforeClass
    public static void servers() {
        devserver.DevServer.start();
    }

    @AfterClass
    public static void stopServers() {
        devserver.DevServer.stop();
    }

    @Test
    public void pickedMagazineLaysOutItsCells() throws Exception {
        // the extras GalleryActivity's OK gives in magazine mode; template 2 (magzine_118) has four cells
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), MagzineActivity.class)
                .putStringArrayListExtra("uris", new ArrayList<>())
                .putExtra("magzine_id", 2);
        try (ActivityController<MagzineActivity> c = Robolectric.buildActivity(MagzineActivity.class, editor)) {
            c.setup().visible();
            for (int i = 0; i < 200 && cells() < 4; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertNotNull(MagzineActivity.projectX);
            assertEquals(4, cells());
        }
    }

    /** The cells of the editor's magazine layout. */
    private static int cells() {
        MyProjectX x = MagzineActivity.projectX;
        return x == null || x.getLayoutMaterial() == null ? 0 : x.getLayoutMaterial().getChildSize();
    }
}
