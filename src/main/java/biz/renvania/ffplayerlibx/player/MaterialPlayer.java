package biz.renvania.ffplayerlibx.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

/**
 * Plays a project: moves the play time through it (about 30 frames a second on its own thread
 * while playing), brings the materials to each time and tells the observers (renderers, screens).
 */
public class MaterialPlayer {

    /** Told which media parts are about to play, so their first frames can be prepared. */
    public interface PreloadUpdateListener {
        void onPreloadPastList(List<MediaPart> preloadList);
    }

    /** Told while the player brings the materials to a new time (a seek or reset). */
    public interface PlayLoadingListener {
        void onLoading(boolean loading);
    }

    private static final long FRAME_MS = 33;

    private final ProjectX projectX;
    private final List<PlayObserverX> observers = new CopyOnWriteArrayList<>();
    private final PlayTime playTime = new PlayTime(0);
    private PlayLoadingListener playLoadingListener;
    private HandlerThread thread;
    private Handler handler;
    private volatile boolean isPlay;
    private long lastTick;

    public MaterialPlayer(ProjectX projectX) {
        this.projectX = projectX;
    }

    public void addPlayObserver(PlayObserverX observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void delPlayObserver(PlayObserverX observer) {
        observers.remove(observer);
    }

    public void setPlayLoadingListener(PlayLoadingListener listener) {
        this.playLoadingListener = listener;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public PlayTime getPlayTime() {
        return playTime;
    }

    /** Starts playing from the current time (from 0 once the end was reached). */
    public synchronized void play() {
        if (isPlay) {
            return;
        }
        if (playTime.getTimestamp() >= projectX.getDuration()) {
            playTime.setTimestamp(0);
        }
        if (thread == null) {
            thread = new HandlerThread("MaterialPlayer");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        isPlay = true;
        lastTick = SystemClock.uptimeMillis();
        handler.removeCallbacksAndMessages(null);
        handler.post(this::tick);
    }

    public void pause() {
        isPlay = false;
    }

    /** Moves to the given time and shows it. */
    public synchronized void seekTo(long time) {
        playTime.setTimestamp(Math.max(0, Math.min(time, projectX.getDuration())));
        loadTime();
    }

    /** Back to the start: the first frame is shown again. */
    public void reset() {
        isPlay = false;
        seekTo(0);
    }

    /** Shows the current time again (after an edit). */
    public synchronized void requestUpdateTime() {
        updateTime();
    }

    public synchronized void release() {
        isPlay = false;
        observers.clear();
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    // One playing step: the time moves on by the real time passed; playing stops at the end.
    private synchronized void tick() {
        if (!isPlay) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long next = playTime.getTimestamp() + (now - lastTick);
        lastTick = now;
        if (next >= projectX.getDuration()) {
            next = projectX.getDuration();
            isPlay = false;
        }
        playTime.setTimestamp(next);
        updateTime();
        Handler h = handler;
        if (isPlay && h != null) {
            h.postDelayed(this::tick, FRAME_MS);
        }
    }

    private void loadTime() {
        PlayLoadingListener listener = playLoadingListener;
        if (listener != null) {
            listener.onLoading(true);
        }
        updateTime();
        if (listener != null) {
            listener.onLoading(false);
        }
    }

    // Brings the materials to the current time and tells every observer.
    private void updateTime() {
        RootMaterial root = projectX.getRootMaterial();
        PlayTime time = playTime.clone();
        if (root != null) {
            root.updatePlayTime(time);
        }
        for (PlayObserverX observer : observers) {
            observer.updateNextTime(time);
        }
    }
}
