/*
 * Modal dialog showing download progress as "n/100" text plus a ProgressView bar. Every
 * constructor inflates the same layout and sizes the window. The caller dismisses it in code and
 * updates it through setProgress.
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

import util.DensityUtil;

public class DownloadDialog extends Dialog {

    private View dialogContentView;
    private TextView tv1,tv2;
    private ProgressView progressView;

    public DownloadDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DownloadDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected DownloadDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogContentView = inflater.inflate(R.layout.item_progress, null);
        setContentView(dialogContentView);
        tv1 = dialogContentView.findViewById(R.id.tv1);
        tv2 = dialogContentView.findViewById(R.id.tv2);
        progressView = dialogContentView.findViewById(R.id.progress_bar);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The window is 85% of the screen width, with its height following the content.
        attributes.width = (int)(DensityUtil.screenWidth(context)*0.85);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        // Back presses and outside touches do not close it, so it stays up until the download code
        // dismisses it.
        setCancelable(false);
    }

    /**
     * Progress is treated as out of 100: 42 shows "42/100" and is forwarded to the bar.
     */
    public void setProgress(int progress) {
        tv2.setText(progress+"/100");
        progressView.updateProgress(progress);
    }
}
