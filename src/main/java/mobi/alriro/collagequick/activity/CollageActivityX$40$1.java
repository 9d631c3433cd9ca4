/*
 * Background resource that reports the path given at construction as its original path; here it
 * carries the built-in background-removal image.
 */
package mobi.alriro.collagequick.activity;

import mobi.alriro.collagequick.resource.OnLineBgImageRes;

class CollageActivityX$40$1
        extends OnLineBgImageRes {
    final CollageActivityX$40 listener;
    final String path;

    CollageActivityX$40$1(CollageActivityX$40 listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public String getOriginalPath() {
        return this.path;
    }
}
