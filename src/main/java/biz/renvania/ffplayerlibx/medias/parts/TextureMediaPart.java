/*
 * Plays a video or still-image source as a texture over a range of the timeline. createMediaSource
 * picks the source kind from the media type and initially sets both the source and timeline ranges
 * to the source's full length. On each video frame tick the timeline time is mapped into the
 * source and the source is told to seek or read the next frame, using a tighter jump threshold for
 * animated images and short sources. Timeline and source range changes are copied to every child;
 * for still images the source range is derived from the timeline length instead.
 */
package biz.renvania.ffplayerlibx.medias.parts;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.SyncTimestamp;
import biz.renvania.ffplayerlibx.DrawTimestamp;
import biz.renvania.ffplayerlibx.DelayedSyncTime;
import biz.renvania.ffplayerlibx.medias.base.MediaPartGroup;
import biz.renvania.ffplayerlibx.medias.base.MediaPartX;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSourceX;
import biz.renvania.ffplayerlibx.medias.base.TextureSource;
import biz.renvania.ffplayerlibx.medias.sources.virtuals.ImageSourceVir;
import biz.renvania.ffplayerlibx.medias.sources.virtuals.VideoSourceVir;
import biz.renvania.ffplayerlibx.medias.sources.virtuals.VirtualTextureSource;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;
import biz.renvania.ffplayerlibx.mementos.medias.TextureMediaPartMeo;

/**
 * 纹理多媒体
 */
public class TextureMediaPart extends MediaPartGroup {
    protected static final String LOG_TAG = "TextureMediaPart";
    /**
     * When true, source creation, seeks and frame reads are logged under LOG_TAG.
     */
    protected boolean isLogFlag = false;
    private TextureSource source;
    private MediaPath.MediaType mediaType;
    private DrawTimestamp sourceReadTime;
    private DrawTimestamp sourceSeekTime;

    public TextureMediaPart(@NonNull MediaPath mediaPath) {
        super(mediaPath);
        iniSynTimestamp();
    }

    public TextureMediaPart(@NonNull MediaPath mediaPath, long startSourceTime, long endSourceTime) {
        super(mediaPath, startSourceTime, endSourceTime);
        iniSynTimestamp();
    }

    private void iniSynTimestamp() {
        // Both map a timeline time to source start plus the time elapsed since the part's start.
        sourceReadTime = new DelayedSyncTime(timestamp -> getStartSourceTime() + (timestamp - getStartTime()));
        sourceSeekTime = new DelayedSyncTime(timestamp -> getStartSourceTime() + (timestamp - getStartTime()));
    }

    @Override
    protected MediaSourceX createMediaSource(@NonNull MediaPath mediaPath) {
        // Assigned before setSourceTimeRange below so its IMAGE check sees the new type.
        mediaType = mediaPath.getMediaType();
        if (mediaType == MediaPath.MediaType.VIDEO) {
            source = new VideoSourceVir();
        } else if (mediaType == MediaPath.MediaType.GIF || mediaType == MediaPath.MediaType.IMAGE ||
                mediaType == MediaPath.MediaType.WEBP) {
            source = new ImageSourceVir();
        }

        if (source != null) {
            source.setDataSource(mediaPath);
            setSourceTimeRange(0, source.getTotalTime());
            setStartTime(0);
            setEndTime(source.getTotalTime());
        }
        if (isLogFlag) {
            Log.i(LOG_TAG, " createMediaSource : " + id + " path " + mediaPath.getPath());
        }

        return source;
    }

