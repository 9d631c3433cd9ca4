/*
 * Simple dialog that inflates a fixed layout and applies the shared UI font to its text when one
 * is set. Its width is 85% of the screen, and it stays cancelable by default. It is shown when a
 * media item has no usable download URL.
 */
package com.fentalix.giphy.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fentalix.giphy.R;
import com.fentalix.giphy.utils.UITextFont;

import util.DensityUtil;

public class LinkDialog extends Dialog {

    private View dialogContentView;

    public LinkDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LinkDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected LinkDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogContentView = inflater.inflate(R.layout.item_link, null);
        setContentView(dialogContentView);
        TextView textView = findViewById(R.id.link_txt);
        // UITextFont.UIFont is optional; when it is null the layout's default typeface stays.
        if (UITextFont.UIFont != null) textView.setTypeface(UITextFont.UIFont);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The window uses the same 85% width and wrap-content height as DownloadDialog, so both
        // dialogs match in size.
        attributes.width = (int)(DensityUtil.screenWidth(context)*0.85);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

}
