package mobi.alriro.collagequick.helper;

/**
 * An adapter whose rows can be dragged to a new place or swiped away.
 */
public interface ItemTouchHelperAdapter {

    /** A row was dragged from one position to another; true when the move was taken. */
    boolean onItemMove(int fromPosition, int toPosition);

    /** The row at this position was swiped away. */
    void onItemDismiss(int position);
}
