/*
 * Forwards the collage view's loading start and end to the activity's progress dialog, posting
 * both through the handler so the dialog changes on the handler's thread whichever thread reports
 * loading.
 */
package mobi.alriro.collagequick.activity;

import mobi.alriro.collagequick.view.CollageOperationView;

class ScrapBookLoadingListener implements CollageOperationView.CollageLoadingListener {
    final ScrapBookActivity activity;

    @Override
    public void endLoading() {
        activity.handler.post(() -> activity.dismissProcessDialog());
    }

    @Override
    public void startLoading() {
        activity.handler.post(() -> activity.showProcessDialog());
    }

    ScrapBookLoadingListener(ScrapBookActivity activity) {
        this.activity = activity;
    }
}
