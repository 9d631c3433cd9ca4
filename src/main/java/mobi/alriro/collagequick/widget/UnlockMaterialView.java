/*
 * Shows an unlock overlay built from one of two layouts, chosen by a purchase-type string. It
 * lifts its content by a bottom margin given by the caller and forwards taps on its two buttons to
 * a listener. The layout is inflated and wired in the constructor, so the type and margin cannot
 * change later.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;

public class UnlockMaterialView extends FrameLayout {

    private LinearLayout ll_content;
    private Context mContext;
    private View btn_vip_pro,btn_unlock;
    private String materialBuyType;
    private int marginBottom;
    private OnItemClickListener listener;

    public UnlockMaterialView(@NonNull Context context, String materialBuyType, int marginBottom) {
        super(context, null, 0);
        this.materialBuyType=materialBuyType;
        this.mContext=context;
        this.marginBottom=marginBottom;
        initView();
    }

    private void initView() {
        int layoutId;

        // Null or empty input, "VIP_PRO" and any unknown value all give the VIP layout, and only
        // "WATCH_AD" gives the other one. The isEmpty check also keeps null out of the string
        // switch, which would throw.
        if (TextUtils.isEmpty(materialBuyType)){
            layoutId=R.layout.layout_unlock_material_vip;
        }else {
            switch (materialBuyType){
                case "VIP_PRO":
                    layoutId=R.layout.layout_unlock_material_vip;
                    break;
                case "WATCH_AD":
                    layoutId=R.layout.latyou_unlock_material;
                    break;
                default:
                    layoutId=R.layout.layout_unlock_material_vip;
                    break;
            }
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this, true);

        // Both layouts must contain every id looked up here, and ll_content's parent must be a
        // LinearLayout for the cast below to succeed.
        btn_unlock=findViewById(R.id.btn_unlock);
        btn_vip_pro=findViewById(R.id.btn_open_vip);
        ll_content=findViewById(R.id.ll_content);
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) ll_content.getLayoutParams();
        // Only the bottom margin is set; the left, top and right margins become zero.
        layoutParams.setMargins(0,0,0,marginBottom);
        ll_content.setLayoutParams(layoutParams);

        CollageQuickApplication.setBoldFont(findViewById(R.id.tv_unlock_all_features));
        CollageQuickApplication.setBoldFont(findViewById(R.id.tv_unlock));
        CollageQuickApplication.setMediumFont(findViewById(R.id.tv_watch_an_ad));

        // Taps that happen before setOnItemClickListener is called are ignored.
        btn_vip_pro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener !=null){
                    listener.onPenVipClick();
                }
            }
        });
        btn_unlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener !=null){
                    listener.onUnLockClick();
                }
            }
        });

    }

    public interface OnItemClickListener {
        void onPenVipClick();
        void onUnLockClick();
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
