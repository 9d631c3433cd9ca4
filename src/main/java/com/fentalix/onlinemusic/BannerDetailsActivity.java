/*
 * Activity version of the banner track list, started by getBannerDetailsInstance, which puts the
 * title and id into intent extras. onCreate calls initView to start the loading animation and
 * initData, which reads the extras and sends the request from a new thread. It then builds the
 * adapter and its listener. Both network callbacks post onto the main-thread handler to show or
 * hide the no-internet view and stop the loading animation. onDestroy clears and nulls that
 * handler, and every callback checks a local copy for null, so responses after destruction are
 * dropped. Choosing a track stores a clone in FindOnlineMusicActivity.musicRes, posts a MusicUse
 * event, and finishes both that activity and this one.
 */
package com.fentalix.onlinemusic;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fentalix.onlinemusic.bean.OnlineMusicData;
import com.fentalix.onlinemusic.bean.OnlineMusicGroupData;
import com.fentalix.onlinemusic.bean.OnlineMusicManagerBean;
import com.fentalix.onlinemusic.resources.OnlineJsonManage;
import com.fentalix.onlinemusic.service.UrlService;
import com.fentalix.onlinemusic.utils.LockLinearLayoutManager;
import com.fentalix.onlinemusic.utils.MusicUse;
import com.fentalix.onlinemusic.utils.NetWorkRequestUtil;
import com.fentalix.onlinemusic.utils.ToastUtil;
import mobi.alriro.collagequick.widget.DYLoadingView;
import com.fentalix.onlinemusic.widgets.FlowTipsDialog;
import com.fentalix.onlinemusic.widgets.adapter.OnlineMusicAdapter;

import util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

import http.HttpClient;

public class BannerDetailsActivity extends FragmentActivityTemplate {
    /**
     * Extra keys shared by getBannerDetailsInstance and initData; the two must match for the title
     * and id to arrive.
     */
    public static String detailsName = "detailsName";
    public static String detailsId = "detailsId";
    private ImageView add_music;
    private FrameLayout music_back;
    private TextView title;
    private RecyclerView details_rv;
    private LockLinearLayoutManager layoutManager;
    private int pageId;
    private DYLoadingView loading;
    private LinearLayout loading_linear;
    OnlineMusicAdapter onlineMusicAdapter;
    OnlineJsonManage onlineMusicManager;
    /**
     * Built when the activity is constructed on the main thread, so runnables posted from the
     * request thread run on the UI thread. Set to null in onDestroy.
     */
    Handler handler = new Handler();
    List<OnlineMusicData.DataBean> tracksBeans = new ArrayList<>();
    private NetWorkRequestUtil netWorkRequestUtil;
    LinearLayout no_internet;
    private HttpClient ok;

    /**
     * Packs the title and id into the intent extras that initData reads back.
     */
    public static void getBannerDetailsInstance(Context context, String title, int id) {
        Intent intent = new Intent(context, BannerDetailsActivity.class);
        intent.putExtra(detailsName, title);
        intent.putExtra(detailsId, id);
        context.startActivity(intent);
    }

