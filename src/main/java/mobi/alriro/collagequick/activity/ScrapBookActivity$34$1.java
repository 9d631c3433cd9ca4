/*
 * Background image resource built for the "Png" background choice; it returns the path it was
 * constructed with as its original path.
 */
package mobi.alriro.collagequick.activity;

import mobi.alriro.collagequick.resource.OnLineBgImageRes;

class ScrapBookActivity$34$1 extends OnLineBgImageRes {
    final ScrapBookActivity$34 outer;
    final String path;

    ScrapBookActivity$34$1(ScrapBookActivity$34 listener, String path) {
        super();
        outer = listener;
        this.path = path;
    }

    @Override
    public String getOriginalPath() {
        return path;
    }
}
