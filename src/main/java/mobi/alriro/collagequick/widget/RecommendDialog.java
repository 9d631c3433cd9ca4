/*
 * Shows a dialog suggesting another app, with bold fonts on its three text lines. The open button
 * hands a fixed package name and activity class name to IntentUtils.openAppOrStore and then closes
 * the dialog. The cancel button only closes it.
 */
package mobi.alriro.collagequick.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

import intents.IntentUtils;

public class RecommendDialog extends Dialog {

    public RecommendDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recommend);

        View open = findViewById(R.id.btn_open);
        View cancel = findViewById(R.id.btn_cancel);
        CollageQuickApplication.setBoldFont((TextView)findViewById(R.id.txt_1));
        CollageQuickApplication.setBoldFont((TextView)findViewById(R.id.txt_2));
        CollageQuickApplication.setBoldFont((TextView)findViewById(R.id.txt_3));

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is the target package and the second is the activity class to
                // launch inside it. Both are fixed strings here, so every dialog opens the same
                // target.
                IntentUtils.openAppOrStore(getContext(),"videoeditor.vlogeditor.youtubevlog.vlogstar","videoeditor.vlogeditor.youtubevlog.vlogstar.activity.HomeActivity");
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
