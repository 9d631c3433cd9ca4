/*
 * Dialog built from dialog_draft_restore with a title, a content text, a go button and a cancel
 * button, all set in the app's shared typeface. The views are bound in onCreate, so
 * setTitleContext and setOnClickListener work only after the dialog has been created, such as
 * after show().
 */
package mobi.alriro.collagequick.mementos.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class DraftRestoreDialog extends Dialog {

    private TextView txt_exit_title;
    private TextView txt_exit_cancel;
    private FrameLayout btn_exit_cancel;
    private TextView txt_content_title;
    private TextView txt_exit_ok;
    private FrameLayout btn_exit_ok;

    public DraftRestoreDialog(Context context) {
        super(context, R.style.dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_draft_restore);
        // The field names differ from the layout ids. The title field reads txt_draft_title, the
        // content field reads txt_draft_content, and the ok and cancel buttons are btn_draft_go
        // and btn_draft_cancel.
        txt_exit_title = (TextView) this.findViewById(R.id.txt_draft_title);
        txt_exit_cancel = (TextView) this.findViewById(R.id.txt_exit_cancel);
        txt_content_title = (TextView) this.findViewById(R.id.txt_draft_content);
        txt_exit_ok = (TextView) this.findViewById(R.id.txt_exit_ok);
        btn_exit_ok = (FrameLayout) this.findViewById(R.id.btn_draft_go);
        btn_exit_cancel = (FrameLayout) this.findViewById(R.id.btn_draft_cancel);

        txt_exit_title.setTypeface(CollageQuickApplication.TextFont);
        txt_exit_cancel.setTypeface(CollageQuickApplication.TextFont);
        txt_content_title.setTypeface(CollageQuickApplication.TextFont);
        txt_exit_ok.setTypeface(CollageQuickApplication.TextFont);


    }

    /**
     * 设置按钮监听
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // One listener handles both buttons, so callers tell them apart by view id: btn_draft_go
        // or btn_draft_cancel.
        btn_exit_ok.setOnClickListener(onClickListener);
        btn_exit_cancel.setOnClickListener(onClickListener);
    }


    /**
     * 设置提醒标题
     */
    public void setTitleContext(String TitleContext){
        txt_exit_title.setText(TitleContext);
    }


}
