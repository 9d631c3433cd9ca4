/*
 * Supplies one shared FFAudioSource that reads from a single AudioGrabber and mixes in other
 * FFAudioSources added while playing. setDataSource creates the grabber, takes its rate and
 * channels, derives the per-block wait time and registers the instance once with the
 * AudioDecodeExecutor. Each onReadFrame first reconciles the mix list and rebuilds the grabber's
 * mix filters when the set or a member changed. It then reads blocks of readSamplesSize and
 * publishes them until grabber play time passes the requested timestamp. mLock guards the grabber
 * and mix list; destroy drops the shared instance, so getInstance builds a new one.
 */
package biz.renvania.ffplayerlibx.medias.sources;

import android.util.Log;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.player.AudioDecodeExecutor;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioGrabber;

/**
 * A/V 同步播放时   音轨声音的来源
 *
 */
public class TrackAudioSource extends FFAudioSource {
    /**
     * Instance returned by getInstance; destroy resets it to null.
     */
    private static TrackAudioSource trackAudioSource = null;
    private AudioDecodeExecutor executor;

    private TrackAudioSource() {
        super();
    }

    /**
     * Block size for each fifo read; it also determines waitTime.
     */
    private int readSamplesSize = 1024;


    public static TrackAudioSource getInstance() {
        if(trackAudioSource == null){
            trackAudioSource = new TrackAudioSource();
        }
        return trackAudioSource;
    }

    @Override
    public void setDataSource(MediaPath mediaPath) {
        this.mediaPath = mediaPath;
        checkAudioGrabber();

        // Long.MAX_VALUE leaves the track's total time unbounded.
        totalTime = Long.MAX_VALUE;
        sampleRate = mAudioGrabber.getSampleRate();
        audioChannels =  mAudioGrabber.getAudioChannels();
        // Duration of one block in milliseconds: readSamplesSize times microseconds per sample,
        // divided by 1000. Example: with getSampleRate() at 44100, 1024 × 22.676 ≈ 23220 µs, so
        // about 23.22 ms.
        waitTime = (readSamplesSize * (1000000.0 / getSampleRate()))/1000.0;


        // executor is an instance field, so repeated setDataSource calls on one instance register
        // it once, while a new instance built after destroy registers itself again.
        if(executor == null) {
            executor = AudioDecodeExecutor.getAudioDecodeExecutor();
            executor.iniTrack(this);
        }

    }


    /**
     * Lazily builds and starts the grabber, so every accessor can call this first and still work
     * after destroy has set mAudioGrabber to null.
     */
    private synchronized void checkAudioGrabber(){
        if(mAudioGrabber == null) {
            mAudioGrabber = new AudioGrabber("track");///音轨
            mAudioGrabber.start();
        }
    }


    @Override
    protected long onSeekByTime(SyncTimestamp timestamp) {
        // Seeking only moves the grabber's timestamp and reports the requested time unchanged.
        synchronized (mLock) {
            checkAudioGrabber();
            mAudioGrabber.setTimestamp(timestamp.getTimestamp());
        }
        return timestamp.getTimestamp();
    }

    @Override
    protected long onReadFrame(SyncTimestamp timestamp){
        synchronized (mLock) {
            checkAudioGrabber();
            // Mix changes are reconciled and filters rebuilt before reading, so the blocks read in
            // this call already use the current mix.
            syncMixAudio();
            updateAudioFilters();
            long lastTime = getGrabberPlayTime();
            // Reads until grabber play time, truncated to long, passes the target. Example: play
            // time 90 and target 100 keeps reading; a read after which play time is still 90 ends
            // the loop without publishing that block.
            while (lastTime <= timestamp.getTimestamp()) {
                byte[] audioBytes = readSampleFromFifo(readSamplesSize);

                long readTime =  getGrabberPlayTime();
                if(isLogFlag) {
                    Log.i("FFAudioSource", " grabber play pts " + readTime);
                }

                // 播放时间没有前进时停止读取
                if (lastTime == readTime) {
                    break;
                }
                lastTime = readTime;



                // The sample count sent with each block comes from the grabber, not from
                // readSamplesSize.
                executor.publishAudioSamples(audioBytes,getReadFifoSampleSize());
            }
        }
        return timestamp.getTimestamp();
    }

    private long getGrabberPlayTime(){
        synchronized (mLock) {
            checkAudioGrabber();
            double time = mAudioGrabber.getNowAudioPlayTime();
            return (long)time;
        }
    }


    public byte[] readSampleFromFifo(int size){
        synchronized (mLock) {
            checkAudioGrabber();
            return mAudioGrabber.readSampleFromFifo(size);
        }
    }


    public int getReadFifoSampleSize(){
        synchronized (mLock) {
            checkAudioGrabber();
            return mAudioGrabber.getReadFifoSampleSize();
        }
    }


    public int getReadSampleFifoFlag(){
        synchronized (mLock) {
            checkAudioGrabber();
            return mAudioGrabber.getReadSampleFifoFlag();
        }
    }

