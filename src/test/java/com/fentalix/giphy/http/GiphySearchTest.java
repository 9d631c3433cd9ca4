/*
 * Exercises Okhttphelper's JSON fetch and file download against URLs answered while DevServer
 * runs, started and stopped around each test. A search for party must parse into one sticker,
 * whose downsized_medium URL then downloads to a non-empty file. A search for zebra must parse to
 * an empty list. A download of an unknown sticker must call onFailed and leave no file behind.
 */
package com.fentalix.giphy.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentalix.giphy.bean.JsonData;
import com.google.gson.Gson;

import devserver.DevServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** GIPHY search and GIF download through the GIPHY client against the stand-in. */
public class GiphySearchTest {

    @Before
    public void setUp() {
        DevServer.start();
    }

    @After
    public void tearDown() {
        DevServer.stop();
    }

    /**
     * Turns the callback-based getJsonData into a blocking call. Either callback releases the
     * one-count latch, but only onSuccess sets the body. So the result is null after a failure,
     * and the assertion fails if neither callback arrives within 10 seconds.
     */
    private static String get(String url) throws InterruptedException {
        AtomicReference<String> body = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Okhttphelper.getInstance().getJsonData(url, new OkhttpListener() {
            @Override
            public void onSuccess(String data) {
                body.set(data);
                done.countDown();
            }

            @Override
            public void onFail(String errorMsg) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return body.get();
    }

    @Test
    public void searchFindsStickersAndOneDownloads() throws Exception {
        // limit=25 is sent yet exactly one result is expected, so the count comes from what
        // matches party, not from the limit.
        JsonData found = new Gson().fromJson(get("https://api.giphy.com/v1/stickers/search?q=party&limit=25"), JsonData.class);
        assertEquals(1, found.getData().size());
        assertEquals("party_confetti", found.getData().get(0).getId());
        // A query with no matches must still come back as JSON with an empty data list, not a null
        // one.
        JsonData none = new Gson().fromJson(get("https://api.giphy.com/v1/stickers/search?q=zebra"), JsonData.class);
        assertTrue(none.getData().isEmpty());

        File dir = Files.createTempDirectory("giphy").toFile();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> error = new AtomicReference<>();
        // The URL is taken from the first search result, so the download follows whatever the
        // search returned.
        Okhttphelper.getInstance().download(found.getData().get(0).getImages().getDownsized_medium().getUrl(),
                dir.getPath(), "party.gif", new DownloadListener() {
                    @Override public void onDownloading(int progress) { }
                    @Override public void onSuccess() { done.countDown(); }
                    @Override public void onFailed(String errorMsg) { error.set(errorMsg); done.countDown(); }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Only onFailed sets error, so null here means the download ended through onSuccess.
        assertEquals(null, error.get());
        assertTrue(new File(dir, "party.gif").length() > 0);
    }

    @Test
    public void aMissingGifFailsAndSavesNothing() throws Exception {
        File dir = Files.createTempDirectory("giphy").toFile();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> error = new AtomicReference<>();
        Okhttphelper.getInstance().download("https://api.giphy.com/media/gone_sticker/downsized_medium.gif",
                dir.getPath(), "gone.gif", new DownloadListener() {
                    @Override public void onDownloading(int progress) { }
                    @Override public void onSuccess() { done.countDown(); }
                    // String.valueOf turns a null message into the text "null", so error is
                    // non-null whenever onFailed runs, even without a message.
                    @Override public void onFailed(String errorMsg) { error.set(String.valueOf(errorMsg)); done.countDown(); }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(error.get() != null);
        // A failed download must not leave a gone.gif, partial or empty, in the folder.
        assertTrue(!new File(dir, "gone.gif").exists());
    }
}
