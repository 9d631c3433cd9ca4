/*
 * Reads audio samples of a media path through an AudioGrabber and reports when its playback
 * settings change. onDataSource creates and starts the grabber and derives length, sample rate,
 * channels and the wait per frame. Seeks move the grabber only when it has drifted far enough, and
 * reads advance time by one frame. Volume, speed and fade setters pass through to the grabber and
 * raise audioStateChange when a value differs; a caller polls that flag with
 * checkAudioStatusChanges and resets it with clearAudioStateChange. After onDestroy the grabber is
 * gone and the accessors fall back to defaults.
 */
package biz.renvania.ffplayerlibx.medias.sources;

import android.util.Log;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.medias.base.AudioSourceX;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import mobi.alriro.ffplayerlib.core.AudioGrabber;

public class FFAudioSource extends AudioSourceX {
    protected static final String LOG_TAG = "FFAudioSource";
    protected AudioGrabber mAudioGrabber;

    /**
     * Raised on start, on a setting that actually changes and on destroy; only
     * clearAudioStateChange lowers it.
     */
    protected boolean audioStateChange = false;
    protected boolean isLogFlag = false;


    protected FFAudioSource() {

    }

    @Override
    protected void onDataSource(MediaPath mediaPath) {
        mAudioGrabber = new AudioGrabber(mediaPath.getPath());
        mAudioGrabber.start();
        audioStateChange = true;

        if (isLogFlag) {
            Log.i(LOG_TAG, " mAudioGrabber  start " + mAudioGrabber.getCallID());
        }
        totalTime = mAudioGrabber.getLengthInTime() / 1000;
        sampleRate = mAudioGrabber.getOriSampleRate();
        audioChannels = mAudioGrabber.getAudioChannels();

        // Milliseconds per audio frame: at 44100 Hz with 1024 samples per frame this is 1000 /
        // 43.07, about 23.2 ms.
        waitTime = 1000.0 / ((double) sampleRate / mAudioGrabber.getAudioFrameSize());
        // A zero frame size makes the divisor infinite and the wait 0, so a fixed 23 ms is used
        // instead.
        if (waitTime == 0) {
            waitTime = 23;
        }

    }

    @Override
    protected long onSeekByTime(SyncTimestamp syncTimestamp) {
        long seekTime = syncTimestamp.getTimestamp();
        // Past the end, or without a grabber, the time is returned without moving the grabber.
        if (mAudioGrabber == null || seekTime >= totalTime) {
            return seekTime;
        }
        // The tolerance is two frame waits, capped at half the length. For example, 23.2 ms gives
        // 46 ms, but a length of 60 caps it at 30. Any smaller drift leaves the grabber where it
        // is.
        long maxWaitTime = (long) (waitTime * 2);

        if (totalTime / 2 < maxWaitTime) {
            maxWaitTime = totalTime / 2;
        }
        if (Math.abs(seekTime - getGrabberPlayTime()) > maxWaitTime) {
            if (mAudioGrabber != null) {
                mAudioGrabber.setTimestamp(seekTime);
            }
        }
        return seekTime;
    }

    @Override
    protected long onReadFrame(SyncTimestamp syncTimestamp) {
        // The next read is due one frame wait after this timestamp.
        return (long) (syncTimestamp.getTimestamp() + waitTime);
    }

    private double getGrabberPlayTime() {
        if(mAudioGrabber != null) {
            return mAudioGrabber.getNowAudioPlayTime();
        }
        // Falls back to the base class play time when there is no grabber.
        return this.playTime;
    }

    @Override
    public byte[] readSample() {
        if (mAudioGrabber != null) {
            return mAudioGrabber.readSample();
        }
        return null;
    }

    @Override
    public int getOutBuffSize() {
        if (mAudioGrabber != null) {
            return mAudioGrabber.getOutBuffSize();
        }
        return 0;
    }

    @Override
    public void setAudioVolume(float volume) {
        if (mAudioGrabber != null) {
            float volumeOld = mAudioGrabber.getVolume();
            // The volume is always passed on, but the flag is raised only when the value actually
            // changes.
            mAudioGrabber.setVolume(volume);

            if (volumeOld != volume) {
                audioStateChange = true;
                if (isLogFlag) {
                    Log.i(LOG_TAG, " change  setAudioVolume ");
                }
            }
        }

    }

    @Override
    public float getAudioVolume() {
        if (mAudioGrabber != null) {
            return mAudioGrabber.getVolume();
        }
        return 1f;
    }

    @Override
    public void setAudioSpeed(float speed) {
        if (mAudioGrabber != null) {

            float speedOld = mAudioGrabber.getAudioSpeed();

            mAudioGrabber.setAudioSpeed(speed);

            if (speedOld != speed) {
                audioStateChange = true;

                if (isLogFlag) {
                    Log.i(LOG_TAG, " change  setAudioSpeed ");
                }
            }
        }
    }

    @Override
    public float getAudioSpeed() {
        if (mAudioGrabber != null) {
            return mAudioGrabber.getAudioSpeed();
        }
        return 0;
    }

    @Override
    public void setFadeInTime(float startFadeInTime, float fadeInTime) {
        if (mAudioGrabber != null) {

            float fadeInTimeOld = mAudioGrabber.getFadeInTime();

            // The grabber is updated only when the start or the length differs, so repeated
            // identical calls leave the flag alone.
            if (mAudioGrabber.getStartFadeInTime() != startFadeInTime || fadeInTimeOld != fadeInTime) {
                mAudioGrabber.setFadeInTime(startFadeInTime, fadeInTime);
                audioStateChange = true;
                if (isLogFlag) {
                    Log.i(LOG_TAG, " change  setFadeInTime startFadeInTime " + startFadeInTime + " fadeInTime " + fadeInTime);
                }
            }
        }
    }

    @Override
    public float getFadeInTime() {
        if (mAudioGrabber != null) {
            return mAudioGrabber.getFadeInTime();
        }
        return 0;
    }

    @Override
    public void setFadeOutTime(float startFadeOutTime, float fadeOutTime) {
        if (mAudioGrabber != null) {

            float fadeOutTimeOld = mAudioGrabber.getFadeOutTime();

            if (mAudioGrabber.getStartFadeOutTime() != startFadeOutTime || fadeOutTimeOld != fadeOutTime) {
                mAudioGrabber.setFadeOutTime(startFadeOutTime, fadeOutTime);
                audioStateChange = true;

                if (isLogFlag) {
                    Log.i(LOG_TAG, " change  setFadeOutTime ");
                }
            }
        }
    }

    @Override
    public float getFadeOutTime() {
        if (mAudioGrabber != null) {
            return mAudioGrabber.getFadeOutTime();
        }
        return 0;
    }

    public void clearAudioStateChange() {
        audioStateChange = false;
    }

    public boolean checkAudioStatusChanges() {
        return audioStateChange;
    }

    public AudioGrabber getAudioGrabber() {
        return mAudioGrabber;
    }

    @Override
    protected void onDestroy() {
        audioStateChange = true;
        AudioGrabber audioGrabber = mAudioGrabber;
        // The field is cleared before release, so later calls see no grabber and return their
        // defaults.
        mAudioGrabber = null;
        if (audioGrabber != null) {
            if (isLogFlag) {
                Log.i(LOG_TAG, " ff audio source release " + audioGrabber.getCallID());
            }
            audioGrabber.release();

        }
    }

}
