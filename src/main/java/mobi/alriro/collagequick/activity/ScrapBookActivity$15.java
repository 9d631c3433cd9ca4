/*
 * Click listener bound to one GridExitDialog; every click dismisses that dialog and does nothing
 * else.
 */
package mobi.alriro.collagequick.activity;

import android.view.View;

import mobi.alriro.collagequick.view.GridExitDialog;

class ScrapBookActivity$15 implements View.OnClickListener {
    final ScrapBookActivity activity;
    final GridExitDialog exitDialog;

    @Override
    public void onClick(View view) {
        exitDialog.dismiss();
    }

    ScrapBookActivity$15(ScrapBookActivity activity, GridExitDialog dialog) {
        this.activity = activity;
        exitDialog = dialog;
    }
}
