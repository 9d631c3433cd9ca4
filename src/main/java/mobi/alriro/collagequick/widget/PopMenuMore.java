/*
 * A bottom-anchored, full-screen PopupWindow that shows a list of menu items over a translucent
 * dim. Items are added to a list that the adapter was built on. Picking an item passes it,
 * together with the position given to showPopupWindow, to the listener and then closes the window.
 * The menu key or a tap on the pop_lin area also closes it.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.widget.adapters.PopMenuMoreAdapter;

public class PopMenuMore {
    private static final String TAG = "PopMenuMore";
    /**
     * Built over mItemList, so the add methods change that list and then call
     * notifyDataSetChanged.
     */
    private BaseAdapter  mAdapter;
    private List<PopMenuMoreItem> mItemList;
    private Context mContext;
    private PopupWindow mPopupWindow;
    private OnItemSelectedListener mListener;
    private ListView mListView;
    int[] location = new int[2];
    /**
     * Position supplied on each show and passed back unchanged with the next selection.
     */
    private int studioItemPosition;

    public PopMenuMore(Context context) {
        // 设置布局资源
        this.mContext = context;
        mItemList = new ArrayList<PopMenuMoreItem>();
        View root =  onCreateView(context);
        // Lets the root take focus in touch mode so the menu-key listener below can receive key
        // events.
        root.setFocusableInTouchMode(true);
        // The adapter must exist before setAdapter below.
        mAdapter = onCreateAdapter(context,mItemList);

        mListView = findListView(root);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopMenuMoreItem item = (PopMenuMoreItem) mAdapter.getItem(position);
                if (mListener != null)
                    mListener.selected(view, item,studioItemPosition);

                // Closes after every click, whether or not a listener is set.
                mPopupWindow.dismiss();
            }
        });
        //设置返回菜单的按键动作
        root.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the menu key is consumed, and only while the window is showing; other keys
                // return false and are handled as usual.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        root.findViewById(R.id.pop_lin).setOnClickListener((v)->{
            mPopupWindow.dismiss();
        });
        // Full-size window. Passing focusable true lets it receive key events and close on outside
        // touches.
        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // With clipping off, the window may extend past the screen's normal bounds.
        mPopupWindow.setClippingEnabled(false);
        // Translucent black fill over the part of the window the menu content does not cover.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x7f000000));

        mPopupWindow.setAnimationStyle(R.style.pop_animation);
        // Must come after mListView is assigned, because setBackgroundColor draws onto it.
        setBackgroundColor(Color.parseColor("#ffffff"));
    }

    private BaseAdapter onCreateAdapter(Context context,List<PopMenuMoreItem> mItemList) {
        return new PopMenuMoreAdapter(context, mItemList);
    }

    private View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_popmenu_more, null);
    }

    /**
     * 添加子类项
     */
    public void addItem(PopMenuMoreItem item) {
        mItemList.add(item);
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Copies into the existing list instead of replacing the field, so the adapter's list stays
     * the one being changed; a null argument keeps the current items.
     */
    public void addItems(List<PopMenuMoreItem> mItemList) {
        if(null != mItemList){
            this.mItemList.clear();
            this.mItemList.addAll(mItemList);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * Protected hook; the constructor calls it to locate the list.
     */
    protected ListView findListView(View root) {
        return (ListView) root.findViewById(R.id.menu_listView);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * The argument sets only the fill; the stroke is always white.
     */
    public void setBackgroundColor(int mMenuBackColor){
        int pak_segm = DensityUtils.dip2px(mContext, 20);
        int color = Color.parseColor("#ffffff");

        //创建背景图片样式
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setColor(mMenuBackColor);//背景填充色
        // Eight values, x then y, for the top-left, top-right, bottom-right and bottom-left
        // corners: top corners are rounded 20 dp and the bottom stays square.
        bgShape.setCornerRadii(new float[]{pak_segm, pak_segm, pak_segm, pak_segm,
                0, 0,0, 0});
        // The stroke width is 5 raw pixels, not dp.
        bgShape.setStroke(5, color);//边框宽度和颜色
//        设置ListView背景
        mListView.setBackground(bgShape);
    }

    /**
     * 设置子项点击事件
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mListener = listener;
    }

    public interface OnItemSelectedListener {
        public void selected(View view, PopMenuMoreItem action, int position);
    }

    /**
     * 显示弹出菜单
     *
     * @param parent 相对此View进行定位
     */
    public void showPopupWindow(View parent, int studioItemPosition) {
        this.studioItemPosition = studioItemPosition;
        parent.getLocationOnScreen(location);
        int popwindwo_height = location[1];

        // Gravity.BOTTOM with zero offsets; the window is full-size, so it simply fills the
        // parent's window.
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


}
