/*
 * Switches the collage between free layouts, magazines and scraps when the user picks one, and
 * clears the material selection when the tab changes. Each pick, run on disposeTack, sets the
 * project's touch mode, swaps the owner's active template loader and loads the chosen template id.
 */
package mobi.alriro.collagequick.activity;

import mobi.alriro.collagequick.widget.LayoutView;

class LayoutViewHandler implements LayoutView.LayoutViewListener {

    final CollageActivityX owner;
    final MyProjectX projectX;

    LayoutViewHandler(CollageActivityX owner, MyProjectX projectX) {
        this.owner = owner;
        this.projectX = projectX;
    }

    @Override
    public void onChangeTab() {
        owner.playView.post(() -> owner.playView.unSelectMaterial());
    }

    @Override
    public void onSelectALayout(int id) {
        //自由模板
        owner.disposeTack.runTask(() -> {
            // Here the touch mode is set before the loader swap. The magazine path sets it after
            // the swap.
            projectX.setTouchMode(MyProjectX.TouchMode.LAYOUT);
            owner.changeNowTemplateLoader(owner.baseLoader);
            owner.iniTemplate(id);
        });
    }

    @Override
    public void onSelectAMagazine(int id) {
        //杂志
        owner.playView.post(() -> {
            owner.playView.setAlpha(0f);
            owner.disposeTack.runTask(() -> {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                owner.changeNowTemplateLoader(owner.magazineLoader);
                projectX.setTouchMode(MyProjectX.TouchMode.MATERIAL);
                owner.iniTemplate(id);
                owner.playView.postDelayed(() -> owner.playView.setAlpha(1f), 300);
            });
        });
    }

    @Override
    public void onSelectAScrap(int id) {
        //碎片拼贴
        owner.disposeTack.runTask(() -> {
            projectX.setTouchMode(MyProjectX.TouchMode.SCRAP);
            owner.changeNowTemplateLoader(owner.scrapLoader);
            owner.iniTemplate(id);
        });
    }
}
