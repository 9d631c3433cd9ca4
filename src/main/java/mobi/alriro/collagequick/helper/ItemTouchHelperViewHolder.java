package mobi.alriro.collagequick.helper;

/**
 * A row holder that shows when it is picked up for a drag and when it is let go.
 */
public interface ItemTouchHelperViewHolder {

    /** The row was picked up. */
    void onItemSelected();

    /** The drag or swipe of the row ended. */
    void onItemClear();
}
