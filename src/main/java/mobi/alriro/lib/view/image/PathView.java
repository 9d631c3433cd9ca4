package mobi.alriro.lib.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * View type the share screens declare a field of (never set); kept as a plain view.
 */
public class PathView extends View {

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
