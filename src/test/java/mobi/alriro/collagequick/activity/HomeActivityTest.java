package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.fragment.AiToolsBottomSheetFragment;
import mobi.alriro.collagequick.application.CollageQuickApplication;

/** The app starts from its launcher and shows the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The home loads its sections from the CMS: its stand-in answers here. */
    @BeforeClass
    public static void servers() {
        devserver.DevServer.start();
    }

    @Test
    public void launcherStartsHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, launch).setup()) {
            assertNotNull(c.get().findViewById(R.id.home_content));
            assertNotNull(CollageQuickApplication.context);
            assertNotNull(CollageQuickApplication.MediumFont);
        }
    }

    /** A new collage waits for the media permission (request 1), then opens the media picker. */
    @Test
    public void collageAsksPermissionThenOpensPicker() {
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            home.findViewById(R.id.btn_home_collage).performClick();
            // Only the permission prompt opens, not the picker.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
            assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);

            String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
            shadowOf(home.getApplication()).grantPermissions(asked);
            home.onRequestPermissionsResult(1, asked,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertEquals("mobi.alriro.collagequick.album.MediaManageActivity",
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * The AI tools' entry: the AI sheet lays out all six tools, each card on screen with its name inside
     * it, and each opens the photo picker in its tool's mode.
     */
    @Test
    public void everyAiToolOpensPhotoPickerInItsMode() {
        int[] modes = {124, 123, 127, 121, 122, 125}; // art, enhance, low light, AI collage, remove background, cartoon
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            for (int i = 0; i < modes.length; i++) {
                home.findViewById(R.id.btn_home_ai_tools).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                AiToolsBottomSheetFragment sheet = (AiToolsBottomSheetFragment)
                        home.getSupportFragmentManager().findFragmentByTag(AiToolsBottomSheetFragment.TAG);
                RecyclerView tools = sheet.getView().findViewById(R.id.rv_ai_tools);
                assertEquals(6, tools.getChildCount());
                View card = tools.getChildAt(i).findViewById(R.id.card_ai_tool);
                assertTrue(card.isShown() && inside(card, card.getRootView()));
                assertTrue(inside(card.findViewById(R.id.tv_ai_tool_name), card));
                card.performClick();
                Intent picker = shadowOf(home).getNextStartedActivity();
                assertEquals("mobi.alriro.collagequick.album.PhotoManageActivity", picker.getComponent().getClassName());
                assertEquals(modes[i], picker.getIntExtra("gallery_type_key", 0));
                assertEquals(modes[i] == 121 ? 9 : 1, picker.getIntExtra("max_select_pic_key", 0));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Whether the view lies on screen within the bounds of the other one. */
    static boolean inside(View view, View outer) {
        int[] v = new int[2];
        int[] o = new int[2];
        view.getLocationOnScreen(v);
        outer.getLocationOnScreen(o);
        return view.getWidth() > 0 && view.getHeight() > 0 && v[0] >= o[0] && v[1] >= o[1]
                && v[0] + view.getWidth() <= o[0] + outer.getWidth() && v[1] + view.getHeight() <= o[1] + outer.getHeight();
    }
}
