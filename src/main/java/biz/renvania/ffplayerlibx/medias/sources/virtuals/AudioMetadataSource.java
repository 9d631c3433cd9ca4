/*
 * Reads a path's duration in ms, and whether it has an audio track, through the platform
 * MediaMetadataRetriever without opening a decoder, then serves both from the stored fields.
 */
package biz.renvania.ffplayerlibx.medias.sources.virtuals;

import android.media.MediaMetadataRetriever;

import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.sources.FFAudioSource;

public class AudioMetadataSource extends FFAudioSource {

    @Override
    protected void onDataSource(MediaPath mediaPath) {
        if (isSourceNotExist()){
            return;
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            // A missing duration makes parseInt throw, so totalTime and hasAudio keep their prior
            // values; the retriever is released either way.
            retr.setDataSource(mediaPath.getPath());

            //影音总时间 ms
            totalTime = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            String have_audio = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);

            hasAudio = "yes".equals(have_audio);


        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public long getTotalTime() {
        return totalTime;
    }


    @Override
    public boolean isHasAudio() {
        return hasAudio;
    }
}
