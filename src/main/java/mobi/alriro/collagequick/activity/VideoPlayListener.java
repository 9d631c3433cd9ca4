/*
 * updateNextTime may be called very often. Calls less than 100 ms after the previously accepted
 * call are dropped, and the isRunning flag keeps at most one UI update queued on the activity
 * handler at a time. The queued update clamps negative timestamps to 0 and formats the time. It
 * appends "s" when the formatter3 formatter is active, then refreshes the multiple-track and
 * audio-cut views if they exist.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.player.PlayObserverX;

/**
 * Play-time observer of the collage editor: shows the current play time and moves the track views
 * along, at most once per 100 ms.
 */
class VideoPlayListener implements PlayObserverX {
    final CollageActivityX collage;
    /**
     * Wall-clock time of the last call that passed the 100 ms throttle.
     */
    long time = 0;
    /**
     * Set before posting and cleared at the end of the posted runnable. It is volatile because it
     * is written on the handler's thread and read on the caller's thread.
     */
    volatile boolean isRunning;

    VideoPlayListener(CollageActivityX collageActivityX) {
        this.collage = collageActivityX;
    }

    @Override // biz.renvania.ffplayerlibx.player.PlayObserverX
    public void updateNextTime(PlayTime playTime) {
        // For example, calls at 0, 40 and 120 ms: the 40 ms call is dropped and the 120 ms call
        // passes.
        if (System.currentTimeMillis() - time < 100) {
            return;
        }
        // time is updated before the isRunning check, so a call skipped because an update is still
        // pending still restarts the 100 ms window.
        time = System.currentTimeMillis();
        if (isRunning) {
            return;
        }
        isRunning = true;
        collage.handler.post(() -> {
            if (collage.projectX != null) {
                long timestamp = playTime.getTimestamp();
                if (timestamp < 0) {
                    timestamp = 0;
                }
                String format = collage.nowFormatter.format(Long.valueOf(timestamp));
                if (collage.nowFormatter == collage.formatter3) {
                    format = format + "s";
                }
                collage.playTimeText.setText(format);
                if (collage.multipleView != null) {
                    collage.multipleView.updatePlayTime();
                }
                if (collage.audioCutView != null) {
                    collage.audioCutView.updatePlayTime();
                }
            }
            // Cleared even when projectX is null, so later updates are not blocked.
            isRunning = false;
        });
    }
}
