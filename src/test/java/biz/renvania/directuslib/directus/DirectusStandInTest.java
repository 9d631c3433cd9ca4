package biz.renvania.directuslib.directus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import biz.renvania.directuslib.directus.model.HomePageContent;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.model.QuickGridSticker;
import biz.renvania.directuslib.directus.model.StickerMaterialItem;
import biz.renvania.directuslib.directus.model.Tag;
import biz.renvania.directuslib.directus.repository.HomeContentRepository;
import biz.renvania.directuslib.directus.repository.TemplatesRepository;
import biz.renvania.directuslib.directus.service.MaterialService;

import com.google.gson.JsonObject;

import devserver.DevServer;

import mobi.alriro.sysdownloader.DownloadAppContext;
import mobi.alriro.sysdownloader.DownloadCallback;
import mobi.alriro.sysdownloader.DownloadManager;
import mobi.alriro.sysdownloader.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The CMS client (repositories, services, uploader) against the CMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DirectusStandInTest {

    private static final String CMS = "https://material.example/";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DevServer.start();
        // Drops any instance cached by an earlier test, so the getInstance calls below build one
        // for this test's base URL.
        Directus.resetInstance();
    }

    @After
    public void tearDown() {
        DevServer.stop();
        Directus.resetInstance();
    }

    /** Home templates: posters newest first, tags, posters of one tag and the home sections. */
    @Test
    public void postersList() throws IOException {
        DirectusClient client = new DirectusClient(context, CMS);
        TemplatesRepository templates = new TemplatesRepository(client);
        List<Poster> posters = templates.getAllPosters();
        // Four posters come back, and poster_61 coming first is what shows the newest-first order.
        assertEquals(4, posters.size());
        assertEquals("poster_61", posters.get(0).getInternalName());
        List<Tag> tags = templates.getAllTags();
        assertEquals("Birthday", tags.get(0).getId());
        assertEquals(1, templates.getPostersByTag("Travel").size());

        HomePageContent home = new HomeContentRepository(client).loadHomeContent("quick grid templates");
        assertEquals(Integer.valueOf(3), home.getVersion());
        assertEquals("Popular", home.getSections().get(0).getTitle());
        assertEquals(2, home.getSections().get(0).getPosters().size());
    }

    /** Sticker groups list from the CMS, and a group's download count is written back. */
    @Test
    public void stickerGroupsAndDownloadCount() throws Exception {
        // This uses a different base URL from CMS. Because setUp reset the singleton, this first
        // getInstance call picks the base it holds.
        Directus directus = Directus.getInstance(context, "https://content.example/");
        List<StickerMaterialItem> groups = directus.getStickerRepository().getStickerMenuItemsForRuntime();
        assertEquals(2, groups.size());
        StickerMaterialItem group = groups.get(0);
        assertEquals("https://resources.example/grid/sticker/emoji_faces/original.zip", group.getOriginPath());

        // The group's package downloads through the app's downloader.
        DownloadAppContext.context = context;
        File target = new File(context.getFilesDir(), "emoji_faces.zip");
        // A one-slot array lets the anonymous callback record its outcome, since the callback can
        // only capture effectively final locals. Null means no outcome has arrived yet.
        String[] result = new String[1];
        DownloadManager.getDownloadManager().addDownloadTask("emoji_faces", group.getOriginPath(), target.getPath(),
                new DownloadCallback() {
                    @Override
                    public void onDownloadCompleted(String name) {
                        result[0] = "done " + name;
                    }

                    @Override
                    public void onDownloadFailed(DownloadManager.ResponseType type, String message) {
                        result[0] = "failed " + message;
                    }
                }, DownloadTask.DEFAULT_PRIORITY);
        // Waits for up to 200 rounds. Each round idles the main looper by 50 ms so that work
        // posted there runs, then sleeps 50 ms of real time for the download. That allows about 10
        // s of sleeping before a still-null result fails the assertion below.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals("done emoji_faces", result[0]);
        assertTrue(target.length() > 0);

        // Writes a download count of 1 to the group's QuickGridSticker record, then reads the
        // record back to see the stored value.
        MaterialService service = directus.getMaterialService();
        QuickGridSticker update = new QuickGridSticker();
        update.setDownloadCount(1L);
        service.updateQuickGridSticker(group.getQuickGridStickerId(), update);
        assertEquals(Long.valueOf(1L), service.getQuickGridSticker(group.getQuickGridStickerId()).getDownloadCount());
    }

    /** Template upload writes the poster, its tags and its links to the CMS. */
    @Test
    public void templateUploadWritesToCms() throws IOException {
        // Judging by the checks below, the 0.75 is stored as the ratio 3:4, and the 2 turns into
        // the second tag link, 2 Photos.
        Poster poster = Directus.getInstance(context, CMS).getDraftBuilderUploader()
                .uploadDraftBuilderPoster("my_template", "My template", "", Collections.singletonList(new Tag("Travel", "Travel")),
                        0.75f, 2, 1, 0, 0, false);
        boolean stored = false;
        // Stored is OR-ed over every row, so one row is enough, but its id, internal name and
        // ratio must all match in that same row.
        for (JsonObject row : DevServer.rows("Posters")) {
            stored |= poster.getId().equals(row.get("id").getAsString())
                    && "my_template".equals(row.get("internal_name").getAsString())
                    && "3:4".equals(row.get("ratio").getAsString());
        }
        assertTrue(stored);
        int links = 0;
        // Counts only the tag links whose Posters_id points at the new poster.
        for (JsonObject row : DevServer.rows("Posters_Tags")) {
            if (poster.getId().equals(row.get("Posters_id").getAsString())) links++;
        }
        assertEquals(2, links); // Travel and "2 Photos"
        assertFalse(DevServer.rows("Posters_Apps_1").isEmpty());
    }

    /** With every poster deleted the lists come back empty and the home page has no section. */
    @Test
    public void emptyPosterList() throws IOException {
        DirectusClient client = new DirectusClient(context, CMS);
        Directus directus = Directus.getInstance(context, CMS);
        // Deletes, one by one through the poster service, each poster in the list fetched at the
        // start of the loop.
        for (Poster p : directus.getPosterService().getPosters()) {
            directus.getPosterService().deletePoster(p.getId());
        }
        assertTrue(new TemplatesRepository(client).getAllPosters().isEmpty());
        assertTrue(new HomeContentRepository(client).loadHomeContent("quick grid templates").getSections().isEmpty());
    }

    /** Server down: the calls fail with an IOException. */
    @Test
    public void serverDown() {
        String base = DevServer.start();
        DevServer.stop();
        System.setProperty(DevServer.PROPERTY, base);
        try {
            new HomeContentRepository(new DirectusClient(context, CMS)).loadHomeContent("quick grid templates");
            // Reached only if loadHomeContent returns normally instead of throwing.
            fail("expected an IOException");
        } catch (IOException expected) {
            // connection refused
        }
    }
}
