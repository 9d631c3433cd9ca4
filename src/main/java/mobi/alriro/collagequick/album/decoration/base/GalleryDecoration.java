/*
 * Draws month-style group headers over a RecyclerView grid, with an optional GalleryYearDecoration
 * drawn in the same pass. getItemOffsets reserves top space where a month group also begins a year
 * group, and extra bottom space on the last line of the final group. onDrawOver walks the visible
 * children: the first item of a group paints a header view from the listener, and other items draw
 * a divider. Each header is laid out by hand and cached by its group's first position. Drawing a
 * header records its child views' bounds in stickyHeaderPosArray, which onTouchEvent reads to
 * report clicks. Instances come only from Builder.
 */
package mobi.alriro.collagequick.album.decoration.base;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.player.AppContext;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import mobi.alriro.collagequick.album.MediaFileConfig;
import mobi.alriro.collagequick.album.decoration.SectionDecoration;

public class GalleryDecoration extends BaseDecoration {


    /**
     * Optional year layer; when set, it adds top offsets in getItemOffsets and draws its own
     * headers inside onDrawOver.
     */
    private GalleryYearDecoration yearDecoration;

    private int defualt_count;

    /**
     * Lets a reused, cached header be rebound to the group it is about to represent before it is
     * drawn again.
     */
    public interface GalleryGroupListener extends SectionDecoration.PowerGroupListener{
        public void onBindView(View header, int pos);
    }


    /**
     * 悬停View的cache
     */
    private CacheUtil<View> mHeadViewCache = new CacheUtil<>();

    /**
     * Source of header views and group names; when null, no headers are drawn and every group name
     * is null.
     */
    private SectionDecoration.PowerGroupListener mGroupListener;

    private void drawDecoration(Canvas canvas, int pos, int left, int top, int right, int bottom) {
        int firstInGroup = getFirstInGroupWithCash(pos);
        View header;
        // Headers are cached by the group's first position, so the listener builds a view once per
        // group until clearCache; a null view skips drawing for that group.
        if (mHeadViewCache.get(firstInGroup) == null) {
            header = getGroupView(firstInGroup);
            if (header == null) return;
            measureAndLayoutView(header, left, right);
            mHeadViewCache.put(firstInGroup, header);
        } else {
            header = mHeadViewCache.get(firstInGroup);
            // Only a cached header is rebound; a freshly built one comes straight from
            // getGroupView and needs no rebinding.
            if(mGroupListener instanceof GalleryGroupListener){
                ((GalleryGroupListener)mGroupListener).onBindView(header, firstInGroup);
            }
        }
        // The header is laid out at y 0, so the canvas is shifted to the item's top and then
        // shifted back so later drawing is unaffected.
        canvas.translate(0, top);
        header.draw(canvas);
        canvas.translate(0, -top);
        // Click regions are recorded only while a click listener is set, keyed by the drawn
        // position.
        if (mOnGroupClickListener != null)
            setClickInfo(header, left, top, pos);
    }

    /**
     * 调用接口，获取View
     * @param position adapter position
     * @return Group View
     */
    private View getGroupView(int position) {
        return mGroupListener != null ? mGroupListener.getGroupView(position) : null;
    }

    /**
     * 初始化绘制的View
     */
    private void measureAndLayoutView(View header, int left, int right) {
        header.setDrawingCacheEnabled(true);
        header.setLayoutParams(new ViewGroup.LayoutParams(right, mGroupHeight));
        // The header is never attached to a window, so it must be measured and laid out by hand
        // with an exact width of right and height of mGroupHeight, or it would draw with no size.
        header.measure(View.MeasureSpec.makeMeasureSpec(right, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mGroupHeight, View.MeasureSpec.EXACTLY));
        header.layout(left, 0, right, mGroupHeight);
    }


    /**
     * 设置Header的可点击位置，需要返回按钮的点击位置
     * @param groupView HeaderView
     * @param left decoration left
     * @param top decoration top
     * @param posKey key
     */
    private void setClickInfo(View groupView, int left, int top, int posKey) {
        List<ClickInfo.DetailInfo> detailInfoList = new ArrayList<>();
        List<View> groupView_childView_list = getChildViewWithId(groupView);
        for (View group_view : groupView_childView_list) {
            // Child bounds are relative to the header, which was laid out at its own origin, so
            // they are offset by the header's drawn left and top; e.g. a child at top 10 in a
            // header drawn at 300 gets the region 310 onward.
            int top_coord = group_view.getTop() + top;
            int bottom_coord = group_view.getBottom() + top;
            int left_coord = group_view.getLeft() + left;
            int right_coord = group_view.getRight() + left;
            ClickInfo.DetailInfo detailInfo = new ClickInfo.DetailInfo(group_view.getId(), left_coord, right_coord, top_coord, bottom_coord);
            detailInfoList.add(detailInfo);
        }
        ClickInfo clickInfo = new ClickInfo(top, detailInfoList);
        clickInfo.mGroupId = groupView.getId();
        // Replaces any earlier entry for the same position, so each position keeps only its latest
        // bounds.
        stickyHeaderPosArray.put(posKey, clickInfo);
    }

