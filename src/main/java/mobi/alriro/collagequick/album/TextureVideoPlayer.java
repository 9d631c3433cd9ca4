/*
 * Plays one video into a TextureView through one MediaPlayer, running player work such as
 * creation, setting the source, preparing, pausing and releasing on a thread pool shared by all
 * instances. Public calls set flags such as isPlay and mUri on the caller's thread and queue
 * tasks; those tasks and the player callbacks take mLock, check isReleased, and the callbacks also
 * check that their player is still the current one, so work left over from a dropped player does
 * nothing. Callers set a path with setVideoPath and then call start; if no surface exists yet,
 * start only records isPlay and onSurfaceTextureAvailable begins playback later. stop drops the
 * player so the next start builds a new one, and destroy also sets isReleased, after which start
 * and player creation return at once.
 */
package mobi.alriro.collagequick.album;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import mobi.alriro.collagequick.utils.ServerHosts;

public class TextureVideoPlayer extends TextureView implements TextureView.SurfaceTextureListener {
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private String mUri;
    private MediaPlayer mMediaPlayer;
    /**
     * Whether playback is wanted; onPrepared reads it to decide whether to start once preparation
     * ends.
     */
    private boolean isPlay = false;
    private boolean isPrepared = false;
    private boolean isPreparing = false;
    private boolean isLooping = false;
    /**
     * Set only by destroy; every queued task and callback returns early once it is true.
     */
    private boolean isReleased = false;
    private int mPosition = 0;
    private final Object mLock = new Object();
    /**
     * Static, so all players in the process share these four threads.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(4);
    private PlayStateListener playStateListener;
    private OnPreparedListener onPreparedListener;

    public interface PlayStateListener {
        void onVideoPrepared();

        void onVideoCompletion();

        void onVideoError();
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public TextureVideoPlayer(@NonNull Context context) {
        this(context, null);
        initView();
    }

    public TextureVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    public TextureVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs,
                              @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs with mLock held on the pool. Creates the player if needed and sets the data source only
     * while the player is neither prepared nor preparing, then attaches the current SurfaceTexture
     * by wrapping it in a new Surface and releasing the old one. Any exception is printed and
     * swallowed, which leaves the player unprepared.
     */
    private void ensurePlayerInitializedLocked() {
        if (mMediaPlayer == null) {
            mediaPlayerCreate();
        }
        if (mMediaPlayer == null || isReleased) {
            return;
        }
        try {
            if (!isPrepared && !isPreparing) {
                if (!mMediaPlayer.isPlaying()) {
                    // reset returns the player to its idle state so setDataSource is allowed even
                    // if a source was set before.
                    mMediaPlayer.reset();
                    // URIs starting with http are passed through ServerHosts.map and opened with
                    // the application context; anything else is handed over as a path string.
                    if (mUri.startsWith("http")) {
                        mMediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(ServerHosts.map(mUri)));
                    } else {
                        mMediaPlayer.setDataSource(mUri);
                    }
                }
            }

            if (mSurfaceTexture != null) {
                if (mSurface != null) {
                    mSurface.release();
                }
                mSurface = new Surface(mSurfaceTexture);
                mMediaPlayer.setSurface(mSurface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        setSurfaceTextureListener(this);
    }

    private void mediaPlayerCreate() {

        synchronized (mLock) {
            if (mMediaPlayer != null || isReleased) {
                return;
            }

            mMediaPlayer = new MediaPlayer();
            isPrepared = false;
            isPreparing = false;
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    synchronized (mLock) {
                        // A callback from a player that stop or destroy has already replaced is
                        // ignored.
                        if (isReleased || mMediaPlayer != player) {
                            return;
                        }
                        isPrepared = true;
                        isPreparing = false;
                        // Applies the looping flag as it is now, in case setLooping ran during
                        // preparation.
                        player.setLooping(isLooping);
                        if (isPlay) {
                            player.start();
                        }
                    }
                    // The listeners are called after the lock is released.
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(player);
                    }
                    if (playStateListener != null) {
                        playStateListener.onVideoPrepared();
                    }
                }
            });
            mMediaPlayer.setLooping(isLooping);
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    Log.e("tag", " playVideo mUri=" + mUri + " what=" + what + " extra=" + extra);
                    synchronized (mLock) {
                        if (isReleased || mMediaPlayer != player) {
                            return true;
                        }
                        // Clearing both flags makes the next start reset the player, set the
                        // source again and prepare it anew.
                        isPreparing = false;
                        isPrepared = false;
                    }
                    if (playStateListener != null) {
                        playStateListener.onVideoError();
                    }
                    return true;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    synchronized (mLock) {
                        if (isReleased || mMediaPlayer != player) {
                            return;
                        }
                        // Looping is also done here by seeking to 0 and starting again.
                        if (isLooping) {
                            player.seekTo(0);
                            player.start();
                        } else {
                            isPlay = false;
                            // With isPrepared cleared, the next start sets the source and prepares
                            // again instead of starting the finished player.
                            isPrepared = false;
                            if (playStateListener != null) {
                                playStateListener.onVideoCompletion();
                            }
                        }
                    }
                }
            });
        }
    }

    private void mediaPlayerInit() {
        if (mSurfaceTexture == null || isReleased) {
            return;
        }
        // The URI is captured so the queued task does nothing if setVideoPath changed it in the
        // meantime.
        String uri = mUri;
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        sExecutor.execute(() -> {
            synchronized (mLock) {
                if (isReleased || !TextUtils.equals(uri, mUri)) {
                    return;
                }
                ensurePlayerInitializedLocked();
            }
        });
    }

    public void destroy() {
        // Flags are set before the player is handed off, so tasks already queued see isReleased
        // and return.
        isReleased = true;
        isPlay = false;
        isPrepared = false;
        MediaPlayer playerToRelease = null;
        synchronized (mLock) {
            // The player is detached under the lock and then stopped, reset and released on the
            // pool, keeping those calls off the caller's thread.
            playerToRelease = mMediaPlayer;
            mMediaPlayer = null;
        }
        if (playerToRelease != null) {
            MediaPlayer playerToReleaseFinal = playerToRelease;
            sExecutor.execute(() -> {
                try {
                    playerToReleaseFinal.stop();
                    playerToReleaseFinal.reset();
                    playerToReleaseFinal.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        synchronized (mLock) {
            if (mSurfaceTexture != null) {
                mSurfaceTexture = null;
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
        }
    }

    public int getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public boolean isPreparing() {
        return isPreparing;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        // Completes a start that was asked for before the surface existed.
        if (isPlay) {
            mediaPlayerInit();
            start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (mLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(null);
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            mSurfaceTexture = null;
        }

        // Returning true lets TextureView release the SurfaceTexture, since the player has been
        // detached from it above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void pause() {
        isPlay = false;
        sExecutor.execute(() -> {
            synchronized (mLock) {
                // isPlay is checked again, so a start called after this pause was queued wins.
                if (!isPlay && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            }
        });
    }

    public void setLooping(boolean looping) {
        isLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setPlayStateListener(PlayStateListener l) {
        playStateListener = l;
    }

    public void setVideoPath(String uri, int position) {
        // At the same position, going from an http source to a local one only swaps the URI: the
        // player keeps running, and the local path is used the next time a source is set.
        if (mPosition == position && mUri != null && mUri.startsWith("http")
                && uri != null && !uri.startsWith("http")) {
            mUri = uri;
            return;
        }
        if (mPosition == position && TextUtils.equals(uri, mUri)) {
            return;
        }
        // Any other change drops the current player so the next start builds one for the new URI.
        stop();
        mUri = uri;
        mPosition = position;
    }

    public void setVolume(float volume_l, float volume_r) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume_l, volume_r);
        }
    }

    public void start() {
        if (TextUtils.isEmpty(mUri) || isReleased) {
            return;
        }
        isPlay = true;
        if (mSurfaceTexture != null) {
            sExecutor.execute(() -> {
                synchronized (mLock) {
                    if (isReleased || !isPlay) {
                        return;
                    }
                    ensurePlayerInitializedLocked();
                    // An idle player is marked preparing and prepared asynchronously, and
                    // onPrepared starts it because isPlay is true; a prepared but paused player is
                    // started directly; a player still preparing is left for onPrepared.
                    if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                        if (!isPrepared && !isPreparing) {
                            try {
                                isPreparing = true;
                                mMediaPlayer.prepareAsync();
                            } catch (Exception e) {
                                e.printStackTrace();
                                isPreparing = false;
                                // Reported on the main thread, as the player's own callbacks are.
                                post(() -> {
                                    if (playStateListener != null) {
                                        playStateListener.onVideoError();
                                    }
                                });
                            }
                        } else if (isPrepared) {
                            mMediaPlayer.start();
                        }
                    }
                }
            });
        }
    }

    public void stop() {
        isPlay = false;
        isPrepared = false;
        isPreparing = false;
        MediaPlayer playerToRelease = null;
        synchronized (mLock) {
            playerToRelease = mMediaPlayer;
            mMediaPlayer = null;
        }

        if (playerToRelease != null) {
            MediaPlayer playerToReleaseFinal = playerToRelease;
            sExecutor.execute(() -> {
                try {
                    playerToReleaseFinal.stop();
                    playerToReleaseFinal.reset();
                    playerToReleaseFinal.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        // The Surface is released but mSurfaceTexture is kept, so a later start can wrap it in a
        // new Surface.
        synchronized (mLock) {
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
        }
    }
}
