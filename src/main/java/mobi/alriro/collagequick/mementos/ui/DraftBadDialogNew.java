/*
 * Shows a titled dialog from the dialog_draft_bad_new layout with an ok button and a delete
 * button. onCreate binds the views, so setOnClickListener and setTitle work only after the dialog
 * has been created, for example after show(). The dismiss override does nothing unless the window
 * is attached.
 */
package mobi.alriro.collagequick.mementos.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.TextView;

import mobi.alriro.collagequick.R;

public class DraftBadDialogNew extends Dialog {

    private TextView btn_ok;
    private TextView btn_delete;
    private TextView title;

    public DraftBadDialogNew(Context context) {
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

        // The decor view gets a parent only once its window has been added, so dismissing a dialog
        // that was never shown returns here without calling super.dismiss().
        ViewParent viewRootImpl = decorView.getParent();
        if (viewRootImpl == null) {
            return;
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_draft_bad_new);
        btn_ok = findViewById(R.id.btn_ok);
        btn_delete = findViewById(R.id.btn_delete);
        title = findViewById(R.id.title);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        btn_ok.setOnClickListener(onClickListener);
        btn_delete.setOnClickListener(onClickListener);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }
}
