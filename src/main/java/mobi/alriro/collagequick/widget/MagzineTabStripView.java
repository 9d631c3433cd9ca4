/*
 * Shows five text tabs in a row and tracks one selected tab, drawing it white and the rest in a
 * fixed accent color. Taps update the selection and report the 1-based tab number to
 * ClickTabListener. The host can set the selection from code through selectedNumber, with the same
 * 1-based numbering. The first tab is selected during inflation.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.collagequick.R;

public class MagzineTabStripView extends FrameLayout {

    public interface ClickTabListener {
        void onClick(int num);
    }

    private TextView[] textViews ;
    /**
     * Zero-based index of the selected tab; -1 before the first selection.
     */
    private int selectedNumber = -1;

    private ClickTabListener listener;

    public MagzineTabStripView(Context context) {
        super(context);
        iniView();
    }

    public MagzineTabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_magzine_tab_strip, this, true);

        textViews = new TextView[5];
        textViews[0] = findViewById(R.id.tab_text_1);
        textViews[1] = findViewById(R.id.tab_text_2);
        textViews[2] = findViewById(R.id.tab_text_3);
        textViews[3] = findViewById(R.id.tab_text_4);
        textViews[4] = findViewById(R.id.tab_text_5);

        for (int i = 0; i < textViews.length; i++) {
            final int index = i;
            textViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Until a listener is set, taps are ignored entirely, including the selection
                    // change.
                    if(listener != null){
                        selectedNumber = index;
                        // Tab index 0 is reported as 1, matching the numbering of selectedNumber.
                        listener.onClick(index + 1);

                        for (int j = 0; j < textViews.length; j++) {
                            TextView textView = textViews[j];
                            if(index == j){
                                textView.setTextColor(Color.WHITE);
                            }else {
                                textView.setTextColor(Color.parseColor("#ff3a7f"));
                            }
                        }

                    }
                }
            });
        }

        // Works because selectedNumber starts at -1, so this first call always recolors and marks
        // tab 1.
        selectedNumber(1);

    }

    /**
     * Takes a 1-based number and recolors only when it differs from the current tab. A number
     * outside 1 to 5, such as 0 or 7, matches no tab, so every tab gets the accent color.
     */
    public void selectedNumber(int number){
        if(selectedNumber != number - 1){
            selectedNumber = number - 1;
            for (int j = 0; j < textViews.length; j++) {
                TextView textView = textViews[j];
                if(selectedNumber == j){
                    textView.setTextColor(Color.WHITE);
                }else {
                    textView.setTextColor(Color.parseColor("#ff3a7f"));
                }
            }
        }
    }

    public void setListener(ClickTabListener listener) {
        this.listener = listener;
    }
}
