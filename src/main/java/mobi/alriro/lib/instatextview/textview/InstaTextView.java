package mobi.alriro.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.alriro.animtext.widgets.adapter.FontAdapter;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.sysbackground.color.SysColors;
import mobi.alriro.systextlib.src.TextFontManager;

/**
 * The text editor laid over an editor screen: a text field, the font list and a row of colours,
 * and a done button. addText starts a new text, editText reopens a sticker's TextDrawer; done puts
 * a new text on the host's sticker canvas through the ShowTextStickerView (an edited one is
 * changed in place) and tells the host through FinishEditTextCall.
 */
public class InstaTextView extends FrameLayout {

    /** Receives the text widget's usage events; none is set unless an analytics host sets one. */
    public interface FlurryAgentListener {
        void logEvent(String event, Map<String, String> params);
    }

    /** Told when editing starts and when the editor is done (findshEditing). */
    public interface FinishEditTextCall {
        void startEditing();

        void findshEditing();
    }

    public static FlurryAgentListener flurryAgentListener;

    private static final List<Typeface> tfList = new ArrayList<>();

    /**
     * The typefaces of the text fonts, in FontManager order (a font whose file can't be read
     * stands as the default typeface, so the positions still match).
     */
    public static synchronized List<Typeface> getTfList() {
        if (AppContext.context != null) {
            TextFontManager manager = TextFontManager.getInstance(AppContext.context);
            if (tfList.size() != manager.getCount()) {
                tfList.clear();
                for (int i = 0; i < manager.getCount(); i++) {
                    Typeface tf = manager.getRes(i).getFontTypeface();
                    tfList.add(tf != null ? tf : Typeface.DEFAULT);
                }
            }
        }
        return tfList;
    }

    private final ShowTextStickerView showTextView;
    private final LinearLayout editPanel;
    private final EditText editText;
    private FinishEditTextCall finishEditTextCall;
    private TextDrawer editingDrawer;
    private Typeface typeface;
    private int color = Color.WHITE;
    private int colorIndex = -1;

    public InstaTextView(Context context) {
        super(context);
        setBackgroundColor(0xcc000000);
        setClickable(true);
        showTextView = new ShowTextStickerView(context);
        addView(showTextView, new LayoutParams(0, 0));

        editPanel = new LinearLayout(context);
        editPanel.setOrientation(LinearLayout.VERTICAL);
        addView(editPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        TextView done = new TextView(context);
        done.setText(android.R.string.ok);
        done.setTextColor(Color.WHITE);
        done.setGravity(Gravity.END);
        done.setPadding(dp(16), dp(12), dp(16), dp(12));
        done.setOnClickListener(v -> finishEditing(true));
        editPanel.addView(done, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setTextColor(color);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        editText.setGravity(Gravity.CENTER);
        editPanel.addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        HorizontalScrollView colorScroll = new HorizontalScrollView(context);
        LinearLayout colorRow = new LinearLayout(context);
        for (int i = 0; i < SysColors.length; i++) {
            final int index = i;
            View swatch = new View(context);
            swatch.setBackgroundColor(SysColors.getColor(i));
            swatch.setOnClickListener(v -> setTextColor(index));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(32), dp(32));
            lp.setMargins(dp(4), dp(8), dp(4), dp(8));
            colorRow.addView(swatch, lp);
        }
        colorScroll.addView(colorRow);
        editPanel.addView(colorScroll);

        RecyclerView fontList = new RecyclerView(context);
        fontList.setLayoutManager(new LinearLayoutManager(context));
        FontAdapter fontAdapter = new FontAdapter(context);
        fontAdapter.setOnItemPositionListener(index -> {
            List<Typeface> list = getTfList();
            if (index >= 0 && index < list.size()) {
                typeface = list.get(index);
                editText.setTypeface(typeface);
            }
        });
        fontList.setAdapter(fontAdapter);
        editPanel.addView(fontList, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(240)));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void setTextColor(int index) {
        colorIndex = index;
        color = SysColors.getColor(index);
        editText.setTextColor(color);
    }

    public void setFinishEditTextCall(FinishEditTextCall finishEditTextCall) {
        this.finishEditTextCall = finishEditTextCall;
    }

    public ShowTextStickerView getShowTextView() {
        return showTextView;
    }

    /** Opens the editor for a new text. */
    public void addText() {
        editingDrawer = null;
        typeface = getTfList().isEmpty() ? Typeface.DEFAULT : getTfList().get(0);
        editText.setText("");
        editText.setTypeface(typeface);
        startEditing();
    }

    /** Opens the editor on a sticker's text; done changes that TextDrawer in place. */
    public void editText(TextDrawer textDrawer) {
        editingDrawer = textDrawer;
        typeface = textDrawer.getTypeface();
        color = textDrawer.getTextColor();
        colorIndex = textDrawer.getPaintColorIndex();
        editText.setText(textDrawer.getTextString());
        editText.setTypeface(typeface);
        editText.setTextColor(color);
        startEditing();
    }

    private void startEditing() {
        editPanel.setVisibility(VISIBLE);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        if (finishEditTextCall != null) {
            finishEditTextCall.startEditing();
        }
    }

    /**
     * Closes the editor. When apply is set the typed text becomes a new sticker, or replaces the
     * edited sticker's text and style.
     */
    private void finishEditing(boolean apply) {
        String text = editText.getText().toString();
        if (apply) {
            if (editingDrawer == null) {
                TextDrawer drawer = new TextDrawer(getContext(), text);
                drawer.setTypeface(typeface);
                drawer.setColor(color);
                drawer.setPaintColorIndex(colorIndex);
                showTextView.addTextView(drawer);
            } else if (text.length() > 0) {
                editingDrawer.setTextString(text);
                editingDrawer.setTypeface(typeface);
                editingDrawer.setColor(color);
                editingDrawer.setPaintColorIndex(colorIndex);
                editingDrawer.updateData();
            }
        }
        showTextView.showStickers();
        editPanel.setVisibility(GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (finishEditTextCall != null) {
            finishEditTextCall.findshEditing();
        }
    }

    /** Back while editing closes the editor without changes; false when nothing was open. */
    public boolean backKey() {
        if (editPanel.getVisibility() == VISIBLE) {
            finishEditing(false);
            return true;
        }
        return false;
    }

    public void dispose() {
        finishEditTextCall = null;
        editingDrawer = null;
    }

}
