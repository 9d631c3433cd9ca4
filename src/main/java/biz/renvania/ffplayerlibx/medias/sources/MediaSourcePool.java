/*
 * Hands out pooled media sources for a path: a getter reuses a pooled instance when its entry
 * allows it, and otherwise creates, initialises and registers a new one with a reference count of
 * one. Each getter locks only its own list, so getters of different kinds do not wait on each
 * other; the three metadata kinds share one list and lock. Every source obtained should go back
 * through freeMediaSource, which lowers its count. clearInvalidTextureSource and
 * clearInvalidAudioSource then destroy entries at zero or below, while clearPool destroys
 * everything whatever its count.
 */
package biz.renvania.ffplayerlibx.medias.sources;

import android.util.Log;

import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSourceX;
import biz.renvania.ffplayerlibx.medias.base.TextureSource;
import biz.renvania.ffplayerlibx.medias.sources.virtuals.AudioMetadataSource;
import biz.renvania.ffplayerlibx.medias.sources.virtuals.ImageMetadataSource;
import biz.renvania.ffplayerlibx.medias.sources.virtuals.VideoMetadataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.player.AppContext;

public class MediaSourcePool {
    private static final String LOG_TAG = "MediaSourcePool";

    /**
     * Gates every Log.i call in this class except printPoolSize, which logs unconditionally; it is
     * off by default.
     */
    boolean isLogFlag = false;
    private static MediaSourcePool pool = null;

    /**
     * Each list is a CopyOnWriteArrayList, so a for-each loop walks a snapshot and never throws on
     * a concurrent change. Lookup-then-add still has to be atomic, so every method that changes a
     * reference list synchronizes on that list itself.
     */
    private final List<SourceReference> ffReferences = new CopyOnWriteArrayList<>();
    private final List<SourceReference> mcReferences = new CopyOnWriteArrayList<>();
    /**
     * Shared by VideoMetadataSource, ImageMetadataSource and AudioMetadataSource entries; they
     * stay apart because match also compares the class name, so a lookup never returns another
     * kind's entry and fails the cast.
     */
    private final List<SourceReference> metaReferences = new CopyOnWriteArrayList<>();
    private final List<SourceReference> imgReferences = new CopyOnWriteArrayList<>();
    private final List<SourceReference> gifReferences = new CopyOnWriteArrayList<>();
    private final List<SourceReference> audioReferences = new CopyOnWriteArrayList<>();
    private final List<SourceReference> webpReferences = new CopyOnWriteArrayList<>();
    /**
     * Paths registered through addInvalidPath; getMCVideoSource builds an InvalidMCSource for them
     * instead of an MCVideoSource. clearPool empties it.
     */
    private final List<String> invalidMCVideoPaths = new CopyOnWriteArrayList<>();


    private MediaSourcePool() {}

    /**
     * Lazily builds the single pool; the method is synchronized on the class, so two first callers
     * cannot create two pools.
     */
    public static synchronized MediaSourcePool getPool(){
        if(pool == null){
            pool = new MediaSourcePool();
        }
        return pool;
    }


