/*
 * Shows a color gallery for picking a border color and passes each pick to an OCloseListener. The
 * two-argument constructor inflates the layout, wires the gallery and points it at the given
 * position. A tap on the panel outside the gallery calls onBack. Each picked color is sent
 * together with a button background color derived by ColorConverter. The gallery's layout size and
 * style are applied once, on the first onSizeChanged, when the panel width is known.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import colorpicker.OnColorChangeListener;

import util.DensityUtils;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.lib.sysbackground.color.ColorConverter;
import mobi.alriro.lib.sysbackground.widget.colorgallery.TextColorGalleryView;

public class BorderView extends FrameLayout {

    private int selectColorPositoin;

    private TextColorGalleryView bgColor;

    private OCloseListener listener;

    private int bgColorPoint = 33;

    private boolean isCreated = false;

    /**
     * selectColorPositoin is stored before initView runs, because initView passes it to the
     * gallery's setPointTo.
     */
    public BorderView(@NonNull Context context,int selectColorPositoin) {
        super(context);
        this.selectColorPositoin=selectColorPositoin;
        initView();
    }

    /**
     * This constructor does not inflate anything. initView must run before the view is laid out,
     * since onSizeChanged reads bgColor.
     */
    public BorderView(Context context) {
        super(context);
    }

    public interface OCloseListener {
        void onColorChanged(@ColorInt int color, @ColorInt int btnBgColor);

        void onBack();
    }

    public void initView(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_border_view, this, true);
        TextView tv_ratio = findViewById(R.id.tv_ratio);
        CollageQuickApplication.setBoldFont(tv_ratio);
        // The click lambda reads listener when the click happens, so a listener set after initView
        // still receives onBack.
        BorderView self = this;
        setOnClickListener(v -> {
            if(self.listener != null) {
                self.listener.onBack();
            }
        });
        bgColor = findViewById(R.id.text_color_gallery);
        bgColor.setFocusable(true);
        bgColor.setPointerState(false);
        // The listener is looked up on each color change. With no listener set, changes are
        // dropped.
        bgColor.setListener(new OnColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                if(listener !=null) {
                    listener.onColorChanged(color, ColorConverter.getBtnBgColor(color));
                }
            }
        });

        bgColor.setPointTo(selectColorPositoin);
        bgColor.setPointerVisibility(VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The guard means only the first size change sizes the gallery. Later changes keep the
        // first width w.
        if(!isCreated) {
            int gDpSize = 40;
            int gPxSize = DensityUtils.dpToPx(getContext(), gDpSize);
            // The gallery spans the full width w and is 40dp tall, converted to pixels for the
            // current density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, gPxSize, Gravity.TOP);
            bgColor.setLayoutParams(layoutParams);

            bgColor.setGalleryStyle(34, 34, 0, true, true);
            isCreated = true;
        }else{
            isCreated = true;
        }

    }


    /**
     * A null argument turns off both onBack and the color callbacks, because both check for null.
     */
    public void setOCloseListener(OCloseListener listener){
        this.listener = listener;
    }
}
