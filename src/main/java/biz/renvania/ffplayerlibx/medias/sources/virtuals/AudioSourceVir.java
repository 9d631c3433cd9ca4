/*
 * Audio source that decodes only while bound. onDataSource takes the duration and audio presence
 * from a pooled AudioMetadataSource. bindingSource fetches a pooled FFAudioSource through
 * checkFFSource and registers it once with the shared AudioDecodeExecutor; freeSource unregisters
 * it and hands it back to the pool. Volume, speed and fade settings live here and are pushed to
 * the held source on every read, so they carry over when the source is rebound. Sample reads and
 * the buffer size go straight to the held source and yield null or 0 when none is held.
 */
package biz.renvania.ffplayerlibx.medias.sources.virtuals;

import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.medias.base.AudioSourceX;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.sources.FFAudioSource;
import biz.renvania.ffplayerlibx.medias.sources.MediaSourcePool;
import biz.renvania.ffplayerlibx.player.AudioDecodeExecutor;

public class AudioSourceVir extends AudioSourceX implements SourceBuildRequester{

    private FFAudioSource audioSource;

    // The instance currently added to the executor, or null when none is.
    private FFAudioSource registeredSource;

    /**
     * Guards audioSource, registeredSource and playTime across binding, freeing, seeking, reading
     * and getPlayTime.
     */
    private final Object mLock = new Object();


    private float audioVolume = 1.0f;

    private float audioSpeed = 1.0f;

    //渐入时间 毫秒
    private long fadeInTime;
    //渐出时间 毫秒
    private long fadeOutTime;

    //从哪个时间开始渐入(ms)
    private float startFadeInTime;
    //从哪个时间开始渐出(ms)
    private float startFadeOutTime;


    private final MediaSourcePool pool = MediaSourcePool.getPool();
    private final AudioDecodeExecutor executor = AudioDecodeExecutor.getAudioDecodeExecutor();

    /**
     * Reused timestamp, typed as audio, for the read that follows a seek.
     */
    private final SyncTimestamp seekReadTime = new SyncTimestamp().setSyncType(SyncTimestamp.SyncType.AUDIO);

    @Override
    protected synchronized void onDataSource(MediaPath mediaPath) {
        AudioMetadataSource audioMetadataSource = pool.getAudioMetadataSource(mediaPath);

        // Without pooled metadata, totalTime and hasAudio keep their current values.
        if (audioMetadataSource == null){
            return;
        }

        totalTime = audioMetadataSource.getTotalTime();

        hasAudio = audioMetadataSource.isHasAudio();

    }

    //需要ff解码时调用
    private synchronized void checkFFSource(){
        if (isSourceNotExist()){
            return;
        }

        if(audioSource == null || audioSource.isDestroy()) {
            audioSource = pool.getFFAudioSource(mediaPath);
            if (audioSource == null){
                return;
            }
            waitTime = audioSource.getWaitTime();
            totalTime = audioSource.getTotalTime();
            sampleRate = audioSource.getSampleRate();
            audioChannels = audioSource.getAudioChannels();
            frameCount = audioSource.getFrameCount();
        }
    }

    @Override
    public void bindingSource() {
        if (isSourceNotExist()){
            return;
        }
        synchronized (mLock){
            // Resetting playTime makes the next getPlayTime ask the newly bound source.
            playTime = -1;
            checkFFSource();
            // Registration happens only when the instance is not yet registered, so the same source is
            // never added to the executor twice.
            if (audioSource != null && audioSource != registeredSource){
                executor.addPlaySource(audioSource);
                registeredSource = audioSource;
            }
        }
    }

    @Override
    public void freeSource() {
        if (isSourceNotExist()){
            return;
        }
        synchronized (mLock){
            if (audioSource != null){
                // The source leaves the executor before it goes back to the pool.
                executor.delPlaySource(audioSource);
                pool.freeMediaSource(audioSource);
            }
            playTime = -1;
            audioSource = null;
            registeredSource = null;
        }
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected long onSeekByTime(SyncTimestamp targetTime) {
        synchronized (mLock){
            if (audioSource != null){
                //先让线程移动读取指针
                audioSource.seekByTime(targetTime);
                seekReadTime.setTimestamp(targetTime.getTimestamp());
                //再让当前的指针，移动到目标位置
                onReadFrame(seekReadTime);
            }
        }

        return targetTime.getTimestamp();
    }

    @Override
    protected long onReadFrame(SyncTimestamp targetTime) {
        synchronized (mLock){
            if (audioSource != null){
                audioSource.setAudioVolume(audioVolume);
                audioSource.setAudioSpeed(audioSpeed);

                // Fade values are kept in ms and passed on in seconds: a fade-out starting at 9000
                // and lasting 1000 becomes (9.0, 1.0).
                audioSource.setFadeInTime(startFadeInTime / 1000.0f,fadeInTime / 1000.0f);
                audioSource.setFadeOutTime(startFadeOutTime / 1000.0f,fadeOutTime / 1000.0f);
                audioSource.readFrame(targetTime);
            }
        }
        return targetTime.getTimestamp();
    }

    @Override
    public long getPlayTime() {
        synchronized (mLock){
            if (audioSource != null && playTime == -1){//已经获取过时间了，没必要重复获取
                playTime = audioSource.getPlayTime();
            }
        }
        return playTime;
    }

    @Override
    public byte[] readSample() {
        // Unsynchronized; the field is read once so a concurrent freeSource cannot null it between
        // the check and the call.
        FFAudioSource sourceX = audioSource;
        if (sourceX != null){
            return sourceX.readSample();
        }
        return null;
    }

    @Override
    public int getSampleRate() {
        // Asking for the sample rate fetches a pooled decoding source if none is held, even before
        // binding.
        checkFFSource();
        return super.getSampleRate();
    }

    @Override
    public int getOutBuffSize() {
        FFAudioSource sourceX = audioSource;
        if (sourceX != null){
            return sourceX.getOutBuffSize();
        }
        return 0;
    }

    @Override
    public void setAudioVolume(float volume) {
        audioVolume = volume;
    }

    @Override
    public float getAudioVolume() {
        return audioVolume;
    }

    @Override
    public void setAudioSpeed(float audioSpeed) {
        this.audioSpeed = audioSpeed;
    }

    @Override
    public float getAudioSpeed() {
        return audioSpeed;
    }

    @Override
    public void setFadeInTime(float startTime ,float fadeInTime) {
        // The fade length is truncated to whole ms: 1500.7 becomes 1500.
        this.fadeInTime = (long)fadeInTime;
        this.startFadeInTime = startTime;
    }

    @Override
    public float getFadeInTime() {
        return fadeInTime;
    }

    @Override
    public void setFadeOutTime(float startTime,float fadeOutTime) {
        this.fadeOutTime = (long)fadeOutTime;
        this.startFadeOutTime = startTime;
    }

    @Override
    public float getFadeOutTime() {
        return fadeOutTime;
    }

    @Override
    public long getTotalTime() {
        // A held decoding source takes precedence over the stored value, so a value from
        // setTotalTime shows only while nothing is held.
        FFAudioSource sourceX = audioSource;
        if (sourceX == null){
            return totalTime;
        }else {
            return sourceX.getTotalTime();
        }
    }

    public void setTotalTime(long timeLong) {
        totalTime = timeLong;
    }
}
