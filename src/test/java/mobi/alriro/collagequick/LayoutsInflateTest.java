package mobi.alriro.collagequick;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of the app (each R.layout field written in src/main/res, not the libraries') inflates
 * in an activity of the app's theme, with Fresco started as the rate dialog starts it. A
 * layout may only fail where a view it names is a class of the project's sources that is not in
 * the build yet; anything else (an unknown class, a bad attribute, a missing resource, a view
 * that throws) fails the test.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        Fresco.initialize(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> broken = new ArrayList<>();
        int inflated = 0;
        for (Field f : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) {
                continue;
            }
            try {
                inflater.inflate(f.getInt(null), new FrameLayout(activity), false);
                inflated++;
            } catch (Throwable e) {
                String missing = missingClass(e);
                if (missing == null || !new File("src/main/java/" + missing.replace('.', '/') + ".java").exists()) {
                    broken.add(f.getName() + ": " + rootCause(e));
                }
            }
        }
        assertTrue("broken layouts:\n" + String.join("\n", broken), broken.isEmpty());
        assertTrue("layouts inflated: " + inflated, inflated > 100);
    }

    /** The class a ClassNotFoundException in the chain names, or null. */
    private static String missingClass(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException) {
                return t.getMessage();
            }
        }
        return null;
    }

    private static String rootCause(Throwable e) {
        Throwable t = e;
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t.toString();
    }
}
