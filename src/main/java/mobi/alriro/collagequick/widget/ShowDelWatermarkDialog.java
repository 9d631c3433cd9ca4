/*
 * Shows a full-screen dialog that offers to remove the watermark, either by opening VIP or by
 * watching an ad. It reads no arguments, so both buttons appear as the layout defines them and
 * nothing is loaded into the icon. onCreateView inflates the layout and initView sets fonts and
 * sends button taps to a caller-set OnClickListener. onActivityCreated then makes the window cover
 * the screen. A tap outside the content closes the dialog; the buttons leave closing to the
 * listener.
 */
package mobi.alriro.collagequick.widget;

import android.os.Bundle;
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

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

/**
 * 选择购买类型弹出框
 */
public class ShowDelWatermarkDialog extends DialogFragment {

    /**
     * Root of the inflated layout; it must be assigned before initView runs.
     */
    private View view = null;
    private ImageView iv_icon;
    private View btn_open_vip,btn_unlock;
    private TextView tv_templates;
    /**
     * Set only through setOnClickListener; button taps do nothing until it is set.
     */
    private OnClickListener listener;

    private void initView() {
        iv_icon = view.findViewById(R.id.iv_icon);
        btn_open_vip = view.findViewById(R.id.btn_open_vip);
        btn_unlock = view.findViewById(R.id.btn_unlock);
        tv_templates = view.findViewById(R.id.tv_templates);


        CollageQuickApplication.setBoldFont(((TextView) view.findViewById(R.id.tv_unlock_all_features)));
        CollageQuickApplication.setBoldFont(((TextView) view.findViewById(R.id.tv_unlock)));
        CollageQuickApplication.setMediumFont(((TextView) view.findViewById(R.id.tv_watch_an_ad)));
        CollageQuickApplication.setMediumFont(((TextView) view.findViewById(R.id.tv_templates)));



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
        // The root covers the whole window, so a tap outside the content area closes the dialog.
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
        // Runs after onCreateView, when the dialog window is available; setFlags changes only the
        // bits in the FLAG_FULLSCREEN mask.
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
        // The title has to be removed before the content view is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        view = inflater.inflate(R.layout.dialog_del_watermark, container, false);

        // Needs view set first, because initView looks up every child through it.
        initView();

        return view;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        listener = onClickListener;
    }

    /**
     * Button callbacks; neither one closes the dialog.
     */
    public interface OnClickListener {
        public void onWatchAdClick();

        public void onOpenVipClick();
    }

}