    /**
     * Guards grabber access and changes to mixAudios.
     */
    private final Object mLock = new Object();
    public void addMixAudioSource(FFAudioSource audioSource){
        synchronized (mLock) {
            if(audioSource != null){
                mixAudios.add(audioSource);
                if(isLogFlag) {
                    Log.i("FFAudioSource", " change  addMixAudioSource " + audioSource);
                }
            }
        }
    }


    public void delMixAudioSource(FFAudioSource audioSource){
        synchronized (mLock) {
            if (audioSource != null) {
                if (mixAudios != null) {
                    mixAudios.remove(audioSource);
                    if(isLogFlag) {
                        Log.i("FFAudioSource", " change  delMixAudioSource " + audioSource);
                    }
                }
            }
        }
    }


    private final List<FFAudioSource> mixAudios = new ArrayList<>();
    private final List<FFAudioSource> lastMixAudios = new ArrayList<>();
    private final List<FFAudioSource> addAudios = new ArrayList<>();
    private final List<FFAudioSource> delAudios = new ArrayList<>();
    private final List<FFAudioSource> tmpAudios = new ArrayList<>();

    /**
     * Destroyed members are removed first, so a destroyed source counts as a deletion. Example:
     * last pass {A, B}, now {B, C}: addAudios becomes {C} and delAudios {A}, so audioStateChange
     * is set and lastMixAudios becomes {B, C}.
     */
    public synchronized void syncMixAudio(){
        {
            ///去除销毁的
            List<FFAudioSource> destroyAudioPack = new ArrayList<>();
            for (FFAudioSource p : mixAudios) {
                if (p.isDestroy()) {
                    destroyAudioPack.add(p);
                }
            }
            mixAudios.removeAll(destroyAudioPack);
        }

        tmpAudios.clear();
        tmpAudios.addAll(mixAudios);

        addAudios.clear();
        addAudios.addAll(tmpAudios);
        addAudios.removeAll(lastMixAudios);

        delAudios.clear();
        delAudios.addAll(lastMixAudios);
        delAudios.removeAll(tmpAudios);

        lastMixAudios.clear();
        lastMixAudios.addAll(tmpAudios);

        if(addAudios.size()>0 || delAudios.size() >0){
            audioStateChange = true;
        }
    }

    public synchronized void updateAudioFilters(){
        boolean needChange = audioStateChange;
        // Every member's change flag is checked and cleared in one pass, so several members
        // changing at once trigger a single rebuild.
        for(FFAudioSource audioPack : mixAudios){
            if(audioPack.checkAudioStatusChanges()){
                audioPack.clearAudioStateChange();
                needChange = true;
            }
        }

        if(needChange){
            checkAudioGrabber();
            // The mix is rebuilt from scratch: all mix grabbers are dropped, one is re-added per
            // current member, then filters are configured and read timing is reset.
            mAudioGrabber.clearMixGrabber();
            for(FFAudioSource ffAudio : mixAudios){
                mAudioGrabber.addMixAudioSource(ffAudio.getAudioGrabber());
            }
            if(isLogFlag) {
                Log.i("FFAudioSource", " change  configureFilters ");
            }
            mAudioGrabber.configureFilters();
            resetSysReadSamplesTime();
        }
        // Cleared even when nothing changed, so audioStateChange lasts only one pass.
        clearAudioStateChange();
    }


    public synchronized void resetSysReadSamplesTime(){
        clearAudioStateChange();
        if(mAudioGrabber != null) {
            mAudioGrabber.resetSysReadSamplesTime();
        }
    }


    /**
     * The track's own fades, volume and speed stay at 0, 1.0 and 1.0; the matching setters ignore
     * their input.
     */
    @Override
    public float getFadeInTime() {
        return 0;
    }


    @Override
    public float getFadeOutTime() {
        return 0;
    }


    @Override
    public void setFadeInTime(float fadeInTime, float min) {
    }


    @Override
    public void setFadeOutTime(float fadeOutTime, float min) {
    }

    @Override
    public float getAudioVolume() {
        return 1.0f;
    }

    @Override
    public void setAudioVolume(float volume) {
    }

    @Override
    public float getAudioSpeed() {
        return 1.0f;
    }

    @Override
    public void setAudioSpeed(float volume) {

    }

    @Override
    public void destroy() {
        // Takes mLock before the instance monitor, the same order onReadFrame uses when it calls
        // the synchronized mix methods.
        synchronized (mLock) {
          synchronized (this) {
            trackAudioSource = null;
            if (isLogFlag) {
                Log.i("FFAudioSource", "track destroy ");
            }


            mixAudios.clear();
            lastMixAudios.clear();
            addAudios.clear();
            delAudios.clear();
            tmpAudios.clear();

            if (mAudioGrabber != null) {
                mAudioGrabber.clearMixGrabber();
                mAudioGrabber.release();
                mAudioGrabber = null;
            }
          }
        }
    }
}
