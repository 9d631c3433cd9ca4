/*
 * Abstract Dialog subclass; its protected constructor hands Dialog the caller's context.
 */
package mobi.alriro.lib.rate.dialog;

import android.app.Dialog;
import android.content.Context;

public abstract class AbstractRateDialog extends Dialog{
    protected AbstractRateDialog(Context context) {
        super(context);
    }
}
