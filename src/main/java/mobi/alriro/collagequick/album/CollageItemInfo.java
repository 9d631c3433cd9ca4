package mobi.alriro.collagequick.album;

/**
 * A photo or video the pickers hand to the editors (the editors declare their picked media under
 * this name). Its fields are MediaItemInfo's, so Gson turns it into the same JSON the editors read
 * back by "type" and "path".
 */
public class CollageItemInfo extends MediaItemInfo {

    public CollageItemInfo() {
    }

    public CollageItemInfo(int id, String path) {
        super(id, path);
    }
}
