/*
 * Shows emoji particles by plugging into ShowView. It reports a count of ten and builds each
 * particle as an EmojiItem sized to the given width and height.
 */
package mobi.alriro.lghparticleview.emoji;


import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import mobi.alriro.lghparticleview.base.ShowView;

public class EmojiView extends ShowView<EmojiItem> {
    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiView(Context context) {
        super(context);
    }


    @Override
    public EmojiItem createParticle(int width, int height, Resources resources) {
        return new EmojiItem(getContext(), width, height, resources);
    }

    @Override
    public int getCount() {
        return 10;
    }

    /**
     * Returns 0, which is not a positive limit, so BaseView's loop never wraps the offset.
     */
    @Override
    public float getLimit(int offset) {
        return 0;
    }

    /**
     * This view holds nothing that needs freeing.
     */
    @Override
    public void release() {

    }
}
