package com.fentalix.onlinemusic.service;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one music file for the music lists: start() loads the current path and plays it from the
 * beginning, pause() and keepOn() pause and resume, seekTo() and getPlayTime() work in
 * milliseconds, stop() ends playback and frees the player.
 */
public class MusicPlayService {

    private final Context context;
    private MediaPlayer player;
    private String currentMusicPath;

    public MusicPlayService(Context context) {
        this.context = context;
    }

    public String getCurrentMusicPath() {
        return currentMusicPath;
    }

    public void setCurrentMusicPath(String currentMusicPath) {
        this.currentMusicPath = currentMusicPath;
    }

    /** Loads the current path and plays it from the start; a file that can't be read plays nothing. */
    public void start() {
        stop();
        if (currentMusicPath == null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(currentMusicPath);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    /** Resumes after pause(). */
    public void keepOn() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // never started: nothing to stop
            }
            player.release();
            player = null;
        }
    }

    public void seekTo(long time) {
        if (player != null) {
            player.seekTo((int) time);
        }
    }

    /** Position in the track in milliseconds; 0 when nothing is loaded. */
    public long getPlayTime() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
