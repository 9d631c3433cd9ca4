/*
 * Background resource that returns the fixed path given at construction as its original path; the
 * listener reference is only stored.
 */
package mobi.alriro.collagequick.activity;

import mobi.alriro.collagequick.resource.OnLineBgImageRes;

class CollageActivityX$38$1 extends OnLineBgImageRes {
    CollageActivityX$38$1(CollageActivityX$38 listener, String path) {
        outer = listener;
        this.path = path;
    }

    public String getOriginalPath() {
        return path;
    }

    final String path;
    final CollageActivityX$38 outer;
}
