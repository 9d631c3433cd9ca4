/*
 * Builds and immediately shows a full-screen, title-less dialog from the network_manage_dialog
 * layout, then gives callers its ok and cancel buttons and dismiss handling. The constructor does
 * all the work, so creating an instance puts the dialog on screen. Optional resource ids switch it
 * to a compact style that hides the title and fills in the message and both button labels.
 */
package mobi.alriro.collagequick.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import util.DensityUtil;

import mobi.alriro.collagequick.R;

public class DownloadDialog {
    private Dialog mDialog;
    private TextView btn_clear;
    private TextView btn_ok,content,title;
    private ConstraintLayout dialogLayout;

    /**
     * gravityText is either empty, which keeps the layout's own texts, or string resource ids for
     * the message, the ok label and the cancel label, in that order.
     */
    public DownloadDialog(Context context, int... gravityText) {
        mDialog = createNetworkDialog(context, gravityText);
    }

    public Dialog createNetworkDialog(Context context, int... gravityText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.network_manage_dialog, null);
        dialogLayout = view.findViewById(R.id.dialog_layout);
        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);
        btn_ok = view.findViewById(R.id.btn_ok);
        btn_clear = view.findViewById(R.id.btn_clear);

        // Any non-empty array is read at indexes 0, 1 and 2, so passing fewer than three ids
        // throws ArrayIndexOutOfBoundsException.
        if(gravityText.length>0){
            title.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams dialogLayoutParams = (ConstraintLayout.LayoutParams) dialogLayout.getLayoutParams();
            dialogLayoutParams.height= (int) context.getResources().getDimension(R.dimen.dialog_height);
            ConstraintLayout.LayoutParams contentLayoutParams  = (ConstraintLayout.LayoutParams) content.getLayoutParams();
            contentLayoutParams.topMargin= (int) context.getResources().getDimension(R.dimen.dialog_content_top_margin);
            contentLayoutParams.leftMargin= (int) context.getResources().getDimension(R.dimen.dialog_content_top_margin);
            // 16 dp is converted to px and then to sp, because the one-argument setTextSize takes
            // sp.
            content.setTextSize(DensityUtil.px2sp(context,DensityUtil.dp2px(context,16)));
            content.setTextColor(Color.parseColor("#FAFAFA"));
            content.requestLayout();
            dialogLayout.requestLayout();
            content.setText(gravityText[0]);
            btn_ok.setText(gravityText[1]);
            btn_clear.setText(gravityText[2]);
        }

        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        // The window is configured and shown before setContentView, so the inflated view becomes
        // the dialog's content once its window exists. The transparent background lets the
        // layout's own shape show through.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.getWindow().setContentView(view);

        return dialog;
    }

    public void dismiss(){
        if(mDialog != null){
            mDialog.dismiss();
        }
    }

    /**
     * Listeners attach only to the buttons. A tap does not dismiss the dialog unless the listener
     * calls dismiss.
     */
    public void setCancelListener(View.OnClickListener cancelListener){
        if(btn_clear != null){
            btn_clear.setOnClickListener(cancelListener);
        }
    }
    public void setOkListener(View.OnClickListener okListener){
        if(btn_ok != null){
            btn_ok.setOnClickListener(okListener);
        }
    }
    /**
     * Unlike the button setters, this has no null check and relies on the constructor having
     * created mDialog.
     */
    public void setDismissListener(DialogInterface.OnDismissListener onDismissListener){
        mDialog.setOnDismissListener(onDismissListener);
    }
}
