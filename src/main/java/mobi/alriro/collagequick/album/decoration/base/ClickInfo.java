package mobi.alriro.collagequick.album.decoration.base;

import java.util.List;

/**
 * Where a drawn header is, for its taps: the header's top (mBottom, the y it was drawn at), its
 * view id and the bounds of its children that have an id.
 */
public class ClickInfo {

    public int mBottom;
    public int mGroupId;
    public List<DetailInfo> mDetailInfoList;

    public ClickInfo(int bottom, List<DetailInfo> detailInfoList) {
        mBottom = bottom;
        mDetailInfoList = detailInfoList;
    }

    /** Bounds of one child view of a header, in the RecyclerView's coordinates. */
    public static class DetailInfo {
        public int id;
        public int left;
        public int right;
        public int top;
        public int bottom;

        public DetailInfo(int id, int left, int right, int top, int bottom) {
            this.id = id;
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }
}
