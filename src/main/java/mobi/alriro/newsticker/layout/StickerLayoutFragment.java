/*
 * Shows one sticker category as a grid. initData must be called before the view is created,
 * because onCreateView reads the list and column count at that moment. The grid adapter is built
 * anew for each view and released when the view is destroyed, or earlier by the pager adapter
 * through releaseAdapter.
 */
package mobi.alriro.newsticker.layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.newsticker.R;
import mobi.alriro.newsticker.layout.adapter.StickerLayoutAdapter;
import mobi.alriro.newsticker.resources.manager.StickerManager;

public class StickerLayoutFragment extends Fragment {

    private StickerManager resourceSource;
    private int columns = 4;
    private RecyclerView recyclerView;
    private StickerLayoutAdapter adapter;
    private int pendingIndex = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument plays no part in the layout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_sticker, null, true);
        recyclerView = view.findViewById(R.id.sticker_content);

        // Uses the column count from initData, or 4 if initData was never called.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter=new StickerLayoutAdapter(getContext(),columns);
        adapter.setResources(resourceSource);
        // A value of -1 means no override, so the adapter keeps its default margin of 30.
        if (pendingIndex != -1) {
            adapter.setItemMargin(pendingIndex);
        }
        adapter.setOnStickerClickListener(new StickerLayoutAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(WBRes item, int position) {
                // Sticker clicks are not forwarded anywhere
            }
        });
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseAdapter();
    }

    /**
     * Also called from the pager adapter's dispose; a second call only sets fields that are
     * already null to null again.
     */
    public void releaseAdapter() {
        if (adapter != null) {
            adapter.dispose();
            adapter = null;
        }
        recyclerView = null;
    }

    public void setEventListener(OnFragmentEventListener eventListener) {
    }

    public interface OnFragmentEventListener {

    }

    public void initData(StickerManager list, int mColumns) {
        resourceSource = list;
        columns = mColumns;
    }
}
