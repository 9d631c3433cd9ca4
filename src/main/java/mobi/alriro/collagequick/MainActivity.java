package mobi.alriro.collagequick;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Entry activity. It only shows the activity_home layout.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
