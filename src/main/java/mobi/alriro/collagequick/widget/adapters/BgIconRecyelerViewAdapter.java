package mobi.alriro.collagequick.widget.adapters;

/**
 * Adapter slot of the background panel's former icon row. The panel now lists its groups through
 * BgExpandableAdapter; BgImageNewView only keeps and drops a reference of this type.
 */
public class BgIconRecyelerViewAdapter {
}
