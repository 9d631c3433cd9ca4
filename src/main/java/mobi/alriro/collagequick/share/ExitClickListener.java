/*
 * Handles the exit dialog's confirm button. If there is no exporter or no project, it clears the
 * reference and finishes at once. Otherwise it shows progress, stops the export, registers
 * DelayedFinishListener and calls destroyProjectX 1000 ms later, so the screen closes only after
 * the project reports its resources destroyed.
 */
package mobi.alriro.collagequick.share;

import android.view.View;

import mobi.alriro.collagequick.activity.BaseProjectX;
import mobi.alriro.collagequick.view.GridExitDialog;

class ExitClickListener implements View.OnClickListener {
    final ShareActivityP shareActivity;
    final GridExitDialog exitDialog;

    ExitClickListener(ShareActivityP shareActivity, GridExitDialog exitDialog) {
        this.shareActivity = shareActivity;
        this.exitDialog = exitDialog;
    }

    @Override
    public void onClick(View view) {
        exitDialog.dismiss();
        if (shareActivity.pixelOut == null || shareActivity.mProjectX == null) {
            shareActivity.mProjectX = null;
            shareActivity.finish();
        } else {
            shareActivity.showProcessDialog();
            shareActivity.pixelOut.stopCoding();

            final BaseProjectX projectX = shareActivity.mProjectX;
            projectX.addProjectEventListener(new DelayedFinishListener(this, projectX));
            shareActivity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareActivity.destroyProjectX();
                }
            }, 1000);
        }
    }
}
