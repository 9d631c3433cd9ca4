/*
 * Confirmation dialog built from dialog_draft_del, with a reminder text, a title, and ok and
 * cancel buttons whose labels use the app's shared typeface. onCreate binds the views, so every
 * setter and hideCancelButton must run after the dialog is created. Before that the fields are
 * null and findViewById has no content to search. One click listener serves both buttons, and
 * dismiss is skipped while the window is not attached.
 */
package mobi.alriro.collagequick.mementos.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class DraftDelDialog extends Dialog {

    private TextView exitReminderText;
    private TextView txt_exit_title;
    private TextView txt_exit_cancel;
    private FrameLayout btn_exit_cancel;
    private TextView txt_exit_ok;
    private FrameLayout btn_exit_ok;

    public DraftDelDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    public void dismiss() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        // A decor view has a parent only after its window is added, so a dialog that was never
        // shown returns without calling super.dismiss().
        ViewParent viewRootImpl = decorView.getParent();
        if (viewRootImpl == null) {
            return;
        }
        super.dismiss();
    }

    public void hideCancelButton() {
        // Looks the view up again instead of reading the btn_exit_cancel field. GONE also removes
        // the button's space from the layout.
        View btn_exit_cancel = findViewById(R.id.btn_exit_cancel);
        btn_exit_cancel.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_draft_del);
        exitReminderText = (TextView) this.findViewById(R.id.txt_exit_reminder);
        txt_exit_title = (TextView) this.findViewById(R.id.txt_exit_title);
        txt_exit_cancel = (TextView) this.findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = (TextView) this.findViewById(R.id.txt_exit_ok);
        btn_exit_ok = (FrameLayout) this.findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = (FrameLayout) this.findViewById(R.id.btn_exit_cancel);

        exitReminderText.setTypeface(CollageQuickApplication.TextFont);
        txt_exit_title.setTypeface(CollageQuickApplication.TextFont);
        txt_exit_cancel.setTypeface(CollageQuickApplication.TextFont);
        txt_exit_ok.setTypeface(CollageQuickApplication.TextFont);


    }

    public void setOkContext(String text){
        txt_exit_ok.setText(text);
    }



    /**
     * 设置按钮监听
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Both buttons share this one listener, so it must tell them apart by view id.
        btn_exit_ok.setOnClickListener(onClickListener);
        btn_exit_cancel.setOnClickListener(onClickListener);
    }

    /**
     * 设置提醒内容
     */
    public void setReminderContext(String content){
        exitReminderText.setText(content);
    }


    /**
     * 设置提醒标题
     */
    public void setTitleContext(String TitleContext){
        txt_exit_title.setText(TitleContext);
    }




}
