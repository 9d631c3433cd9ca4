/*
 * Builds the list screen in onCreateView, then fills it asynchronously. loadMusic asks the model
 * for the device's tracks and posts the answer to the main thread, where showList turns each Music
 * into a MusicRes in the list the adapter reads. Adapter callbacks drive one MusicPlayService, and
 * the isPlay flag mirrors its state for the adapter and for the 500 ms progress runnable. The
 * runnable runs between onStart and onStop. onStop also halts playback, and onDestroyView drops
 * the adapter so a late answer from the model is ignored.
 */
package com.fentalix.onlinemusic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.localmusic.models.Music;
import com.fentalix.onlinemusic.localmusic.models.MusicLibraryModel;
import com.fentalix.onlinemusic.service.MusicPlayService;
import com.fentalix.onlinemusic.utils.LockLinearLayoutManager;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.widgets.adapter.MusicListNewAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * The "my music" tab: the device's own music (MediaStore, through MusicLibraryModel), with a scan
 * row on top that reads the device again. A tapped track plays; "use" hands a clone to
 * FindOnlineMusicActivity.musicRes and closes the screen with result 1, as the other tabs do.
 */
public class MusicListFragment extends Fragment {

    /** Where the list comes from: the device (with the scan row) or the app's own files. */
    public enum MusicType {
        NATIVE, ASSETS
    }

    /**
     * Argument key under which newInstance stores the enum name that onCreateView reads back.
     */
    private static final String ARG_TYPE = "music_type";

    /**
     * Stays NATIVE when the fragment has no arguments.
     */
    private MusicType musicType = MusicType.NATIVE;
    /**
     * The adapter is given this same list object, so showList refills it in place and notifies
     * rather than replacing it.
     */
    private final List<MusicRes> musicResList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MusicListNewAdapter adapter;
    private MusicPlayService playService;
    private RelativeLayout noMusicLayout;
    private LinearLayout loadingLinear;
    /**
     * Mirrors whether the service is playing; the progress runnable and the adapter's isPlay()
     * read it.
     */
    private boolean isPlay;
    /**
     * Length in ms of the last started track, copied into the chosen track by use(); it is 0 if no
     * track was started on this screen.
     */
    private long endTime;

