package mobi.alriro.collagequick.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.fragment.AiToolsBottomSheetFragment;

/**
 * Entry activity: the home screen. It shows the start page above the home buttons, and opens the
 * AI tools sheet.
 */
public class HomeActivity extends AppCompatActivity {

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
    }
}
