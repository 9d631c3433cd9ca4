/*
 * Lists downloaded tracks in a RecyclerView and lets the user preview, trim, seek, delete, copy
 * and pick one, driving a MusicPlayService from the adapter's callbacks. startPlayMusicRes picks a
 * track and resets the trim range, while the play button, trim handles and seek bar call pause()
 * and play(), which share pauseTime as the resume position and isPlay as the playing flag. A Timer
 * started in onStart posts to the main-thread handler every 500 ms to refresh progress and loop
 * back to startTime near endTime. Picking a track puts a trimmed clone in a static field of
 * FindOnlineMusicActivity, sets result AUDIO and finishes the activity.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.resources.OnlineMusicManager;
import com.fentalix.onlinemusic.service.MusicPlayService;
import com.fentalix.onlinemusic.utils.LockLinearLayoutManager;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.view.PlayMusicControllerNewView;
import mobi.alriro.collagequick.mementos.ui.DraftDelDialog;
import com.fentalix.onlinemusic.widgets.adapter.DownloadListAdapter;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class DownloadMusicFragment extends Fragment {

    private TextView tv_no_music;
    private RecyclerView recyclerView;
    private RelativeLayout noMusicLayout;
    private Context mcontext;
    private DownloadListAdapter adapter;
    private LinearLayout loading_linear;
    /**
     * True from play() until pause() or stop(). It gates the timer's progress updates and is what
     * the adapter reads through isPlay().
     */
    private boolean isPlay;
    private Timer timer;
    private Handler handler;
    /**
     * Set again on every new track so that its first play goes through the delayed start() path
     * instead of straight to play().
     */
    private boolean isfirst = true;
    /**
     * startTime and endTime hold the trim range, reset to 0 and the track's total time on each new
     * track; the timer loops playback inside them.
     */
    private long startTime;
    private long endTime;
    private long pauseTime;//暂停进来的时间

    /**
     * Result code given to setResult when a track is chosen.
     */
    public static final int AUDIO = 1;

    private List<MusicRes> musicResList;

    /**
     * Set only once playService.start() has run, so stop() stops the service only after a real
     * start.
     */
    private boolean isStart;

    /**
     * Created on the first startPlayMusicRes call and reused after that, so it is null before any
     * track is picked.
     */
    private MusicPlayService playService;
    /**
     * Scrolling is locked while a trim handle is dragged and unlocked again in onScrollPlayAfter.
     */
    private LockLinearLayoutManager layoutManager;


    private void initAdapter() {
        adapter = new DownloadListAdapter(getContext(), musicResList);
        recyclerView.setAdapter(adapter);
        onMusicTips();
        adapter.setListener(new DownloadListAdapter.DownloadAdapterListener() {
            @Override
            public void clickPlayButton(View button) {
                // Until startPlayMusicRes has given the service a path, the button does nothing.
                if (playService.getCurrentMusicPath() == null) {
                    return;
                } else {
                    if (playService.isPlaying()) {
                        pause();
                    } else {
                        // On the first play of a track, start() runs on the handler after 200 ms,
                        // and pauseTime is reset to 0 so play() seeks to the beginning.
                        if (isfirst) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playService.start();
                                    isStart = true;
                                    isfirst = false;
                                    pauseTime = 0;
                                    play();
                                }
                            }, 200);
                        } else {
                            // On later presses play() resumes from the pauseTime that pause()
                            // saved.
                            play();
                            isfirst = false;
                        }
                    }
                }
            }

            @Override
            public void delete(int pos) {
                // Playback is paused before the confirmation dialog opens.
                pause();
                if (getActivity() == null) {
                    return;
                }
                final DraftDelDialog draftDelDialog = new DraftDelDialog(getActivity());
                draftDelDialog.show();
                draftDelDialog.setTitleContext(getString(R.string.delete_music_tips));
                draftDelDialog.setReminderContext(getString(R.string.delete_music));
                draftDelDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.btn_exit_cancel) {
                            draftDelDialog.dismiss();
                        } else if (id == R.id.btn_exit_ok) {
                            // pos may be stale after earlier deletes, so it is checked against the
                            // list. The file is only deleted if it still exists.
                            if (pos < musicResList.size()) {
                                // The path is read before the manager removes the entry at pos,
                                // because after removal pos points at another entry or past the
                                // end.
                                File file = new File(musicResList.get(pos).getMusicNativePath());
                                OnlineMusicManager.getInstance().deletListdata(pos);
                                if (file.exists()) {
                                    file.delete();
                                }
                                adapter.deletMusicResList();
                                draftDelDialog.dismiss();
                                // The empty-list view is checked again, since the item count may
                                // now be zero.
                                onMusicTips();
                            }
                        }
                    }
                });

            }

            @Override
            public void use(final MusicRes musicRes) {
                stop();
                try {
                    // A clone is edited so the list entry keeps its full range. A trim of 10000 to
                    // 40000 gives start 10000, end 40000 and total time 40000, because the total
                    // is set to endTime, not endTime minus startTime.
                    MusicRes res = musicRes.clone();
                    res.setStartTime(startTime);
                    res.setEndTime(endTime);
                    res.setMusicTotalTime(endTime);
                    FindOnlineMusicActivity.musicRes = res;
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // If cloning fails, the static field keeps its old value, but the activity still
                // finishes.
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    stop();
                    // The intent carries no data; the chosen track reaches the caller through the
                    // static field.
                    getActivity().setResult(AUDIO, intent);
                    getActivity().finish();
                }
            }

            @Override
            public boolean isPlay() {
                return isPlay;
            }

            @Override
            public void startPlayMusicRes(MusicRes musicRes) {
                // The first selection creates the service, and later selections stop the track
                // that was playing.
                if (playService == null) {
                    playService = new MusicPlayService(getContext());
                } else {
                    playService.stop();
                }
                // A new track starts with the full range: start 0 and end at its total time.
                startTime = 0;
                endTime = musicRes.getMusicTotalTime();
                adapter.setTotalTimeStr(musicRes.getMusicTotalTime());
                playService.setCurrentMusicPath(musicRes.getMusicNativePath());
                // The new track counts as not playing and not yet started, so the next play press
                // takes the delayed start() path.
                isPlay = false;
                isfirst = true;
            }

            @Override
            public void stopPlayMusicRes(MusicRes musicRes) {
                playService.stop();
            }

            @Override
            public void copy(final int pos) {
                ClipData clipData;
                try {
                    // Any exception here, such as one from a detached activity or an out-of-range
                    // pos, is caught and printed, and the clipboard stays as it was.
                    ClipboardManager cbm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipData = ClipData.newPlainText("online", "Music:" + musicResList.get(pos).getMusicName() + "\nURL:https://icons8.com/music/");
                    cbm.setPrimaryClip(clipData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adapter.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
            @Override
            public void onScrollChangePlayTime(long currentTime) {
            }

            @Override
            public void onScrollPlayBefore() {
                // Dragging a trim handle pauses playback and saves the position.
                pause();

            }

            @Override
            public void onScrollPlayAfter() {
                layoutManager.setScrollEnabled(true);
                // Playback resumes from the new trim start. Dragging the start handle to 15000
                // sets startTime to 15000 in onStartTime, and on release play() seeks there.
                pauseTime = startTime;
                if (isfirst) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playService.start();
                            isStart = true;
                            isfirst = false;
                            play();
                        }
                    }, 200);
                } else {
                    play();
                    isfirst = false;
                }
            }

            @Override
            public void onStartTime(long time) {
                startTime = time;
                pauseTime = time;
                // The list cannot scroll while a trim handle is being dragged.
                layoutManager.setScrollEnabled(false);
            }

            @Override
            public void onEndTime(long time) {
                endTime = time;
                layoutManager.setScrollEnabled(false);
            }
        });
        adapter.setDownloadSeekBarListener(new DownloadListAdapter.DownloadSeekBarListener() {
            @Override
            public void startTracking() {
                pause();
            }

            @Override
            public void stopTracking(int seek) {
                playService.seekTo(seek);
                // The position is read back from the service after the seek, because play() seeks
                // again to pauseTime.
                pauseTime = playService.getPlayTime();
                play();
            }
        });
    }

    private void inidata() {
        // The track list comes from the shared OnlineMusicManager and is handed to the adapter,
        // and deletes go through that manager by index.
        musicResList = OnlineMusicManager.getInstance().getResList();
        tv_no_music.setTypeface(MusicSysConfig.TextFont);
        initAdapter();
    }

    public static DownloadMusicFragment newInstance() {
        return new DownloadMusicFragment();
    }

    private void onMusicTips() {
        // The empty-list view is shown only when the adapter has no items.
        if (adapter.getItemCount() > 0) {
            noMusicLayout.setVisibility(View.GONE);
        } else {
            noMusicLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mcontext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        tv_no_music = (TextView) view.findViewById(R.id.tv_no_music);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        noMusicLayout = (RelativeLayout) view.findViewById(R.id.no_music);
        loading_linear = (LinearLayout) view.findViewById(R.id.loading_linear);

        // The loading indicator stays hidden, because the list is filled from the manager straight
        // away.
        loading_linear.setVisibility(View.GONE);
        layoutManager = new LockLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Created on the main thread, so the delayed starts and the timer's posts run on the UI
        // thread.
        handler = new Handler();
        inidata();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending delayed starts and timer updates are dropped so they don't run on a destroyed
        // fragment.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new Timer is made on each start because onStop cancels the old one, and a cancelled
        // java.util.Timer cannot schedule again.
        timer = new Timer();
        // Refresh the play progress every 500 ms
        timer.schedule(new MyTimerTask(), 500, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops the progress ticks and playback.
        timer.cancel();
        stop();
    }

    public void pause() {
        if (playService == null) {
            return;
        }
        playService.pause();
        // The service's current position is saved so the next play() resumes from it.
        pauseTime = playService.getPlayTime();
        if (adapter != null)
            adapter.setPlayImg();
        isPlay = false;
    }

    public void play() {
        // keepOn() resumes playback and seekTo(pauseTime) puts it back at the saved or chosen
        // position.
        playService.keepOn();
        playService.seekTo(pauseTime);
        if (adapter != null)
            adapter.setPauseImg();
        isPlay = true;
    }

    public void stop() {
        // The service is stopped only if it was started, but the flag and the adapter's play state
        // are reset in every case.
        if (isStart) {
            if (playService != null) {
                playService.stop();
            }
            isStart = false;
        }
        isPlay = false;
        if (adapter != null) {
            adapter.cancelPlay();
        }
    }

    /**
     * Called when more tracks are downloaded: the adapter reloads its list and the empty-list view
     * is checked again.
     */
    public void upData() {
        if (adapter != null) {
            adapter.addMusicResList();
            onMusicTips();
        }
    }

    /**
     * Runs on the Timer's own thread and posts its work to the handler, so views are only touched
     * on the main thread.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // update view
                    if (adapter != null && isPlay && playService != null) {
                        adapter.setNowPlayTime(playService.getPlayTime());
                        // Loop inside the trim range: with endTime 30000, position 29500 reaches
                        // 29450 and playback jumps back to startTime. The 550 margin is wider than
                        // the 500 ms tick, so at normal speed a tick lands in it before endTime
                        // passes.
                        if (playService.getPlayTime() >= endTime - 550) {
                            playService.seekTo(startTime);
                        }
                    }
                }
            });
        }
    }
}
