package mobi.alriro.collagequick.tracks;

import android.content.Context;

import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.tracks.widgets.ThumbnailWidget;

/**
 * A row of the multi-track screen: one cell's (or picture-in-picture's) video as thumbnails.
 */
public class VideoCutView extends TrackCutView<VideoCutView> {

    /** What the row reports to the multi-track screen. */
    public interface MultipleTracksListener extends TracksListener<VideoCutView> {
    }

    private SpaceMaterial space;
    private ThumbnailWidget thumbnailWidget;

    public VideoCutView(Context context) {
        super(context);
    }

    /** Shows the video material; space is the collage cell holding it, or null. */
    public void iniTracks(BaseProjectX projectX, @Nullable SpaceMaterial space, BaseMaterial material) {
        this.space = space;
        TrackStreamer trackStreamer = new TrackStreamer();
        setUpTracks(projectX, material, trackStreamer);
        thumbnailWidget = new ThumbnailWidget(trackStreamer);
        trackStreamer.addWidget(thumbnailWidget);
        if (material.getMediaPart() != null) {
            onSourceChanged(material.getMediaPart());
        }
    }

    /** The cell the row stands for (the material itself when it has none). */
    public BaseMaterial getSpaceMaterial() {
        return space != null ? space : material;
    }

    @Override
    protected void onSourceChanged(MediaPart part) {
        thumbnailWidget.setStartSourceTime(part.getMediaStart());
        thumbnailWidget.setEndSourceTime(part.getMediaEnd());
    }
}
