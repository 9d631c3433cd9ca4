package mobi.alriro.collagequick.tracks;

import android.content.Context;
import android.graphics.Color;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import util.DensityUtils;

import mobi.alriro.collagequick.activity.BaseProjectX;

/**
 * The music row of the audio cut screen: the music's loudness along its time.
 */
public class AudioCutView extends TrackCutView<AudioCutView> {

    /** What the row reports to the audio cut screen. */
    public interface MultipleTracksListener extends TracksListener<AudioCutView> {
    }

    public AudioCutView(Context context) {
        super(context);
    }

    /** Shows the audio material and starts reading its loudness. */
    public void iniTracks(BaseProjectX projectX, BaseMaterial material) {
        AudioTrackStreamer audioStreamer = new AudioTrackStreamer();
        audioStreamer.setBackgroundColor(Color.parseColor("#313131"));
        audioStreamer.setBackgroundRadius(DensityUtils.dip2px(getContext(), 5f));
        setUpTracks(projectX, material, audioStreamer);
        audioStreamer.update();
        layoutTrack();
    }

    /** Stops listening for the loudness reading. */
    public void release() {
        AudioTrackDbPool.getInstance().setLoadListener(null);
        listener = null;
    }
}
