package mobi.alriro.collagequick.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.GalleryActivity;
import mobi.alriro.collagequick.activity.ScrapBookActivity;
import mobi.alriro.collagequick.activity.SelectMagzineActivity;
import mobi.alriro.collagequick.activity.TemplateCollageActivity;
import vn.tungdx.mediapicker.MediaItem;

/**
 * Home-screen widget: a placed widget gets the three shortcuts; a tap on each starts its
 * screen (collage and scrap open the gallery in their mode, template the template browser).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GridWidgetTest.ShadowHostWidgetManager.class)
public class GridWidgetTest {

    /**
     * Robolectric's widget manager has no updateAppWidget(ComponentName, ...), which GridWidget
     * uses; as the launcher's host does, it updates every widget bound to that provider.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowHostWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void shortcutsStartTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(GridWidget.class, R.layout.appwidget_provider);
        View view = widgets.getViewFor(id);

        Intent collage = tap(app, view, R.id.widget_collage);
        assertEquals(GalleryActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(GalleryActivity.COLLAGE_ACTIVITY, collage.getIntExtra(GalleryActivity.START_ACTIVITY_KEY, 0));

        Intent scrap = tap(app, view, R.id.widget_scrap);
        assertEquals(GalleryActivity.class.getName(), scrap.getComponent().getClassName());
        assertEquals(GalleryActivity.SCRAP_ACTIVITY, scrap.getIntExtra(GalleryActivity.START_ACTIVITY_KEY, 0));
        assertEquals(15, scrap.getIntExtra(GalleryActivity.MAX_SELECT_PIC_KEY, 0));

        Intent template = tap(app, view, R.id.widget_template);
        assertEquals(SelectMagzineActivity.class.getName(), template.getComponent().getClassName());

        assertEquals(TemplateCollageActivity.class.getName(), pickOne(app, collage).getComponent().getClassName());
        assertEquals(ScrapBookActivity.class.getName(), pickOne(app, scrap).getComponent().getClassName());
    }

    /** Opens the gallery the shortcut started, picks one photo, taps next: the editor it opens. */
    private static Intent pickOne(Application app, Intent shortcut) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shortcut).setup().get();
        RecyclerView selected = gallery.findViewById(R.id.gallery_recycler_view);
        // the folder scan runs on its own thread and posts the content back
        for (int i = 0; i < 100 && selected.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        gallery.onHasSelected(Collections.singletonList(new MediaItem(MediaItem.PHOTO, Uri.parse("content://media/external/images/media/1"))));
        Thread.sleep(1000); // the next button drops a second tap within a second (XClickUtil)
        gallery.findViewById(R.id.gallery_next).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(1, started.getStringArrayListExtra("uris").size());
        return started;
    }

    /**
     * Taps one shortcut and returns the activity it started; the applied view keeps the
     * PendingIntent that RemoteViews tied to it under the framework's pending_intent_tag.
     */
    private static Intent tap(Application app, View widget, int id) throws Exception {
        int tag = Class.forName("com.android.internal.R$id").getField("pending_intent_tag").getInt(null);
        PendingIntent pending = (PendingIntent) widget.findViewById(id).getTag(tag);
        assertNotNull(pending);
        assertTrue(shadowOf(pending).isActivity());
        widget.findViewById(id).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }
}
