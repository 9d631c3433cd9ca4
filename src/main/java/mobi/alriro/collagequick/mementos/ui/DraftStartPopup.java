/*
 * Popup from the XPopup library, attached to an anchor view and laid out by popup_draft_start,
 * offering two choices: drafts or new. Each button first dismisses the popup and then, if a
 * listener was set, calls onDraft or onNew. setMultiClickListener returns the popup so it can be
 * chained while building.
 */
package mobi.alriro.collagequick.mementos.ui;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.AttachPopupView;

import mobi.alriro.collagequick.R;

public class DraftStartPopup extends AttachPopupView {

    public DraftStartPopup(Context context) {
        super(context);
    }

    private MultiClickListener multiClickListener;

    @Override
    protected void onCreate() {
        super.onCreate();
        View btnDrafts = findViewById(R.id.btn_drafts);
        View btnNew = findViewById(R.id.btn_new);
        btnDrafts.setOnClickListener(v -> {
            dismiss();
            // With no listener set, a tap only closes the popup.
            if (multiClickListener != null) {
                multiClickListener.onDraft();
            }
        });
        btnNew.setOnClickListener(v -> {
            dismiss();
            if (multiClickListener != null) {
                multiClickListener.onNew();
            }
        });
    }

    public DraftStartPopup setMultiClickListener(MultiClickListener multiClickListener) {
        this.multiClickListener = multiClickListener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_draft_start;
    }

    public interface MultiClickListener {
        void onDraft();

        void onNew();
    }
}