    /**
     *
     * 获取视频源  先从缓存查找，有没有之前创建过的
     * @param mediaPath
     * @return
     */
    public MCVideoSource getMCVideoSource(MediaPath mediaPath,int frameWidth,int frameHeight){

        ///判断文件是否存在
        if( !(new File(mediaPath.getPath())).exists()){
            // A missing file yields null before any lock or pool entry is touched, so callers must
            // null-check the result.
            return null;
        }

        MCVideoSource mcVideoSource = null;

        // Only an entry whose count is zero is reused, so an MC source has one holder at a time
        // and a busy path gets a second entry. Example: player one asks for a clip and gets a new
        // source (count 1); player two finds that entry busy and gets another; once player one
        // frees its source (count 0), a third request reuses that first entry.
        synchronized (mcReferences) {
            SourceReference reference = new SourceReference(mediaPath.getPath(), MCVideoSource.class.getName());
            ///存在于缓存的视频源
            boolean isFind = false;

            for (SourceReference sourceReference : mcReferences) {
                if (sourceReference.match(reference)) {
                    ////没被引用的视频源
                    if (sourceReference.referenceCount == 0) {
                        mcVideoSource = (MCVideoSource) sourceReference.sourceX;
                        sourceReference.addReferenceCount();
                        if (isLogFlag) {
                            Log.i(LOG_TAG, " get mc pool size " + mcReferences.size() + " find " + reference);
                        }
                        isFind = true;
                        break;
                    }
                }
            }

            ///不存在的 就新建一个
            if (!isFind) {
                ///有无法创建MCVideoSource的路径，
                for(String path : invalidMCVideoPaths){
                    // Any path listed in invalidMCVideoPaths gets an InvalidMCSource of the
                    // requested frame size; it then goes through the same setDataSource and
                    // registration steps as a normal source.
                    if(path.equals(mediaPath.getPath())){
                        mcVideoSource = new InvalidMCSource(frameWidth,frameHeight);
                    }
                }
                if(mcVideoSource == null){
                    mcVideoSource = new MCVideoSource(frameWidth,frameHeight);
                }
                // The source is initialised and set on the entry before the entry is added, all
                // under the list lock, so every listed entry has a non-null sourceX. The reuse
                // cast and destroy in the clear methods rely on that. New entries start at count 1
                // because the caller now holds the source.
                mcVideoSource.setDataSource(mediaPath);
                reference.setSourceX(mcVideoSource);
                mcReferences.add(reference);
                reference.addReferenceCount();
                if(isLogFlag) {
                    Log.i(LOG_TAG, " new mc pool size " + mcReferences.size() + " path " + mediaPath.getPath());
                }
            }
            return mcVideoSource;
        }
    }


    /**
     *
     * 获取视频源  先从缓存查找，有没有之前创建过的
     * @param mediaPath
     * @return
     */
    public FFVideoSource getFFVideoSource(MediaPath mediaPath){
        // Same idle-only reuse rule as getMCVideoSource, but no file-existence check is made here,
        // so a new FFVideoSource is created for any path.
        synchronized (ffReferences) {
            SourceReference reference = new SourceReference(mediaPath.getPath(), FFVideoSource.class.getName());

            FFVideoSource ffVideoSource = null ;

            boolean isFind = false;
            for(SourceReference sourceReference : ffReferences){
                if(sourceReference.match(reference)){
                    ////没被引用的视频源
                    if(sourceReference.referenceCount == 0) {
                        ffVideoSource = (FFVideoSource)sourceReference.sourceX;
                        sourceReference.addReferenceCount();
                        if (isLogFlag) {
                            Log.i(LOG_TAG, " get ff video pool size " + ffReferences.size() + " find " + reference);
                        }
                        isFind = true;
                        break;
                    }
                }
            }

            ///不存在的 就新建一个
            if(!isFind) {
                ffVideoSource = new FFVideoSource();
                ffVideoSource.setDataSource(mediaPath);

                reference.setSourceX(ffVideoSource);
                ffReferences.add(reference);
                reference.addReferenceCount();
                if (isLogFlag) {
                    Log.i(LOG_TAG, " new ff video pool size " + ffReferences.size() + " path " + mediaPath.getPath());
                }
            }
            return ffVideoSource;
        }
    }


    public VideoMetadataSource getVideoMetadataSource(MediaPath mediaPath){
        // Unlike the playback sources, a metadata entry is reused whatever its count, so every
        // caller for one path shares a single VideoMetadataSource and the count just tallies
        // holders. Example: three requests for one path give one source with count 3.
        synchronized (metaReferences) {

            SourceReference reference = new SourceReference(mediaPath.getPath(), VideoMetadataSource.class.getName());

            VideoMetadataSource metadataSource = null;
            boolean isFind = false;
            for(SourceReference sourceReference : metaReferences){
                if(sourceReference.match(reference)){
                    metadataSource = (VideoMetadataSource) sourceReference.sourceX;
                    sourceReference.addReferenceCount();
                    isFind = true;
                    break;
                }
            }
            ///不存在的 就新建一个
            if(!isFind) {
                metadataSource = new VideoMetadataSource();
                metadataSource.setDataSource(mediaPath);
                reference.setSourceX(metadataSource);
                metaReferences.add(reference);
                reference.addReferenceCount();
            }

            return metadataSource;
        }
    }


