/*
 * Play-time observer that refreshes the time label and the multipleView and audioCutView play
 * positions on the handler. Updates are throttled to one per 100 ms, and isRunning keeps at most
 * one refresh queued: it is set before posting and cleared by the posted task.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.player.PlayObserverX;

class ScrapBookPlayObserver implements PlayObserverX {
    final ScrapBookActivity activity;
    long time;
    boolean isRunning;

    @Override
    public void updateNextTime(final PlayTime playTime) {
        if (System.currentTimeMillis() - time < 100) {
            return;
        }
        time = System.currentTimeMillis();
        if (isRunning) {
            return;
        }
        isRunning = true;
        activity.handler.post(() -> {
            if (activity.projectX != null) {
                long time = playTime.getTimestamp();
                if (time < 0) time = 0;
                String nowTime = activity.nowFormatter.format(time);
                // The "s" suffix is added only when nowFormatter is the same object as formatter3;
                // other formatters are used as they are.
                nowTime += activity.nowFormatter == activity.formatter3 ? "s" : "";
                activity.playTimeText.setText(nowTime);

                if (activity.multipleView != null) {
                    activity.multipleView.updatePlayTime();
                }

                if (activity.audioCutView != null) {
                    activity.audioCutView.updatePlayTime();
                }
            }
            isRunning = false;
        });
    }

    ScrapBookPlayObserver(ScrapBookActivity activity) {
        this.activity = activity;
        time = 0;
    }
}
