package mobi.alriro.collagequick.album.decoration.base;

import android.view.View;

public interface PowerGroupListener extends GroupListener {

    /**
     * 获取组View
     * @param position position
     * @return 返回的View
     */
    public View getGroupView(int position);

}
