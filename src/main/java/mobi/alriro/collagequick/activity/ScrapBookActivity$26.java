/*
 * Shake detector: the three values of each sensor event are compared with the previous reading
 * kept on the activity, and a fast enough change switches to a random background. A shake
 * vibrates, posts the switch to disposeTack, refreshes the background list selection and posts a
 * toast to the handler.
 */
package mobi.alriro.collagequick.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.BgImageManager;

class ScrapBookActivity$26 implements SensorEventListener {
    final ScrapBookActivity activity;

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long interval = now - activity.lastUpdateTime;
        // Events within 100 ms of the last accepted one are dropped, which also keeps interval
        // nonzero for the division below.
        if (interval < 100L) {
            return;
        }
        activity.lastUpdateTime = now;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - activity.lastX;
        float deltaY = y - activity.lastY;
        float deltaZ = z - activity.lastZ;
        activity.lastX = x;
        activity.lastY = y;
        activity.lastZ = z;
        // shake speed from the change in acceleration over the interval
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        // Change per 100 ms: a magnitude of 25 over 100 ms gives 25, which passes the 20
        // threshold, while a magnitude of 15 gives 15 and is ignored.
        speed /= interval;
        speed *= 100.0D;
        long checkTime = System.currentTimeMillis();
        if (speed >= 20.0D) {
            // A tempTime of 0 means no shake yet, so the first shake always fires; later ones
            // within 1000 ms of the last switch are ignored.
            if ((activity.tempTime == 0L) || (checkTime - activity.tempTime >= 1000L))  {
                activity.vibrator.vibrate(200L);
                final BgImageManager manager = BgImageManager.getInstance(CollageQuickApplication.context);
                if (manager != null) {
                    activity.disposeTack.post(() -> {
                        activity.bgRes = manager.getRandomRes();
                        activity.projectX.setBackground(activity.bgRes, activity.handler);
                    });
                    if (activity.scrapBgImageListView != null) {
                        activity.scrapBgImageListView.setSelectRes(activity.bgRes);
                        activity.scrapBgImageListView.invalidate();
                    }
                }
                activity.tempTime = System.currentTimeMillis();
                activity.handler.post(new ScrapBookActivity$26$1(this));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    ScrapBookActivity$26(ScrapBookActivity activity) {
        this.activity = activity;
    }
}
