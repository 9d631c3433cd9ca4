/*
 * Background image resource that reports the path captured at construction as its original path.
 */
package mobi.alriro.collagequick.activity;

import mobi.alriro.collagequick.resource.OnLineBgImageRes;

class CollageActivityX$30
        extends OnLineBgImageRes {
    final CollageActivityX collageActivity;
    final String path;

    CollageActivityX$30(CollageActivityX activity, String path) {
        this.collageActivity = activity;
        this.path = path;
    }

    @Override
    public String getOriginalPath() {
        return this.path;
    }
}