    /**
     *
     * 获取bmp数据源
     * @param mediaPath
     * @return
     */
    public BMPSource getBMPSource(MediaPath mediaPath){
       synchronized (imgReferences) {


            SourceReference reference = new SourceReference(mediaPath.getPath(), BMPSource.class.getName());
            // idleOnly false returns the first entry for this path regardless of count, so one
            // BMPSource is shared by all its holders, like the metadata sources.
            int index = indexOfMatch(imgReferences, reference, false);
            BMPSource bmpSource;

            if (index != -1) {
                // On a hit, reference switches to the pooled entry, so the count is raised there
                // and not on the probe that was just built and is now dropped.
                reference = imgReferences.get(index);
                bmpSource = (BMPSource) reference.sourceX;
                reference.addReferenceCount();
            } else {
                bmpSource = new BMPSource(AppContext.context);
                bmpSource.setDataSource(mediaPath);

                reference.setSourceX(bmpSource);
                imgReferences.add(reference);
                reference.addReferenceCount();

                if(isLogFlag) {
                    Log.i(LOG_TAG, " new bmp pool size " + imgReferences.size() + " path " + mediaPath.getPath());
                }
            }

            return bmpSource;
        }
    }

    /**
     *
     * 获取GIF数据源
     * @param mediaPath
     * @return
     */
    public GIFSource getGIFSource(MediaPath mediaPath){
        synchronized (gifReferences) {
            SourceReference reference = new SourceReference(mediaPath.getPath(), GIFSource.class.getName());
            // idleOnly true: a GIF entry is reused only when nobody holds it; otherwise a second
            // GIFSource for the same path is created and pooled alongside the first.
            int index = indexOfMatch(gifReferences, reference, true);
            GIFSource gifSource;

            if (index != -1) {
                reference = gifReferences.get(index);
                gifSource = (GIFSource) reference.sourceX;
                reference.addReferenceCount();
            } else {
                gifSource = new GIFSource(AppContext.context);
                gifSource.setDataSource(mediaPath);

                reference.setSourceX(gifSource);
                gifReferences.add(reference);
                reference.addReferenceCount();

                if(isLogFlag) {
                    Log.i(LOG_TAG, " new gif pool size " + gifReferences.size() + " path " + mediaPath.getPath());
                }
            }

            return gifSource;
        }

    }


    /**
     *
     * 获取WebP数据源
     * @param mediaPath
     */
    public WebPSource getWebPSource(MediaPath mediaPath){
        synchronized (webpReferences) {
            SourceReference reference = new SourceReference(mediaPath.getPath(), WebPSource.class.getName());
            // Same idle-only reuse as getGIFSource, on the WebP list and its own lock.
            int index = indexOfMatch(webpReferences, reference, true);
            WebPSource webPSource;

            if (index != -1) {
                reference = webpReferences.get(index);
                webPSource = (WebPSource) reference.sourceX;
                reference.addReferenceCount();
            } else {
                webPSource = new WebPSource(AppContext.context);
                webPSource.setDataSource(mediaPath);

                reference.setSourceX(webPSource);
                webpReferences.add(reference);
                reference.addReferenceCount();

                if(isLogFlag) {
                    Log.i(LOG_TAG, " new webp pool size " + webpReferences.size() + " path " + mediaPath.getPath());
                }
            }

            return webPSource;
        }

    }


    /**
     *  获取图片metadata  尺寸信息源
     *  先从缓存查找，有没有之前创建过的
     */
    public ImageMetadataSource getImageMetadataSource(MediaPath mediaPath){
        // Shares the metadata list and lock with the video and audio metadata getters, and like
        // them reuses an entry whatever its count.
        synchronized (metaReferences) {

            SourceReference reference = new SourceReference(mediaPath.getPath(), ImageMetadataSource.class.getName());

            ImageMetadataSource metadataSource = null;
            boolean isFind = false;
            for(SourceReference sourceReference : metaReferences){
                if(sourceReference.match(reference)){
                    metadataSource = (ImageMetadataSource) sourceReference.sourceX;
                    sourceReference.addReferenceCount();
                    isFind = true;
                    break;
                }
            }
            ///不存在的 就新建一个
            if(!isFind) {
                metadataSource = new ImageMetadataSource();
                metadataSource.setDataSource(mediaPath);
                reference.setSourceX(metadataSource);
                metaReferences.add(reference);
                reference.addReferenceCount();
            }

            return metadataSource;
        }
    }



