/*
 * Reuses VideoPlayViewX unchanged except that its content is inflated from the view_video_play_s
 * layout.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.util.AttributeSet;

import mobi.alriro.collagequick.R;

public class ScrapBookView extends VideoPlayViewX {
    public ScrapBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentID() {
        return R.layout.view_video_play_s;
    }
}
