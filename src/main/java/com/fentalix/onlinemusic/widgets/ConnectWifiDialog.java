/*
 * Builds its whole layout in code in onCreate: an optional picture, a centered message and a row
 * of two buttons, set as the content view. The buttons only forward taps to the listener given to
 * setConnWifiListener. Neither button dismisses the dialog, so the listener decides whether it
 * closes.
 */
package com.fentalix.onlinemusic.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.onlinemusic.R;

/**
 * Shown when a track is played with no connection: the given picture, a "no internet" line and two
 * buttons, cancel and "connect to Wi-Fi", which go to the ConnWifiInterface.
 */
public class ConnectWifiDialog extends Dialog {

    /**
     * Given at construction and read only in onCreate.
     */
    private final Bitmap bitmap;
    private ConnWifiInterface connWifiListener;

    public ConnectWifiDialog(Activity activity, int themeResId, Bitmap bitmap) {
        super(activity, themeResId);
        this.bitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp of padding converted to pixels with the screen density, for example 32 px at
        // density 2.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        // A null bitmap just leaves the picture out.
        if (bitmap != null) {
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(bitmap);
            root.addView(image);
        }
        TextView message = new TextView(getContext());
        message.setText(R.string.no_internet_connection);
        message.setGravity(Gravity.CENTER);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(getContext());
        cancel.setText(R.string.dialog_cancel);
        // The listener is looked up at tap time, so it may be set before or after show(); with
        // none set, both buttons do nothing.
        cancel.setOnClickListener(v -> {
            if (connWifiListener != null) {
                connWifiListener.onClickCancel();
            }
        });
        Button connect = new Button(getContext());
        connect.setText(R.string.music_connect_wifi);
        connect.setOnClickListener(v -> {
            if (connWifiListener != null) {
                connWifiListener.onClickConnWifi();
            }
        });
        buttons.addView(cancel);
        buttons.addView(connect);
        root.addView(buttons);
        // The content view is set only after every child is added, so the dialog opens with the
        // full layout.
        setContentView(root);
    }

    public void setConnWifiListener(ConnWifiInterface connWifiListener) {
        this.connWifiListener = connWifiListener;
    }

    /** What the two buttons do. */
    public interface ConnWifiInterface {
        void onClickCancel();

        void onClickConnWifi();
    }
}
