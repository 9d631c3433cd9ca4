/*
 * Supplies empty loadData, initData and initView hooks, and calls loadData from LazyBaseFragment's
 * first-visible callback.
 */
package mobi.alriro.collagequick.activity.adapter;

import mobi.alriro.collagequick.activity.LazyBaseFragment;

public class BaseFragment extends LazyBaseFragment {

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void loadData() {

    }


    public void initData() {

    }


    public void initView() {

    }

    @Override
    protected void onFragmentFirstVisible() {
        loadData();
    }

}
