/*
 * Routes new text stickers outward instead of adding them itself: addTextView never calls the
 * superclass, so the TextDrawer only reaches the AddTextListener, and with no listener set the
 * call does nothing.
 */
package mobi.alriro.collagequick.view;

import android.content.Context;
import android.util.AttributeSet;

import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.ShowTextStickerView;

public class MyShowTextView extends ShowTextStickerView  {

    public MyShowTextView(Context context) {
        super(context);
    }

    public MyShowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void addTextView(TextDrawer textDrawer) {
        if (null != addTextListener) {
            addTextListener.onAddText(textDrawer);
        }
    }

    private AddTextListener addTextListener;

    public void setAddTextListener(AddTextListener addTextListener) {
        this.addTextListener = addTextListener;
    }

    public interface AddTextListener {
        void onAddText(TextDrawer textDrawer);
    }


}
