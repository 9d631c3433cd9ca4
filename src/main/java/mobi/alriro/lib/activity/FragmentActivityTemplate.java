package mobi.alriro.lib.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: one busy dialog ("process"), back key routed through
 * onMyBackPressedHandle, and moving the title below a display notch.
 */
public class FragmentActivityTemplate extends AppCompatActivity {

    /** Set once a screen has moved its title below the status bar (notch found). */
    public static boolean isTitleBar = false;

    /** Screens registered with addActivity, so a flow can close them together. */
    protected static final List<Activity> activities = new ArrayList<>();

    protected ProcessDialogFragment dlg;

    /** The screen itself, which subclasses and their inner classes read as their activity. */
    public Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setNotchParams();
        }
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    /** Keeps the screen in the list of screens of the current flow. */
    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Looks for a display cutout once the window is attached; moves the title below it. */
    public void setNotchParams() {
        final View decorView = getWindow().getDecorView();
        decorView.post(() -> {
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets == null) return;
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                setTitleLocation();
            }
        });
    }

    /** Marks the title as moved; screens override it to pad their top bars. */
    protected void setTitleLocation() {
        isTitleBar = true;
    }

    /**
     * Back key handler; true lets the screen close. Screens return false when they handled the key
     * themselves (closed a panel, showed an exit dialog).
     */
    protected boolean onMyBackPressedHandle() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (onMyBackPressedHandle()) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Shows the busy dialog unless one is up already. */
    public void showProcessDialog() {
        try {
            if (dlg == null) {
                dlg = new ProcessDialogFragment();
                dlg.show(getSupportFragmentManager(), "process");
            }
        } catch (Exception ignored) {
        }
    }

    /** Removes the busy dialog if one is up. */
    public void dismissProcessDialog() {
        try {
            if (dlg != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(dlg);
                ft.commitAllowingStateLoss();
                dlg = null;
            }
        } catch (Exception ignored) {
        }
    }
}
