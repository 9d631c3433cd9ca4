/*
 * Keeps one selection, playPos, and when it moves only the affected rows are redrawn through
 * notifyItemChanged. Playback itself sits behind DownloadAdapterListener: the adapter asks it to
 * start or stop a track and reads its isPlay() when binding the selected row. Position and length
 * arrive through setNowPlayTime and setTotalTimeStr. Those setters store them for later binds and
 * also push them into every holder ever created, so the selected row updates without a rebind. The
 * bar's maximum comes from setTotalTimeStr, so a position past it shows at the bar's end.
 */
package com.fentalix.onlinemusic.widgets.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.view.PlayMusicControllerNewView;
import com.fentalix.onlinemusic.view.VoicePlayingIcon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import util.DensityUtils;

/**
 * The downloaded-music list: one row per track of the live list it is given. Tapping a row selects
 * it and loads the track (DownloadAdapterListener.startPlayMusicRes), tapping it again stops it;
 * the selected row shows the play button, the position bar and times, copy, delete and use.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadHolder> {

    private final Context context;
    private final List<MusicRes> musicResList;
    /**
     * One SimpleDateFormat reused for every row and every time update.
     */
    private final SimpleDateFormat formatter;
    // Index of the selected track, -1 for none.
    private int playPos = -1;
    /**
     * Last position and length, shared by all rows; each bind copies them into its row, whether or
     * not it is selected.
     */
    private String nowTimeStr = "00:00";
    private String totalTimeStr = "00:00";
    private long nowTime;
    private long totalTime;
    /**
     * Every holder created, never removed; the time setters walk this list to update rows without
     * rebinding.
     */
    private final List<DownloadHolder> holders = new ArrayList<>();
    /**
     * Holder of the selected row while bound, so setPauseImg and setPlayImg can restyle it
     * directly.
     */
    private DownloadHolder selectedHolder;
    private DownloadAdapterListener listener;
    private DownloadSeekBarListener downloadSeekBarListener;
    private PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener;

    public DownloadListAdapter(Context context, List<MusicRes> musicResList) {
        this.context = context;
        this.musicResList = musicResList;
        // Times are milliseconds shown as minutes and seconds of elapsed time.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        // UTC, so a duration is not shifted by the device's time zone: 83000 ms formats as 01:23.
        // An hour or more wraps, since only minutes and seconds are shown: 3690000 ms shows 01:30.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @Override
    public int getItemCount() {
        return musicResList == null ? 0 : musicResList.size();
    }

    @NonNull
    @Override
    public DownloadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes of the XML root are not applied.
        DownloadHolder holder = new DownloadHolder(View.inflate(context, R.layout.item_download_music_list, null));
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadHolder holder, int position) {
        final MusicRes musicRes = musicResList.get(position);
        holder.nameText.setText(musicRes.getMusicName());
        holder.timeText.setText(formatter.format(musicRes.getMusicTotalTime()));
        holder.iconImage.setImageResource(R.mipmap.ic_music_icon2);
        holder.iconImage.setBackgroundResource(R.mipmap.ic_music_icon1);
        // Every visibility is set in both cases because holders are reused and would keep another
        // row's state.
        boolean selected = playPos == position;
        int shown = selected ? View.VISIBLE : View.GONE;
        holder.secondInfo.setVisibility(shown);
        holder.use.setVisibility(shown);
        holder.del.setVisibility(shown);
        holder.copy.setVisibility(shown);
        holder.playButton.setVisibility(shown);
        holder.mark.setVisibility(shown);
        holder.nameText.setSelected(selected);
        // Stops any spin left from a reused holder before the state below may restart it.
        holder.iconImage.clearAnimation();
        if (selected) {
            selectedHolder = holder;
            // Shows as playing only if the listener reports playback; with no listener the row is
            // selected but shown stopped.
            if (listener != null && listener.isPlay()) {
                setPlaying(holder);
            } else {
                setStopped(holder);
            }
        } else {
            // A reused holder that now shows another row is no longer the selected one.
            if (selectedHolder == holder) {
                selectedHolder = null;
            }
            setStopped(holder);
        }
        holder.timeLeftText.setText(nowTimeStr);
        holder.timeRightText.setText(totalTimeStr);
        // The seek bar works in ms; the int cast covers tracks up to about 24 days.
        holder.seekBar.setMax((int) totalTime);
        holder.seekBar.setProgress((int) nowTime);

        // Tapping the selected row stops it and clears playPos; tapping another row starts it and
        // rebinds the old and new rows, for example rows 2 and then 5 when moving from 2 to 5.
        holder.itemLayout.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (playPos == position) {
                listener.stopPlayMusicRes(musicRes);
                playPos = -1;
                notifyItemChanged(position);
            } else {
                // Started before the rebinds, so when they run the listener's isPlay() can already
                // report the new track.
                listener.startPlayMusicRes(musicRes);
                int old = playPos;
                playPos = position;
                if (old != -1) {
                    notifyItemChanged(old);
                }
                notifyItemChanged(position);
            }
        });
        holder.playButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.clickPlayButton(v);
            }
        });
        holder.use.setOnClickListener(v -> {
            if (listener != null) {
                listener.use(musicRes);
            }
        });
        holder.del.setOnClickListener(v -> {
            if (listener != null) {
                // delete and copy receive the position captured at this bind, not the MusicRes.
                listener.delete(position);
            }
        });
        holder.copy.setOnClickListener(v -> {
            if (listener != null) {
                listener.copy(position);
            }
        });
    }

    /**
     * Rotates the icon, hides the static play image and animates the bars.
     */
    private void setPlaying(DownloadHolder holder) {
        holder.iconImage.clearAnimation();
        holder.iconImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.id_rotate));
        holder.playImage.setVisibility(View.GONE);
        holder.voicePlayingIcon.setVisibility(View.VISIBLE);
        holder.voicePlayingIcon.start();
    }

    /**
     * clearAnimation stops the icon's spin; stopping the bars resets them to half height.
     */
    private void setStopped(DownloadHolder holder) {
        holder.iconImage.clearAnimation();
        holder.playImage.setImageResource(R.mipmap.ic_music_icon4);
        holder.playImage.setVisibility(View.VISIBLE);
        holder.voicePlayingIcon.setVisibility(View.GONE);
        holder.voicePlayingIcon.stop();
    }

    /** Shows the selected row as playing. */
    public void setPauseImg() {
        // Does nothing when no selected row is bound, for example when it was scrolled away and
        // its holder reused.
        if (selectedHolder != null) {
            setPlaying(selectedHolder);
        }
    }

    /** Shows the selected row as paused. */
    public void setPlayImg() {
        if (selectedHolder != null) {
            setStopped(selectedHolder);
        }
    }

    /** Clears the selection. */
    public void cancelPlay() {
        // Only the old row is rebound; that rebind also clears selectedHolder when it held that
        // row.
        int old = playPos;
        playPos = -1;
        if (old != -1) {
            notifyItemChanged(old);
        }
    }

    /** Redraws after a track was removed from the list; the selection is dropped. */
    public void deletMusicResList() {
        // The selection is an index, so after a removal it could point at the wrong track; it is
        // dropped and every row rebound.
        playPos = -1;
        selectedHolder = null;
        notifyDataSetChanged();
    }

    /** Redraws after downloads were added to the list. */
    public void addMusicResList() {
        notifyDataSetChanged();
    }

    public void setNowPlayTime(long nowTime) {
        this.nowTime = nowTime;
        nowTimeStr = formatter.format(nowTime);
        // Writes into each holder instead of notifying, so position updates never rebind rows;
        // rows not selected get the same values too.
        for (DownloadHolder holder : holders) {
            holder.seekBar.setProgress((int) nowTime);
            holder.timeLeftText.setText(nowTimeStr);
        }
    }

    /** Length of the selected track (ms): the position bar's maximum and the right-hand time. */
    public void setTotalTimeStr(long totalTime) {
        this.totalTime = totalTime;
        totalTimeStr = formatter.format(totalTime);
        for (DownloadHolder holder : holders) {
            // Sets the maximum on every holder so the positions that follow fall within range.
            holder.seekBar.setMax((int) totalTime);
            holder.timeRightText.setText(totalTimeStr);
        }
    }

    public void setListener(DownloadAdapterListener listener) {
        this.listener = listener;
    }

    public void setDownloadSeekBarListener(DownloadSeekBarListener downloadSeekBarListener) {
        this.downloadSeekBarListener = downloadSeekBarListener;
    }

    public void setOnMusicPlayControllerListener(PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public class DownloadHolder extends RecyclerView.ViewHolder {
        final View itemLayout;
        final ImageView iconImage;
        final TextView nameText;
        final TextView timeText;
        final View secondInfo;
        final SeekBar seekBar;
        final TextView timeLeftText;
        final TextView timeRightText;
        final View playButton;
        final ImageView playImage;
        final VoicePlayingIcon voicePlayingIcon;
        final View mark;
        final View use;
        final View del;
        final View copy;

        DownloadHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            iconImage = itemView.findViewById(R.id.img_music_icon);
            nameText = itemView.findViewById(R.id.txt_music_name);
            timeText = itemView.findViewById(R.id.tv_time);
            secondInfo = itemView.findViewById(R.id.second_info);
            seekBar = itemView.findViewById(R.id.view_play_music_controller);
            timeLeftText = itemView.findViewById(R.id.txt_play_left);
            timeRightText = itemView.findViewById(R.id.txt_play_right);
            playButton = itemView.findViewById(R.id.btn_music_play);
            playImage = itemView.findViewById(R.id.img_music_play);
            voicePlayingIcon = itemView.findViewById(R.id.voice_play);
            mark = itemView.findViewById(R.id.img_mark);
            use = itemView.findViewById(R.id.music_use);
            del = itemView.findViewById(R.id.download_music_del);
            copy = itemView.findViewById(R.id.rl_copy);
            // The use-info area has no role in this list's rows and is hidden once per holder.
            itemView.findViewById(R.id.use_info).setVisibility(View.GONE);
            nameText.setTypeface(MusicSysConfig.TextFont);
            timeLeftText.setTypeface(MusicSysConfig.TextFont);
            timeRightText.setTypeface(MusicSysConfig.TextFont);
            // Gives the second info area full width and a fixed height of 60 dp.
            secondInfo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp(context, 60)));
            // Dragging the position bar pauses; letting go seeks there.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (downloadSeekBarListener != null) {
                        // The listener is looked up per touch, so setDownloadSeekBarListener may
                        // come after holders exist.
                        downloadSeekBarListener.startTracking();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (downloadSeekBarListener != null) {
                        // Reports the release position in the bar's units, the same ms used by
                        // setTotalTimeStr and setNowPlayTime.
                        downloadSeekBarListener.stopTracking(seekBar.getProgress());
                    }
                }
            });
        }
    }

    /**
     * Playback and row actions the adapter hands off; isPlay() is read at bind time to style the
     * selected row.
     */
    public interface DownloadAdapterListener {
        void clickPlayButton(View button);

        void delete(int pos);

        void use(MusicRes musicRes);

        boolean isPlay();

        void startPlayMusicRes(MusicRes musicRes);

        void stopPlayMusicRes(MusicRes musicRes);

        void copy(int pos);
    }

    /**
     * Told when a drag on the position bar starts, and given the final value when it ends.
     */
    public interface DownloadSeekBarListener {
        void startTracking();

        void stopTracking(int seek);
    }
}
