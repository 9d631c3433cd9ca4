/*
 * Holds one ChangeScale chosen at construction and forwards each operate call to it unchanged, so
 * a different frame shape needs a new wrapper.
 */
package mobi.alriro.collagequick.widget;

import android.view.View;

import mobi.alriro.lib.collage.CollageView;

public class DoChangeScale {

    private ChangeScale changeScale;

    public DoChangeScale(ChangeScale changeScale) {
        this.changeScale = changeScale;
    }

    public void operate(View view, int maxWidth, CollageView collageView, View collageOperationView){
        changeScale.operate(view,maxWidth,collageView,collageOperationView);
    }


}
