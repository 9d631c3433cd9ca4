package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import mobi.alriro.collagequick.R;
import vn.tungdx.mediapicker.MediaItem;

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

    /**
     * From the home's magazine button: the template browser shows the templates' icons from the
     * file host, a tap opens the gallery for that template's picture count, and the photos picked
     * there land in the editor's cells once the template is downloaded.
     */
    @Test
    public void browsedTemplateGetsThePickedPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_home_magazine).performClick();
        Intent browse = shadowOf(home).getNextStartedActivity();
        SelectMagzineActivity browser = Robolectric.buildActivity(SelectMagzineActivity.class, browse).setup().visible().get();
        RecyclerView grid = browser.findViewById(R.id.merge_view);
        // row 0 is the header; row 3 is template 2 (magzine_118, four pictures)
        grid.scrollToPosition(3);
        ImageView icon = null;
        for (int i = 0; i < 200 && (icon == null || icon.getDrawable() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(3);
            icon = row == null ? null : row.itemView.findViewById(R.id.select_magzine_img);
        }
        assertNotNull(icon.getDrawable());
        icon.performClick();
        Intent pick = shadowOf(browser).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(4, pick.getIntExtra(GalleryActivity.MAX_SELECT_PIC_KEY, 0));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        RecyclerView selected = gallery.findViewById(R.id.gallery_recycler_view);
        // the folder scan runs on its own thread and posts the content back
        for (int i = 0; i < 100 && selected.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<MediaItem> photos = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            File photo = new File(app.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(new MediaItem(MediaItem.PHOTO, Uri.fromFile(photo)));
        }
        gallery.onHasSelected(photos);
        Thread.sleep(1000); // the next button drops a second tap within a second (XClickUtil)
        gallery.findViewById(R.id.gallery_next).performClick();
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MagzineActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getIntExtra("magzine_id", 0));

        try (ActivityController<MagzineActivity> c = Robolectric.buildActivity(MagzineActivity.class, editor)) {
            c.setup().visible();
            for (int i = 0; i < 200 && filled() < 4; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertEquals(4, cells());
            assertEquals(4, filled());
        }
    }

    /** The cells of the editor's layout that hold a picture. */
    private static int filled() {
        MyProjectX x = MagzineActivity.projectX;
        int n = 0;
        for (int i = 0; i < cells(); i++) {
            BaseMaterial cell = x.getLayoutMaterial().getChild(i);
            if (cell.getMainMaterial() instanceof SpaceMaterial && ((SpaceMaterial) cell.getMainMaterial()).getChildSize() > 0) {
                n++;
            }
        }
        return n;
    }

    /** The cells of the editor's magazine layout. */
    private static int cells() {
        MyProjectX x = MagzineActivity.projectX;
        return x == null || x.getLayoutMaterial() == null ? 0 : x.getLayoutMaterial().getChildSize();
    }
}
