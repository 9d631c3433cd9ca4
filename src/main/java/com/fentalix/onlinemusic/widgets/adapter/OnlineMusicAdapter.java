/*
 * Lists online music entries in a RecyclerView and lets the user preview one track at a time,
 * download it to external storage, and pass it on through a listener. Tapping a row stops any
 * earlier preview, records the row in selectPos and calls startMusic. startMusic prepares a single
 * shared player asynchronously. When it is ready, playback starts, isFirstPlay is set and the row
 * is rebound so onBindViewHolder shows its expanded controls. A repeating 500 ms timer task pushes
 * the play position to every created holder and loops playback near the end. rcycMusic tears down
 * the timer and player, and startMusic recreates both on demand.
 */
package com.fentalix.onlinemusic.widgets.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.player.AppContext;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.resources.OnlineJsonManage;
import com.fentalix.onlinemusic.resources.OnlineMusicManager;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.utils.Network;
import com.fentalix.onlinemusic.utils.OnlineMusicSwap;
import mobi.alriro.collagequick.widget.DYLoadingView;
import com.fentalix.onlinemusic.view.VoicePlayingIcon;
import com.fentalix.onlinemusic.widgets.ConnectWifiDialog;
import com.fentalix.onlinemusic.widgets.FlowTipsDialog;

import util.NetworkUtil;
import mobi.alriro.collagequick.utils.ServerHosts;

