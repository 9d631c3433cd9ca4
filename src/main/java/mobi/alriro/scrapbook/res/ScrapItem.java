package mobi.alriro.scrapbook.res;

/**
 * Where one photo of a scrapbook page lies: its centre (x, y in page units), turn in degrees and
 * size factor.
 */
public class ScrapItem {

    private final double x;
    private final double y;
    private final int degree;
    private final double scale;

    public ScrapItem(double x, double y, int degree, double scale) {
        this.x = x;
        this.y = y;
        this.degree = degree;
        this.scale = scale;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public int getDegree() {
        return degree;
    }

    public double getScale() {
        return scale;
    }
}
