package mobi.alriro.collagequick.album;

/**
 * Where a grid cell sits on screen (x, y) and which list position it shows; the preview opens and
 * closes its animation from there.
 */
public class ViewLocationBean {

    private int x;
    private int y;
    private int position;

    public ViewLocationBean(int x, int y, int position) {
        this.x = x;
        this.y = y;
        this.position = position;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPosition() {
        return position;
    }
}
