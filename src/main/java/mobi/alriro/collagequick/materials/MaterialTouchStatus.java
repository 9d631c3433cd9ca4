package mobi.alriro.collagequick.materials;

/**
 * 素材触摸状态接口
 */

public interface MaterialTouchStatus {
    //判断素材在编辑界面是否可以触摸选择
    boolean isTouchSelectEnabled();

    //设置素材在编辑界面是否可以触摸选择
    void setTouchSelectEnabled(boolean enabled);
}
