package mobi.alriro.collagequick.album;

/**
 * How many times the item with this media id was picked, kept across a reload of the grid.
 */
public class MediaNumBean {

    private int id;
    private int totalSum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(int totalSum) {
        this.totalSum = totalSum;
    }
}
