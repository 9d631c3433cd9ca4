package mobi.alriro.collagequick.activity;

import mobi.alriro.collagequick.resource.OnLineBgImageRes;

/**
 * A background resource over a picked file: the project builds an image or video background from
 * it as from an online background, reading the file from its own path (not under the online
 * material folder).
 */
public class MediaItemPath extends OnLineBgImageRes {

    private final String path;

    public MediaItemPath(String path) {
        this.path = path;
    }

    // The picked file itself.
    @Override
    public String getOriginalPath() {
        return path;
    }
}
