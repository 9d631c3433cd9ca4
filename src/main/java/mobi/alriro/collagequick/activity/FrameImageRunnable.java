/*
 * Applies the FrameImageRes captured at construction to the activity's play view when run, so the
 * change can be queued or posted as a task.
 */
package mobi.alriro.collagequick.activity;

import mobi.alriro.collagequick.resource.FrameImageRes;

class FrameImageRunnable implements Runnable {
    private final CollageActivityX activity;
    private final FrameImageRes frameRes;

    FrameImageRunnable(CollageActivityX activity, FrameImageRes frameRes) {
        this.activity = activity;
        this.frameRes = frameRes;
    }

    @Override
    public void run() {
        activity.playView.setFrameImageViewRes(frameRes);
    }
}
