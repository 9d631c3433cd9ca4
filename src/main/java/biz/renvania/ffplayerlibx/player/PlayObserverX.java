package biz.renvania.ffplayerlibx.player;

import biz.renvania.ffplayerlibx.PlayTime;

/**
 * Told each time the player moves to a new play time (renderers draw that frame, the screens move
 * their time labels and track views).
 */
public interface PlayObserverX {

    void updateNextTime(PlayTime playTime);
}
