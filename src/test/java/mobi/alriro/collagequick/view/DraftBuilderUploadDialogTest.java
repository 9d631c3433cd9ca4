package mobi.alriro.collagequick.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        Directus.resetInstance();
    }

    @After
    public void tearDown() {
        DevServer.stop();
        Directus.resetInstance();
        TemplateMaker.uploadedPoster = null;
    }

    @Test
    public void uploadWritesPosterToCms() throws Exception {
        TemplateMaker.TemplateData data = new TemplateMaker.TemplateData();
        data.width = 1500;
        data.height = 2000;
        data.scale = 0.75f;
        data.imageCount = 2;
        data.pages = 1;
        TemplateMaker.pushTemplateData(data);

        TemplateItemsActivity host = Robolectric.buildActivity(TemplateItemsActivity.class).setup().get();
        DraftBuilderUploadDialog dialog = DraftBuilderUploadDialog.newInstance(data);
        dialog.show(host.getSupportFragmentManager(), "DraftBuilderUpload");
        ShadowLooper.idleMainLooper();

        View view = dialog.requireView();
        ((EditText) view.findViewById(R.id.et_internal_name)).setText("beach_trip");
        view.findViewById(R.id.btn_upload).performClick();
        // The poster is kept on the upload thread before the dialog's close is posted to the UI.
        for (int i = 0; i < 100 && (TemplateMaker.uploadedPoster == null
                || host.getSupportFragmentManager().findFragmentByTag("DraftBuilderUpload") != null); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();

        assertNotNull(TemplateMaker.uploadedPoster);
        boolean stored = false;
        for (JsonObject row : DevServer.rows("Posters")) {
            stored |= TemplateMaker.uploadedPoster.getId().equals(row.get("id").getAsString())
                    && "beach_trip".equals(row.get("internal_name").getAsString())
                    && "3:4".equals(row.get("ratio").getAsString());
        }
        assertTrue(stored);
        assertEquals(null, host.getSupportFragmentManager().findFragmentByTag("DraftBuilderUpload"));
    }
}