    @Override
    protected void onUpdatePlayTime(@Nullable PlayTime syncTimestamp) {
        // Only FRAME ticks drive a texture.
        if (syncTimestamp.getSyncType() != SyncTimestamp.SyncType.FRAME) {
            return;
        }

        sourceSeekTime.setSyncTimestamp(syncTimestamp);
        sourceReadTime.setSyncTimestamp(syncTimestamp);

        long readTime = sourceReadTime.getTimestamp();
        long playTime = source.getPlayTime();
        long totalTime = source.getTotalTime();

        // A time equal to the total length still passes, unlike the audio part, which stops there.
        if (readTime > totalTime) {
            return;
        }

        long timeSub = readTime - playTime;

        // 时间差超出该范围时跳转，否则顺序读取
        long frameTime = 360L;

        // Animated images and sources shorter than 1000 use a threshold of 10 instead of 360, so
        // almost any forward gap seeks.
        if (getMediaType() == MediaPath.MediaType.GIF || getMediaType() == MediaPath.MediaType.WEBP ||
                totalTime < 1000L) {
            frameTime = 10L;
        }


        // Seeks when the source is ahead of the target or behind by more than frameTime. Example
        // for video: source at 1000, target 1200 reads; target 1500 or 900 seeks. For a GIF,
        // target 1020 seeks since 20 exceeds 10.
        if (timeSub < 0f || frameTime < timeSub) {
            if (isLogFlag) {
                Log.i(LOG_TAG, " seekByTime : " + id + " source time " + sourceSeekTime);
            }
            source.seekByTime(sourceSeekTime);
        } else if (playTime <= readTime) {
            if (isLogFlag) {
                Log.i(LOG_TAG, " readFrame : " + id + " source time " + sourceReadTime);
            }
            source.readFrame(sourceReadTime);
        }
    }

    @Override
    public VirtualTextureSource getSource() {
        return (VirtualTextureSource) super.getSource();
    }

    @Override
    public void setSourceTimeRange(long startSourceTime, long endSourceTime) {
        // A still image keeps no source range of its own; getStartSourceTime and getEndSourceTime
        // supply one.
        if (mediaType == MediaPath.MediaType.IMAGE) {
            return;
        }
        super.setSourceTimeRange(startSourceTime, endSourceTime);

        // Children receive the same source range, keeping them aligned with this part.
        for (int i = 0; i < getChildSize(); i++) {
            getMedia(i).setSourceTimeRange(startSourceTime, endSourceTime);
        }
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        for (int i = 0; i < getChildSize(); i++) {
            getMedia(i).setStartTime(startTime);
        }
    }

    @Override
    public void setEndTime(long endTime) {
        super.setEndTime(endTime);
        for (int i = 0; i < getChildSize(); i++) {
            getMedia(i).setEndTime(endTime);
        }
    }

    @Override
    public long getStartSourceTime() {
        // For an image the source range is 0 to the timeline duration, so any time inside the part
        // maps inside it.
        if (mediaType == MediaPath.MediaType.IMAGE) {
            return 0;
        }
        return super.getStartSourceTime();
    }

    @Override
    public long getEndSourceTime() {
        if (mediaType == MediaPath.MediaType.IMAGE) {
            return getDuration();
        }
        return super.getEndSourceTime();
    }

    @NonNull
    @Override
    public TextureMediaPart splitByTime(long splitTime) {
        return (TextureMediaPart) super.splitByTime(splitTime);
    }

    @NonNull
    @Override
    public TextureMediaPart clone() {
        // Rebuilt with a cloned path and the same source range; children are cloned one by one.
        TextureMediaPart textureMediaPart = new TextureMediaPart(getMediaPath().clone(), getStartSourceTime(), getEndSourceTime());
        textureMediaPart.setStartTime(getStartTime());
        textureMediaPart.setEndTime(getEndTime());
        for (MediaPartX mediaPartX : children) {
            textureMediaPart.addMedia(mediaPartX.clone());
        }
        return textureMediaPart;
    }

    @NonNull
    @Override
    protected MediaPartXMeo onCreateMemento() {

        return new TextureMediaPartMeo();
    }

    @Override
    protected void onRestoreFromMemento(@NonNull MediaPartXMeo memento) {

    }

    /**
     * Lets subclasses set the type without creating a source.
     */
    protected void setMediaType(MediaPath.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaPath.MediaType getMediaType() {
        return mediaType;
    }

    /**
     * 获取宽
     *
     * @return 纹理源的宽
     */
    public int getWidth() {
        return source.getFrameWidth();
    }

    /**
     * 获取高
     *
     * @return 纹理源的高
     */
    public int getHeight() {
        return source.getFrameHeight();
    }
}
