/*
 * Abstract Dialog subclass; its protected constructor hands Dialog a null context.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;

public abstract class AbstractRateDialog extends Dialog{
    protected AbstractRateDialog() {
        super(null);
    }
}
