package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A FrameLayout whose three standard constructors all chain to the three-argument one and add no
 * behavior of their own.
 */
public class ItemRatioView extends FrameLayout {
    public ItemRatioView(@NonNull Context context) {
        this(context, null);
    }

    public ItemRatioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemRatioView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
