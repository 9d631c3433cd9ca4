/*
 * Refreshes the play-time label and the multiple and audio-cut views from player frame updates. It
 * throttles by wall-clock time and allows only one posted update to be pending at once.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.player.PlayObserverX;

class PlayProgressObserver implements PlayObserverX {
    final CollageActivityX activity;

    /**
     * True while a posted refresh is pending, so further frames don't queue more runnables.
     */
    boolean isRunning;
    /**
     * Wall-clock milliseconds of the last frame accepted for display.
     */
    long time;

    PlayProgressObserver(CollageActivityX activity) {
        this.activity = activity;
        time = 0;
    }

    @Override
    public void updateNextTime(PlayTime frame) {
        // refresh the time label at most every 100 ms
        if (System.currentTimeMillis() - time < 100) {
            return;
        }

        time = System.currentTimeMillis();
        // A frame that passes the 100 ms check is still dropped if the previous refresh has not
        // run yet.
        if (!isRunning) {
            isRunning = true;
            activity.handler.post(() -> {
                if (activity.projectX != null) {

                    long time = frame.getTimestamp();
                    // Negative timestamps are clamped to 0 before formatting.
                    if (time < 0) time = 0;
                    String value = activity.nowFormatter.format(time);
                    // A reference comparison: only when formatter3 is the active formatter does
                    // the text get an "s" suffix.
                    if (activity.nowFormatter == activity.formatter3) {
                        value = value + "s";
                    }
                    activity.playTimeText.setText(value);
                    if (activity.multipleView != null) {
                        activity.multipleView.updatePlayTime();
                    }

                    if (activity.audioCutView != null) {
                        activity.audioCutView.updatePlayTime();
                    }

                }
                // Reset even when projectX is null; otherwise no later refresh would ever be
                // posted.
                isRunning = false;
            });
        }
    }
}
