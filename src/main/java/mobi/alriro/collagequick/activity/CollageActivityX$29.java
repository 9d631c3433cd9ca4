/*
 * Runnable that shows the activity's process dialog when it is executed.
 */
package mobi.alriro.collagequick.activity;

class CollageActivityX$29 implements Runnable {
    CollageActivityX$29(CollageActivityX $this) {
        collageActivity = $this;
    }

    public void run() {
        collageActivity.showProcessDialog();
    }

    final CollageActivityX collageActivity;
}
