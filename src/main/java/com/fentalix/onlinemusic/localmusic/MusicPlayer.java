/*
 * Wraps one MediaPlayer and keeps its own paused, stopped and prepared flags beside it. play()
 * resumes when paused and otherwise reloads the last path through setDataSource. setDataSource
 * resets the player, prepares it asynchronously and starts playback only in the prepared callback.
 * A completion event reaches the outer listener only once some preparation has finished. Most
 * methods catch every exception and fall back to a default instead of throwing.
 */
package com.fentalix.onlinemusic.localmusic;

import android.media.MediaPlayer;

public class MusicPlayer {
    /**
     * The same player is reused for every track; after release() it cannot be used again.
     */
    private final MediaPlayer mediaPlayer;
    /**
     * Kept so that play() after a stop can load the same file again from the start.
     */
    private String musicPath;
    // 添加字段来跟踪 MediaPlayer 的状态
    private boolean isPrepared;
    private boolean isStopped;
    private boolean isPaused;

    public MusicPlayer() {
        this.mediaPlayer = new MediaPlayer();
        // Set the OnCompletionListener
        mediaPlayer.setOnCompletionListener(mp -> {
            // The listener field is read when the event fires, so a listener set after
            // construction is still called. A completion before any successful prepare is dropped.
            if (isPrepared && onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        });
    }

    public int getCurrentPosition() {
        try {
            // MediaPlayer throws in some states, such as after release, so 0 stands for "no
            // progress" here.
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            return 0; // 返回0，表示获取进度失败，返回一个默认值
        }
    }

    public int getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            return 0; // 返回0，表示获取时长失败，返回一个默认值
        }
    }

    public boolean isPaused() {
        return isPaused;
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
            return false; // 出现异常时返回 false 作为默认值
        }
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public boolean isStopped() {
        return isStopped;
    }

    public void pause() {
        try {
            // isPaused is set only when a pause really happened, so play() then resumes rather
            // than reloading.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause(); // 调用 MediaPlayer 的 pause() 方法暂停播放
                isPaused = true; // 设置暂停状态为 true
            }
        } catch (Exception e)  {
            // 忽略异常
        }
    }

    public void play() {
        try {
            if (!mediaPlayer.isPlaying()) {
                // Paused resumes from the current position; any other state, such as stopped or
                // never started, reloads musicPath and starts from the beginning.
                if (isPaused) { // 检查是否处于暂停状态
                    mediaPlayer.start(); // 调用 MediaPlayer 的 start() 方法继续播放
                    isPaused = false; // 设置暂停状态为 false
                } else {
                    setDataSource(musicPath); // 设置音乐数据源并准备播放
                }
            }
        } catch (Exception e)  {
            // 忽略异常
        }
    }

    public void release() {
        try {
            // reset() is not guarded itself, so its failure is caught here to make sure the player
            // is still released.
            reset();
        } catch (Exception e) {
            // 忽略异常
        }
        mediaPlayer.release();
    }

    public void reset() {
        // Stop followed by reset returns the player to its idle state, from which a new data
        // source can be set; unlike the other methods, exceptions here reach the caller.
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    public void seekTo(int pos) {
        try {
            mediaPlayer.seekTo(pos); // 设置播放位置
        } catch (Exception e) {
            // 忽略异常
        }
    }

    public void setDataSource(String musicPath) {
        if ( mediaPlayer.isPlaying() ) {
            mediaPlayer.stop(); // 如果正在播放，则停止当前播放
        }
        // Reset is required before setDataSource can be called on a player that already holds a
        // source.
        mediaPlayer.reset();
        this.musicPath = musicPath;
        try {
            mediaPlayer.setDataSource(musicPath);
            // Returns before the track is ready, so isPlaying() stays false until the prepared
            // callback below starts it.
            mediaPlayer.prepareAsync(); // 推荐使用异步准备方法

            // 准备完成后的回调
            mediaPlayer.setOnPreparedListener(mp -> {
                mediaPlayer.start(); // 音乐准备完成后开始播放
                // All three flags are set only here, once preparation has finished.
                isPrepared = true;
                isPaused = false;
                isStopped = false;
            });
        } catch (Exception e) {
            // 忽略异常
        }
    }

    /**
     * Null until set; completions are then ignored.
     */
    private OnCompletionListener onCompletionListener;
    public interface OnCompletionListener {
        void onCompletion();
    }
    // Method to set a listener for MediaPlayer completion
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void stop() {
        try {
            // Also stops from the paused state. Clearing isPaused makes the next play() reload the
            // file instead of resuming.
            if (mediaPlayer.isPlaying() || isPaused) {
                mediaPlayer.stop(); // 调用 MediaPlayer 的 stop() 方法停止播放
                isStopped = true; // 设置停止状态为 true
                isPaused = false;
            }
        } catch (Exception e)  {
            // 忽略异常
        }
    }
}
