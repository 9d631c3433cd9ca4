/*
 * Inflates a bottom bar with filter, sticker and font buttons and forwards each tap to a
 * BottomBarView.BottomBarListener as the matching BottomBarBtns value. The listener is set after
 * construction through setBottomBarListener, and until then taps do nothing. The host can show or
 * hide a separate hint image.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.collagequick.R;

public class MagzineBottomBarView extends FrameLayout {

    private BottomBarView.BottomBarListener bottomBarListener;

    private View filterBtn;
    private View stickerBtn;
    private View fontBtn;
    private View selectImg4,selectImg5,selectImg6;

    public MagzineBottomBarView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_magzine_bottom_bar, this, true);
        selectImg4 = findViewById(R.id.img_select_4);
        selectImg5 = findViewById(R.id.img_select_5);
        selectImg6 = findViewById(R.id.img_select_6);
        filterBtn = findViewById(R.id.btn_filter);
        // The filter button flips its selected state after notifying, and only when a listener is
        // set, so with no listener the state never changes.
        filterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bottomBarListener != null){
                    bottomBarListener.onClick(BottomBarView.BottomBarBtns.FLITER);
                    filterBtn.setSelected(!filterBtn.isSelected());
                }
            }
        });
        stickerBtn = findViewById(R.id.btn_sticker);
        stickerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bottomBarListener != null){
                    bottomBarListener.onClick(BottomBarView.BottomBarBtns.STICKER);
                }
            }
        });
        fontBtn = findViewById(R.id.btn_font);
        fontBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bottomBarListener != null){
                    bottomBarListener.onClick(BottomBarView.BottomBarBtns.FONT);
                }
            }
        });

    }

    /**
     * Uses INVISIBLE rather than GONE, so the hint keeps its space in the layout.
     */
    public void hideSelectHint(){
        selectImg4.setVisibility(INVISIBLE);
    }

    public void showSelectHint(){
        selectImg4.setVisibility(VISIBLE);
    }

    public void setBottomBarListener(BottomBarView.BottomBarListener bottomBarListener) {
        this.bottomBarListener = bottomBarListener;
    }
}
