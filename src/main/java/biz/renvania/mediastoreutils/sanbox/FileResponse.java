package biz.renvania.mediastoreutils.sanbox;

import android.net.Uri;

/**
 * Outcome of a storage call: whether it worked and the content uri of the file.
 */
public class FileResponse {

    private final boolean success;
    private final Uri uri;

    public FileResponse(boolean success, Uri uri) {
        this.success = success;
        this.uri = uri;
    }

    public boolean isSuccess() {
        return success;
    }

    public Uri getUri() {
        return uri;
    }
}
