/*
 * Builds the busy dialog in code: a vertical, centred box holding a spinner and an optional line
 * of text, set as the dialog's whole content.
 */
package mobi.alriro.lib.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Busy dialog: a spinner and, when the "text" argument is given, a line of text under it.
 */
public class ProcessDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout box = new LinearLayout(requireContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // 16 dp of padding turned into pixels; at density 2.0 this is 32 px on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(requireContext()));
        // Without arguments, or without a "text" key, only the spinner is shown.
        String text = getArguments() != null ? getArguments().getString("text") : null;
        if (text != null) {
            TextView tv = new TextView(requireContext());
            tv.setText(text);
            box.addView(tv);
        }
        dialog.setContentView(box);
        // Taps outside the box don't close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