    /**
     *
     * 获取音频源  先从缓存查找，有没有之前创建过的
     * @param mediaPath
     * @return
     */
    public FFAudioSource getFFAudioSource(MediaPath mediaPath){
        ///判断文件是否存在
        if( !(new File(mediaPath.getPath())).exists()){
            // As in getMCVideoSource, a missing file returns null without touching the pool or its
            // lock.
            return null;
        }

        synchronized (audioReferences) {
            SourceReference reference = new SourceReference(mediaPath.getPath(), FFAudioSource.class.getName());

            FFAudioSource ffAudioSource = null;
            ///查找是否有存在缓存的音频源
            boolean isFind = false;
            for(SourceReference sourceReference : audioReferences){
                if(sourceReference.match(reference)){
                    ///没有被引用的源
                    if(sourceReference.referenceCount ==0) {
                        ffAudioSource = (FFAudioSource)sourceReference.sourceX;
                        sourceReference.addReferenceCount();
                        isFind = true;
                        if (isLogFlag) {
                            Log.i(LOG_TAG, " get ff audio pool size " + audioReferences.size() + " path " + mediaPath);
                        }
                        break;
                    }
                }
            }

            ///没找到 就新建一个
            if(!isFind) {
                ffAudioSource = new FFAudioSource();
                ffAudioSource.setDataSource(mediaPath);

                reference.setSourceX(ffAudioSource);
                audioReferences.add(reference);
                reference.addReferenceCount();
                if (isLogFlag) {
                    Log.i(LOG_TAG, " new ff audio pool size " + audioReferences.size() + " path " + mediaPath.getPath());
                }
            }
            return ffAudioSource;
        }
    }

    /**
     *  获取音频metadata  长度信息源
     *  先从缓存查找，有没有之前创建过的
     */
    public AudioMetadataSource getAudioMetadataSource(MediaPath mediaPath){
        // Shared like the other metadata sources. The file check runs only on a miss, so a cached
        // entry is still returned after its file is gone. A miss for a missing file returns null
        // and adds nothing.
        synchronized (metaReferences) {

            SourceReference reference = new SourceReference(mediaPath.getPath(), AudioMetadataSource.class.getName());

            AudioMetadataSource metadataSource = null;
            boolean isFind = false;
            for (SourceReference sourceReference : metaReferences) {
                if (sourceReference.match(reference)) {
                    metadataSource = (AudioMetadataSource) sourceReference.sourceX;
                    sourceReference.addReferenceCount();
                    isFind = true;
                    break;
                }
            }
            ///不存在的 就新建一个
            if (!isFind) {

                ///判断文件是否存在
                if (!(new File(mediaPath.getPath())).exists()) {
                    return null;
                }

                metadataSource = new AudioMetadataSource();
                metadataSource.setDataSource(mediaPath);
                reference.setSourceX(metadataSource);
                metaReferences.add(reference);
                reference.addReferenceCount();
            }

            return metadataSource;
        }


    }


    public void addInvalidPath(String path){
        // Duplicates make no difference, since getMCVideoSource only checks whether any entry
        // equals the path. The path affects newly created MC sources only; an idle pooled
        // MCVideoSource for it is still reused.
        invalidMCVideoPaths.add(path);
    }



    /**
     * 资源不再使用的时候要调此方法
     * @param mediaSourceX
     */
    public void freeMediaSource(MediaSourceX mediaSourceX){
        // Null sources and sources without a media path leave every count unchanged.
        if(mediaSourceX == null){
            return;
        }

        if(mediaSourceX.getMediaPath() == null){
            return;
        }

        // Branches are tried in order and only the first matching type is counted down, so a
        // source that is an instance of several of these types is released from one list only.
        // Each branch takes the same lock its getter used.
        if ((mediaSourceX instanceof VideoMetadataSource) ||(mediaSourceX instanceof ImageMetadataSource) ||(mediaSourceX instanceof AudioMetadataSource))
        {
            synchronized (metaReferences) {
                downCount(metaReferences, mediaSourceX);
            }
        }else if(mediaSourceX instanceof FFVideoSource) {
            synchronized (ffReferences) {
                downCount(ffReferences, mediaSourceX);
            }
        }else if (mediaSourceX instanceof MCVideoSource) {
            synchronized (mcReferences) {
                downCount(mcReferences, mediaSourceX);
            }
        }else if (mediaSourceX instanceof FFAudioSource) {
            synchronized (audioReferences) {
                downCount(audioReferences, mediaSourceX);
            }
        }
        else if (mediaSourceX instanceof BMPSource) {
            synchronized (imgReferences) {
                downCount(imgReferences, mediaSourceX);
            }
        } else if (mediaSourceX instanceof GIFSource) {
            synchronized (gifReferences) {
                downCount(gifReferences, mediaSourceX);
            }
        } else if (mediaSourceX instanceof WebPSource) {
            synchronized (webpReferences) {
                downCount(webpReferences, mediaSourceX);
            }
        }

    }



