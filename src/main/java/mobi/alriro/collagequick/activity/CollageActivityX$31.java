/*
 * Runnable that shows the activity's progress dialog, so that call can be posted to a queue.
 */
package mobi.alriro.collagequick.activity;

class CollageActivityX$31
        implements Runnable {
    final CollageActivityX collageActivity;

    CollageActivityX$31(CollageActivityX activity) {
        this.collageActivity = activity;
    }

    @Override
    public void run() {
        this.collageActivity.showProcessDialog();
    }
}
