/*
 * Lists local music tracks followed by a footer row, or a single placeholder row when there are
 * none, and tracks one selected row as the playing one. Tapping an unselected row asks
 * MusicLocalListener to play it and redraws the old and new selected rows; the selected row shows
 * the collect button and a disc that spins while GetPlayStatusListener reports playing. As a
 * MusicControllerListener, the adapter redraws the selected row on play and pause so the spin
 * follows the player. Favorite taps flip the row's heart, report to the listener and store the
 * flag on the Music object.
 */
package mobi.alriro.collagequick.activity.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.localmusic.models.Music;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.MusicControllerView;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.utils.TimeConvert;

/**
 * 音乐数据列表适配器
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> implements MusicControllerView.MusicControllerListener {
    //为RecyclerView添加不同的item类型：普通项、结尾项与列表为空时的占位项
    private final static int ITEM_TYPE_NORMAL = 0;
    private final static int ITEM_TYPE_END = 1;
    private final static int ITEM_TYPE_EMPTY = 2;
    /**
     * -1 means no row is selected yet; it holds an adapter position, so it is not shifted when the
     * list is replaced.
     */
    public int selectedPosition = -1;
    public MusicLocalListener listener;
    private GetPlayStatusListener getPlayStatusListener;
    private final List<Music> musicList = new ArrayList<>();

    /**
     * One animation instance shared by every row; each later onCreateViewHolder replaces it.
     */
    private Animation rotate;

    public void clearMusicList() {
        int count = musicList.size();
        musicList.clear();
        // Removes exactly as many rows as there were tracks before clearing.
        notifyItemRangeRemoved(0, count);
    }

    @Override
    public int getItemCount() {
        // There is always one more row than tracks: the footer after them, or the placeholder when
        // empty. Three tracks give four rows, with type END at position 3.
        if (musicList.isEmpty()) {
            return 1;
        }
        return musicList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (musicList.isEmpty()) {
            return ITEM_TYPE_EMPTY;
        }
        if (position < musicList.size()) {
            return ITEM_TYPE_NORMAL;
        } else {
            return ITEM_TYPE_END;
        }
    }

    public void setMusicList(List<Music> musicList1) {
        if (musicList1 != null) {
            musicList.clear();
            musicList.addAll(musicList1);

            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, so changes made by the caller bypass the change
     * notifications.
     */
    public List<Music> getMusicList() {
        return musicList;
    }


    public void setListener(MusicLocalListener listener) {
        this.listener = listener;
    }

    public void setGetPlayStatusListener(GetPlayStatusListener getPlayStatusListener) {
        this.getPlayStatusListener = getPlayStatusListener;
    }

    public interface MusicLocalListener {
        void playMusic(Music music);

        void favoriteMusic(Music music);

        void cancelFavoriteMusic(Music music);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == ITEM_TYPE_NORMAL) {
            Music music = musicList.get(position);
            // Strips the prefix anywhere in the title, so "audio_rain" shows as "rain".
            holder.musicName.setText(music.getTitle().replace("audio_", ""));
            String duration = TimeConvert.convertDurationToHMS(music.getDuration());
            holder.musicDuration.setText(duration);
            // 重置CD图标与底盘
            holder.musicCD.setImageResource(R.mipmap.music_cd);
            holder.musicCD.setBackgroundResource(R.mipmap.music_cd_b);

            // Holders are reused, so the disc images are reset above before the selected or
            // unselected look is applied.
            if (position == selectedPosition) {
                holder.itemView.setBackgroundColor(Color.parseColor("#2D2D2D"));
                // 选中的item则将收藏按钮显示出来，未选中则隐藏
                holder.collect.setVisibility(View.VISIBLE);
                holder.musicCD.setImageResource(R.mipmap.music_cd);
                holder.musicCDB.setVisibility(View.VISIBLE);
                // 根据播放状态启动或停止CD旋转动画
                if (getPlayStatusListener != null) {
                    // Only consulted when a play-status listener is set; without one the disc's
                    // animation is left as it was.
                    if (getPlayStatusListener.isPlaying()) {
                        holder.musicCD.startAnimation(rotate);
                    } else {
                        holder.musicCD.clearAnimation();
                    }
                }
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.collect.setVisibility(View.INVISIBLE);
                holder.musicCD.clearAnimation();
                holder.musicCDB.setVisibility(View.GONE);
            }
            holder.collectImg.setSelected(music.isFavorite());
            holder.itemView.setOnClickListener(v -> {
                // Tapping the already selected row neither restarts playback nor redraws anything.
                if (selectedPosition == position) {
                    return;
                }
                if (listener != null) {
                    listener.playMusic(music);
                }
                // Selecting row 4 after row 1 redraws both, so row 1 loses its highlight and row 4
                // gains it.
                int oldPosition = selectedPosition;
                selectedPosition = position;
                // 更新当前选中的item与原来选中的item
                notifyItemChanged(oldPosition);
                notifyItemChanged(selectedPosition);
            });
            // 切换收藏状态
            holder.collect.setOnClickListener(v -> {
                // The view state is flipped first and then read back to choose favorite or cancel;
                // the Music flag is only updated when a listener is set, so without one the next
                // bind restores the old look.
                holder.collectImg.setSelected(!holder.collectImg.isSelected());

                if (listener != null) {
                    if (holder.collectImg.isSelected()) {
                        listener.favoriteMusic(music);
                        music.setFavorite(true);
                    } else {
                        listener.cancelFavoriteMusic(music);
                        music.setFavorite(false);
                    }
                    notifyItemChanged(selectedPosition);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter keeps no context, so the animation is loaded from the parent's context on
        // each holder creation.
        rotate = AnimationUtils.loadAnimation(parent.getContext(), R.anim.id_rotate);
        View view;
        if (viewType == ITEM_TYPE_NORMAL) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item, parent, false);
        } else if (viewType == ITEM_TYPE_END) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_end_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
        }
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView musicName;
        private final TextView musicDuration;
        private final View collect;
        private final ImageView collectImg;
        private final ImageView musicCD;
        private final ImageView musicCDB;

        public ViewHolder(View view) {
            super(view);
            musicName = view.findViewById(R.id.music_name);
            musicDuration = view.findViewById(R.id.music_duration);
            collect = view.findViewById(R.id.music_collect);
            collectImg = view.findViewById(R.id.music_collect_img);
            musicCD = view.findViewById(R.id.music_cd);
            musicCDB = view.findViewById(R.id.music_cd_b);
        }
    }

    // 暂停时刷新当前选中项，停止CD动画
    @Override
    public void onPauseClicked(Music currentMusic) {
        // The rebind reads isPlaying again, so the selected disc stops or starts spinning to match
        // the player.
        notifyItemChanged(selectedPosition);
    }

    // 播放时刷新当前选中项，启动CD动画
    @Override
    public void onPlayClicked(Music currentMusic) {
        notifyItemChanged(selectedPosition);
    }


    public interface GetPlayStatusListener {
        boolean isPlaying();
    }
}
