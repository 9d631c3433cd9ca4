/*
 * Draws year headers for GalleryDecoration, which calls drawDecoration with the top of an item
 * that starts a year group. The listener's header view is painted just above that top, inside the
 * space GalleryDecoration.getItemOffsets reserves. Views are fetched once per group's first
 * position, laid out by hand and cached. With IS_SMALL_FIRST_YEAR_DECORATION set, position 0's
 * header is sized and shifted by smallFirstYearScale to fit the smaller first offset.
 */
package mobi.alriro.collagequick.album.decoration.base;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import mobi.alriro.collagequick.album.MediaFileConfig;
import mobi.alriro.collagequick.album.decoration.SectionDecoration;

public class GalleryYearDecoration  extends BaseDecoration {

    /**
     * 悬停View的cache
     */
    private CacheUtil<View> mHeadViewCache = new CacheUtil<>();

    private SectionDecoration.PowerGroupListener mGroupListener;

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
    private void measureAndLayoutView(View header, int left, int right, int pos) {
        header.setDrawingCacheEnabled(true);
        int headH = this.mGroupHeight;
        // The scaled height is applied only at first layout, so a cached view keeps whatever size
        // it was laid out with.
        if(MediaFileConfig.IS_SMALL_FIRST_YEAR_DECORATION && pos==0){
            headH *= MediaFileConfig.smallFirstYearScale;
        }

        header.setLayoutParams(new ViewGroup.LayoutParams(right, headH));
        header.measure(View.MeasureSpec.makeMeasureSpec(right, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(headH, View.MeasureSpec.EXACTLY));
        header.layout(left, 0, right, headH);
    }

    public void drawDecoration(Canvas canvas, int pos, int left, int top, int right) {
        int firstInGroup = getFirstInGroupWithCash(pos);
        View header;
        // Unlike GalleryDecoration, cached year headers are reused without rebinding.
        if (mHeadViewCache.get(firstInGroup) == null) {
            header = getGroupView(firstInGroup);
            if (header == null) return;
            measureAndLayoutView(header, left, right, pos);
            mHeadViewCache.put(firstInGroup, header);
        } else {
            header = mHeadViewCache.get(firstInGroup);
        }
        int moveH = this.mGroupHeight;
        if(MediaFileConfig.IS_SMALL_FIRST_YEAR_DECORATION && pos==0){
            moveH *= MediaFileConfig.smallFirstYearScale;
        }
        // Shifting by top minus the header height puts the header's bottom on the item's top; e.g.
        // top 400 and height 120 draw it from 280 to 400. The second translate restores the
        // canvas.
        canvas.translate(0, top - moveH);
        header.draw(canvas);
        canvas.translate(0, -(top - moveH));
    }

    @Override
    public String getGroupName(int position) {
        return mGroupListener != null ? mGroupListener.getGroupName(position) : null;
    }

    /**
     * Setters write directly into the decoration; negative header counts are ignored.
     */
    public static class Builder{
        GalleryYearDecoration mDecoration;
        private Builder(SectionDecoration.PowerGroupListener listener) {
            mDecoration = new GalleryYearDecoration(listener);
        }


        public static Builder init(SectionDecoration.PowerGroupListener listener) {

            return new Builder(listener);
        }
        public GalleryYearDecoration build() {
            return mDecoration;
        }

        public Builder setGroupHeight(int groupHeight) {
            mDecoration.mGroupHeight = groupHeight;
            return this;
        }
        public Builder setHeaderCount(int headerCount) {
            if (headerCount >= 0)
                mDecoration.mHeaderCount = headerCount;
            return this;
        }
	}
        private GalleryYearDecoration(SectionDecoration.PowerGroupListener listener) {
            mGroupListener = listener;
        }
}
