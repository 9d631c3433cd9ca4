package mobi.alriro.collagequick.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mobi.alriro.collagequick.R;

/**
 * Entry activity. It only shows the activity_home layout.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
