package mobi.alriro.systextlib.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import biz.renvania.ffplayerlibx.materials.TextMaterial;

import mobi.alriro.lib.sysbackground.color.SysColors;

/**
 * The colour page of the text editor: a row of the system text colours; a tap paints the edited
 * text in that colour and tells the editor.
 */
public class TextColorEditFragment extends Fragment {

    private TextMaterial textMaterial;
    private Runnable changeListener;

    // The text the swatches paint, and what runs after each change.
    public void setTextMaterial(TextMaterial textMaterial, Runnable changeListener) {
        this.textMaterial = textMaterial;
        this.changeListener = changeListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        float density = inflater.getContext().getResources().getDisplayMetrics().density;
        int size = (int) (36 * density);
        int margin = (int) (6 * density);
        LinearLayout row = new LinearLayout(inflater.getContext());
        row.setPadding(margin, margin, margin, margin);
        for (int i = 0; i < SysColors.length; i++) {
            final int color = SysColors.getColor(i);
            View swatch = new View(inflater.getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            circle.setStroke(1, 0xFFCCCCCC);
            swatch.setBackground(circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            swatch.setOnClickListener(v -> {
                if (textMaterial == null) return;
                textMaterial.setTextColor(color);
                if (changeListener != null) changeListener.run();
            });
            row.addView(swatch, params);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(inflater.getContext());
        scroll.addView(row);
        return scroll;
    }

    /**
     * Back on this page: the page has no inner panel of its own, so it leaves back to the editor
     * (false).
     */
    public boolean onBackPressed() {
        return false;
    }
}
