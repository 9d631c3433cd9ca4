/*
 * Builds an AlertDialog whose custom view is a centred column holding an optional picture above a
 * tip text, plus up to two buttons. The setters only store values and return the builder for
 * chaining. create reads the stored values when it is called, so any setter called after create
 * does not change that dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds an alert with a picture over a short tip text, a cancel and a confirm button;
 * setSingleButton leaves only the confirm button.
 */
public class ImageDialogBuilder {

    private final Context context;
    private final int themeResId;
    private CharSequence tipText;
    private Drawable tipImage;
    private Typeface typeface;
    private CharSequence cancelText;
    private DialogInterface.OnClickListener cancelListener;
    private CharSequence confirmText;
    private DialogInterface.OnClickListener confirmListener;
    /**
     * When true, create leaves out the negative button even if a cancel text and listener were
     * set.
     */
    private boolean singleButton;

    public ImageDialogBuilder(Context context, int themeResId) {
        this.context = context;
        this.themeResId = themeResId;
    }

    public ImageDialogBuilder setTipText(CharSequence text) {
        tipText = text;
        return this;
    }

    public ImageDialogBuilder setTipImage(Drawable drawable) {
        tipImage = drawable;
        return this;
    }

    public ImageDialogBuilder setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public ImageDialogBuilder setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
        return this;
    }

    public ImageDialogBuilder setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
        confirmText = text;
        confirmListener = listener;
        return this;
    }

    /** Drops the cancel button. */
    public ImageDialogBuilder setSingleButton() {
        singleButton = true;
        return this;
    }

    /** Puts the picture and text in one column and adds the buttons that were set. */
    public AlertDialog create() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp converted to pixels for the current screen, so a density of 2.0 gives 32 px. The
        // bottom padding is 0 because the dialog's buttons follow the column.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, 0);
        // With no picture the column holds only the text view, which is always added even when no
        // tip text was set.
        if (tipImage != null) {
            ImageView image = new ImageView(context);
            image.setImageDrawable(tipImage);
            content.addView(image);
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(tipText);
        if (typeface != null) text.setTypeface(typeface);
        content.addView(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeResId).setView(content);
        // Each button is added only when its text is set. With no confirm text and setSingleButton
        // called, the dialog has no buttons at all.
        if (confirmText != null) builder.setPositiveButton(confirmText, confirmListener);
        if (!singleButton && cancelText != null) builder.setNegativeButton(cancelText, cancelListener);
        return builder.create();
    }
}
