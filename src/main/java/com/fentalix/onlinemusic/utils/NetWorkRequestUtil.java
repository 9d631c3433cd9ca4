/*
 * Fetches JSON over HTTP with OkHttp, keeps responses in a disk cache, and turns each body into an
 * OnlineMusicManagerBean handed to a listener. connectNetWork maps the URL through ServerHosts and
 * queues an asynchronous call on a client that is built once and reused. The reply is parsed on a
 * fresh thread into group data when the tag is "GROUPS" and into plain music data otherwise. Every
 * outcome goes to the MyNetWorkInterface given to setNetWorkRequestUtil, so it must be set before
 * the first request, and its methods run off the main thread.
 */
package com.fentalix.onlinemusic.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.fentalix.onlinemusic.bean.OnlineMusicData;
import com.fentalix.onlinemusic.bean.OnlineMusicGroupData;
import com.fentalix.onlinemusic.bean.OnlineMusicManagerBean;
import com.fentalix.onlinemusic.widgets.FlowTipsDialog;

import mobi.alriro.ffplayerlib.player.AppContext;
import util.NetworkUtil;

import java.io.File;

import mobi.alriro.collagequick.utils.ServerHosts;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetWorkRequestUtil {
    private Context mContext;
    private OnlineMusicData musicData;
    private OnlineMusicGroupData musicGroupData;
    private Gson gson;
    private OkHttpClient client;
    private FlowTipsDialog exitDialog;
    private String TAG = "NetWorkRequestUtil";
    /**
     * new Handler() binds to the looper of the constructing thread, so the object has to be
     * created on a thread that has a Looper, such as the main thread.
     */
    private Handler handler = new Handler();

    public NetWorkRequestUtil(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 创建缓存文件
     *
     * @return 缓存file
     */
    private File createCacheFile() {
        try {
            // The path comes from static AppContext fields; if building it throws, null is
            // returned and the client works without a cache.
            String cachePath = AppContext.cacheRootPath + "/" + AppContext.appName + "/.cacheJSONDir";
            return new File(cachePath, "cache_xx");
        } catch (Exception e1) {
            return null;
        }
    }

    /**
     * 获取到访问网络的client
     */
    private OkHttpClient getClient() {
        // Built on first use and shared by every later request from this instance, so the cache
        // and interceptor are set up once.
        if (client == null)
            client = initClient();
        return client;
    }

    private OkHttpClient initClient() {
        Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR;
        File cacheFile = createCacheFile();
        Cache cache = null;
        if (cacheFile != null) {
            // 1024 * 1024 * 100 = 104,857,600 bytes, a 100 MiB cache limit.
            cache = new Cache(cacheFile, 1024 * 1024 * 100);
        }
        // 60 * 60 * 24 = 86,400 seconds.
        final int maxAge = 60 * 60 * 24 * 1; //在线缓存1天

        // 60 * 60 * 24 * 28 = 2,419,200 seconds.
        final int maxStale = 60 * 60 * 24 * 28; //离线缓存28天

        REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // When offline, the request asks for the cached copy only, accepting one up to 28
                // days stale, so no network attempt is made.
                if (!NetworkUtil.isNetworkConnected(AppContext.context)) {
                    request = request.newBuilder()
                            .removeHeader("Pragma")
                            .header("Cache-Control", "only-if-cached, max-stale=" + maxStale)
                            .build();
                }
                Response originalResponse = chain.proceed(request);
                // The server's Cache-Control on the returned response is replaced: a one-day
                // max-age when online, or only-if-cached with the 28-day stale limit when offline.
                if (!NetworkUtil.isNetworkConnected(AppContext.context)) {
                    return originalResponse.newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Cache-Control")
                            .header("Cache-Control", "public, only-if-cached"
                                    + ", max-stale=" + maxStale)
                            .build();
                } else {
                    return originalResponse.newBuilder().
                            removeHeader("Pragma")
                            .removeHeader("Cache-Control")
                            .header("Cache-Control", "public, max-age=" + maxAge)
                            .build();
                }
            }
        };
        // cache may be null here, which leaves the client with no caching; connect and read each
        // time out after 35 seconds.
        return new OkHttpClient().newBuilder().addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                .cache(cache).connectTimeout(35, TimeUnit.SECONDS).readTimeout(35, TimeUnit.SECONDS).build();
    }

    public void connectNetWork(String url, final String MUSICTAG) {

        OkHttpClient client = getClient();
        Log.i(TAG, "url:" + url);
        // The logged url is the one passed in; the one actually requested is what ServerHosts.map
        // returns for it.
        Request request = new Request.Builder()
                .url(ServerHosts.map(url))
                .build();
        // enqueue returns at once, and both callbacks below run on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "音乐请求失败：" + e.getMessage());
                netWorkInterface.onDataCallFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx response, such as the 504 that an offline request finds when nothing is
                // cached, is logged and reported as a failure.
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body into memory and closes it.
                        String json = response.body().string();
                        Log.i(TAG, "音乐请求成功：" + json);
                        jsonAnnlysis(json, MUSICTAG);
                    } catch (IOException e) {
                        e.printStackTrace();
                        netWorkInterface.onDataCallFailure();
                    }
                } else {
                    Log.i(TAG, "音乐请求失败：" + response.message());
                    response.close();
                    netWorkInterface.onDataCallFailure();
                }
            }
        });
    }

    //json解析
    private void jsonAnnlysis(final String json, final String MUSICTAG) {
        // A null json produces neither dataCallback nor onDataCallFailure.
        if (json != null) {
            // Parsing runs on a new thread, so dataCallback also arrives there. A parse exception
            // is printed and onDataCallFailure follows.
            new Thread(() -> {
                try {
                    // Each parse writes the shared gson, musicGroupData and musicData fields, so
                    // overlapping requests overwrite one another's results there.
                    gson = new Gson();
                    OnlineMusicManagerBean session = new OnlineMusicManagerBean();
                    // Only the exact tag "GROUPS" picks group data; any other tag, null included,
                    // parses as OnlineMusicData, and the session holds just the one that was set.
                    if ("GROUPS".equals(MUSICTAG)) {
                        musicGroupData = gson.fromJson(json, OnlineMusicGroupData.class);
                        // If fromJson returns null, getMd5 throws and the catch below reports a
                        // failure.
                        Log.i(TAG, "MD5:" + musicGroupData.getMd5());
                        session.setOnlineMusicGroupData(musicGroupData);
                    } else {
                        musicData = gson.fromJson(json, OnlineMusicData.class);
                        session.setOnlineMusicData(musicData);
                    }
                    netWorkInterface.dataCallback(session);
                } catch (Exception e) {
                    e.printStackTrace();
                    netWorkInterface.onDataCallFailure();
                }
            }).start();
        }
    }

    /**
     * One listener serves every request made through this instance.
     */
    private MyNetWorkInterface netWorkInterface;

    public void setNetWorkRequestUtil(MyNetWorkInterface netWorkInterface) {
        this.netWorkInterface = netWorkInterface;
    }

    public void stop() {
        // A null token removes every queued callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Both methods are called from background threads, so a listener that touches views has to
     * post that work to the main thread.
     */
    public interface MyNetWorkInterface {
        void dataCallback(OnlineMusicManagerBean onlineMusicManagerBean);

        void onDataCallFailure();
    }
}