import image.AssetBitmapLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OnlineMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnlineJsonManage manager;
    /**
     * Position of the one expanded row whose preview is loading or playing; -1 means no row is
     * selected.
     */
    public int selectPos = -1;
    private SimpleDateFormat formatter;
    private Context mContext;
    /**
     * Every holder made in onCreateViewHolder, never removed here. It is used to broadcast
     * progress to all rows and to find a row by its item view in download callbacks.
     */
    private List<MyHolder> myHolderList;
    private Handler handler = new Handler();
    /**
     * Becomes true only when the prepared listener starts playback. Until then, binding the
     * selected row shows the prepare spinner instead of times.
     */
    private boolean isFirstPlay = false;
    private Timer timer;
    /**
     * Whether playback is wanted. The timer updates only while it is true, and the prepared
     * listener starts the track only if it is still true.
     */
    private boolean isPlay = false;
    private MyMediaPlayer mediaPlayer;
    private Handler handlerIcon = new Handler();
    /**
     * Last position passed to setNowPlayTime, kept as text and in milliseconds so a rebind can
     * restore the time labels and seek bar.
     */
    private String nowTimeStr = "0:00";
    private long nowTime;
    private onlineMusicListener listener;
    /**
     * Loop bounds in milliseconds. On prepare, startTime becomes 0 and endTime the track duration.
     * Both go to useMusic, and endTime also becomes the total time of a downloaded record.
     */
    private long startTime;
    private long endTime;
    /**
     * Download folder and File, written on each download click and read later in that download's
     * success callback.
     */
    private String dir;
    private File file;
    private RecyclerView.LayoutManager layoutManager;
    private String fileName;
    private ConnectWifiDialog connectWifiDialog;

    public OnlineMusicAdapter(Context context, RecyclerView.LayoutManager layoutManager, OnlineJsonManage res) {
        mContext = context;
        manager = res;

        this.layoutManager = layoutManager;
        // GMT keeps the time zone offset out of durations. For example, 83,000 ms formats as
        // "01:23". Only minutes and seconds are shown, so 3,723,000 ms formats as "02:03".
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        myHolderList = new ArrayList<>();
        timer = new Timer();
        mediaPlayer = new MyMediaPlayer();
    }

    /**
     * Set by the use button and consumed on the next bind of the selected row, which pauses the
     * preview and hands the track to the listener.
     */
    private boolean isUseClick;

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only MyHolder instances.
        final MyHolder myHolder = (MyHolder) holder;
        final MusicRes localRes = (MusicRes) manager.getRes(position);
        // Clears the downloading flag on every bind. During a transfer, onLoading sets it again
        // and re-shows the spinner on the visible row.
        localRes.setDownloadIng(false);
        myHolder.musicIcon.setImageResource(R.mipmap.ic_music_icon2);
        myHolder.musicIcon.setBackgroundResource(R.mipmap.ic_music_icon1);
        String newName = localRes.getMusicName().trim();

        // The title is cut at the first ".mp3", e.g. "song.mp3" shows "song". Other names are
        // shown whole.
        if (newName.contains(".mp3")) {
            myHolder.musicName.setText(newName.substring(0, newName.indexOf(".mp3")));
        } else {
            myHolder.musicName.setText(newName);
        }

        myHolder.musicTime.setText(localRes.getMusicTotalTimeMMSS());
        myHolder.fl_download_progress.setTag(position);
        myHolder.progress.setProgress(0);
        myHolder.progress.setSecondaryProgress(0);
        myHolder.rightTime.setText("0:00");
        myHolder.leftTime.setText("0:00");
        myHolder.useLeftTime.setText("0:00");
        myHolder.useRightTime.setText("0:00");
        myHolder.playIcon.setVisibility(View.GONE);
        myHolder.stopIcon.setVisibility(View.GONE);
        myHolder.download_done.setVisibility(View.GONE);

        String rootName = AppContext.folderName;

        // On Android 11 (API R) and above the cached copy is expected under the public Downloads
        // folder, otherwise under the external storage root. In both cases the path is
        // <root>/<folderName>/onlineMusic/<name>.mp3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            fileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + rootName + "/onlineMusic/" + localRes.getMusicName() + ".mp3";
        } else {
            fileName = Environment.getExternalStorageDirectory().getPath() + "/" + rootName + "/onlineMusic/" + localRes.getMusicName() + ".mp3";
        }
        // This local File shadows the field of the same name, and the click handlers below capture
        // this local to decide between the cached copy and streaming.
        File file = new File(fileName);
        file.exists();

        // Only the selected row is expanded. A cached file shows the use button, and a missing
        // file shows the download button or spinner.
        if (selectPos == position) {
            if (file.exists()) {
                myHolder.fl_music_download.setVisibility(View.GONE);
                myHolder.fl_music_use.setVisibility(View.VISIBLE);
                myHolder.secondInfo.setVisibility(View.VISIBLE);
                myHolder.musicIcon.setImageResource(R.mipmap.ic_music_icon2);
                myHolder.playLayout.setVisibility(View.GONE);
            } else {
                if (localRes.isDownloadIng()) {
                    myHolder.fl_music_download.setVisibility(View.GONE);
                    myHolder.fl_download_progress.setVisibility(View.VISIBLE);
                    myHolder.dy_loading.start();
                } else {
                    myHolder.fl_music_download.setVisibility(View.VISIBLE);
                    myHolder.fl_download_progress.setVisibility(View.GONE);
                    myHolder.dy_loading.stop();
                }

                myHolder.fl_music_use.setVisibility(View.GONE);
                myHolder.secondInfo.setVisibility(View.VISIBLE);
                myHolder.playLayout.setVisibility(View.GONE);
                myHolder.musicIcon.setImageResource(R.mipmap.ic_music_icon2);

            }
            myHolder.btn_mark.setVisibility(View.VISIBLE);
            // Timing controls are filled only after the shared player has prepared; before that
            // the prepare spinner is shown.
            if (isFirstPlay && mediaPlayer != null) {
                int duration = mediaPlayer.getDuration();
                myHolder.useLeftTime.setText(nowTimeStr);
                myHolder.useRightTime.setText(formatter.format(duration));
                myHolder.rightTime.setText(formatter.format(duration));
                myHolder.leftTime.setText(nowTimeStr);
                myHolder.musicControllerView.setMax(duration);
                myHolder.musicControllerView.setProgress((int) nowTime);
                myHolder.prepare_progress.setVisibility(View.GONE);
                // isPlay chooses between a rotating icon with the pause control visible and a
                // still icon with the resume control visible.
                if (isPlay) {
                    Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.id_rotate);
                    myHolder.musicIcon.clearAnimation();
                    myHolder.musicIcon.startAnimation(operatingAnim);
                    myHolder.playIcon.setVisibility(View.VISIBLE);
                    myHolder.stopIcon.setVisibility(View.GONE);
                } else {
                    myHolder.musicIcon.clearAnimation();
                    myHolder.playIcon.setVisibility(View.GONE);
                    myHolder.stopIcon.setVisibility(View.VISIBLE);
                    myHolder.musicIcon.setImageResource(R.mipmap.ic_music_icon2);
                }
            } else {
                myHolder.prepare_progress.setVisibility(View.VISIBLE);
            }

            // Deferred use: the use click sets isUseClick and rebinds this row. Here the preview
            // is paused, the resource and loop bounds go to the listener, and the flag is cleared
            // so later rebinds don't fire again.
            if (isUseClick) {
                if (listener != null) {
                    if (mediaPlayer != null)
                        pauseMusic(myHolder);
                    listener.useMusic(localRes, startTime, endTime);
                }
                myHolder.dy_loading.stop();
                isUseClick = false;
            }
        } else {
            // Unselected rows are collapsed to just name and duration.
            if (localRes.isDownloadIng()) {
                myHolder.fl_music_download.setVisibility(View.GONE);
                myHolder.fl_download_progress.setVisibility(View.VISIBLE);
                myHolder.dy_loading.start();
            } else {
                myHolder.fl_music_download.setVisibility(View.GONE);
                myHolder.fl_download_progress.setVisibility(View.GONE);
                myHolder.dy_loading.stop();
            }
            myHolder.prepare_progress.setVisibility(View.GONE);
            myHolder.playLayout.setVisibility(View.GONE);
            myHolder.btn_mark.setVisibility(View.GONE);
            myHolder.secondInfo.setVisibility(View.GONE);
            myHolder.fl_music_use.setVisibility(View.GONE);
            myHolder.musicName.setSelected(false);
        }

        // Row tap. It toggles the preview for this row, or switches the preview from another row
        // to this one.
        myHolder.musicPlay.setOnClickListener(view -> {
            // Offline with no cached copy offers the Wi-Fi dialog instead of playing.
            if (!NetworkUtil.isConnected(mContext) && !file.exists()) {
                showConnWifiDialog();
                return;
            }

            // When the shared mobile-data flag is set, there is no Wi-Fi and no cached copy, the
            // tips dialog is shown and playback is skipped. The ok button clears the flag so the
            // next tap streams over mobile data; cancel leaves it set.
            if (Network.isMobileEnableFlow && !Network.isWiFiEnable(mContext) && !file.exists()) {
                FlowTipsDialog exitDialog = new FlowTipsDialog(mContext);
                exitDialog.show();
                exitDialog.setOnClickListener(view1 -> {
                    int viewId = view1.getId();
                    if (viewId == R.id.btn_exit_cancel) {
                        Network.isMobileEnableFlow = true;
                        exitDialog.dismiss();
                    } else if (viewId == R.id.btn_exit_ok) {
                        Network.isMobileEnableFlow = false;
                        exitDialog.dismiss();
                    }
                });
                return;
            }

            // Taps are ignored while a prepare is running, so only one prepareAsync is in flight
            // at a time.
            if (mediaPlayer == null || mediaPlayer.isPlayInitializing()) {
                return;
            }
            myHolder.musicName.setSelected(true);
            // Tapping the selected row collapses it and stops playback. Tapping another row stops
            // the old preview and rebinds the old row to collapse it. It then selects this row,
            // resets the play flags, rebinds it and starts from the cached file if present,
            // otherwise from the URL.
            if (selectPos == position) {
                selectPos = -1;
                isPlay = false;
                if (mediaPlayer != null)
                    mediaPlayer.stop();
                notifyItemChanged(position);
            } else {
                if (mediaPlayer != null)
                    mediaPlayer.stop();
                notifyItemChanged(selectPos);
                selectPos = position;
                isPlay = false;
                isFirstPlay = false;
                notifyItemChanged(position);
                myHolder.prepare_progress.setVisibility(View.VISIBLE);
                if (file.exists()){
                    startMusic(file.getAbsolutePath(), position);
                } else {
                    startMusic(localRes.getUrLPath(), position);
                }
            }
        });

        // playIcon is the control shown during playback, so tapping it pauses and swaps in
        // stopIcon. stopIcon does the reverse.
        myHolder.playIcon.setOnClickListener(view -> {
            pauseMusic(myHolder);
            myHolder.playIcon.setVisibility(View.GONE);
            myHolder.stopIcon.setVisibility(View.VISIBLE);
        });

        myHolder.stopIcon.setOnClickListener(view -> {
            rePlayMusic(myHolder);
            myHolder.playIcon.setVisibility(View.VISIBLE);
            myHolder.stopIcon.setVisibility(View.GONE);
        });

        myHolder.fl_music_use.setOnClickListener(view -> {
            myHolder.fl_music_use.setVisibility(View.GONE);
            myHolder.dy_loading.start();
            isUseClick = true;
            notifyItemChanged(position);
        });

        // Dragging pauses playback. Releasing seeks to the bar value in milliseconds, since its
        // max is set to the duration, then resumes. The seek is skipped while preparing.
        myHolder.progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pauseMusic(myHolder);
                myHolder.playIcon.setVisibility(View.GONE);
                myHolder.stopIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null && !mediaPlayer.isPlayInitializing()) {
                    mediaPlayer
                            .getMediaPlayer()
                            .seekTo(seekBar.getProgress());
                }
                rePlayMusic(myHolder);
                myHolder.playIcon.setVisibility(View.VISIBLE);
                myHolder.stopIcon.setVisibility(View.GONE);
            }
        });

        // Same drag-to-seek handling for the seek bar in the use panel.
        myHolder.musicControllerView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pauseMusic(myHolder);
                myHolder.playIcon.setVisibility(View.GONE);
                myHolder.stopIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null && !mediaPlayer.isPlayInitializing()) {
                    mediaPlayer
                            .getMediaPlayer()
                            .seekTo(seekBar.getProgress());
                }
                rePlayMusic(myHolder);
                myHolder.playIcon.setVisibility(View.VISIBLE);
                myHolder.stopIcon.setVisibility(View.GONE);
            }
        });

        myHolder.copy.setOnClickListener(view -> {
            if (listener != null)
                listener.copy(localRes);
        });

        // The download handler is reattached on every bind with this row's position and resource.
        btnDownloadClick(position, myHolder, localRes);

        // The equalizer icon animates only while the pause control is visible, meaning the
        // selected row is playing after prepare.
        if (myHolder.playIcon.getVisibility() == View.VISIBLE) {
            myHolder.voicePlayingIcon.start();
        } else {
            myHolder.voicePlayingIcon.stop();
        }
    }

    /**
     * Downloads the track with the xUtils HTTP client into the music folder. Progress and results
     * come back through the callback, which looks up whichever holder currently shows this
     * position.
     */
    private void btnDownloadClick(final int position, final MyHolder holder, MusicRes localRes) {
        holder.fl_music_download.setOnClickListener(view -> {

            holder.fl_music_download.setVisibility(View.GONE);
            holder.fl_download_progress.setVisibility(View.VISIBLE);
            holder.dy_loading.start();
            localRes.setDownloadIng(true);
            String rootName = AppContext.folderName;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + rootName + "/" + AppContext.musicFolder;
            } else {
                dir = Environment.getExternalStorageDirectory().getPath()  + "/" + rootName + "/" + AppContext.musicFolder;
            }

            // Creates the target folder when it does not exist yet.
            file = new File(dir);
            if (!file.exists()) {
                file.mkdir();
            }

            // The request URL goes through ServerHosts.map, as the streaming URL does in
            // startMusic.
            final org.xutils.http.RequestParams params = new RequestParams(ServerHosts.map(localRes.getUrLPath()));
            String path = dir + "/" + localRes.getMusicName() + ".mp3";
            params.setSaveFilePath(path);
            params.setAutoRename(true);
            x.http().get(params, new Callback.ProgressCallback<File>() {

                // A holder can be recycled for another position during a download, so the row is
                // found fresh each time. The view at the position comes from the layout manager
                // and is matched against known holders. The result is null when the row is off
                // screen.
                private MyHolder findHolderByPosition() {
                    if (layoutManager != null) {
                        View view = layoutManager.findViewByPosition(position);
                        synchronized (myHolderList) {
                            for (MyHolder myHolder : myHolderList) {
                                if (myHolder.itemView == view) {
                                    return myHolder;
                                }
                            }
                        }
                    }
                    return null;
                }

                @Override
                public void onSuccess(File file) {
                    // The shared list is emptied first, so it holds only this new record when
                    // addListdata runs.
                    List<MusicRes> infoList = OnlineMusicSwap.resList;
                    if (infoList != null)
                        infoList.clear();
                    // The native path is built from dir and the name, not taken from the File
                    // passed to this callback.
                    localRes.setMusicNativePath(dir + "/" + localRes.getMusicName() + ".mp3");
                    localRes.setDownloadIng(false);

                    // Rebinding only a visible row lets onBindViewHolder find the file and show
                    // the use button if the row is selected.
                    MyHolder holder = findHolderByPosition();
                    if (holder != null)
                        notifyItemChanged(position);

                    MusicRes res = new MusicRes();
                    res.setMusicName(localRes.getMusicName());
                    res.setMusicAuthor("unknown");
                    res.setMusicNativePath(dir + "/" + localRes.getMusicName() + ".mp3");
                    // endTime is the adapter's current loop end, which is the duration of the most
                    // recently prepared preview.
                    res.setMusicTotalTime(endTime);
                    res.setMusicTotalTimeMMSS(localRes.getMusicTotalTimeMMSS());
                    OnlineMusicSwap.resList.add(res);
                    OnlineMusicManager.getInstance().addListdata();
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    // On failure the visible row is rebound. With the flag cleared by the bind, a
                    // selected row shows the download button again.
                    MyHolder holder = findHolderByPosition();
                    if (holder != null) {
                        notifyItemChanged(position);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // Runs after either success or error, so the flag is cleared on both paths.
                    localRes.setDownloadIng(false);
                    Log.i("music", "Finished: ");
                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Keeps the visible row in its spinner state while bytes arrive, because any
                    // rebind in between cleared the flag.
                    MyHolder holder = findHolderByPosition();
                    localRes.setDownloadIng(true);
                    if (holder != null) {
                        holder.fl_music_download.setVisibility(View.GONE);
                        holder.fl_download_progress.setVisibility(View.VISIBLE);
                        holder.dy_loading.start();
                    }
                }

            });
        });
    }

    /**
     * Clearing isPlay stops the timer's position updates. The player is paused only once prepared,
     * because pause is not valid on a preparing MediaPlayer.
     */
    private void pauseMusic(MyHolder myHolder) {
        isPlay = false;
        myHolder.musicIcon.clearAnimation();
        if (mediaPlayer != null && !mediaPlayer.isPlayInitializing()) {
            mediaPlayer
                    .getMediaPlayer()
                    .pause();
        }
    }

    /**
     * Restarts the rotation and sets isPlay first, so the timer resumes updates. The player is
     * started only if prepare has finished.
     */
    private void rePlayMusic(MyHolder myHolder) {

        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.id_rotate);
        myHolder.musicIcon.clearAnimation();
        myHolder.musicIcon.startAnimation(operatingAnim);
        isPlay = true;
        if (mediaPlayer != null && !mediaPlayer.isPlayInitializing()) {
            mediaPlayer
                    .getMediaPlayer()
                    .start();
        }
    }

    /**
     * Pause for outside callers, such as when the screen goes to the background. It acts only if
     * something was playing, and resets the play controls of every created holder.
     */
    public void pause() {
        boolean wasPlaying = isPlay;
        isPlay = false;
        if (mediaPlayer != null && wasPlaying && !mediaPlayer.isPlayInitializing()) {
            try {
                mediaPlayer
                        .getMediaPlayer()
                        .pause();
                for(MyHolder myHolder:myHolderList) {
                    myHolder.musicIcon.clearAnimation();
                    myHolder.playIcon.setVisibility(View.GONE);
                    myHolder.stopIcon.setVisibility(View.VISIBLE);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Teardown. It cancels the timer, drops the player reference so UI callbacks skip it, and
     * releases it on a background thread. If the player is still preparing, release is deferred
     * and the prepared listener finishes it.
     */
    public void rcycMusic() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isPlay = false;
        if (mediaPlayer != null) {
            final MyMediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            new Thread(player::release).start();
        }
        selectPos = -1;
    }

    /**
     * Swaps in a new data source and redraws all rows; selection and playback state are kept.
     */
    public void refresh(OnlineJsonManage jsonManage) {
        manager = jsonManage;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.online_muisc_item, parent, false);
        MyHolder holder = new MyHolder(itemView);
        // Registered so progress broadcasts and download lookups can reach this holder.
        myHolderList.add(holder);
        return holder;
    }

    public void setListener(onlineMusicListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the hosting screen; this adapter calls only useMusic and copy.
     */
    public interface onlineMusicListener {
        void leftThumb();

        void rightThumb();

        void scroll();

        void useMusic(MusicRes res, long start, long end);

        void copy(MusicRes res);
    }

    /**
     * Called from the timer on the handler's thread. For example, 65,400 ms shows as "01:05".
     * Values are written to every holder, not just the selected one, so hidden bars in other rows
     * stay in step too.
     */
    public void setNowPlayTime(long nowTime) {
        this.nowTime = nowTime;
        nowTimeStr = formatter.format(nowTime);

        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();

            for (MyHolder myHolder : myHolderList) {
                myHolder.progress.setMax(duration);
                myHolder.leftTime.setText(nowTimeStr);
                myHolder.progress.setProgress((int) nowTime);

                myHolder.musicControllerView.setMax(duration);
                myHolder.musicControllerView.setProgress((int) nowTime);
                myHolder.useLeftTime.setText(nowTimeStr);
            }
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        private ImageView musicIcon;
        private TextView musicName;
        private TextView musicTime;
        private View musicPlay;
        private View playLayout;
        private FrameLayout btn_mark;
        private SeekBar musicControllerView;
        private LinearLayout secondInfo;
        private TextView copy;
        private View use;
        private ImageView download;
        private View playIcon;
        private View stopIcon;
        private TextView leftTime;
        private SeekBar progress;
        private TextView rightTime;
        private FrameLayout prepare_progress;
        private TextView useLeftTime;
        private TextView useRightTime;
        private VoicePlayingIcon voicePlayingIcon;
        private DYLoadingView dy_loading;
        private FrameLayout fl_music_use;
        private final FrameLayout fl_music_download;
        private FrameLayout fl_download_progress;
        private final ImageView download_done;

        private TextView musicNameInfo;

        public MyHolder(View itemView) {
            super(itemView);
            voicePlayingIcon = (VoicePlayingIcon) itemView.findViewById(R.id.voice_play);
            dy_loading = (DYLoadingView) itemView.findViewById(R.id.dy_loading);
            btn_mark = (FrameLayout) itemView.findViewById(R.id.btn_mark);
            musicIcon = (ImageView) itemView.findViewById(R.id.img_music_icon);
            musicName = (TextView) itemView.findViewById(R.id.tv_music_name);
            musicName.setTypeface(MusicSysConfig.TextFont);
            musicTime = (TextView) itemView.findViewById(R.id.tv_music_time);
            musicTime.setTypeface(MusicSysConfig.TextFont);
            musicPlay = itemView.findViewById(R.id.btn_item_download);
            playLayout = itemView.findViewById(R.id.view_play_music_controller_layout);
            download = itemView.findViewById(R.id.music_download);
            secondInfo = (LinearLayout) itemView.findViewById(R.id.second_info);

            musicNameInfo = (TextView) itemView.findViewById(R.id.tv_music_name_mark);
            musicNameInfo.setTypeface(MusicSysConfig.TextFont);

            copy = (TextView) itemView.findViewById(R.id.use_music_copy);
            copy.setTypeface(MusicSysConfig.TextFont);
            use = itemView.findViewById(R.id.music_use);
            if (use instanceof TextView) {
                ((TextView) use).setTypeface(MusicSysConfig.TextFont);
            }
            playIcon = itemView.findViewById(R.id.btn_play);
            stopIcon = itemView.findViewById(R.id.btn_stop);
            leftTime = (TextView) itemView.findViewById(R.id.txt_play_left);
            leftTime.setTypeface(MusicSysConfig.TextFont);
            progress = (SeekBar) itemView.findViewById(R.id.view_play_music_controller);
            rightTime = (TextView) itemView.findViewById(R.id.txt_play_right);
            rightTime.setTypeface(MusicSysConfig.TextFont);
            // With this configuration the playback times use the time font instead of the text
            // font.
            if (MusicSysConfig.isVlogu) {
                rightTime.setTypeface(MusicSysConfig.TimeFont);
                leftTime.setTypeface(MusicSysConfig.TimeFont);
            }
            prepare_progress = itemView.findViewById(R.id.prepare_progress);
            useLeftTime = (TextView) itemView.findViewById(R.id.use_play_left);
            useLeftTime.setTypeface(MusicSysConfig.TextFont);
            useRightTime = (TextView) itemView.findViewById(R.id.use_play_right);
            useRightTime.setTypeface(MusicSysConfig.TextFont);
            musicControllerView = (SeekBar) itemView.findViewById(R.id.view_use_play_music_controller);
            fl_music_use = (FrameLayout) itemView.findViewById(R.id.fl_music_use);

            fl_music_download = (FrameLayout) itemView.findViewById(R.id.fl_music_download);
            fl_download_progress = (FrameLayout) itemView.findViewById(R.id.fl_download_progress);
            download_done = (ImageView) itemView.findViewById(R.id.img_download_done);

            // Smaller copy and use text under a German locale.
            if ("de".equals(Locale.getDefault().getLanguage())) {
                copy.setTextSize(10);
                if (use instanceof TextView) {
                    ((TextView) use).setTextSize(14);
                }
            }
        }
    }

    /**
     * Wraps the MediaPlayer with a flag that is true from startMusic until prepare or error.
     * Callers skip pause, start, seek and stop while it is set. isCallRelease records a release
     * requested during that window so it can be carried out once prepare completes.
     */
    private class MyMediaPlayer {
        private boolean playInitializing = false;
        private MediaPlayer mediaPlayer;
        private boolean isCallRelease = false;

        MyMediaPlayer() {
            mediaPlayer = new MediaPlayer();
        }

        boolean isPlayInitializing() {
            return playInitializing;
        }

        /**
         * Returns 0 if the player throws, for example before a data source is set.
         */
        int getDuration() {
            try {
                return mediaPlayer.getDuration();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return 0;
        }

        void setPlayInitializing(boolean playInitializing) {
            this.playInitializing = playInitializing;
        }

        MediaPlayer getMediaPlayer() {
            return mediaPlayer;
        }

        /**
         * Detaches the prepared and buffering listeners before stopping; nothing happens while
         * preparing.
         */
        void stop() {
            if (!playInitializing) {
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnBufferingUpdateListener(null);
                mediaPlayer.stop();
            }
        }

        /**
         * While preparing, nothing is released and isCallRelease stays true. The prepared listener
         * sees this and calls release again after clearing the flag.
         */
        void release() {
            isCallRelease = true;
            try {
                if (mediaPlayer != null && !playInitializing) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    isCallRelease = false;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        boolean isCallRelease() {
            return isCallRelease;
        }
    }

    /**
     * Loads and plays a URL or local path in the shared player. It recreates the player and timer
     * if rcycMusic cleared them.
     */
    public void startMusic(String url, final int position) {
        try {
            if (mediaPlayer == null)
                mediaPlayer = new MyMediaPlayer();
            final MyMediaPlayer player = mediaPlayer;
            if (timer == null)
                timer = new Timer();
            isPlay = true;
            // Flagged before reset, so taps, seeks and pauses are ignored until prepare or error.
            player.setPlayInitializing(true);
            // reset returns the player to the idle state so a new data source can be set after a
            // previous track.
            player.getMediaPlayer().reset();
            player.getMediaPlayer().setDataSource(ServerHosts.map(url));
            player.getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Clears the flag on error so later taps are accepted. Returning false lets
            // MediaPlayer go on to its completion callback.
            player.getMediaPlayer().setOnErrorListener((mp, what, extra) -> {
                player.setPlayInitializing(false);
                return false;
            });
            player.getMediaPlayer().prepareAsync();
            player.getMediaPlayer().setOnBufferingUpdateListener((mp, percent) -> {
                Iterator<MyHolder> iterator = myHolderList.iterator();
                while (iterator.hasNext()) {
                    MyHolder myHolder = iterator.next();
                    if (mediaPlayer != null) {
                        int duration = player.getDuration();
                        myHolder.progress.setMax(duration);
                        // Buffered share shown as secondary progress. For example, a 200,000 ms
                        // track 40% buffered gives 80,000.
                        myHolder.progress.setSecondaryProgress((int) (duration * (percent / (float) (100))));
                    }
                }
            });
            // A release requested during prepare is carried out now. Otherwise playback starts
            // only if this position is still selected and play is still wanted; if not, the player
            // stays prepared and silent.
            player.getMediaPlayer().setOnPreparedListener(mp -> {
                if (player.isCallRelease()) {
                    player.setPlayInitializing(false);
                    player.release();
                    return;
                }
                if (selectPos == position) {
                    player.setPlayInitializing(false);
                    if (player.isCallRelease()) {
                        player.release();
                        return;
                    }
                    if (isPlay) {
                        mp.start();
                        // The loop spans the whole track, from 0 to its duration.
                        startTime = 0L;
                        isFirstPlay = true;
                        notifyItemChanged(position);
                        try {
                            endTime = mp.getDuration();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            });
            // Polls every 500 ms after a 500 ms delay. It works only while isPlay is set and posts
            // to the handler so views are changed on the thread that built the adapter.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isPlay) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Only a prepared player is read. For example, with endTime
                                // 180,000 ms, a poll at 179,450 ms or later seeks back to
                                // startTime.
                                if (mediaPlayer != null && !mediaPlayer.isPlayInitializing()) {
                                    setNowPlayTime(mediaPlayer.getMediaPlayer().getCurrentPosition());
                                    // Jump back to the start shortly before the end so playback loops
                                    if (mediaPlayer.getMediaPlayer().getCurrentPosition() >= (endTime - 550)) {
                                        mediaPlayer.getMediaPlayer().seekTo((int) startTime);
                                    }
                                }
                            }
                        });
                    }
                }
            }, 500, 500);
        } catch (Exception e) {
            // On a setup failure the flag is cleared so later taps are not blocked.
            if (mediaPlayer != null)
                mediaPlayer.setPlayInitializing(false);
            e.printStackTrace();
        }
    }

    /**
     * Offers to open Wi-Fi settings. mContext must be an Activity for this cast, and the dialog
     * image comes from an asset.
     */
    public void showConnWifiDialog() {
        connectWifiDialog = new ConnectWifiDialog((Activity)this.mContext, R.style.Theme_AppCompat_Dialog, AssetBitmapLoader.loadBitmap(this.mContext.getResources(), "ad/img_no_internet_mymovie.png"));
        this.connectWifiDialog.show();
        this.connectWifiDialog.setConnWifiListener(new ConnectWifiDialog.ConnWifiInterface() {
            @Override
            public void onClickCancel() {
                if (OnlineMusicAdapter.this.connectWifiDialog != null) {
                    OnlineMusicAdapter.this.connectWifiDialog.dismiss();
                }
            }

            @Override
            public void onClickConnWifi() {
                // The dismiss listener is dropped because the field is nulled directly on the next
                // lines before settings open.
                OnlineMusicAdapter.this.connectWifiDialog.setOnDismissListener((DialogInterface.OnDismissListener)null);
                OnlineMusicAdapter.this.connectWifiDialog.dismiss();
                OnlineMusicAdapter.this.connectWifiDialog = null;
                OnlineMusicAdapter.this.mContext.startActivity((new Intent()).setAction("android.settings.WIFI_SETTINGS"));
            }
        });
        this.connectWifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any other dismissal also clears the reference, so onClickCancel finds null
                // afterwards.
                OnlineMusicAdapter.this.connectWifiDialog = null;
            }
        });
    }
}
