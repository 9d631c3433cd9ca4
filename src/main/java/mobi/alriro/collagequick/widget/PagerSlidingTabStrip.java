package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable row of tabs over a ViewPager: one tab per page (the page title here; icons in the
 * subclasses), a tap on a tab turns the pager to it, and a line under the tabs follows the pager
 * while it scrolls. One tab can carry a dot (setDotsPosition), which the gallery uses to mark the
 * folder that holds the selection.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    protected final LinearLayout tabsContainer;
    protected ViewPager pager;
    private int currentPosition;
    private float currentPositionOffset;
    private int dotsPosition = -1;
    private int tabPadding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    /** Keeps the strip's position in step with the pager. */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabSelection(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        tabPadding = (int) (12 * density);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Binds the strip to a pager whose adapter is set, and builds its tabs. */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds every tab from the pager's adapter, e.g. after a page became usable. */
    public void notifyDataSetChanged() {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = createTab(adapter, position);
            tab.setFocusable(true);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabSelection(currentPosition);
        post(() -> scrollToChild(currentPosition, 0));
    }

    /** The view of one tab: the page title. Icon strips override this. */
    protected View createTab(PagerAdapter adapter, int position) {
        TextView tab = new TextView(getContext());
        CharSequence title = adapter.getPageTitle(position);
        tab.setText(title == null ? "" : title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return tab;
    }

    /** Marks the tab of the shown page selected (text tabs turn white, the rest grey). */
    private void updateTabSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == position ? Color.WHITE : Color.GRAY);
            }
        }
    }

    /** Scrolls so that the tab at position (plus the offset toward the next) stays in view. */
    private void scrollToChild(int position, float offset) {
        if (tabsContainer.getChildCount() == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        int x = tab.getLeft() + (int) (tab.getWidth() * offset) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, x), 0);
    }

    /** The tab to mark with a dot; -1 marks none. The caller invalidates. */
    public void setDotsPosition(int dotsPosition) {
        this.dotsPosition = dotsPosition;
    }

    /** Horizontal padding of each tab, in dp. */
    public void setTabPaddingLeftRight(int paddingDp) {
        this.tabPadding = (int) (paddingDp * density);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setPadding(tabPadding, tab.getPaddingTop(), tabPadding, tab.getPaddingBottom());
        }
    }

    /** Drops the tabs and lets go of the pager. */
    public void release() {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        tabsContainer.removeAllViews();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        // Indicator line under the current tab, sliding toward the next one while scrolling.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = left + (next.getLeft() - left) * currentPositionOffset;
            right = right + (next.getRight() - right) * currentPositionOffset;
        }
        int height = getHeight();
        paint.setColor(Color.parseColor("#ff3a7f"));
        canvas.drawRect(left, height - 2 * density, right, height, paint);
        if (dotsPosition >= 0 && dotsPosition < count) {
            View dotTab = tabsContainer.getChildAt(dotsPosition);
            float r = 3 * density;
            canvas.drawCircle(dotTab.getRight() - tabPadding / 2f, dotTab.getTop() + 2 * r, r, paint);
        }
    }
}
