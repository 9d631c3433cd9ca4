/*
 * An image view that flips a checked flag on each click and swaps its picture between the resource
 * named by its tag and the same name with _pr appended. setChecked notifies listeners only when
 * the value changes and notification is allowed, while toggle always notifies. Both listener kinds
 * may be set at once and are called in turn, the simple one first.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import java.util.function.Consumer;

/**
 * 切换按钮，选择后替换_pr资源，再次选择恢复
 */
public class ToggleImageView extends AppCompatImageView {

    public void setChecked(boolean checked) {
        // Uses notifyOnSet, which init sets to true.
        setChecked(checked, notifyOnSet);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean notify) {
        boolean changed = this.checked != checked;
        this.checked = checked;
        refreshDrawableForState();
        if (notify && changed) {
            notifyListeners();
        }
    }

    public void toggle() {
        // Notifies regardless of notifyOnSet, since a toggle always changes the value.
        this.checked = !this.checked;
        refreshDrawableForState();
        notifyListeners();
    }

    public void setNotifyOnSet(boolean notifyOnSet) {
        this.notifyOnSet = notifyOnSet;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.twoArgListener = listener;
    }

    /** Simpler listener */
    public void setOnCheckedChangeListener(Consumer<Boolean> listener) {
        this.simpleListener = listener;
    }

    /**
     * The drawable is not refreshed here, so the first picture comes from the layout until the
     * state is first set.
     */
    private void init() {
        this.checked = false;   // 初始状态：未点击（未选中）
        this.notifyOnSet = true;
        setClickable(true);
        // Clicks toggle through this listener; the class does not override setOnClickListener, so
        // a caller's own click listener would take its place.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public ToggleImageView(Context context) {
        super(context);
        init();
    }

    public ToggleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToggleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    // internal
    private boolean checked;
    private boolean notifyOnSet;

    // stored listeners
    @Nullable private Consumer<Boolean> simpleListener;
    @Nullable private OnCheckedChangeListener twoArgListener;

    private void notifyListeners() {
        if (simpleListener != null) {
            // Exceptions from a listener are swallowed so the other listener still runs.
            try {
                simpleListener.accept(checked);
            } catch (Exception ignored) {
            }
        }
        if (twoArgListener != null) {
            try {
                twoArgListener.onCheckedChanged(this, checked);
            } catch (Exception ignored) {
            }
        }
    }

    private void refreshDrawableForState() {
        // Without a tag the picture is left as it is.
        Object tag = getTag();
        if (tag == null) {
            return;
        }
        String resName = String.valueOf(tag);
        if (checked) {
            resName = resName + "_pr";   // 选中时替换为 _pr 资源名
        }
        Context ctx = getContext();
        // Example: tag icon_a when checked looks up icon_a_pr, first among mipmap and then
        // drawable resources; if neither exists, resId stays 0 and the picture is unchanged.
        int resId = ctx.getResources().getIdentifier(resName, "mipmap", ctx.getPackageName());
        if (resId == 0) {
            resId = ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
        }
        if (resId != 0) {
            setImageResource(resId);
        }
    }
}
