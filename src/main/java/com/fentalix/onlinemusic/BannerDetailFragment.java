/*
 * Shows a vertical list of online tracks for one page, named by a title and a numeric id, and
 * fills it from a network request. newInstance puts both values in the argument bundle, and
 * onCreate reads them back, turning the id into the string that ends the request URL. onCreateView
 * builds the views, then an adapter over the shared tracksBeans list, then its listener, and only
 * then starts the request. When the response arrives, tracksBeans is refilled and a posted
 * runnable refreshes the adapter. Listener callbacks lock or unlock list scrolling, copy a track
 * name to the clipboard, or store a clone of the chosen track in FindOnlineMusicActivity.musicRes
 * and finish the host activity with result code 1.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.bean.OnlineMusicData;
import com.fentalix.onlinemusic.bean.OnlineMusicManagerBean;
import com.fentalix.onlinemusic.resources.OnlineJsonManage;
import com.fentalix.onlinemusic.service.UrlService;
import com.fentalix.onlinemusic.utils.LockLinearLayoutManager;
import com.fentalix.onlinemusic.utils.NetWorkRequestUtil;
import com.fentalix.onlinemusic.widgets.adapter.OnlineMusicAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class BannerDetailFragment extends Fragment {
    private static String DETAIL_NAME = "detailsName";
    private static String DETAIL_ID = "detailsId";
    private String pageTitle;
    private String pageId;
    private LockLinearLayoutManager layoutManager;
    private ImageView add_music;
    private FrameLayout music_back;
    private TextView title;
    private RecyclerView details_rv;

    private OnlineMusicAdapter onlineMusicAdapter;
    private OnlineJsonManage onlineMusicManager;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();
    /**
     * One list instance is shared by every OnlineJsonManage built here, so refilling it in place
     * is what the adapter later sees.
     */
    private List<OnlineMusicData.DataBean> tracksBeans = new ArrayList<>();

    public BannerDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment for the given page.
     *
     * @param name Page title.
     * @param id   Page id.
     * @return A new instance of fragment BannerDetailFragment.
     */
    public static BannerDetailFragment newInstance(String name, int id) {
        BannerDetailFragment fragment = new BannerDetailFragment();
        Bundle args = new Bundle();
        args.putString(DETAIL_NAME, name);
        args.putInt(DETAIL_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageTitle = getArguments().getString(DETAIL_NAME);
            // Concatenation turns the int into text, so id 12 becomes "12". Without arguments both
            // fields keep whatever setData stored, or stay null.
            pageId = "" + getArguments().getInt(DETAIL_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(R.layout.fragment_banner_detail, container, false);
        // The order matters: initAdapter needs details_rv from initView, initListener needs the
        // adapter, and initData comes last so the response finds an adapter to refresh.
        initView(inflate);
        initAdapter();
        initListener();
        initData();
        return inflate;
    }

    private void initAdapter() {
        onlineMusicManager = new OnlineJsonManage(tracksBeans, pageTitle);
        // Kept in a field so the listener callbacks can switch scrolling on and off later.
        layoutManager = new LockLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        details_rv.setLayoutManager(layoutManager);
        onlineMusicAdapter = new OnlineMusicAdapter(getContext(), layoutManager, onlineMusicManager);
        details_rv.setAdapter(onlineMusicAdapter);
        details_rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    private void initData() {
        NetWorkRequestUtil netWorkRequestUtil = new NetWorkRequestUtil(getContext());
        netWorkRequestUtil.setNetWorkRequestUtil(new NetWorkRequestUtil.MyNetWorkInterface() {
            @Override
            public void dataCallback(OnlineMusicManagerBean onlineMusicManagerBean) {
                OnlineMusicData onlineMusicData = onlineMusicManagerBean.getOnlineMusicData();
                if (onlineMusicData != null) {
                    // Every callback replaces the list, so a repeated callback does not add the same tracks again.
                    tracksBeans.clear();
                    tracksBeans.addAll(onlineMusicData.getData());
                    // The manager rebuild and adapter refresh run through the handler rather than
                    // on the callback's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onlineMusicManager = new OnlineJsonManage(tracksBeans, pageTitle);
                            if (onlineMusicAdapter != null) {
                                onlineMusicAdapter.refresh(onlineMusicManager);
                            } else {
                                // Fallback that builds the adapter when none exists yet, instead
                                // of refreshing.
                                initAdapter();
                            }
                        }
                    });
                }
            }

            @Override
            public void onDataCallFailure() {

            }
        });
        // The request URL is the base plus the page id, so id 12 appends "12".
        netWorkRequestUtil.connectNetWork(UrlService.musicItemUrl + pageId, null);
    }

    private void initListener() {
        onlineMusicAdapter.setListener(new OnlineMusicAdapter.onlineMusicListener() {
            @Override
            public void leftThumb() {
                // Both thumb callbacks freeze list scrolling; scroll() below is the only place it
                // is enabled again.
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
                String songName = musicRes.getMusicName();
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("online", "Music:" + songName + "\nURL:https://icons8.com/music/");
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
            }

            @Override
            public void useMusic(MusicRes musicRes, long startTime, long endTime) {
                musicRes.setStartTime(startTime);
                musicRes.setEndTime(endTime);
                // Total time is set equal to the end time, not to endTime minus startTime.
                musicRes.setMusicTotalTime(endTime);
                try {
                    // A clone is stored in the static field so later changes to musicRes do not
                    // alter the stored copy. If cloning throws, the field keeps its previous
                    // value.
                    FindOnlineMusicActivity.musicRes = musicRes.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // Once the fragment is detached, getActivity() returns null, so the adapter is
                // left alone and nothing is finished.
                if (getActivity() != null) {
                    onlineMusicAdapter.rcycMusic();
                    Intent intent = new Intent();
                    // Result code 1 with an empty intent; the chosen track travels through the
                    // static field, not the intent.
                    getActivity().setResult(1, intent);
                    getActivity().finish();
                }
            }
        });
    }

    private void initView(View inflate) {
        add_music = inflate.findViewById(R.id.add_music);
        music_back = inflate.findViewById(R.id.music_back);
        title = inflate.findViewById(R.id.title);
        details_rv = inflate.findViewById(R.id.details_rv);
        music_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onlineMusicAdapter != null) {
            // Only called when an adapter was created, since onCreateView may never have run.
            onlineMusicAdapter.rcycMusic();
        }
    }

    /**
     * Sets the same two values as the argument bundle. If the fragment also has arguments,
     * onCreate runs later and overwrites them.
     */
    public void setData(String name,int id) {
        pageTitle = name;
        pageId = id+"";
    }
}
