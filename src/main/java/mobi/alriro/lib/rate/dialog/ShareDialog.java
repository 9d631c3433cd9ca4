package mobi.alriro.lib.rate.dialog;

import android.content.Context;

/**
 * The share prompt RateAgentVlogStart keeps beside its rate dialog; its left button reports
 * through LeftListener.
 */
public abstract class ShareDialog extends AbstractRateDialog {

    protected ShareDialog(Context context) {
        super(context);
    }

    /** Called when the share prompt's left button is pressed. */
    public interface LeftListener {
        void leftListener();
    }
}
