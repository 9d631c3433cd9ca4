package com.fentalix.onlinemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalix.onlinemusic.bean.OnlineMusicData;
import com.fentalix.onlinemusic.bean.OnlineMusicManagerBean;
import com.fentalix.onlinemusic.resources.OnlineJsonManage;
import com.fentalix.onlinemusic.resources.OnlineMusicManager;
import com.fentalix.onlinemusic.service.UrlService;
import com.fentalix.onlinemusic.utils.NetWorkRequestUtil;
import com.google.gson.Gson;

import devserver.DevServer;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import mobi.alriro.collagequick.utils.ServerHosts;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.ffplayerlib.resource.MusicRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The online music screen lists the stand-in's catalogue (banner groups, featured tracks), one
 * track downloads from its row, and the catalogue request reports failure when the server is down.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMusicTest {

    @Before
    public void setUp() {
        DevServer.start();
    }

    @After
    public void tearDown() {
        DevServer.stop();
    }

    // Runs the main looper until the condition holds (answers arrive on other threads).
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    // Asks the catalogue as the music screens do; null on failure.
    private static OnlineMusicManagerBean request(Activity activity, String url, String tag) throws InterruptedException {
        AtomicReference<OnlineMusicManagerBean> result = new AtomicReference<>();
        AtomicBoolean failed = new AtomicBoolean();
        NetWorkRequestUtil util = new NetWorkRequestUtil(activity);
        util.setNetWorkRequestUtil(new NetWorkRequestUtil.MyNetWorkInterface() {
            @Override
            public void dataCallback(OnlineMusicManagerBean bean) {
                result.set(bean);
            }

            @Override
            public void onDataCallFailure() {
                failed.set(true);
            }
        });
        util.connectNetWork(url, tag);
        await(() -> result.get() != null || failed.get());
        return result.get();
    }

    @Test
    public void listLoadsAndTrackDownloads() throws Exception {
        // The app's public folder exists once the app has run; the download makes its own folder.
        File appFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                AppContext.folderName);
        assertTrue(appFolder.mkdirs() || appFolder.isDirectory());
        FindOnlineMusicActivity activity = Robolectric.buildActivity(FindOnlineMusicActivity.class).setup().get();
        // The banner: the stand-in's 24 groups, four pages of six.
        ViewPager banner = activity.findViewById(R.id.music_icon_vp);
        await(() -> banner.getAdapter().getCount() == 4);

        // The featured tab lists page 0 of the catalogue.
        OnlineMusicFragment featured = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OnlineMusicFragment) featured = (OnlineMusicFragment) f;
        }
        assertNotNull(featured);
        RecyclerView list = featured.getView().findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The screen lays out the first row whole, the track's name shown.
        await(() -> list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0
                && list.getChildAt(0).getBottom() <= list.getHeight());
        View row = list.getChildAt(0);
        assertEquals("sunny_day", ((TextView) row.findViewById(R.id.tv_music_name)).getText().toString());

        // A tap on the row selects it and shows its download.
        row.findViewById(R.id.btn_item_download).performClick();
        await(() -> list.getChildAt(0).findViewById(R.id.fl_music_download).isShown());
        list.getChildAt(0).findViewById(R.id.fl_music_download).performClick();
        File track = new File(appFolder, "onlineMusic/sunny_day.mp3.mp3");
        await(() -> track.length() > 0);
        assertEquals("RIFF", new String(Files.readAllBytes(track.toPath()), 0, 4, "US-ASCII"));
        // The download joins the downloaded-music list.
        await(() -> OnlineMusicManager.getInstance().getResList().stream()
                .map(MusicRes::getMusicNativePath).anyMatch(track.getPath()::equals));
    }

    /** Offline, the catalogue answers from what it cached, and reports failure for what it did not. */
    @Test
    public void offlineListComesFromTheCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnlineMusicManagerBean online = request(activity, UrlService.musicItemUrl + "0", null);
        assertNotNull(online);
        // The device goes offline (the stand-in's address stays, but nothing answers there): a page
        // asked before comes from the cache, one never asked fails.
        shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        String server = System.getProperty(ServerHosts.PROPERTY);
        DevServer.stop();
        System.setProperty(ServerHosts.PROPERTY, server);
        OnlineMusicManagerBean offline = request(activity, UrlService.musicItemUrl + "0", null);
        assertNotNull(offline);
        assertEquals(online.getOnlineMusicData().getData().size(), offline.getOnlineMusicData().getData().size());
        assertEquals(null, request(activity, UrlService.musicItemUrl + "1", null));
    }

    /** A catalogue track's "mm:ss" becomes its length whatever the device's time zone. */
    @Test
    public void trackTimeIsItsLengthInAnyTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            OnlineMusicData data = new Gson().fromJson("{\"data\":[{\"id\":1,\"name\":\"sunny_day\",\"duration\":\"03:25\"}]}",
                    OnlineMusicData.class);
            assertEquals(205000, ((MusicRes) new OnlineJsonManage(data.getData(), "recom").getRes(0)).getMusicTotalTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void serverDownReportsFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DevServer.stop();
        assertEquals(null, request(activity, UrlService.musicItemUrl + "0", null));
    }
}
