/*
 * Shows an attached popup menu with a single button, whose icon and text can be set before it
 * opens, and reports taps to a SinglePopListener. A button tap calls onClickButton unless it comes
 * too soon after an earlier tap; if the host is a CollageActivityX using a MagazineTemplateLoader,
 * a toast is shown instead and nothing is reported. Taps on the root, accepted button taps and
 * every dismissal all report onCloseClick.
 */
package mobi.alriro.collagequick.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.AttachPopupView;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.loader.MagazineTemplateLoader;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.utils.XClickUtil;

public class SingleMenuPop extends AttachPopupView implements View.OnClickListener {
    private SinglePopListener listener;

    /**
     * -1 means no value was given, so the layout's own icon and text stay in place.
     */
    private int iconID = -1;
    private int messageID = -1;

    private Activity activity;

    public SingleMenuPop(@NonNull Activity activity) {
        super(activity);
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        // A fast repeat tap skips onClickButton but still drops through to onCloseClick below.
        if (v.getId() == R.id.ll_single_menu_button) {
            if (!XClickUtil.isFastDoubleClick(v)) {
                if(activity instanceof CollageActivityX){
                    if(((CollageActivityX) activity).getTemplateLoader() instanceof MagazineTemplateLoader){
                        // Returning here skips onCloseClick as well, so this tap sends no close
                        // signal.
                        Toast.makeText(getContext(), R.string.toast_fun_not_add_grid, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                if (listener != null) {
                    listener.onClickButton();
                }
            }
        }
        // Reached for root taps and for accepted button taps, in the latter case after
        // onClickButton.
        if (listener != null) {
            listener.onCloseClick();
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.ll_single_menu_button).setOnClickListener(this);
        findViewById(R.id.root_layout).setOnClickListener(this);


        // dialog comes from the popup base class. Every dismissal also reports onCloseClick, so a
        // tap followed by a dismissal reports it twice.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        // setInfo only takes effect if it is called before onCreate reads these fields.
        if (iconID != -1) {
            ((ImageView)findViewById(R.id.iv_single_menu_icon)).setImageResource(iconID);
        }
        if (messageID != -1) {
            ((TextView)findViewById(R.id.tv_single_menu_icon)).setText(messageID);
        }

        CollageQuickApplication.setBoldFont(((TextView)findViewById(R.id.tv_single_menu_icon)));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.view_single_menu;
    }

    /**
     * Both values are resource IDs; passing -1 for either keeps the layout's default for it.
     */
    public void setInfo(int iId, int mId) {
        iconID = iId;
        messageID = mId;

    }

    public void setListener(SinglePopListener l) {
        listener = l;
    }

    public interface SinglePopListener {
        void onClickButton();
        void onCloseClick();
    }


}