    /**
     * Dropping cached headers makes the next draw ask the listener for fresh views.
     */
    public void clearCache(){
        mHeadViewCache.clean();
    }

    /**
     * Breadth-first walk that collects every descendant with an id, not the root, in level order.
     * Null or a non-ViewGroup yields an empty list. E.g. root with children A (id) and B (no id,
     * holding C with an id) yields [A, C].
     */
    public List<View> getChildViewWithId(View view) {
        List<View> resultViewList = new ArrayList<>();
        if (view == null) return resultViewList;
        if (!(view instanceof ViewGroup)) return resultViewList;

        ViewGroup root_view_group = (ViewGroup) view;
        LinkedList<ViewGroup> linkedList = new LinkedList<>();
        linkedList.add(root_view_group);
        while (!linkedList.isEmpty()) {
            ViewGroup parent_view_group = linkedList.removeFirst();
            for (int i = 0; i < parent_view_group.getChildCount(); i++) {
                if (parent_view_group.getChildAt(i) instanceof ViewGroup)
                    linkedList.addLast((ViewGroup) parent_view_group.getChildAt(i));
                if (parent_view_group.getChildAt(i).getId() != View.NO_ID)
                    resultViewList.add(parent_view_group.getChildAt(i));
            }
        }
        return resultViewList;
    }

    @Override
    public String getGroupName(int position) {
        return mGroupListener != null ? mGroupListener.getGroupName(position) : null;
    }

