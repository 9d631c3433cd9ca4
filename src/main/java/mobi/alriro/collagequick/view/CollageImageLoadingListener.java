package mobi.alriro.collagequick.view;

/**
 * Told when a collage view starts loading its photos and when they are all in, so the host can
 * show and hide its loading sign.
 */
public interface CollageImageLoadingListener {
    void startCollageImageLoad();

    void stopCollageImageLoad();
}
