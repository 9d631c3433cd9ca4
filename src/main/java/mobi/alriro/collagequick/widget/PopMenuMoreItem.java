package mobi.alriro.collagequick.widget;

/**
 * One entry of the PopMenuMore list: the id the listener switches on, its icon and its label.
 */
public class PopMenuMoreItem {

    private final int id;
    private final int resId;
    private final String text;

    public PopMenuMoreItem(int id, int resId, String text) {
        this.id = id;
        this.resId = resId;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }
}
