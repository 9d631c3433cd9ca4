package mobi.alriro.collagequick.album.decoration.base;

public interface OnGroupClickListener {

    /**
     * @param position 组头位置
     * @param id 被点击的子View的id或组头的id
     */
    public void onClick(int position, int id);
}
