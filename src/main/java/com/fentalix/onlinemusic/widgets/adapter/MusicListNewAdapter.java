/*
 * Shows a list of MusicRes tracks in a RecyclerView and tracks one selected track whose row
 * expands with a rotating icon, a play indicator, a seek bar and a use button. In NATIVE mode the
 * list gets an extra header row at adapter position 0 that opens a search, so a track's data index
 * is its adapter position minus one, and every refresh adds that offset back. Row clicks change
 * the selection and ask MusicAdapterListener to start or stop playback. The player then pushes
 * elapsed and total time through setNowPlayTime and setTotalTimeStr, and seek-bar drags are
 * reported through MusicLocalSeekBarListener. The play indicator is chosen from listener.isPlay()
 * at bind time, so setListener should be called before rows are bound.
 */
package com.fentalix.onlinemusic.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.MusicListFragment;
import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.view.PlayMusicControllerNewView;
import com.fentalix.onlinemusic.view.VoicePlayingIcon;

import util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class MusicListNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index into musicResList of the selected track, or -1 when none is selected; in NATIVE mode
     * its adapter position is playPos + 1.
     */
    private int playPos = -1;
    private List<MusicRes> musicResList;
    private Context context;
    /**
     * Formats millisecond values as minutes:seconds; the GMT zone keeps the local offset out of
     * the result, so 125000 ms gives "02:05".
     */
    private SimpleDateFormat formatter;
    private PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener;
    /**
     * Latest playback times, cached so that rows bound later still show the current values.
     */
    private String nowTimeStr;
    private String totalTimeStr;
    private long nowTime;
    private long totalTime;
    /**
     * Every MusicHolder ever created; the time setters write to all of them, not only to the
     * selected row.
     */
    private List<MusicHolder> musicHolderList;
    private MusicListFragment.MusicType musicType;

    private MusicLocalSeekBarListener musicLocalSeekBarListener;
    /**
     * Holder last bound as the selected row; it may since have been recycled for another position,
     * which setPauseImg checks before using it.
     */
    private MusicHolder seletedHolder;

    public MusicListNewAdapter(Context context, List<MusicRes> musicResList, MusicListFragment.MusicType musicType) {
        this.context = context;
        this.musicResList = musicResList;
        this.musicType = musicType;
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        musicHolderList = new ArrayList<>();
    }

    private MusicAdapterListener listener;

    /**
     * Replaces the static play image with the animated VoicePlayingIcon.
     */
    private void setPlayIconAnim(MusicHolder holder) {
        holder.playImage.setVisibility(View.GONE);
        holder.voicePlayingIcon.setVisibility(View.VISIBLE);
        holder.voicePlayingIcon.start();

    }

    /**
     * Restores the static play image and stops the animated icon, the reverse of setPlayIconAnim.
     */
    private void setPlayIconAnimStop(MusicHolder holder) {
        holder.playImage.setImageResource(R.mipmap.ic_music_icon4);
        holder.playImage.setVisibility(View.VISIBLE);
        holder.voicePlayingIcon.setVisibility(View.GONE);
        holder.voicePlayingIcon.stop();
    }

    /**
     * Clears the selection without calling the listener, and only redraws the old row, mapped to
     * its adapter position.
     */
    public void cancelPlay() {
        int oldPos = playPos;
        playPos = -1;
        if (oldPos != -1) {
            if (musicType == MusicListFragment.MusicType.NATIVE) {
                notifyItemChanged(oldPos + 1);
            } else {
                notifyItemChanged(oldPos);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (null != musicResList) {
           // NATIVE reserves one extra slot for the header row at position 0.
           if (musicType == MusicListFragment.MusicType.NATIVE) {
               return musicResList.size() + 1;
           } else {
               return musicResList.size();
           }
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // ASSETS lists contain only track rows (type 0); otherwise position 0 gets type 1, the
        // header row.
        if (musicType == MusicListFragment.MusicType.ASSETS) {
            return 0;
        }
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MusicHolder) {
            if (musicType == MusicListFragment.MusicType.NATIVE) {
                // Converts the adapter position to a data index by skipping the header.
                position--;
            }
            final MusicHolder musicHolder = (MusicHolder) holder;
            final MusicRes musicRes = musicResList.get(position);
            // Holders are recycled, so every view is first reset to the unselected look before the
            // selected case is applied.
            musicHolder.iconImage.setImageResource(R.mipmap.ic_music_icon2);
            musicHolder.iconImage.setBackgroundResource(R.mipmap.ic_music_icon1);
            musicHolder.use_info.setVisibility(View.GONE);
            musicHolder.rl_copy.setVisibility(View.GONE);
            musicHolder.nameText.setSelected(false);
            musicHolder.tv_time.setText(formatter.format(musicRes.getMusicTotalTime()));
            musicHolder.nameText.setText(musicRes.getMusicName());
            musicHolder.del.setVisibility(View.GONE);

            // Selected row: starts the rotation, shows the controls and remembers this holder; the
            // play indicator then follows whether the listener reports playback as running.
            if (playPos == position) {
                //选中的
                Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.id_rotate);
                musicHolder.iconImage.clearAnimation();
                musicHolder.iconImage.startAnimation(operatingAnim);
                musicHolder.iconImage.setImageResource(R.mipmap.ic_music_icon2);
                musicHolder.nameText.setSelected(true);
                seletedHolder = musicHolder;
                musicHolder.use.setVisibility(View.VISIBLE);
                musicHolder.second_info.setVisibility(View.VISIBLE);
                musicHolder.playButton.setVisibility(View.VISIBLE);
                if (null != listener) {
                    if (listener.isPlay()) {
                        setPlayIconAnim(musicHolder);
                    } else {
                        musicHolder.iconImage.clearAnimation();
                        setPlayIconAnimStop(musicHolder);
                    }
                }
                musicHolder.img_mark.setVisibility(View.VISIBLE);

            } else {
                // Unselected row: animations stopped and controls hidden.
                musicHolder.iconImage.clearAnimation();
                musicHolder.use.setVisibility(View.GONE);
                musicHolder.second_info.setVisibility(View.GONE);
                musicHolder.playButton.setVisibility(View.GONE);
                musicHolder.iconImage.clearAnimation();
                setPlayIconAnimStop(musicHolder);
                musicHolder.img_mark.setVisibility(View.GONE);
            }

            // Every row gets the same shared playback time, but it is only visible in the selected
            // row where second_info is shown.
            musicHolder.timeRightText.setText(totalTimeStr);
            musicHolder.timeLeftText.setText(nowTimeStr);
            musicHolder.playMusicControllerView.setMax((int) totalTime);
            musicHolder.playMusicControllerView.setProgress((int) nowTime);
            // Data index captured for the click handlers, which are recreated on every bind.
            final int finalPosition = position;
            musicHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row stops it and deselects it. Tapping another row
                    // starts that track, redraws the previous row, then the new one. Example in
                    // NATIVE mode: playPos 2, tap on index 5, so adapter items 3 and 6 are
                    // redrawn.
                    if (null != listener) {
                        if (playPos == finalPosition) {
                            listener.stopPlayMusicRes(musicRes);
                            playPos = -1;
                            if (musicType == MusicListFragment.MusicType.NATIVE) {
                                notifyItemChanged(finalPosition + 1);
                            } else {
                                notifyItemChanged(finalPosition);
                            }
                        } else {
                            listener.startPlayMusicRes(musicRes);
                            if (playPos != -1){
                                if (musicType == MusicListFragment.MusicType.NATIVE) {
                                    notifyItemChanged(playPos + 1);
                                } else {
                                    notifyItemChanged(playPos);
                                }
                            }
                            playPos = finalPosition;
                            if (musicType == MusicListFragment.MusicType.NATIVE) {
                                notifyItemChanged(finalPosition + 1);
                            } else {
                                notifyItemChanged(finalPosition);
                            }
                        }
                    }
                }
            });
            // Forwards the play button view to the listener.
            musicHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.clickPlayButton(v);
                    }
                }
            });

            // Hands the bound track to the listener when the use button is tapped.
            musicHolder.use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.use(musicRes);
                }
            });
        } else if (holder instanceof HeadHolder) {
            // The header row only opens the music search.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onSearchMusic();
                    }
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = View.inflate(context, R.layout.item_download_music_list, null);
            MusicHolder holder = new MusicHolder(view);
            musicHolderList.add(holder);
            return holder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_scan, null, true);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp(context, 74));
            view.setLayoutParams(params);
            return new HeadHolder(view);
        }
    }

    public void setListener(MusicAdapterListener listener) {
        this.listener = listener;
    }


    class HeadHolder extends RecyclerView.ViewHolder {

        public HeadHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of one track row; the fields are read directly by the adapter's bind and
     * time-update code.
     */
    public class MusicHolder extends RecyclerView.ViewHolder {

        View itemLayout;
        ImageView iconImage;
        TextView nameText;
        View playLayout;
        SeekBar playMusicControllerView;
        TextView timeLeftText;
        TextView timeRightText;
        View playButton;
        ImageView playImage;
        private View dividing_line;
        private VoicePlayingIcon voicePlayingIcon;
        private ImageView img_mark;
        private TextView tv_time;
        private TextView use_info;
        private RelativeLayout rl_copy;
        private FrameLayout del;
        private TextView use;
        private View second_info;

        public MusicHolder(View itemView) {
            super(itemView);
            dividing_line = itemView.findViewById(R.id.view_line);
            voicePlayingIcon = itemView.findViewById(R.id.voice_play);
            // The view with id dividing_line is always hidden in this list.
            itemView.findViewById(R.id.dividing_line).setVisibility(View.GONE);
            img_mark = itemView.findViewById(R.id.img_mark);
            tv_time = itemView.findViewById(R.id.tv_time);
            use_info = itemView.findViewById(R.id.use_info);
            rl_copy = itemView.findViewById(R.id.rl_copy);
            itemLayout = itemView.findViewById(R.id.item_layout);
            iconImage = itemView.findViewById(R.id.img_music_icon);
            nameText = itemView.findViewById(R.id.txt_music_name);
            playLayout = itemView.findViewById(R.id.view_play_music_controller_layout);
            playMusicControllerView = itemView.findViewById(R.id.view_play_music_controller);
            timeLeftText = itemView.findViewById(R.id.txt_play_left);
            timeRightText = itemView.findViewById(R.id.txt_play_right);
            playButton = itemView.findViewById(R.id.btn_music_play);
            playImage = itemView.findViewById(R.id.img_music_play);
            use = itemView.findViewById(R.id.music_use);
            del = itemView.findViewById(R.id.download_music_del);
            nameText.setTypeface(MusicSysConfig.TextFont);
            timeLeftText.setTypeface(MusicSysConfig.TextFont);
            timeRightText.setTypeface(MusicSysConfig.TextFont);
            second_info = itemView.findViewById(R.id.second_info);
            // German devices get a 14-size label on the use button.
            if ("de".equals(Locale.getDefault().getLanguage())) {
                use.setTextSize(14);
            }
            // Only the start and the end of a drag are reported; the progress at release is in the
            // same units as setMax, the total time in milliseconds.
            playMusicControllerView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (null != musicLocalSeekBarListener) {
                        musicLocalSeekBarListener.startTracking();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (null != musicLocalSeekBarListener) {
                        musicLocalSeekBarListener.stopTracking(seekBar.getProgress());
                    }
                }
            });

            // Fixes the expanded area's height at 60 dp, full width.
            int height = DensityUtils.dp(MusicListNewAdapter.this.context, 60);
            second_info.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    public void setMusicLocalSeekBarListener(MusicLocalSeekBarListener musicLocalSeekBarListener) {
        this.musicLocalSeekBarListener = musicLocalSeekBarListener;
    }

    /**
     * Stores and formats the time first, then raises values below 1000 to 999 for the seek bars
     * only. Example: 400 ms shows the label "00:00", while the bar is set to 999; the stored field
     * keeps 400.
     */
    public void setNowPlayTime(long nowTime) {
        this.nowTime = nowTime;
        this.nowTimeStr = formatter.format(nowTime);
        if (nowTime < 1000) {
            nowTime = 999;
        }
        for (MusicHolder musicHolder : musicHolderList) {
            musicHolder.playMusicControllerView.setProgress((int) nowTime);
            musicHolder.timeLeftText.setText(nowTimeStr);
        }
    }

    public void setOnMusicPlayControllerListener(PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    /**
     * Starts the rotation and the animated play icon, but only if the remembered holder is still
     * bound at the selected adapter position, so a recycled holder is not animated.
     */
    public void setPauseImg() {
        int selectedAdapterPos = musicType == MusicListFragment.MusicType.NATIVE ? playPos + 1 : playPos;
        if (seletedHolder != null && playPos != -1
                && seletedHolder.getAdapterPosition() == selectedAdapterPos) {
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.id_rotate);
            seletedHolder.iconImage.clearAnimation();
            seletedHolder.iconImage.startAnimation(operatingAnim);
            setPlayIconAnim(seletedHolder);
        }
    }

    /**
     * Stops the rotation and shows the static play image on the remembered holder; there is no
     * position check here.
     */
    public void setPlayImg() {
        if (seletedHolder != null) {
            seletedHolder.iconImage.clearAnimation();
            setPlayIconAnimStop(seletedHolder);
        }
    }

    /**
     * Sets the selection without calling the listener and redraws only the new row, mapped to its
     * adapter position.
     */
    public void setPlayPos(int playPos) {
        this.playPos = playPos;
        if (musicType == MusicListFragment.MusicType.NATIVE) {
            notifyItemChanged(playPos + 1);
        } else {
            notifyItemChanged(playPos);
        }
    }

    /**
     * Sets the seek-bar maximum and the total-time label on every created row; the value is cast
     * to int, so it is in milliseconds.
     */
    public void setTotalTimeStr(long totalTime) {
        this.totalTime = totalTime;
        totalTimeStr = formatter.format(totalTime);
        for (MusicHolder musicHolder : musicHolderList) {
            musicHolder.playMusicControllerView.setMax((int) totalTime);
            musicHolder.timeRightText.setText(totalTimeStr);
        }

    }

    /**
     * Callbacks for row, play-button, search and use taps. isPlay() is asked during binding to
     * choose the play indicator.
     */
    public interface MusicAdapterListener {

        //点击item播放
        void startPlayMusicRes(MusicRes musicRes);

        //点击item停止
        void stopPlayMusicRes(MusicRes musicRes);

        //点击播放按钮
        void clickPlayButton(View view);

        boolean isPlay();

        // 搜索音乐
        void onSearchMusic();

        // 使用
        void use(MusicRes musicRes);
    }

    /**
     * Receives seek-bar drags; stopTracking gets the released progress in milliseconds.
     */
    public interface MusicLocalSeekBarListener {
        void startTracking();

        void stopTracking(int progress);
    }

}
