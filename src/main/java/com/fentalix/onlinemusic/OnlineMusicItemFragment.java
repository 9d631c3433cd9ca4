/*
 * Shows one tab's track list from an OnlineJsonManage passed in the arguments, building it only
 * once the view exists and the tab is visible. getInstance stores the manager under "manager".
 * onCreateView sets isInit and setUserVisibleHint re-checks, so whichever of the two comes last
 * calls inidata, which reads the manager and runs showData. showData builds the layout manager,
 * adapter and listener. Each visibility change, pause and view teardown calls rcycMusic on the
 * adapter. The listener locks scrolling during thumb events, hands a clone of the chosen track to
 * FindOnlineMusicActivity.musicRes and finishes with result 1, or copies a credit line.
 */
package com.fentalix.onlinemusic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.resources.OnlineJsonManage;
import com.fentalix.onlinemusic.utils.LockLinearLayoutManager;
import com.fentalix.onlinemusic.widgets.adapter.OnlineMusicAdapter;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class OnlineMusicItemFragment extends Fragment {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LockLinearLayoutManager layoutManager;

    private OnlineJsonManage onlineMusicManager;
    private OnlineMusicAdapter onlineMusicAdapter;
    private Context mContext;
    private View rootView;

    /**
     * Set once the views are found; until then isCanLoadData returns, because recyclerView would
     * still be null.
     */
    protected boolean isInit = false;

    public static OnlineMusicItemFragment getInstance(OnlineJsonManage onlineJsonManage) {
        OnlineMusicItemFragment onlineMusic = new OnlineMusicItemFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments bundle, so a recreated fragment reads it again in inidata.
        bundle.putSerializable("manager", onlineJsonManage);
        onlineMusic.setArguments(bundle);
        return onlineMusic;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_online_muisc, container, false);
        recyclerView = rootView.findViewById(R.id.online_recycler);
        progressBar = rootView.findViewById(R.id.online_progress);
        progressBar.setVisibility(View.GONE);
        isInit = true;
        isCanLoadData();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs on every visibility change, both hide and show, before a possible rebuild.
        if (onlineMusicAdapter != null) {
            onlineMusicAdapter.rcycMusic();
        }

        isCanLoadData();
    }

    private void inidata() {
        // The arguments come from getInstance; a fragment built another way has none here.
        onlineMusicManager = (OnlineJsonManage) getArguments().getSerializable("manager");
        showData();
    }

    /**
     * Example: if the hint arrives before the view, isInit is false and nothing happens.
     * onCreateView then sets isInit and loads. Each later visible hint builds a fresh adapter.
     */
    private void isCanLoadData() {

        if (!isInit) {
            return;
        }

        if (getUserVisibleHint()) {
            inidata();
        }
    }

    private void showData() {
        layoutManager = new LockLinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        onlineMusicAdapter = new OnlineMusicAdapter(this.getContext(), layoutManager, onlineMusicManager);
        recyclerView.setAdapter(onlineMusicAdapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Hidden again here, since the data comes ready from the arguments.
        progressBar.setVisibility(View.GONE);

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
                musicRes.setStartTime(startPostion);
                musicRes.setEndTime(stopPostion);
                musicRes.setMusicTotalTime(stopPostion);

                try {
                    FindOnlineMusicActivity.musicRes = musicRes.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                if (OnlineMusicItemFragment.this.getActivity() != null) {
                    // Calls rcycMusic before finishing, so this tab's adapter is released before
                    // the activity closes.
                    onlineMusicAdapter.rcycMusic();
                    Intent intent = new Intent();
                    getActivity().setResult(1, intent);
                    getActivity().finish();
                }
            }

            @Override
            public void copy(MusicRes musicRes) {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("online", "Music:" + musicRes.getMusicName() + "\n" +
                        "URL:" + "https://icons8.com/music/");
                cm.setPrimaryClip(mClipData);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Calls rcycMusic when the views go but keeps the adapter reference; onDestroy calls
        // rcycMusic again and then drops it.
        super.onDestroyView();

        if (onlineMusicAdapter != null) {
            onlineMusicAdapter.rcycMusic();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onlineMusicManager != null) {
            onlineMusicManager = null;
        }
        if (onlineMusicAdapter != null) {
            onlineMusicAdapter.rcycMusic();
            onlineMusicAdapter = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (onlineMusicAdapter != null) {
            // Here pausing calls rcycMusic rather than a plain pause.
            onlineMusicAdapter.rcycMusic();
        }
    }
}
