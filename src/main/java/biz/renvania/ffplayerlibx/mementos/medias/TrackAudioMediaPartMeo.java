package biz.renvania.ffplayerlibx.mementos.medias;

/**
 * Saved state of the audio track of a video part: the audio memento's volume, speed and fades.
 */
public class TrackAudioMediaPartMeo extends AudioMediaPartMeo {
    private static final long serialVersionUID = 1L;
}
