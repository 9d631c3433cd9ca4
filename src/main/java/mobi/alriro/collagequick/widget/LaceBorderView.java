/*
 * Panel of lace border choices shown in a six-column grid, with the selection kept by
 * LaceBorderAdapter. iniPos marks the border matching a collage's current lace shape by comparing
 * file names, and selectPos sets a position directly. Clicks on the panel are consumed so they do
 * not pass to views beneath it.
 */
package mobi.alriro.collagequick.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.lib.collage.PuzzleExtras;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.resource.LaceBorderManager;
import mobi.alriro.collagequick.widget.adapters.LaceBorderAdapter;

public class LaceBorderView extends FrameLayout {

    private LaceBorderAdapter borderAdapter;

    public LaceBorderView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(R.layout.view_lace_border, this, true);

        // Swallow clicks so they do not reach views underneath
        findViewById(R.id.root_layout).setOnClickListener(v ->
        {

        });
        // Also consumes clicks on this container outside the inflated root.
        setOnClickListener(v ->
        {

        });
        baseRecyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        baseRecyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is turned off so the grid does not take part in a parent's scrolling.
        baseRecyclerView.setNestedScrollingEnabled(false);

        borderAdapter = new LaceBorderAdapter(getContext());
        baseRecyclerView.setAdapter(borderAdapter);
    }

    private RecyclerView baseRecyclerView;

    public void iniPos(PuzzleExtras puzzleExtras) {
        if (puzzleExtras != null) {
            PuzzleExtras.LaceBorder shapeInfo = puzzleExtras.getShapeInfo();
            if (shapeInfo != null) {
                String path = shapeInfo.getLaceSVGPath();
                // Only the last path segment is compared, e.g. "lace/border3.svg" yields
                // "border3.svg", so matching ignores directories.
                String[] pathSplit = path.split("/");
                String name = null;
                if (pathSplit.length > 0) {
                    name = pathSplit[pathSplit.length - 1];
                }
                if (name != null) {
                    LaceBorderManager manage = LaceBorderManager.getSingletManager();
                    // Stops at the first manager entry whose file name matches; if none matches,
                    // the current selection is left unchanged.
                    for (int i = 0; i < manage.getCount(); i++) {
                        String borderSvgPath = manage.getRes(i).getBorderSvgPath();
                        String[] borderSplit = borderSvgPath.split("/");
                        String borderName = null;
                        if (borderSplit.length > 0) {
                            borderName = borderSplit[borderSplit.length - 1];
                        }
                        if (name.equals(borderName)) {
                            borderAdapter.setSelectedPos(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the adapter's selected position directly, with no name matching.
     */
    public void selectPos(int pos) {
        borderAdapter.setSelectedPos(pos);
    }

    public void setAdapterListener(LaceBorderAdapter.LaceBorderAdapterListener listener) {
        borderAdapter.setListener(listener);
    }
}
