package biz.renvania.ffplayerlibx.mementos.medias.decors;

import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXDecorMeo;

/**
 * Saved state of a loop-play decor: its own timeline range (start/end time) besides the wrapped
 * part's memento.
 */
public class LoopPlayDecorMeo extends MediaPartXDecorMeo {
    private static final long serialVersionUID = 1L;
}
