/*
 * Defines a custom-styled confirmation dialog with a title, OK and cancel buttons, and a deletion
 * warning that is shown on request. onCreate inflates the layout, looks up every view, applies
 * default fonts and ripple backgrounds, and shrinks the title for Korean locales. The view fields
 * stay null until onCreate runs, which happens when the dialog is first created or shown. So the
 * label, listener and color methods only work after that point.
 */
package mobi.alriro.collagequick.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class GridExitDialog extends Dialog {

    private TextView txt_exit_title;

    private TextView txt_exit_cancel;

    private TextView txt_exit_ok;

    /**
     * These frames are the click targets that receive the listeners, while the matching text views
     * only carry the labels and colors.
     */
    private FrameLayout btn_exit_ok,btn_exit_cancel;

    private TextView txt_deleting_warning;

    public GridExitDialog(Context context) {
        super(context, R.style.dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_grid_exit);

        txt_exit_title = (TextView) findViewById(R.id.txt_exit_title);
        txt_exit_cancel = (TextView) findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = (TextView) findViewById(R.id.txt_exit_ok);
        btn_exit_ok = (FrameLayout)findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = (FrameLayout)findViewById(R.id.btn_exit_cancel);
        // The warning keeps whatever visibility the layout gives it until showDeletingView makes
        // it visible.
        txt_deleting_warning = (TextView)findViewById(R.id.deleting_warning);

        // These default fonts last only until a setter below applies its own typeface.
        CollageQuickApplication.setBoldFont(txt_exit_title);
        CollageQuickApplication.setMediumFont(txt_exit_cancel);
        CollageQuickApplication.setMediumFont(txt_exit_ok);

        btn_exit_cancel.setBackgroundResource(R.drawable.ripple_bg);
        btn_exit_ok.setBackgroundResource(R.drawable.ripple_bg);

        String language = Locale.getDefault().getLanguage();
        // In a Korean locale the title is set to 15 sp, since setTextSize(int) uses scaled pixels.
        if("ko".equals(language)){
            txt_exit_title.setTextSize(15);
        }
    }
    /**
     * txtId is a string resource id, not literal text.
     */
    public void setBtnCancelListener(int txtId,Typeface typeface, View.OnClickListener listener){
        txt_exit_cancel.setText(txtId);
        txt_exit_cancel.setTypeface(typeface);
        btn_exit_cancel.setOnClickListener(listener);
    }
    public void setBtnOkListener(int txtId, Typeface typeface, View.OnClickListener listener){
        txt_exit_ok.setText(txtId);
        txt_exit_ok.setTypeface(typeface);
        btn_exit_ok.setOnClickListener(listener);
    }
    public void setExitTitle(int txtId, Typeface typeface){
        txt_exit_title.setText(txtId);
        txt_exit_title.setTypeface(typeface);
    }
    public void showDeletingView(){
        txt_deleting_warning.setVisibility(View.VISIBLE);
    }

    /**
     * Exchanges the buttons' current text colors, so a second call restores the original pair.
     */
    public void swapBtnColor(){
        int okColor = txt_exit_ok.getCurrentTextColor();
        int cancelColor = txt_exit_cancel.getCurrentTextColor();
        txt_exit_ok.setTextColor(cancelColor);
        txt_exit_cancel.setTextColor(okColor);
    }

}
