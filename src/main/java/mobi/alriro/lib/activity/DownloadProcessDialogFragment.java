/*
 * Shows a cancelable, title-less dialog with a message and a horizontal progress bar, built in
 * code rather than from a layout. The message comes from the "text" argument. Callers push state
 * through setIndeterminate and setProgress, which store it in fields and apply it to the bar once
 * the bar exists. onStart reapplies the stored fields, so values set before the dialog is built
 * still reach the bar. When the dialog is canceled, a host activity that implements
 * DownloadCancelListener is told.
 */
package mobi.alriro.lib.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DownloadProcessDialogFragment extends DialogFragment {
    /**
     * Both views are created in onCreateDialog and stay null until then, which is why every setter
     * checks them first.
     */
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * Kept so that calls made before the view exists are not lost; onStart copies both values onto
     * the bar.
     */
    private boolean indeterminate = false;
    private int progress = 0;

    /**
     * The host activity implements this rather than registering it; onCancel finds it by checking
     * the activity's type.
     */
    public interface DownloadCancelListener {
        void onDownloadDialogCanceled(DownloadProcessDialogFragment preDownFragment);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    public void setProgress(int progress) {
        // Clamps to the bar's 0..100 range, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        if (progressBar != null) {
            // Showing a value needs a determinate bar. Only the bar is switched here; the
            // indeterminate field keeps its value, and onStart applies that field again.
            if (progressBar.isIndeterminate()) {
                progressBar.setIndeterminate(false);
            }
            progressBar.setProgress(this.progress);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Any exception thrown by the listener is swallowed so the cancel still completes.
        try {
            if (getActivity() instanceof DownloadCancelListener) {
                ((DownloadCancelListener) getActivity()).onDownloadDialogCanceled(this);
            }
        } catch (Exception ignore) {

        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog don't dismiss it, but the back button still cancels, and that
        // cancel reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(true);

        String message = getArguments() != null ? getArguments().getString("text", "") : "";

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels; at density 2.0 this gives 32px padding and a 16px gap under the text.
        int padding = (int) (getResources().getDisplayMetrics().density * 16);
        root.setPadding(padding, padding, padding, padding);

        messageView = new TextView(getActivity());
        messageView.setText(message);
        messageView.setPadding(0, 0, 0, padding / 2);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(messageView, textParams);

        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        // onStart runs after this and replaces the value with the stored field, which defaults to
        // false, so the bar ends up determinate at 0 unless a setter changed the fields.
        progressBar.setIndeterminate(true);
        progressBar.setMax(100);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        root.addView(progressBar, progressParams);

        dialog.setContentView(root);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            // Full-width, centered window with no dimming behind it.
            window.setDimAmount(0f);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }
}
