package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.fragment.PosterListBottomSheetFragment;
import mobi.alriro.collagequick.album.MediaListFragment;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.album.MediaManageActivityTest;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.resource.CurrentPuzzleResHolder;

/**
 * The home lists the CMS home page's sections (the CMS stand-in's "Popular" and "Travel") with
 * their posters' covers; a poster picked on a section's row, in the section's sheet ("see more")
 * or on the templates page opens the picker for its pictures in magazine mode, and the photos
 * picked there fill the editor's cells of the poster's template.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSectionsTest {

    @BeforeClass
    public static void servers() {
        devserver.DevServer.start();
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void sectionsListedAndPosterPicked() throws Exception {
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup().visible()) {
            HomeActivity home = c.get();
            LinearLayout sections = home.findViewById(R.id.home_sections);
            until(() -> sections.getChildCount() == 4);
            ViewGroup popular = (ViewGroup) sections.getChildAt(0);
            assertEquals("Popular", ((TextView) popular.getChildAt(0)).getText().toString());
            assertEquals("Travel", ((TextView) ((ViewGroup) sections.getChildAt(2)).getChildAt(0)).getText().toString());

            // The row's first card shows its cover from the file host and opens the poster.
            RecyclerView row = (RecyclerView) sections.getChildAt(1);
            // (the placeholder and the failed load's colour are plain colours)
            until(() -> row.getChildCount() > 0 && cover(row.getChildAt(0)) != null && !(cover(row.getChildAt(0)) instanceof ColorDrawable));
            assertEquals(View.GONE, row.getChildAt(0).findViewById(R.id.pb_home_poster_loading).getVisibility());
            row.getChildAt(0).findViewById(R.id.iv_home_poster_cover).performClick();
            assertEquals("poster_50", CurrentPuzzleResHolder.get().getName());
            fillsTheEditor(home);

            // See more: the section's posters by its tag (Birthday), in the sheet.
            popular.getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PosterListBottomSheetFragment sheet = (PosterListBottomSheetFragment)
                    home.getSupportFragmentManager().findFragmentByTag("PosterListBottomSheet");
            assertNotNull(sheet);
            RecyclerView list = sheet.getView().findViewById(R.id.rv_posters);
            until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 1);
            assertTrue(list.getChildAt(1).getBottom() <= list.getHeight());
            list.getChildAt(1).findViewById(R.id.iv_home_poster_cover).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("poster_55", CurrentPuzzleResHolder.get().getName());
            fillsTheEditor(home);
        }
    }

    /** The templates page lists every poster of the CMS; one fills the editor with the picked photos. */
    @Test
    public void templatesPageListsPosters() throws Exception {
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            home.findViewById(R.id.btn_home_templates).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView grid = home.findViewById(R.id.rv_posters_grid);
            until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4 && grid.getChildCount() > 0);
            // the tag row wraps its height, so the grid shows a whole card
            assertTrue(grid.getChildAt(0).getBottom() <= grid.getHeight());

            grid.getChildAt(0).findViewById(R.id.iv_home_poster_cover).performClick();
            assertEquals("poster_61", CurrentPuzzleResHolder.get().getName());
            fillsTheEditor(home);
        }
    }

    /**
     * The picker the poster opened (magazine mode, the poster's two pictures) is given two photos
     * of the media store; its next button opens the collage editor, whose cells of the poster's
     * template (downloaded from the file host) hold them.
     */
    private static void fillsTheEditor(HomeActivity home) throws Exception {
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaManageActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(MediaManageActivity.MAGAZINE_ACTIVITY, pick.getIntExtra("gallery_type_key", 0));
        assertEquals(2, pick.getIntExtra("max_select_pic_key", 0));
        Application app = RuntimeEnvironment.getApplication();
        MediaManageActivityTest.storePhotos(app.getCacheDir(), "poster", 2);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        try (ActivityController<MediaManageActivity> p = Robolectric.buildActivity(MediaManageActivity.class, pick).setup()) {
            MediaManageActivity picker = p.get();
            MediaListFragment[] list = new MediaListFragment[1];
            until(() -> (list[0] = mediaList(picker)) != null && list[0].getMediaBeanList().size() == 2);
            for (int i = 0; i < 2; i++) {
                list[0].getMediaBeanList().get(i).setSelect(true);
                MediaManageActivity.addSelectedListTrans.addMedia(list[0].getMediaBeanList().get(i), i);
            }
            Thread.sleep(1000); // the next button drops a tap within a second of the last (XClickUtil)
            picker.findViewById(R.id.btn_next).performClick();
            Intent editor = shadowOf(picker).getNextStartedActivity();
            assertEquals(CollageActivityX.class.getName(), editor.getComponent().getClassName());
            // the batch of an earlier editor goes, as the editor's exit would drop it
            MultipleProjectManage.getMultipleCollage().destroy();
            try (ActivityController<CollageActivityX> e = Robolectric.buildActivity(CollageActivityX.class, editor).setup()) {
                CollageActivityX cx = e.get();
                until(() -> EditorCells.filled(cx) == 2);
                assertTrue(cx.getTemplateLoader() == cx.magazineLoader);
            }
        }
    }

    private static Drawable cover(View card) {
        return ((ImageView) card.findViewById(R.id.iv_home_poster_cover)).getDrawable();
    }

    private static MediaListFragment mediaList(MediaManageActivity picker) {
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaListFragment) return (MediaListFragment) f;
        }
        return null;
    }
}