    private FlowTipsDialog exitDialog;
    private OnlineMusicGroupData musicData;
    private Gson gson;
    private String TAG = "BannerDetailsActivity";

    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        FrameLayout status_bar = findViewById(R.id.status_bar);
        status_bar.setVisibility(View.VISIBLE);
        // Pads the status_bar frame by the system status bar height so the title row starts below
        // it.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        status_bar.setPadding(0, statusBarHeight, 0, 0);
    }

    String pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_details);
        initView();
        // initData starts the request before initAdapter runs. This is still safe because its UI
        // updates are posted to the main thread and cannot run until onCreate returns, when
        // onlineMusicAdapter exists.
        initData();
        initAdapter();
        initListener();
    }

    private void initAdapter() {
        onlineMusicManager = new OnlineJsonManage(tracksBeans, pageTitle);
        layoutManager = new LockLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        details_rv.setLayoutManager(layoutManager);
        onlineMusicAdapter = new OnlineMusicAdapter(this, layoutManager, onlineMusicManager);
        details_rv.setAdapter(onlineMusicAdapter);
        details_rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    private void initData() {
        Intent intent = getIntent();
        pageTitle = intent.getStringExtra(detailsName);
        // A missing id extra defaults to 0, so the request URL then ends in "0".
        pageId = intent.getIntExtra(detailsId,0);
        title.setText(pageTitle);
        netWorkRequestUtil = new NetWorkRequestUtil(this);
        // Registering the callback and connecting both happen on a new thread, off the UI thread.
        new Thread(() -> {
            netWorkRequestUtil.setNetWorkRequestUtil(new NetWorkRequestUtil.MyNetWorkInterface() {
                @Override
                public void dataCallback(OnlineMusicManagerBean onlineMusicManagerBean) {
                    OnlineMusicData onlineMusicData = onlineMusicManagerBean.getOnlineMusicData();
                    // With no data in the result, it is handled the same way as a failed request.
                    if (onlineMusicData != null) {
                        tracksBeans.addAll(onlineMusicData.getData());
                        // Reads the field once, so the null check and the post use the same
                        // reference even if onDestroy clears the field meanwhile.
                        Handler mainHandler = handler;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    no_internet.setVisibility(View.GONE);
                                    // A new manager over the same tracksBeans list is handed to
                                    // the existing adapter instead of building a new adapter.
                                    onlineMusicManager = new OnlineJsonManage(tracksBeans, pageTitle);
                                    onlineMusicAdapter.refresh(onlineMusicManager);
                                    loadStop();
                                }
                            });
                        }
                    } else {
                        // Routes the no-data case into the failure path, which shows the
                        // no-internet view.
                        onDataCallFailure();
                    }
                }

                @Override
                public void onDataCallFailure() {
                    Handler mainHandler = handler;
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                no_internet.setVisibility(View.VISIBLE);
                                loadStop();
                            }
                        });
                    }
                }
            });
            netWorkRequestUtil.connectNetWork(UrlService.musicItemUrl + pageId, null);
        }).start();

    }

    private void initListener() {
        onlineMusicAdapter.setListener(new OnlineMusicAdapter.onlineMusicListener() {
            @Override
            public void leftThumb() {
                layoutManager.setScrollEnabled(false);
            }

            @Override
            public void rightThumb() {
                layoutManager.setScrollEnabled(false);
            }

            @Override
            public void scroll() {
                layoutManager.setScrollEnabled(true);
            }

            @Override
            public void copy(MusicRes musicRes) {
                // Any exception while reaching the clipboard shows the failure toast and returns
                // early, so the success toast appears only after setPrimaryClip completes.
                try {
                    String songName = musicRes.getMusicName();
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("online", "Music:" + songName + "\nSource:Audionautix.com\nMusician:Jason Shaw");
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                } catch (Exception e) {
                    new ToastUtil(BannerDetailsActivity.this, R.layout.copy_success_toast, "VlogU：Copy fail！").show();
                    return;
                }
                new ToastUtil(BannerDetailsActivity.this, R.layout.copy_success_toast, "VlogU：Copy success！").show();
            }

            @Override
            public void useMusic(MusicRes musicRes, long startTime, long endTime) {
                musicRes.setStartTime(startTime);
                musicRes.setEndTime(endTime);
                // Total time is set equal to the end time, as in the fragment version.
                musicRes.setMusicTotalTime(endTime);
                try {
                    // The clone stored in the static field is what remains after this activity
                    // finishes. If cloning throws, the previous value stays.
                    FindOnlineMusicActivity.musicRes = musicRes.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                onlineMusicAdapter.rcycMusic();
                // Other parts subscribed to EventBus learn through this event that a track was
                // chosen.
                EventBus.getDefault().post(new MusicUse());
                // The finder activity is finished through its static reference when it is set, and
                // then this activity closes too.
                Activity activity = FindOnlineMusicActivity.findOnlineMusicActivity;
                if (activity != null){
                    activity.finish();
                }
                BannerDetailsActivity.this.finish();
            }
        });
    }

    private void initView() {
        add_music = findViewById(R.id.add_music);
        music_back = findViewById(R.id.music_back);
        title = findViewById(R.id.title);
        details_rv = findViewById(R.id.details_rv);
        music_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerDetailsActivity.this.finish();
            }
        });
        no_internet = findViewById(R.id.no_internet);
        loading_linear = findViewById(R.id.loading_linear);
        loading = findViewById(R.id.loading);
        // The animation runs until loadStop, which either network callback calls.
        loading.start();
    }

    /**
     * Hides the whole loading container; the animation is stopped only if its view was found.
     */
    final void loadStop() {
        loading_linear.setVisibility(View.GONE);
        if (loading != null) {
            loading.stop();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onlineMusicAdapter != null) {
            onlineMusicAdapter.rcycMusic();
        }
        // Drops any runnables still queued from the request thread, so none touch views after
        // destruction. Nulling the field then makes later callbacks skip posting.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (netWorkRequestUtil != null) {
            // Stops the network helper when it was created, which initData always does.
            netWorkRequestUtil.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (onlineMusicAdapter != null) {
            // Asks the adapter to pause whenever the activity leaves the foreground, not only when
            // it is destroyed.
            onlineMusicAdapter.pause();
        }
    }

}
