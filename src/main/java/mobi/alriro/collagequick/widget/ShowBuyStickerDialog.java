/*
 * Shows a full-screen dialog that offers two ways to unlock a sticker pack: opening VIP, or
 * watching an ad. The ad button is hidden when the arguments ask for VIP only. onCreateView
 * inflates the layout, then initView reads the arguments, loads the pack icon with Glide, writes
 * the count label and wires both buttons to a caller-set OnClickListener. onActivityCreated runs
 * afterwards and stretches the window over the screen. A tap outside the content closes the
 * dialog, but the buttons do not close it.
 */
package mobi.alriro.collagequick.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.utils.ServerHosts;

/**
 * 选择购买类型弹出框
 */
public class ShowBuyStickerDialog extends DialogFragment {

    /**
     * Root of the inflated layout. onCreateView assigns it before calling initView, which looks up
     * every child through it.
     */
    private View view = null;
    private ImageView iv_icon;
    private View btn_open_vip,btn_unlock;
    private TextView tv_templates;
    /**
     * Set only through setOnClickListener; until then, taps on either button do nothing.
     */
    private OnClickListener listener;

    private void initView() {
        iv_icon = view.findViewById(R.id.iv_icon);
        btn_open_vip = view.findViewById(R.id.btn_open_vip);
        btn_unlock = view.findViewById(R.id.btn_unlock);
        tv_templates = view.findViewById(R.id.tv_templates);

        // Keeps the value 1 only when there are no arguments; with arguments but no itemCount key,
        // getInt yields 0.
        int number = 1;
        if (getArguments() != null) {
            String buy_matieral_type = getArguments().getString("buy_matieral_type", "WATCH_AD");
            // Any value other than VIP_PRO, including the WATCH_AD default for a missing key,
            // shows the unlock button. With no arguments at all, the button keeps its layout
            // visibility.
            if (TextUtils.equals(buy_matieral_type, "VIP_PRO")) {
                btn_unlock.setVisibility(View.GONE);
            } else {
                btn_unlock.setVisibility(View.VISIBLE);
            }

            String path = getArguments().getString("path");
            number = getArguments().getInt("itemCount");

            Glide.with(this).load(ServerHosts.map(path)).into(iv_icon);
        }
        CollageQuickApplication.setBoldFont(((TextView) view.findViewById(R.id.tv_unlock_all_features)));
        CollageQuickApplication.setBoldFont(((TextView) view.findViewById(R.id.tv_unlock)));
        CollageQuickApplication.setMediumFont(((TextView) view.findViewById(R.id.tv_watch_an_ad)));
        CollageQuickApplication.setMediumFont(((TextView) view.findViewById(R.id.tv_templates)));

        // The label is the sticker string, an asterisk, then the count; for example, itemCount 12
        // gives the sticker text followed by *12.
        StringBuffer sb = new StringBuffer(getResources().getString(R.string.sticker)).append("*").append(number);
        tv_templates.setText(sb.toString());



        btn_open_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onOpenVipClick();
            }
        });
        btn_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onWatchAdClick();
            }
        });
        // The root fills the whole window, so a tap anywhere outside the content area closes the
        // dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        view.findViewById(R.id.iv_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallow clicks on the content so they do not dismiss the dialog
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, once the dialog window exists; setFlags changes only the bits
        // inside the FLAG_FULLSCREEN mask.
        Window window = getDialog().getWindow();
        window.setFlags(0x00000400,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams attributes = window.getAttributes();
        //设置窗口的显示大小
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be dropped before any content is added, so this comes ahead of
        // inflating the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        view = inflater.inflate(R.layout.dialog_show_sticker, container, false);

        // Must follow the assignment of view, because initView finds every child through it.
        initView();

        return view;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        listener = onClickListener;
    }

    /**
     * Callbacks for the two buttons; neither one closes the dialog, so the caller decides when it
     * goes away.
     */
    public interface OnClickListener {
        public void onWatchAdClick();

        public void onOpenVipClick();
    }

}
