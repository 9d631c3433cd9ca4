/*
 * Builds and shows three image dialogs for AI failures: no network, failed download and unknown
 * error. Each uses the MyDialog style with a tip text and image from resources. Every method
 * creates the dialog, tries to show it and returns it. If show throws, the exception is only
 * printed and the caller gets a dialog that is not on screen. Buttons dismiss the dialog before
 * any retry action runs.
 */
package mobi.alriro.collagequick.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import dialog.ImageDialogBuilder;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class AIAlertDialog {

    /**
     * Also applies the application's medium font. tryAgain may be null, in which case the
     * try-again button only dismisses the dialog.
     */
    public static AlertDialog showNoNetwork(Context context, Runnable tryAgain){
        ImageDialogBuilder builder = new ImageDialogBuilder(context, R.style.MyDialog);
        builder.setTipText(context.getString(R.string.ai_no_network_connection));
        builder.setTextTypeface(CollageQuickApplication.MediumFont);
        builder.setTipImage(context.getResources().getDrawable(R.mipmap.img_model_error_2));
        builder.setCancelButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setConfirmButton(context.getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(tryAgain!=null) {
                    tryAgain.run();
                }
            }
        });
        AlertDialog mAlertDialog = builder.create();
        // show can throw, for example when the context's window is gone; the catch lets the caller
        // carry on with the returned dialog.
        try{
            mAlertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

        return mAlertDialog;
    }

    /**
     * tryAgain must be non-null here, because it runs without a check after the dialog is
     * dismissed.
     */
    public static AlertDialog showNoDownload(Context context, Runnable tryAgain) {
        ImageDialogBuilder builder = new ImageDialogBuilder(context, R.style.MyDialog);
        builder.setTipText(context.getString(R.string.ai_download_failed));
        builder.setTipImage(context.getResources().getDrawable(R.mipmap.img_model_error_3));
        builder.setCancelButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setConfirmButton(context.getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tryAgain.run();
            }
        });
        AlertDialog mAlertDialog = builder.create();
        try{
            mAlertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

        return mAlertDialog;
    }

    /**
     * Offers a single OK button that only dismisses, with no retry.
     */
    public static AlertDialog showError(Context context) {
        ImageDialogBuilder builder = new ImageDialogBuilder(context, R.style.MyDialog);
        builder.setTipText(context.getString(R.string.ai_an_unknown_error));
        builder.setTipImage(context.getResources().getDrawable(R.mipmap.img_model_error_1));
        builder.setConfirmButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setSingleButton();
        AlertDialog mAlertDialog = builder.create();
        try{
            mAlertDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

        return mAlertDialog;
    }
}
