/*
 * Styled dialog that shows a title and message with the app's fonts. Its confirm button dismisses
 * it. The stored listener is never called by the dialog's own click handling.
 */
package mobi.alriro.collagequick.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class NoGooglePlayDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnClickCancelAndDeleteListener listener;

    /**
     * The layout must contain the title, content and confirm views, because each is cast to
     * TextView with no null check.
     */
    public NoGooglePlayDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_google_play, null);
        setContentView(view);
        //设置字体
        setTextFace(R.id.dialog_custom_content, R.id.dialog_custom_title);
        ((TextView)findViewById(R.id.dialog_custom_confirm)).setTypeface(CollageQuickApplication.BoldFont);
        findViewById(R.id.dialog_custom_confirm).setOnClickListener(this);

    }

    /**
     * A null argument is ignored, so an earlier listener is kept.
     */
    public void setOnClickCancelAndDeleteListener(OnClickCancelAndDeleteListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Confirm is the only view given this click handler.
        if (v.getId() == R.id.dialog_custom_confirm) {
            dismiss();
        }
    }

    //设置字体
    public void setTextFace(int ...id) {
        // Every id must name a TextView in the dialog's layout; otherwise the cast or the call
        // fails.
        for(int i=0;i<id.length;i++) {
            ((TextView)findViewById(id[i])).setTypeface(CollageQuickApplication.MediumFont);
        }
    }

    public interface OnClickCancelAndDeleteListener {
        void onClickLeft(View view);
        void onClickRight(View view);
    }

}
