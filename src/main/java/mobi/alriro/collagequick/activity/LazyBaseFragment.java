package mobi.alriro.collagequick.activity;

import androidx.fragment.app.Fragment;

/**
 * A fragment that defers its first loading until it is first shown: onFragmentFirstVisible runs
 * once, on the first resume (a page of a pager is resumed when it becomes the current one).
 */
public abstract class LazyBaseFragment extends Fragment {

    private boolean firstVisibleDone;

    @Override
    public void onResume() {
        super.onResume();
        if (!firstVisibleDone) {
            firstVisibleDone = true;
            onFragmentFirstVisible();
        }
    }

    /** Called once, when the fragment is first visible. */
    protected abstract void onFragmentFirstVisible();
}
