package com.fentalix.onlinemusic.utils;

/**
 * Event posted on the event bus when a track is chosen on the banner details screen; the editors
 * then add FindOnlineMusicActivity.musicRes.
 */
public class MusicUse {
}
