/*
 * Shows the magazine templates in a two-column staggered grid with a tab strip that jumps between
 * template groups, and opens the gallery for the template the user taps. The tab strip and the
 * grid keep each other in step through showImageNumber: tab clicks scroll the grid, and templates
 * the adapter reports while scrolling select the matching tab. selectflag blocks that feedback
 * while a tab-driven scroll runs and is cleared when scrolling goes idle. A scroll listener swaps
 * the top bar and a gradient header depending on how far the list has moved.
 */
package mobi.alriro.collagequick.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import util.DensityUtils;
import util.DensityUtil;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.event.EventManager;
import mobi.alriro.collagequick.resource.MagazinePuzzleManage;
import mobi.alriro.collagequick.resource.PuzzleRes;
import mobi.alriro.collagequick.utils.XClickUtil;
import mobi.alriro.collagequick.widget.MagzineTabStripView;
import mobi.alriro.collagequick.widget.adapters.SelectMagzineAdapter;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class SelectMagzineActivity extends FragmentActivityTemplate {

    private StaggeredGridLayoutManager layoutManager;
    private MagzineTabStripView tabStripView;
    /**
     * Holds either the last clicked tab or the image count of the last reported template; both
     * paths write it, so tab numbers and image counts are treated as one scale.
     */
    private int showImageNumber;
    /**
     * True from a tab click until the grid stops scrolling, so templates passing by during that
     * scroll do not re-select tabs.
     */
    private boolean selectflag = false;
    private RecyclerView gridView;
    private View topBar;
    private View gradientHead;
    private SelectMagzineAdapter selectMagzineAdapter;

    private void iniActivity() {
        TextView textView = (TextView) findViewById(R.id.app_logo_txt);
        textView.setTypeface(CollageQuickApplication.TextFont);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        gridView = findViewById(R.id.merge_view);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridView.setLayoutManager(layoutManager);

        selectMagzineAdapter = new SelectMagzineAdapter(CollageQuickApplication.context);
        gridView.setAdapter(selectMagzineAdapter);
        // Side padding is 1.5% of the screen width, truncated; on a 1080 px wide screen that gives
        // 16 px.
        int padding = (int) (DensityUtil.getScreenWidth(this) * 0.015f);
        gridView.setPadding(padding, 0, padding, 0);

        topBar = findViewById(R.id.top_bar);
        gradientHead = findViewById(R.id.gradient_head);

        tabStripView = findViewById(R.id.magzine_tab);
        tabStripView.setListener(new MagzineTabStripView.ClickTabListener() {

            // scroll target position for each tab
            int[] positions = {1, 35, 58, 76, 86};

            @Override
            public void onClick(int type) {
                selectflag = true;
                int position;
                if (type == 1) {
                    layoutManager.smoothScrollToPosition(gridView, null, 0);
                } else {
                    // Tab n uses positions[n - 1]; tab 1 is handled above and always goes to the
                    // top. Moving to a lower tab scrolls to the entry itself, moving to a higher
                    // one aims three items further, so going from tab 2 to tab 4 targets 79 and
                    // from tab 5 back to tab 3 targets 58.
                    position = positions[type - 1];
                    if (showImageNumber > type) {
                        layoutManager.smoothScrollToPosition(gridView, null, position);
                    } else {
                        layoutManager.smoothScrollToPosition(gridView, null, position + 3);
                    }

                }
                showImageNumber = type;
            }
        });

        selectMagzineAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops a second tap that arrives too soon after the first, so the gallery is not
                // opened twice.
                if (XClickUtil.isFastDoubleClick(-1))
                    return;
                PuzzleRes puzzleRes = MagazinePuzzleManage.getSingletManager(CollageQuickApplication.context).getPuzzleRes(position);
                Intent intent = new Intent(CollageQuickApplication.context, GalleryActivity.class);
                // The gallery receives the template position, how many pictures to pick (the
                // template's image count) and a start mode of 2.
                intent.putExtra("select_id_key", position);
                EventManager.getEventManagerInstance().template(puzzleRes.getName(), puzzleRes.getImageNumber());
                intent.putExtra("max_select_pic_key", puzzleRes.getImageNumber());
                intent.putExtra("start_activity_key", 2);
                startActivity(intent);
            }
        });

        selectMagzineAdapter.setShowItemPositionListener(new SelectMagzineAdapter.ShowItemPositionListener() {
            @Override
            public void onShowPuzzleRes(PuzzleRes puzzleRes) {
                if (puzzleRes != null && !selectflag) {
                    int imageNum = puzzleRes.getImageNumber();

                    // Only pushes a change to the tab strip, so scrolling through many templates
                    // of one group does not call selectedNumber again and again.
                    if (showImageNumber != imageNum) {
                        showImageNumber = imageNum;
                        tabStripView.selectedNumber(showImageNumber);
                    }
                }
            }
        });

        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int offset = 0;
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                offset = gridView.computeVerticalScrollOffset();

                // Both animations are reloaded on every scroll event; the visibility checks below
                // attach one only when a view actually changes state, so a running animation is
                // not restarted.
                Animation showAnimation = AnimationUtils.loadAnimation(SelectMagzineActivity.this, R.anim.show_magzine_top_anim);
                Animation hideAnimation = AnimationUtils.loadAnimation(SelectMagzineActivity.this, R.anim.hide_magzine_top_anim);
                // Within 20 px of the top the top bar is shown and the gradient header hidden;
                // beyond that the two swap.
                if (offset < 20) {
                    if (gradientHead.getVisibility() != View.INVISIBLE) {
                        gradientHead.clearAnimation();
                        gradientHead.setAnimation(hideAnimation);
                        gradientHead.setVisibility(View.INVISIBLE);
                    }
                    if (topBar.getVisibility() != View.VISIBLE) {
                        topBar.clearAnimation();
                        topBar.setAnimation(showAnimation);
                        topBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (gradientHead.getVisibility() != View.VISIBLE) {
                        gradientHead.clearAnimation();
                        gradientHead.setAnimation(showAnimation);
                        gradientHead.setVisibility(View.VISIBLE);
                    }
                    if (topBar.getVisibility() != View.INVISIBLE) {
                        topBar.clearAnimation();
                        topBar.setAnimation(hideAnimation);
                        topBar.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The flag is released once the tab-driven scroll, or any scroll, comes to rest.
                if (selectflag && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    selectflag = false;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_magzine);

        iniActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selectMagzineAdapter != null) {
            // Releases the adapter's own resources before the grid lets go of it.
            selectMagzineAdapter.onDestroy();
        }
        selectMagzineAdapter = null;
        gridView.setAdapter(null);

        if (gridView != null) {
            gridView = null;
        }
    }

    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        FrameLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        // Pads the status bar view by the system status bar height so the title area sits below
        // it.
        statusBar.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0);
    }
}
