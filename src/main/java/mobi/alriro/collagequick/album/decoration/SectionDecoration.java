package mobi.alriro.collagequick.album.decoration;

/**
 * The grid's section (month and year) headers: the group listener the header decorations ask for
 * a position's group name and header view.
 */
public class SectionDecoration {

    /** Group name and header view of a position (the base decorations' PowerGroupListener). */
    public interface PowerGroupListener extends mobi.alriro.collagequick.album.decoration.base.PowerGroupListener {
    }
}