    // Moves the position bar every 500 ms while a track plays.
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (isPlay && playService != null && adapter != null) {
                adapter.setNowPlayTime(playService.getPlayTime());
            }
            // Reposts itself every time, so it keeps ticking until onStop or onDestroyView removes
            // it; when nothing plays it only skips the update.
            handler.postDelayed(this, 500);
        }
    };

    public static MusicListFragment newInstance(MusicType type) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A missing key falls back to NATIVE; valueOf throws for a stored name that is not one
            // of the enum constants.
            musicType = MusicType.valueOf(getArguments().getString(ARG_TYPE, MusicType.NATIVE.name()));
        }
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        TextView tvNoMusic = view.findViewById(R.id.tv_no_music);
        tvNoMusic.setTypeface(MusicSysConfig.TextFont);
        noMusicLayout = view.findViewById(R.id.no_music);
        loadingLinear = view.findViewById(R.id.loading_linear);
        // The device list needs no network, so the offline notice stays hidden.
        view.findViewById(R.id.no_internet).setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        LockLinearLayoutManager layoutManager = new LockLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MusicListNewAdapter(getContext(), musicResList, musicType);
        recyclerView.setAdapter(adapter);
        // One player per view; each startPlayMusicRes replaces whatever it held, because start()
        // stops the previous track first.
        playService = new MusicPlayService(getContext());
        initListener();
        // Runs last because loadMusic uses the adapter and loadingLinear assigned above.
        loadMusic(new MusicLibraryModel(requireContext()));
        return view;
    }

    private void initListener() {
        adapter.setListener(new MusicListNewAdapter.MusicAdapterListener() {
            @Override
            public void startPlayMusicRes(MusicRes musicRes) {
                // Kept so use() can set the chosen track's end time and length.
                endTime = musicRes.getEndTime();
                adapter.setTotalTimeStr(musicRes.getMusicTotalTime());
                playService.setCurrentMusicPath(musicRes.getMusicNativePath());
                playService.start();
                // Read back from the service instead of set to true, because start() plays nothing
                // for a path it cannot load.
                isPlay = playService.isPlaying();
            }

            @Override
            public void stopPlayMusicRes(MusicRes musicRes) {
                playService.stop();
                isPlay = false;
            }

            @Override
            public void clickPlayButton(View view) {
                // Toggles on the service's real state, and the adapter's icon is switched to
                // match: the play icon when pausing, the pause icon when resuming.
                if (playService.isPlaying()) {
                    playService.pause();
                    adapter.setPlayImg();
                    isPlay = false;
                } else {
                    playService.keepOn();
                    adapter.setPauseImg();
                    isPlay = true;
                }
            }

            @Override
            public boolean isPlay() {
                return isPlay;
            }

            @Override
            public void onSearchMusic() {
                // A new model reads the device again instead of its cached list.
                stop();
                loadMusic(new MusicLibraryModel(requireContext()));
            }

            @Override
            public void use(MusicRes musicRes) {
                // Playback stops before the screen closes; the track is then reset to start at 0
                // and run to the last started track's length.
                stop();
                musicRes.setStartTime(0);
                musicRes.setEndTime(endTime);
                musicRes.setMusicTotalTime(endTime);
                try {
                    // A clone, so later changes to the list's entry do not reach the result; if
                    // cloning throws, the static field keeps what it held before and result 1 is
                    // still sent.
                    FindOnlineMusicActivity.musicRes = musicRes.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // getActivity() is null once the fragment is detached, and then nothing is
                // finished.
                if (getActivity() != null) {
                    getActivity().setResult(1, new Intent());
                    getActivity().finish();
                }
            }
        });
        adapter.setMusicLocalSeekBarListener(new MusicListNewAdapter.MusicLocalSeekBarListener() {
            @Override
            public void startTracking() {
                // Pauses while the thumb is dragged so the audio does not run on under the user's
                // finger.
                playService.pause();
            }

            @Override
            public void stopTracking(int progress) {
                // Seeks to the bar's value, which seekTo treats as milliseconds, then resumes.
                playService.seekTo(progress);
                playService.keepOn();
            }
        });
    }

    // Fills the list; only the device list is read (nothing creates an ASSETS list).
    private void loadMusic(MusicLibraryModel model) {
        // The loading row shows until showList hides it.
        loadingLinear.setVisibility(View.VISIBLE);
        // Any type other than NATIVE shows an empty list with the no-music notice.
        if (musicType != MusicType.NATIVE) {
            showList(new ArrayList<>());
            return;
        }
        // The model's callback may come off the main thread; posting moves showList onto it, where
        // views can be touched.
        model.findAllMusicAsync(musicList -> handler.post(() -> showList(musicList)));
    }

    private void showList(List<Music> musicList) {
        // The view may be gone before the model answers; onDestroyView nulls the adapter, so that
        // answer is dropped.
        if (adapter == null) {
            return;
        }
        musicResList.clear();
        for (Music music : musicList) {
            MusicRes res = new MusicRes();
            res.setMusicName(music.getTitle());
            res.setMusicAuthor(music.getArtist());
            res.setMusicNativePath(music.getLocalPath());
            res.setMusicTotalTime(music.getDuration());
            // A new entry spans the whole track, so its end time equals its duration.
            res.setEndTime(music.getDuration());
            musicResList.add(res);
        }
        adapter.notifyDataSetChanged();
        loadingLinear.setVisibility(View.GONE);
        // An empty result, such as a device with no music, shows the no-music layout.
        noMusicLayout.setVisibility(musicResList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // First tick 500 ms after start; paired with the removal in onStop so only one chain of
        // ticks runs.
        handler.postDelayed(progress, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(progress);
        // Leaving the screen ends playback rather than pausing it.
        stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every pending post, including a posted showList, since the views it would touch
        // are gone.
        handler.removeCallbacksAndMessages(null);
        adapter = null;
    }

    /** Stops playback and clears the selection. */
    public void stop() {
        // The null checks let stop() run before onCreateView or after onDestroyView, when these
        // fields are null.
        if (playService != null) {
            playService.stop();
        }
        isPlay = false;
        if (adapter != null) {
            adapter.cancelPlay();
        }
    }
}
