/*
 * Turns choices in the layout panel into template loads on the activity. Layout, scrap and
 * magazine picks all queue a task on disposeTack. The task sets the touch mode, makes the matching
 * loader current and calls iniTemplate with the index. The loader switch always comes before
 * iniTemplate, so the index is read by the new loader. Poster picks, tab changes and page changes
 * are passed on to the activity or posted to the play view or the handler.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.directuslib.directus.model.Poster;

import mobi.alriro.collagequick.widget.LayoutView;
import mobi.alriro.collagequick.widget.MagazineView;

class TemplateLayoutListener implements LayoutView.LayoutViewListener {
    private final CollageActivityX activity;
    private final MyProjectX projectX;

    TemplateLayoutListener(CollageActivityX activity, MyProjectX projectX) {
        this.activity = activity;
        this.projectX = projectX;
    }

    @Override
    public void onSelectALayout(int layoutIndex) {
        // Layout picks use baseLoader with LAYOUT touch mode. Scrap picks below use scrapLoader
        // with SCRAP mode.
        activity.disposeTack.runTask(() -> {
            projectX.setTouchMode(MyProjectX.TouchMode.LAYOUT);
            activity.changeNowTemplateLoader(activity.baseLoader);
            activity.iniTemplate(layoutIndex);
        });
    }

    @Override
    public void onSelectAScrap(int scrapIndex) {
        activity.disposeTack.runTask(() -> {
            projectX.setTouchMode(MyProjectX.TouchMode.SCRAP);
            activity.changeNowTemplateLoader(activity.scrapLoader);
            activity.iniTemplate(scrapIndex);
        });
    }

    @Override
    public void onSelectAMagazine(int magazineIndex) {
        // For a magazine, the play view is made fully transparent on its own thread before the
        // load task is queued. Inside the task: it sleeps 50 ms, clears the loader's override
        // puzzle resource, switches the loader, sets MATERIAL mode and loads. It then restores
        // full opacity 300 ms later. If the sleep is interrupted, the error is only printed and
        // the load still goes ahead.
        activity.playView.post(() -> {
            activity.playView.setAlpha(0f);

            activity.disposeTack.runTask(() -> {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.magazineLoader.setOverridePuzzleRes(null);
                activity.changeNowTemplateLoader(activity.magazineLoader);
                projectX.setTouchMode(MyProjectX.TouchMode.MATERIAL);
                activity.iniTemplate(magazineIndex);
                activity.playView.postDelayed(() -> {
                    activity.playView.setAlpha(1f);
                }, 300);
            });

        });
    }

    @Override
    public void onSelectAMagazinePoster(Poster poster, MagazineView.DownloadCountCallback downloadCountCallback) {
        activity.applyMagazinePoster(poster, downloadCountCallback);
    }

    @Override
    public void onChangeTab() {
        activity.playView.post(() -> activity.playView.unSelectMaterial());
    }

    @Override
    public void onPageViewChanged(boolean tabChange) {
        // This only acts while the layout view is the view being animated. A page change that is
        // not a tab change cancels any pending magazine poster apply. Either way, the popup
        // animates to the height for this case over 330 ms.
        activity.handler.post(() -> {
            if (activity.layoutView != null && activity.animView == activity.layoutView) {
                if (!tabChange) {
                    activity.cancelPendingMagazinePosterApply();
                }
                activity.animPopLayoutView(activity.getLayoutPopUpHeight(tabChange), null, 330L);
            }
        });
    }

}
