/*
 * Shows a full-screen dialog that offers to unlock one template by opening VIP or by watching an
 * ad. The arguments choose whether the ad button shows, which preview image loads and how it is
 * scaled. onCreateView inflates the layout, then initView fills it in and routes button taps to a
 * caller-set OnClickListener. onActivityCreated runs later and stretches the window over the
 * screen. A tap outside the content closes the dialog, but the buttons leave closing to the
 * listener.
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
public class ShowBuyTemplatesDialog extends DialogFragment {

    /**
     * Root of the inflated layout. It is set in onCreateView before initView runs, and initView
     * reads every child from it.
     */
    private View view = null;
    private ImageView iv_icon;
    private View btn_open_vip,btn_unlock;
    private TextView tv_templates;
    /**
     * Set only through setOnClickListener; while it is null, button taps are ignored.
     */
    private OnClickListener listener;

    private void initView() {
        iv_icon = view.findViewById(R.id.iv_icon);
        btn_open_vip = view.findViewById(R.id.btn_open_vip);
        btn_unlock = view.findViewById(R.id.btn_unlock);
        tv_templates = view.findViewById(R.id.tv_templates);

        if (getArguments() != null) {
            String buy_matieral_type = getArguments().getString("buy_matieral_type", "WATCH_AD");
            // Any value other than VIP_PRO shows the unlock button, including the WATCH_AD default
            // used when the key is missing. Without arguments, the layout visibility stays as it
            // is.
            if (TextUtils.equals(buy_matieral_type, "VIP_PRO")) {
                btn_unlock.setVisibility(View.GONE);
            } else {
                btn_unlock.setVisibility(View.VISIBLE);
            }

            String path = getArguments().getString("path");
            // A missing isFull key reads as false, which gives FIT_CENTER, keeping the whole image
            // visible at its aspect ratio. True gives FIT_XY, which stretches the image to the
            // view's exact size.
            boolean full = getArguments().getBoolean("isFull");
            if(full){
                iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            }else{
                iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // The loading icon shows in the view until Glide finishes loading the mapped path.
            Glide.with(this).load(ServerHosts.map(path)).placeholder(R.mipmap.icon_template_loading).into(iv_icon);
        }
        CollageQuickApplication.setBoldFont(((TextView) view.findViewById(R.id.tv_unlock_all_features)));
        CollageQuickApplication.setBoldFont(((TextView) view.findViewById(R.id.tv_unlock)));
        CollageQuickApplication.setMediumFont(((TextView) view.findViewById(R.id.tv_watch_an_ad)));
        CollageQuickApplication.setMediumFont(((TextView) view.findViewById(R.id.tv_templates)));

        // No argument sets this, so the label always reads the template string followed by *1.
        int number = 1;
        StringBuffer sb = new StringBuffer(getResources().getString(R.string.template)).append("*").append(number);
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
        // The root spans the full window, so a tap anywhere outside the content area dismisses the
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
        // By this point onCreateView has run and the dialog window exists; setFlags touches only
        // the bits selected by the FLAG_FULLSCREEN mask.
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
        // Removing the title has to happen before the content view is set, which is why it
        // precedes inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        view = inflater.inflate(R.layout.dialog_show_templates, container, false);

        // Depends on view having just been assigned.
        initView();

        return view;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        listener = onClickListener;
    }

    public interface OnClickListener {
        public void onWatchAdClick();

        public void onOpenVipClick();
    }

}
