/*
 * Receives the exporter's callbacks. onStart records the start time. onResult hands the bitmap to
 * save on a new thread, releases the export project, and logs the elapsed time through
 * EventRunnable on another thread.
 */
package mobi.alriro.collagequick.share;

import android.graphics.Bitmap;
import android.util.Log;

import biz.renvania.ffplayerlibx.exports.FrameRecorder;

import mobi.alriro.collagequick.activity.BaseProjectX;

class ExportResultListener implements FrameRecorder.RecorderListener {
    long sTime;
    final ShareActivityP shareActivity;

    ExportResultListener(ShareActivityP shareActivity) {
        this.shareActivity = shareActivity;
    }

    @Override
    public void onResult(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                shareActivity.save(bitmap);
            }
        }).start();

        // Read before destroyProjectX nulls mProjectX, so the log entry still has the project.
        final BaseProjectX projectX = shareActivity.mProjectX;

        //销毁导出用的工程
        shareActivity.destroyProjectX();
        long time = System.currentTimeMillis() - sTime;
        //打印日志
        EventRunnable logRun = new EventRunnable(shareActivity, projectX, time);
        logRun.setLogListener(logString -> Log.i("MyData", " log " + logString));
        new Thread(logRun).start();
    }

    @Override
    public void onStart() {
        sTime = System.currentTimeMillis();
    }
}
