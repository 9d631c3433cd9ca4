/*
 * Inflates a menu bar that holds a finish button and forwards each click on it to
 * OnBackMenuBarListener.onClickFinish. The only constructor takes just a Context, so the bar is
 * built in code rather than from XML. Clicks do nothing until a listener is set.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.collagequick.R;

public class BackSuperiorMenuBar extends FrameLayout {
    public BackSuperiorMenuBar(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_back_superior_menu, this, true);
        finishBtn = findViewById(R.id.btn_finish);
        finishBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so it can be set or replaced at any
                // time after construction.
                if (onBackMenuBarListener != null) {
                    onBackMenuBarListener.onClickFinish();
                }
            }
        });
    }

    private View finishBtn;

    private OnBackMenuBarListener onBackMenuBarListener;

    public void setOnBackMenuBarListener(OnBackMenuBarListener onBackMenuBarListener) {
        this.onBackMenuBarListener = onBackMenuBarListener;
    }

    public interface OnBackMenuBarListener {
        void onClickFinish();
    }


}
