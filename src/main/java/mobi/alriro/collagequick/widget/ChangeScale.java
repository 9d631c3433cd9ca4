package mobi.alriro.collagequick.widget;

import android.view.View;

import mobi.alriro.lib.collage.CollageView;

/**
 * One frame shape of the collage editor: sizes the frame view, the collage view and its cover for
 * the largest width available (DoChangeScale forwards to it).
 */
public interface ChangeScale {
    void operate(View v, int maxWidth, CollageView collageView, View cov);
}
