package mobi.alriro.collagequick.event;

import android.net.Uri;

/**
 * Outcome of saving a picture to the gallery: whether it worked, the file path and the content uri
 * to share it by.
 */
public class SaveFileBean {

    private boolean success;
    private String path;
    private Uri uri;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
