/*
 * Popup attached to an anchor view, with a back button and a multi-edit button, built on XPopup's
 * AttachPopupView using the layout named by getImplLayoutId.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.AttachPopupView;

import mobi.alriro.collagequick.R;

public class MultiEditPopup extends AttachPopupView {

    private MultiClickListener multiClickListener;

    public MultiEditPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        View btnBack = findViewById(R.id.btn_back);
        View btnToEdit = findViewById(R.id.btn_multi_edit);

        // Each button dismisses the popup first and then notifies the listener, if one is set.
        btnBack.setOnClickListener((v) -> {
            dismiss();
            if(multiClickListener != null){
                multiClickListener.onCloseClick();
            }
        });
        btnToEdit.setOnClickListener((v) -> {
            dismiss();
            if(multiClickListener != null){
                multiClickListener.onToEditClick();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_multi_edit;
    }

    /**
     * Returns this so the listener can be set in a chain.
     */
    public MultiEditPopup setMultiClickListener(MultiClickListener multiClickListener) {
        this.multiClickListener = multiClickListener;
        return this;
    }

    public interface MultiClickListener{

        void onCloseClick();

        void onToEditClick();
    }
}
