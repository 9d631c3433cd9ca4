package mobi.alriro.collagequick.helper;

import mobi.alriro.collagequick.activity.adapter.MyAdapter;

/**
 * Lets a MyAdapter row hand its holder to whoever starts the drag.
 */
public interface OnStartDragListener {
    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(MyAdapter.Holder viewHolder);

}
