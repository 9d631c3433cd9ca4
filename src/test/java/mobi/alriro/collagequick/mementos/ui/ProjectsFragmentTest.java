package mobi.alriro.collagequick.mementos.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.HomeActivity;
import mobi.alriro.collagequick.mementos.ProjectDraftX;

/** J20: my projects, opened from the home, lists the drafts; a damaged one offers to be deleted. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsFragmentTest {

    /** Runs the main looper until the condition holds (the draft work runs on a background runner). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void damagedDraftIsListedAndDeleted() throws Exception {
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            // A draft folder with a name but no snapshot: it can't be opened, so it counts as damaged.
            ProjectDraftX draft = ProjectDraftX.CreateDraft("Trip");
            File folder = new File(draft.getDraftPath());
            home.findViewById(R.id.btn_home_projects).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = home.findViewById(R.id.recycler_view);
            assertNotNull(list);
            until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);

            list.getChildAt(0).performClick();
            until(() -> ShadowDialog.getLatestDialog() instanceof DraftBadDialogNew);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View delete = dialog.findViewById(R.id.btn_delete);
            delete.performClick();
            until(() -> !folder.exists());
            until(() -> list.getAdapter().getItemCount() == 0);
            assertFalse(dialog.isShowing());
        }
    }
}
