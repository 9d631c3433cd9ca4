/*
 * Shows a vertical list of online tracks fetched over the network, with a loading animation until
 * the fetch ends. onCreateView first binds the adapter to a still-empty backing list. connect then
 * registers a callback and sends the request on a new thread. The callback posts to the
 * main-thread handler: on data it hides the loading views and refreshes the adapter with a new
 * OnlineJsonManage over the filled list, and on failure it shows the no-internet view. Adapter
 * events lock or unlock scrolling, hand a chosen track back through
 * FindOnlineMusicActivity.musicRes, or copy a credit text. Pause and stop pause playback, and
 * destroy releases the adapter, handler and request.
 */
package com.fentalix.onlinemusic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.bean.OnlineMusicData;
import com.fentalix.onlinemusic.bean.OnlineMusicManagerBean;
import com.fentalix.onlinemusic.resources.OnlineJsonManage;
import com.fentalix.onlinemusic.service.UrlService;
import com.fentalix.onlinemusic.utils.LockLinearLayoutManager;
import com.fentalix.onlinemusic.utils.NetWorkRequestUtil;
import com.fentalix.onlinemusic.utils.ToastUtil;
import mobi.alriro.collagequick.widget.DYLoadingView;
import com.fentalix.onlinemusic.widgets.adapter.OnlineMusicAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class OnlineMusicFragment extends Fragment {

    private String TAG = "onlineMusic";

    private RecyclerView recycler_view;
    private RelativeLayout no_music;

    private LockLinearLayoutManager layoutManager;
    /**
     * Created with the fragment, so posts run on that thread's looper. onDestroy nulls it, and the
     * callbacks then skip posting.
     */
    Handler handler = new Handler();

    OnlineJsonManage onlineMusicManager;
    OnlineMusicAdapter onlineMusicAdapter;

    DYLoadingView loading;
    LinearLayout loading_linear, no_internet;
    /**
     * Starts empty, so showData builds an empty list. The network callback appends to it, and the
     * UI reads it after a refresh.
     */
    List<OnlineMusicData.DataBean> musicRecommendBean = new ArrayList<>();
    NetWorkRequestUtil netWorkRequestUtil;

    public static OnlineMusicFragment newInstance() {
        return new OnlineMusicFragment();
    }

    /**
     * Must run before initListener, which dereferences onlineMusicAdapter and layoutManager.
     */
    private void showData() {
        onlineMusicManager = new OnlineJsonManage(musicRecommendBean, "recom");
        layoutManager = new LockLinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_view.setLayoutManager(layoutManager);
        onlineMusicAdapter = new OnlineMusicAdapter(this.getContext(), layoutManager, onlineMusicManager);
        recycler_view.setAdapter(onlineMusicAdapter);
        recycler_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        no_music = view.findViewById(R.id.no_music);
        // Hidden here; this class never shows it again.
        no_music.setVisibility(View.GONE);
        no_internet = view.findViewById(R.id.no_internet);
        loading_linear = view.findViewById(R.id.loading_linear);
        loading = view.findViewById(R.id.loading);
        // Keeps running until one of the two network callbacks stops it on the main thread.
        loading.start();
        showData();
        connect();
        initListener();
        return view;
    }

    private void connect() {
        // The callbacks may arrive off the main thread, so every view change inside them goes
        // through handler.post.
        netWorkRequestUtil = new NetWorkRequestUtil(this.getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                netWorkRequestUtil.setNetWorkRequestUtil(new NetWorkRequestUtil.MyNetWorkInterface() {
                    @Override
                    public void dataCallback(OnlineMusicManagerBean onlineMusic) {
                        OnlineMusicData onlineMusicData = onlineMusic.getOnlineMusicData();

                        // A null payload is handled the same way as a failed request.
                        if (onlineMusicData != null) {
                            // Appended off the main thread; the adapter only sees the new rows
                            // after refresh runs in the posted block.
                            musicRecommendBean.addAll(onlineMusicData.getData());
                            // Read into a local once, so the null check and the post use the same
                            // reference even if onDestroy clears the field in between.
                            Handler mainHandler = handler;
                            if (mainHandler != null) {
                                mainHandler.post(() -> {
                                    no_internet.setVisibility(View.GONE);
                                    // The rows have come: the loading balls over the list go.
                                    loading_linear.setVisibility(View.GONE);
                                    loading.stop();
                                    // Wraps the same list, now filled. onlineMusicAdapter is null
                                    // after onDestroy, hence the check.
                                    onlineMusicManager = new OnlineJsonManage(musicRecommendBean, "recom");
                                    if (onlineMusicAdapter != null) {
                                        onlineMusicAdapter.refresh(onlineMusicManager);
                                    }
                                });
                            }
                        } else {
                            // Routes a null payload through the same posted failure UI.
                            onDataCallFailure();
                        }
                    }

                    @Override
                    public void onDataCallFailure() {
                        Handler mainHandler = handler;
                        if (mainHandler != null) {
                            mainHandler.post(() -> {
                                no_internet.setVisibility(View.VISIBLE);
                                loading_linear.setVisibility(View.GONE);
                                loading.stop();
                            });
                        }
                    }
                });
                // The callback is registered before the request, so even a fast response finds it
                // in place.
                netWorkRequestUtil.connectNetWork(UrlService.musicItemUrl + "0", null);
            }
        }).start();
    }

    /**
     * leftThumb and rightThumb lock vertical scrolling and scroll unlocks it, so the list stays
     * still between those events.
     */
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
            public void useMusic(MusicRes musicRes, long startPostion, long stopPostion) {
                // For start 5000 and stop 20000, the track gets start 5000, end 20000 and total
                // time 20000.
                musicRes.setStartTime(startPostion);
                musicRes.setEndTime(stopPostion);
                musicRes.setMusicTotalTime(stopPostion);
                try {
                    // Stored in a static field so it outlives this activity. If the clone throws,
                    // the field keeps its earlier value but the activity still finishes with
                    // result 1.
                    FindOnlineMusicActivity.musicRes = musicRes.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                if (getActivity() != null) {
                    Intent intent = new Intent();
                    // The intent carries no extras; the chosen track travels only via
                    // FindOnlineMusicActivity.musicRes.
                    getActivity().setResult(1, intent);
                    getActivity().finish();
                }
            }

            @Override
            public void copy(MusicRes musicRes) {
                // Any exception here, including a null activity, shows the failure toast and
                // returns. The success toast only follows a completed setPrimaryClip.
                try {
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("online", "Music:" + musicRes.getMusicName() + "\n" +
                            "Source:" + "Audionautix.com" + "\n" +
                            "Musician:" + "Jason Shaw");
                    cm.setPrimaryClip(mClipData);
                } catch (Exception e) {
                    if (getActivity() != null) {
                        String value = OnlineMusicFragment.this.getContext().getString(R.string.music_copy_fail);
                        new ToastUtil(getActivity(), R.layout.copy_success_toast, value).show();
                    }
                    return;
                }
                if (getActivity() != null) {
                    String value = OnlineMusicFragment.this.getContext().getString(R.string.music_copy_success);
                    new ToastUtil(getActivity(), R.layout.copy_success_toast, value).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onlineMusicManager != null) {
            onlineMusicManager = null;
        }
        if (onlineMusicAdapter != null) {
            // Calls rcycMusic before the adapter reference is dropped.
            onlineMusicAdapter.rcycMusic();
            onlineMusicAdapter = null;
        }
        // Drops posted UI updates that have not run yet, so they never touch destroyed views.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (netWorkRequestUtil != null) {
            // Stops the request; any callback that still arrives finds handler null and posts
            // nothing.
            netWorkRequestUtil.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (onlineMusicAdapter != null) {
            // Pauses the adapter's playback when the fragment leaves the foreground.
            onlineMusicAdapter.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stop();
    }

    /**
     * Called from onStop and when the activity leaves this tab: pauses the track playing here.
     */
    public void stop() {
        if (onlineMusicAdapter != null) {
            onlineMusicAdapter.pause();
        }
    }
}
