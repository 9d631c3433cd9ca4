/*
 * A background image resource whose original path is fixed at construction and returned unchanged
 * by getOriginalPath.
 */
package mobi.alriro.collagequick.activity;

import mobi.alriro.collagequick.resource.OnLineBgImageRes;

class ScrapBookActivity$14 extends OnLineBgImageRes {
    final ScrapBookActivity activity;
    final String path;
    ScrapBookActivity$14(ScrapBookActivity activity,  String path) {
        super();
        this.activity = activity;
        this.path = path;
    }

    @Override
    public String getOriginalPath() {
        return path;
    }
}
