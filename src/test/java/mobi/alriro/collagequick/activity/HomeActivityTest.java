package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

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

/** J1: the app starts from its launcher and shows the home screen. */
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

    /** J14's entry: an AI tool on the sheet opens the photo picker in that tool's mode. */
    @Test
    public void aiToolOpensPhotoPickerInItsMode() {
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            home.findViewById(R.id.btn_home_ai_tools).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AiToolsBottomSheetFragment sheet = (AiToolsBottomSheetFragment)
                    home.getSupportFragmentManager().findFragmentByTag(AiToolsBottomSheetFragment.TAG);
            RecyclerView tools = sheet.getView().findViewById(R.id.rv_ai_tools);
            // The grid's first tool is the art effect (stylize mode, 124).
            tools.getChildAt(0).findViewById(R.id.card_ai_tool).performClick();
            Intent picker = shadowOf(home).getNextStartedActivity();
            assertEquals("mobi.alriro.collagequick.album.PhotoManageActivity", picker.getComponent().getClassName());
            assertEquals(124, picker.getIntExtra("gallery_type_key", 0));
            assertEquals(1, picker.getIntExtra("max_select_pic_key", 0));
        }
    }
}
