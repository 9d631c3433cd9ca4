/*
 * Runnable that the shake listener posts after switching the background; when run, it shows a
 * short toast through the application context announcing the change.
 */
package mobi.alriro.collagequick.activity;

import android.widget.Toast;

import mobi.alriro.collagequick.application.CollageQuickApplication;

class ScrapBookActivity$26$1 implements Runnable {
    final ScrapBookActivity$26 outer;

    ScrapBookActivity$26$1(ScrapBookActivity$26 listener) {
        outer = listener;
    }

    @Override
    public void run() {
        Toast.makeText(CollageQuickApplication.context, "Background switched by shaking", 0).show();
    }
}
