package mobi.alriro.systextlib;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.view.MaterialPlayView;
import biz.renvania.ffplayerlibx.view.MaterialTouchView;
import biz.renvania.ffplayerlibx.view.panel.TransformPanel;

import billing.BillingController;
import mobi.alriro.animtext.resources.AnimTextManager;
import mobi.alriro.animtext.widgets.adapter.AnimTextAdapter;
import mobi.alriro.collagequick.tracks.DisposeTack;
import mobi.alriro.systextlib.fragment.TextColorEditFragment;
import textrenderer.AnimTextStyleRenderer;

/**
 * The editors' text panel: adds a new text to the project (entered from the text button) or edits
 * the selected one. It holds the text input, the animated-text presets (video projects) and a pager
 * with the colour page; done writes the text and closes the panel.
 */
public class RecordTextView extends FrameLayout {

    /**
     * What the panel asks of its host: the player and its panels, the layout, selection and the
     * watermark. Each host implements what it has; the rest do nothing.
     */
    public interface RecordTextViewListener {
        default View getPlayView() { return null; }

        default FrameLayout getColorSelectPopLayout() { return null; }

        default int getStatusBarHeight() { return 0; }

        default int getAnimVideoPlayTransY() { return 0; }

        default boolean isHeightAnimPlaying() { return false; }

        default void enableTextPanelPreview() { }

        default void closeTextPanelPreview() { }

        default void callSelectMaterial(BaseMaterial material) { }

        default TransformPanel getNowTransformPanel() { return null; }

        default BaseMaterial getNowSelectedMaterial() { return null; }

        default void unSelectMaterial() { }

        default void animVideoPlayTransY(int transY, Runnable endRunnable) {
            if (endRunnable != null) endRunnable.run();
        }

        default void refreshTrackView() { }

        default MaterialPlayView getMaterialPlayView() { return null; }

        default MaterialTouchView getTouchView() { return null; }

        default void showWatermark() { }

        default void hideWatermark() { }

        default void pause() { }
    }

    /** Closes the panel in the host. */
    public interface BackListener {
        void onBack();
    }

    /** The pager's pages; getFragment gives the page at a position. */
    public static class MyFragmentStateAdapter extends FragmentStateAdapter {
        private final List<Fragment> fragments;

        MyFragmentStateAdapter(FragmentActivity activity, List<Fragment> fragments) {
            super(activity);
            this.fragments = fragments;
        }

        public Fragment getFragment(int position) {
            return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    private final ProjectX projectX;
    private final boolean isWaterMark;
    private final EditText editText;
    private final ViewPager2 viewPager;
    private final RecyclerView animView;
    private final AnimTextAdapter animAdapter;
    private RecordTextViewListener listener;
    private BackListener backListener;
    // The edited text, and its wrapper in the project when this panel added it.
    private TextMaterial textMaterial;
    private BaseMaterial newMaterial;

    /**
     * isEnter: a new text is added at the play position; otherwise the selected text is edited
     * (the listener gives it once set). isWaterMark: the panel was opened from the text button,
     * which hides the watermark until the panel goes.
     */
    public RecordTextView(Context context, ProjectX projectX, PlayTime playTime, boolean isEnter,
                          boolean isWaterMark, DisposeTack disposeTack) {
        super(context);
        this.projectX = projectX;
        this.isWaterMark = isWaterMark;
        setBackgroundColor(Color.WHITE);
        setClickable(true);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setHint("Text");
        inputRow.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView done = new TextView(context);
        done.setText("\u2713");
        done.setTextSize(24);
        done.setPadding(24, 12, 24, 12);
        done.setOnClickListener(v -> editFinish());
        inputRow.addView(done);
        column.addView(inputRow);

        // Animated-text presets; locked ones apply only for VIP users.
        animView = new RecyclerView(context);
        animView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        animAdapter = new AnimTextAdapter(context, new AnimTextManager(context));
        animAdapter.setListener((res, vip) -> {
            if (vip && !BillingController.initInstance(context).isVipUser()) return;
            if (textMaterial != null && textMaterial.getStyleRenderer() instanceof AnimTextStyleRenderer) {
                try {
                    ((AnimTextStyleRenderer) textMaterial.getStyleRenderer()).setAnimClass(res.createAnimText().getClass());
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
                notifyChange();
            }
        });
        animView.setAdapter(animAdapter);
        column.addView(animView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        viewPager = new ViewPager2(context);
        viewPager.setId(View.generateViewId());
        TextColorEditFragment colorPage = new TextColorEditFragment();
        colorPage.setTextMaterial(null, this::notifyChange);
        List<Fragment> pages = new ArrayList<>();
        pages.add(colorPage);
        if (context instanceof FragmentActivity) {
            viewPager.setAdapter(new MyFragmentStateAdapter((FragmentActivity) context, pages));
        }
        column.addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        if (isEnter && projectX != null) {
            // A new text starts at the play position and lasts to the end of the project.
            textMaterial = new TextMaterial();
            textMaterial.setText("Text");
            newMaterial = new app.material.TextMaterial(textMaterial);
            newMaterial.setInfinite(true);
            if (playTime != null) newMaterial.setStartTime(playTime.getTimestamp());
            projectX.getRootMaterial().addChild(newMaterial);
        }
        colorPage.setTextMaterial(textMaterial, this::notifyChange);
    }

    /** Sets the host; an edit of the selected text takes that text now. */
    public void setListener(RecordTextViewListener listener) {
        this.listener = listener;
        listener.pause();
        if (isWaterMark) listener.hideWatermark();
        if (newMaterial != null) {
            listener.callSelectMaterial(newMaterial);
        } else if (textMaterial == null) {
            BaseMaterial selected = listener.getNowSelectedMaterial();
            if (selected != null && selected.getMainMaterial() instanceof TextMaterial) {
                textMaterial = (TextMaterial) selected.getMainMaterial();
                editText.setText(textMaterial.getText());
                Fragment page = getFragment(0);
                if (page instanceof TextColorEditFragment) {
                    ((TextColorEditFragment) page).setTextMaterial(textMaterial, this::notifyChange);
                }
            }
        }
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /** Hides the animated-text presets (still-image projects have no timeline to animate on). */
    public void hideAnimView() {
        animView.setVisibility(View.GONE);
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    /**
     * Done: writes the typed text into the edited text and closes the panel. A new text left
     * empty is taken out again.
     */
    public void editFinish() {
        String text = editText.getText().toString();
        if (textMaterial != null && !TextUtils.isEmpty(text.trim())) {
            textMaterial.setText(text);
            notifyChange();
        } else if (TextUtils.isEmpty(text.trim())) {
            delNewMaterial();
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (backListener != null) backListener.onBack();
    }

    /** Takes the text this panel added out of the project again. */
    public void delNewMaterial() {
        if (newMaterial == null) return;
        if (newMaterial.getParent() != null) newMaterial.getParent().delChild(newMaterial);
        if (listener != null) listener.unSelectMaterial();
        newMaterial = null;
        notifyChange();
    }

    /** Frees the presets' icons and shows the watermark again. */
    public void release() {
        animAdapter.release();
        if (listener != null) listener.showWatermark();
    }

    private Fragment getFragment(int position) {
        RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        return adapter instanceof MyFragmentStateAdapter ? ((MyFragmentStateAdapter) adapter).getFragment(position) : null;
    }

    // Redraws and records the change.
    private void notifyChange() {
        if (projectX != null) projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
    }
}
