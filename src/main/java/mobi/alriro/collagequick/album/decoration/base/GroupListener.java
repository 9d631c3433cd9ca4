/*
 * Declares the single callback that maps an adapter position to its group name.
 */
package mobi.alriro.collagequick.album.decoration.base;

public interface GroupListener {
    /**
     * 获取组名
     */
    public String getGroupName(int position);
}