    /**
     * A still bitmap is shared by every holder. A GIF or WebP source plays at its holder's time
     * and keeps its holder's flip and mirror, so idleOnly reuses only an entry nobody holds.
     */
    private static int indexOfMatch(List<SourceReference> referenceList, SourceReference reference, boolean idleOnly){
        for(int i = 0; i < referenceList.size(); i++){
            // Returns the first match in list order, so when several idle entries exist for a path
            // the oldest is reused.
            if(referenceList.get(i).match(reference) && (!idleOnly || referenceList.get(i).referenceCount == 0)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by object identity, not by path, so only the entry holding this exact instance
     * changes; a source that isn't pooled changes nothing. The count has no floor: freeing more
     * often than acquiring drives it below zero, which clearInvalidSource still treats as unused.
     */
    private void downCount(List<SourceReference> referenceList, MediaSourceX mediaSourceX){
        for(SourceReference sourceReference : referenceList){
            if(sourceReference.sourceX == mediaSourceX){
                sourceReference.cutDownReferenceCount();
                if(isLogFlag) {
                    Log.i(LOG_TAG, " freeMediaSource " + sourceReference);
                }
            }
        }
    }



    /**
     * 清除资源管理的源所有的OpenGL纹理
     */
    public void clearSourceGLTextures(){
        // Touches only the five video and image lists; audio and metadata lists are skipped.
        // Entries and counts stay as they are, and every TextureSource releases its texture
        // whether held or not.
        synchronized (ffReferences) {
            releaseGLTexture(ffReferences);
        }

        synchronized (mcReferences) {
            releaseGLTexture(mcReferences);
        }

        synchronized (imgReferences) {
            releaseGLTexture(imgReferences);
        }

        synchronized (gifReferences) {
            releaseGLTexture(gifReferences);
        }

        synchronized (webpReferences) {
            releaseGLTexture(webpReferences);
        }
    }

    private void releaseGLTexture(List<SourceReference> sourceReferenceList){
        for(SourceReference reference : sourceReferenceList){
            // Only sources implementing TextureSource have a texture to release; the rest are
            // passed over.
            if(reference.sourceX instanceof TextureSource) {
                ((TextureSource)reference.sourceX).releaseGLTexture();
            }
        }
    }

    /**
     * 只清除无引用的数据源
     */
    public void clearInvalidTextureSource(){
        // Drops and destroys unheld entries in the video, image and metadata lists; the audio list
        // is left to clearInvalidAudioSource. Each list is locked in turn, not all at once.
        synchronized (ffReferences) {
            clearInvalidSource(ffReferences);
        }

        synchronized (mcReferences) {
            clearInvalidSource(mcReferences);
        }

        synchronized (imgReferences) {
            clearInvalidSource(imgReferences);
        }

        synchronized (gifReferences) {
            clearInvalidSource(gifReferences);
        }

        synchronized (webpReferences) {
            clearInvalidSource(webpReferences);
        }

        synchronized (metaReferences) {
            clearInvalidSource(metaReferences);
        }



    }

    public void printPoolSize(){
        // Reads the sizes without taking any list lock and logs regardless of isLogFlag.
        Log.i(LOG_TAG," now pool size mc : "+mcReferences.size()+" ff : "+ffReferences.size()+" -> audio : "+audioReferences.size()+" -> img : "+imgReferences.size() +" -> webp : "+webpReferences.size()+" -> gif : "+gifReferences.size()+" -> meta : "+metaReferences.size());
    }



    /**
     * 只清除无引用的音频源和metadata源
     */
    public void clearInvalidAudioSource(){
        synchronized (audioReferences) {
            clearInvalidSource(audioReferences);
        }

        // The metadata list is swept here as well as in clearInvalidTextureSource, so either call
        // frees unheld metadata sources.
        synchronized (metaReferences) {
            clearInvalidSource(metaReferences);
        }

    }

    private void clearInvalidSource(List<SourceReference> referenceList){
        // Collects first and removes in one removeAll, because each change to a
        // CopyOnWriteArrayList copies the whole array. Entries with count zero or below count as
        // unused, including counts driven negative by extra frees.
        List<SourceReference> removeList = new ArrayList<>();
        for(SourceReference reference : referenceList){
            if(reference.referenceCount <=0){
                removeList.add(reference);
            }
        }
        // removeAll matches with equals, which SourceReference does not override, so only these
        // exact entry objects are removed even when other entries share their path.
        referenceList.removeAll(removeList);

        for(SourceReference reference : removeList){
            if(isLogFlag) {
                Log.i(LOG_TAG, " clear invalid " + reference+" size "+referenceList.size());
            }
            // Destroy runs only after the entries are out of the list, still under the caller's
            // lock, so no getter can hand out a source being destroyed here.
            reference.sourceX.destroy();
        }
    }


    /**
     * 清除所有
     */
    public void clearPool(){
        // Invalid paths are forgotten too, so afterwards those paths get ordinary MCVideoSources
        // until they are added again.
        invalidMCVideoPaths.clear();

        // Each list is copied and emptied under its own lock, one after another; the destroy calls
        // below run after all locks are released and ignore reference counts.
        List<SourceReference> allSourceList = new ArrayList<>();
        synchronized (ffReferences) {
            allSourceList.addAll(ffReferences);
            ffReferences.clear();
        }
        synchronized (mcReferences) {
            allSourceList.addAll(mcReferences);
            mcReferences.clear();
        }
        synchronized (audioReferences) {
            allSourceList.addAll(audioReferences);
            audioReferences.clear();
        }
        synchronized (imgReferences) {
            allSourceList.addAll(imgReferences);
            imgReferences.clear();
        }
        synchronized (gifReferences) {
            allSourceList.addAll(gifReferences);
            gifReferences.clear();
        }
        synchronized (webpReferences) {
            allSourceList.addAll(webpReferences);
            webpReferences.clear();
        }
        synchronized (metaReferences) {
            allSourceList.addAll(metaReferences);
            metaReferences.clear();
        }


        for(SourceReference sourceReference : allSourceList){
            if(isLogFlag) {
                Log.i(LOG_TAG, " destroy " + sourceReference.sourceX);
            }
            sourceReference.sourceX.destroy();
        }
    }


    ///////////////////对象封装类//////////////////////////////////

    private static class SourceReference {

        MediaSourceX sourceX;

        String className;

        /**
         * Plain int changed with ++ and --, not atomically, so every change must happen under the
         * owning list's lock, as the getters and downCount do.
         */
        int referenceCount;

        String mediaPath;

        /**
         * className is the fully qualified class name of the pooled source, so one path can have
         * entries of several source types.
         */
        public SourceReference(String mediaPath, String className) {
            this.mediaPath = mediaPath;
            this.className = className;
        }

        public void setSourceX(MediaSourceX mediaSourceX) {
            this.sourceX = mediaSourceX;
        }

        public int addReferenceCount(){
            return ++referenceCount;
        }

        public int cutDownReferenceCount(){
            return --referenceCount;
        }

        /**
         * Compares path and class name by value. An entry with a null path or class never matches,
         * and a probe with a null path matches nothing because String.equals(null) is false.
         */
        public boolean match(SourceReference reference){
            if (mediaPath != null && className != null) {
                return mediaPath.equals(reference.mediaPath) && className.equals(reference.className);
            }
            return false;
        }

        @Override
        public String toString() {
            return "{" +
                    ", className='" + className + '\'' +
                    ", referenceCount=" + referenceCount +
                    ", mediaPath='" + mediaPath   +
                    "'}";
        }
    }



}
