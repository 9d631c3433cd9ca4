package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.fragment.PosterListBottomSheetFragment;
import mobi.alriro.collagequick.resource.CurrentPuzzleResHolder;

/**
 * J7: the home lists the CMS home page's sections (the CMS stand-in's "Popular" and "Travel"),
 * "see more" opens the section's posters in a sheet, and a poster opens the picker for its
 * pictures in magazine mode.
 */
@RunWith(RobolectricTestRunner.class)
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
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            LinearLayout sections = home.findViewById(R.id.home_sections);
            until(() -> sections.getChildCount() == 4);
            ViewGroup popular = (ViewGroup) sections.getChildAt(0);
            assertEquals("Popular", ((TextView) popular.getChildAt(0)).getText().toString());
            assertEquals("Travel", ((TextView) ((ViewGroup) sections.getChildAt(2)).getChildAt(0)).getText().toString());

            // See more: the section's posters by its tag (Birthday), in the sheet.
            popular.getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PosterListBottomSheetFragment sheet = (PosterListBottomSheetFragment)
                    home.getSupportFragmentManager().findFragmentByTag("PosterListBottomSheet");
            assertNotNull(sheet);
            RecyclerView list = sheet.getView().findViewById(R.id.rv_posters);
            until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);

            View cover = list.getChildAt(0).findViewById(R.id.iv_home_poster_cover);
            cover.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent picker = shadowOf(home).getNextStartedActivity();
            assertEquals("mobi.alriro.collagequick.album.MediaManageActivity", picker.getComponent().getClassName());
            assertEquals(102, picker.getIntExtra("gallery_type_key", 0));
            assertEquals(2, picker.getIntExtra("max_select_pic_key", 0));
            assertEquals("birthday_cake", CurrentPuzzleResHolder.get().getName());
        }
    }

    /** The templates page lists every poster of the CMS; one opens the picker for its pictures. */
    @Test
    public void templatesPageListsPosters() throws Exception {
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            home.findViewById(R.id.btn_home_templates).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView grid = home.findViewById(R.id.rv_posters_grid);
            until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3 && grid.getChildCount() > 0);

            grid.getChildAt(0).findViewById(R.id.iv_home_poster_cover).performClick();
            Intent picker = shadowOf(home).getNextStartedActivity();
            assertEquals("mobi.alriro.collagequick.album.MediaManageActivity", picker.getComponent().getClassName());
            assertEquals(102, picker.getIntExtra("gallery_type_key", 0));
        }
    }
}
