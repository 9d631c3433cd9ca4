/*
 * Inflates a layout of four image buttons into this LinearLayout and reports each tap as one
 * callback naming the button pressed. The constructor builds and wires the buttons. Taps reach a
 * listener set later through setGroupBarListener, and are dropped while none is set.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mobi.alriro.collagequick.R;

public class ScrapGroupBarView extends LinearLayout {

    private ImageView btnGroupSticker, btnGroupPic, btnGroupFont, btnGroupCut;

    public ScrapGroupBarView(Context context) {
        super(context);
        iniView();
    }


    /**
     * Identifies the button that fired; each constant matches one button id wired in iniView.
     */
    public enum GroupBarBtns {
        STICKER, PIC, FONT, CUT
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true for attachToRoot makes the inflated views children of this bar, which lets
        // findViewById below locate the buttons.
        inflater.inflate(R.layout.view_scrap_group_bar, this, true);
        btnGroupSticker = (ImageView) findViewById(R.id.btn_scrap_sticker);
        btnGroupSticker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after construction still
                // receives taps.
                if (groupBarListener != null) {
                    groupBarListener.onClick(GroupBarBtns.STICKER);
                }
            }
        });
        btnGroupPic = (ImageView) findViewById(R.id.btn_scrap_pic);
        btnGroupPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupBarListener != null) {
                    groupBarListener.onClick(GroupBarBtns.PIC);
                }
            }
        });
        btnGroupFont = (ImageView) findViewById(R.id.btn_scrap_font);
        btnGroupFont.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupBarListener != null) {
                    groupBarListener.onClick(GroupBarBtns.FONT);
                }
            }
        });
        btnGroupCut = (ImageView) findViewById(R.id.btn_scrap_cut);
        btnGroupCut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupBarListener != null) {
                    groupBarListener.onClick(GroupBarBtns.CUT);
                }
            }
        });
    }

    /**
     * Null until set; passing null stops delivery again.
     */
    private ScrapGroupBarListener groupBarListener;

    public void setGroupBarListener(ScrapGroupBarListener groupBarListener) {
        this.groupBarListener = groupBarListener;
    }

    /**
     * One callback serves all four buttons; implementers branch on the GroupBarBtns value.
     */
    public interface ScrapGroupBarListener {
        void onClick(GroupBarBtns btn);
    }
}
