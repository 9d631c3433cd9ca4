package mobi.alriro.collagequick.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.fragment.AiToolsBottomSheetFragment;
import mobi.alriro.collagequick.tracks.DisposeTack;

/**
 * Entry activity: the home screen. It shows the start page above the home buttons, opens the AI
 * tools sheet and the settings.
 */
public class HomeActivity extends AppCompatActivity {

    /** Request code of the storage/media permission asked before a new collage. */
    public static final int REQUEST_PERMISSION_COLLAGE = 1;
    /** Request code of the storage/media permission asked before restoring drafts. */
    public static final int REQUEST_PERMISSION_RESTORE = 17;

    /** One background runner for the draft list work of the hosted fragments. */
    private final DisposeTack disposeTack = new DisposeTack();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (savedInstanceState == null) {
            // StartPageFragment is a framework fragment, so it goes through the framework manager.
            getFragmentManager().beginTransaction()
                    .add(R.id.home_start_page, new StartPageFragment()).commit();
        }
        findViewById(R.id.btn_home_ai_tools).setOnClickListener(v ->
                AiToolsBottomSheetFragment.newInstance()
                        .show(getSupportFragmentManager(), AiToolsBottomSheetFragment.TAG));
        findViewById(R.id.btn_home_settings).setOnClickListener(v ->
                startActivity(new Intent(this, SettingActivity.class)));
    }

    /** The runner the projects list loads, selects and restores drafts on. */
    public DisposeTack getDisposeTack() {
        return disposeTack;
    }

    /**
     * The storage permissions of this Android version: the media ones from 13 on, external
     * storage before.
     */
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * True when the storage/media permissions are held. Otherwise asks for them under the given
     * request code and returns false; the answer arrives in onRequestPermissionsResult.
     */
    public boolean requestPermission(int requestCode) {
        String[] permissions = storagePermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
