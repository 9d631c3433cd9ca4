/*
 * Pager adapter with two modes. Given a list, it pages through those fragments. Given a single
 * fragment, it reports one page and returns that fragment for any position. A list, when present,
 * takes precedence.
 */
package mobi.alriro.collagequick.album;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PageFragmentAdapter extends FragmentPagerAdapter {
    private List<? extends MediaListFragment> fragmentList;
    private MediaListFragment aFragment;

    public PageFragmentAdapter(FragmentManager fm, MediaListFragment aFragment){
        super(fm);
        this.aFragment = aFragment;
    }

    public PageFragmentAdapter(FragmentManager fm, List<? extends MediaListFragment> list){
        super(fm);
        this.fragmentList = list;
    }

    @Override
    public int getCount() {
        if(fragmentList != null){
            return fragmentList.size();
        }
        // Single-fragment mode always has exactly one page.
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        if(fragmentList != null){
            return fragmentList.get(position);
        }
        return aFragment;
    }
}