    /**
     * 绘制Header
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int count = parent.getChildCount();

        // Headers span from x 0 to the parent's width minus its right padding; left padding is not
        // subtracted.
        int mDrawableWidth = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = getRealPosition(parent.getChildAdapterPosition(child));

            // The first item of a group paints the group header at its own top; every other item
            // gets a divider instead.
            if (isFirstInGroup(position)) {
                int top_coord = child.getTop();
                int bottom_coord = child.getBottom() - 10;
				drawDecoration(c, position, 0, top_coord, mDrawableWidth, bottom_coord);
            } else {
                drawDivide(c, parent, child, position, 0, mDrawableWidth);
            }
            if (yearDecoration != null) {
                // Year headers are drawn only for non-negative positions that start a year group.
                if (position >= 0 && yearDecoration.isFirstInGroup(position)) {
                    yearDecoration.drawDecoration(c, position, 0, child.getTop(), mDrawableWidth);
                }
            }
        }
    }
    private int leftBarWidth;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childAdapterPosition = getRealPosition(parent.getChildAdapterPosition(view));
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // leftBarWidth, 52 dp in pixels, is set on each offset pass; onTouchEvent reads it, so
        // touches are hit-tested against it only after a layout pass.
        leftBarWidth = DensityUtils.dp2px(AppContext.context, 52.0F);

        // Only grid layouts get offsets; other layout managers leave outRect as passed in.
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            if (childAdapterPosition >= 0) {
                // Space for a year header is reserved on the first row of a year group, but only
                // when that row also starts a month group, meaning both groups share the same
                // first position.
                if (yearDecoration != null && yearDecoration.isFirstLineInGroup(childAdapterPosition, spanCount)) {
                    String groupName_1 = getGroupName(0);
                    int firstInGroupWithCash = getFirstInGroupWithCash(childAdapterPosition);
                    if(firstInGroupWithCash>=0 && firstInGroupWithCash == yearDecoration.getFirstInGroupWithCash(childAdapterPosition)){
                        String groupName = getGroupName(childAdapterPosition);
                        // The first year group (same name as position 0) gets a reduced height
                        // when IS_SMALL_FIRST_YEAR_DECORATION is on; e.g. height 120 with scale
                        // 0.5 gives 60, the same scaling GalleryYearDecoration applies when
                        // drawing position 0.
                        if(groupName!=null && MediaFileConfig.IS_SMALL_FIRST_YEAR_DECORATION && groupName.equals(groupName_1)) {
                            outRect.top = (int) (yearDecoration.mGroupHeight * MediaFileConfig.smallFirstYearScale);
                        }else{
                            outRect.top = yearDecoration.mGroupHeight;
                        }
                    }
                }
					// Items on the last line of the final group, matched by the last item's name,
					// get extra bottom space added to the existing offset. A galleryBottomPadding
					// of -1 selects 100 dp; any other value is added as is.
					int itemCountSpan = layoutManager.getItemCount();
					if (itemCountSpan > 0) {
						String lastGroupName = getGroupName(itemCountSpan - 1);
						String groupName = getGroupName(childAdapterPosition);
						if (groupName != null && groupName.equals(lastGroupName) && isLastLineInGroup(parent,childAdapterPosition)) {
							if(MediaFileConfig.galleryBottomPadding == -1) {
								outRect.bottom = outRect.bottom + DensityUtils.dp2px(AppContext.context, 100.0F);
							}else {
								outRect.bottom += MediaFileConfig.galleryBottomPadding;
							}
						}
					}
            }
        }
    }

    private boolean isRightClick = false;
    @Override
    protected boolean onTouchEvent(MotionEvent e) {
        // Hit-tests recorded headers: a touch inside a header's band counts only within
        // leftBarWidth from the left. There the first child region containing the point is
        // reported, or else the header itself, and the event is consumed.
        Set<Integer> posSet = stickyHeaderPosArray.keySet();
        for (Integer posKey : posSet) {
            ClickInfo clickInfo = stickyHeaderPosArray.get(posKey);
            float y = e.getY();
            float x = e.getX();
            if (clickInfo.mBottom <= y && y <= clickInfo.mBottom + mGroupHeight) {
                // Touches right of the left bar move on to the next recorded header and, if none
                // match, return false.
                if(x>leftBarWidth){
                    continue;
                }
                if (clickInfo.mDetailInfoList != null && clickInfo.mDetailInfoList.size() != 0) {
                    for (ClickInfo.DetailInfo di : clickInfo.mDetailInfoList) {
                        if (di.top <= y && y <= di.bottom) {
                            if (di.left <= x && di.right >= x) {
                                onGroupClick(posKey, di.id);
                                return true;
                            }
                        }
                    }
                }
                onGroupClick(posKey, clickInfo.mGroupId);
                return true;
            }
        }
        return false;
    }

    public void setCacheEnable(boolean b) {
        // Forwards the flag to the header cache.
        mHeadViewCache.isCacheable(b);
    }

    /**
     * Setters write straight into the decoration, so build returns the same instance every time
     * and later setter calls still change it.
     */
    public static class Builder{
        GalleryDecoration mDecoration;
        private Builder(SectionDecoration.PowerGroupListener listener) {
            mDecoration = new GalleryDecoration(listener);
        }
        public static Builder init(SectionDecoration.PowerGroupListener listener) {
            return new Builder(listener);
        }
        public GalleryDecoration build() {
            return mDecoration;
        }
        public Builder resetSpan(RecyclerView view, GridLayoutManager layoutManager) {
            mDecoration.resetSpan(view, layoutManager);
            return this;
        }
        public Builder setCacheEnable(boolean flag) {
            mDecoration.setCacheEnable(flag);
            return this;
        }
        /**
         * Keeps the stored color and the divider paint in step.
         */
        public Builder setDivideColor(@ColorInt int divideColor) {
            mDecoration.mDivideColor = divideColor;
            mDecoration.mDividePaint.setColor(divideColor);
            return this;
        }
        public Builder setDivideHeight(int divideHeight) {
            mDecoration.mDivideHeight = divideHeight;
            return this;
        }
        public Builder setGroupHeight(int groupHeight) {
            mDecoration.mGroupHeight = groupHeight;
            return this;
        }
        public Builder setHeaderCount(int headerCount) {
            // Negative counts are ignored, keeping the previous value.
            if (headerCount >= 0)
                mDecoration.mHeaderCount = headerCount;
            return this;
        }
        public Builder setOnClickListener(OnGroupClickListener l) {
            mDecoration.setOnGroupClickListener(l);
            return this;
        }
        public Builder setYearDecoration(GalleryYearDecoration GalleryYearDecoration){
            mDecoration.yearDecoration=GalleryYearDecoration;
            return this;
        }
        }

    /**
     * Private, so instances come only from Builder.init.
     */
    private GalleryDecoration(SectionDecoration.PowerGroupListener listener) {
        mGroupListener = listener;
    }
	}
