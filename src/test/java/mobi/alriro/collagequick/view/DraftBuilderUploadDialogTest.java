/*
 * Drives the Draft Builder upload dialog inside a Robolectric TemplateItemsActivity in two tests.
 * The first types an internal name and clicks upload, then polls until
 * TemplateMaker.uploadedPoster is set and the dialog's fragment is gone, and checks the rows
 * DevServer holds under Posters. The second saves the activity's state, passes it through a Parcel
 * and checks that the recreated dialog still shows the image count it was given. DevServer, the
 * Directus singleton and the static uploadedPoster are shared between tests, so setUp and tearDown
 * reset all three around each one.
 */
package mobi.alriro.collagequick.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import biz.renvania.directuslib.directus.Directus;
import devserver.DevServer;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.TemplateItemsActivity;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;

/**
 * Template upload: the Draft Builder dialog, given the template maker's data, uploads the
 * poster under the typed internal name to the CMS (its stand-in) and hands it to TemplateMaker.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftBuilderUploadDialogTest {

    @Before
    public void setUp() {
        DevServer.start();
        // Resetting Directus here and again in tearDown keeps its shared instance from carrying
        // over from one test to the next.
        Directus.resetInstance();
    }

    @After
    public void tearDown() {
        DevServer.stop();
        Directus.resetInstance();
        // uploadedPoster is static; if it stayed set, the next upload test's wait loop would see a
        // poster before any upload had run.
        TemplateMaker.uploadedPoster = null;
    }

    @Test
    public void uploadWritesPosterToCms() throws Exception {
        TemplateMaker.TemplateData data = new TemplateMaker.TemplateData();
        // 1500 x 2000 reduces to 3:4, the ratio the stored Posters row is expected to carry.
        data.width = 1500;
        data.height = 2000;
        data.scale = 0.75f;
        data.imageCount = 2;
        data.pages = 1;
        TemplateMaker.pushTemplateData(data);

        TemplateItemsActivity host = Robolectric.buildActivity(TemplateItemsActivity.class).setup().get();
        DraftBuilderUploadDialog dialog = DraftBuilderUploadDialog.newInstance(data);
        // This tag is the one looked up later to tell whether the dialog has closed.
        dialog.show(host.getSupportFragmentManager(), "DraftBuilderUpload");
        // Running the main looper carries out the pending fragment transaction, so requireView
        // below has a view to return.
        ShadowLooper.idleMainLooper();

        View view = dialog.requireView();
        ((EditText) view.findViewById(R.id.et_internal_name)).setText("beach_trip");
        view.findViewById(R.id.btn_upload).performClick();
        // The poster is kept on the upload thread before the dialog's close is posted to the UI.
        for (int i = 0; i < 100 && (TemplateMaker.uploadedPoster == null
                || host.getSupportFragmentManager().findFragmentByTag("DraftBuilderUpload") != null); i++) {
            // There are up to 100 rounds of 50 ms, about 5 s in all. Each round runs the main
            // looper so that the close posted from the upload thread can take effect. The loop
            // leaves early once the poster is set and the fragment is gone.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One more pass runs anything posted after the loop's last check.
        ShadowLooper.idleMainLooper();

        assertNotNull(TemplateMaker.uploadedPoster);
        boolean stored = false;
        for (JsonObject row : DevServer.rows("Posters")) {
            // The results are ORed over all rows, so the test passes if any single row matches the
            // poster's id, the typed name and the 3:4 ratio together.
            stored |= TemplateMaker.uploadedPoster.getId().equals(row.get("id").getAsString())
                    && "beach_trip".equals(row.get("internal_name").getAsString())
                    && "3:4".equals(row.get("ratio").getAsString());
        }
        assertTrue(stored);
        // A null lookup means the dialog dismissed itself after the upload.
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("DraftBuilderUpload"));
    }

    /** The dialog restored with its screen (the process gone meanwhile) still holds the template it was given. */
    @Test
    public void restoredDialogKeepsTheTemplate() {
        TemplateMaker.TemplateData data = new TemplateMaker.TemplateData();
        // Only imageCount is set, because the restored dialog's "Images: 2" label is read from it.
        data.imageCount = 2;
        ActivityController<TemplateItemsActivity> c = Robolectric.buildActivity(TemplateItemsActivity.class).setup();
        DraftBuilderUploadDialog.newInstance(data).show(c.get().getSupportFragmentManager(), "DraftBuilderUpload");
        ShadowLooper.idleMainLooper();
        Bundle saved = new Bundle();
        // The state is saved before the activity is torn down, in the order the system uses before
        // it kills a process.
        c.saveInstanceState(saved).pause().stop().destroy();
        // the saved state goes through a parcel, as it does when the process is restored
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle into a Parcel and reading it back from position 0 flattens and
        // rebuilds every Parcelable in the dialog's arguments. An argument kept only as an object
        // reference would therefore not survive.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        // setup(restored) recreates the activity from the parcelled state, and its fragment
        // manager brings the dialog back under its old tag.
        ActivityController<TemplateItemsActivity> r = Robolectric.buildActivity(TemplateItemsActivity.class).setup(restored);
        ShadowLooper.idleMainLooper();
        View view = ((DraftBuilderUploadDialog) r.get().getSupportFragmentManager().findFragmentByTag("DraftBuilderUpload")).requireView();
        assertEquals("Images: 2", ((TextView) view.findViewById(R.id.tv_info_images)).getText().toString());
    }
}
