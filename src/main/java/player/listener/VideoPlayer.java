/*
 * Contract a video player offers its callers: a playback lifecycle ending in release, position and
 * time queries, surface and data-source setup, speed and mute state, and access to its PlayerView.
 * Events come back through the nested listener interfaces.
 */
package player.listener;

import android.graphics.SurfaceTexture;

import media.VideoInfo;

public interface VideoPlayer {
    void release();
    /**
     * Current position and duration are int, while buffered position, played time and total time
     * are long.
     */
    int getCurrentPosition();
    int getDuration();
    long getBufferedPosition();

    void prepare();

    void start();
    void seekTo(long position);
    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    void setPlaybackListener(PlaybackListener listener);
    void setDataSource(boolean isUri, String path);
    boolean setSpeed(float speed);
    boolean setDataSourceConfig(com.bykv.vk.openvk.ez.ez.ez.hxw.b_2 config);
    boolean isPlaying();
    void pause();
    boolean isReleased();
    PlayerView getPlayerView();

    long getPlayedTime();

    long getTotalTime();

    VideoInfo getVideoInfo();

    boolean isMuted();

    void stop();

    /**
     * Size, state and mute listeners are declared here, but no setter for them appears in this
     * interface.
     */
    interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    interface StateListener {
        void onPrepared();

        void onCompleted();

        void onPlay();

        void onPause();

        void onProgress(long playPosition, long totalProgress);
    }

    interface MuteListener {
        /**
         * 静音模式切换
         *
         * @param isMute 是否静音模式，true 静音
         */
        void onMuteChanged(boolean isMute);
    }

    /**
     * The only nested listener that this interface lets callers register, through
     * setPlaybackListener.
     */
    interface PlaybackListener {
        /**
         * 播放错误
         */
        void onError();

        /**
         * 停止播放
         */
        void onStop();

        /**
         * 缓冲区更新
         *
         * @param position      当前区域
         * @param bufferPercent 缓冲百分比
         */
        void onBufferUpdate(long position, int bufferPercent);

        /**
         * 卡顿状态切换
         */
        void onBufferingChanged(long isBuffering, int bufferPercent);

        /**
         * 播放时间更新
         *
         * @param playTime  当前播放时长
         * @param totalTime 总的播放时长
         */
        void onTimeUpdate(long playTime, long totalTime);
    }
}
