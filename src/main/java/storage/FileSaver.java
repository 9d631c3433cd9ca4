package storage;

import android.content.Context;

import biz.renvania.mediastoreutils.sanbox.BaseRequest;
import biz.renvania.mediastoreutils.sanbox.FileAccessFactory;
import biz.renvania.mediastoreutils.sanbox.FileResponse;
import biz.renvania.mediastoreutils.sanbox.IFile;

/**
 * Creates the shared-storage entry a share screen writes its image into: the storage library's
 * accessor for the request (MediaStore from Android 11 on) makes the new file.
 */
public class FileSaver {

    private final IFile file;

    private FileSaver(IFile file) {
        this.file = file;
    }

    /** The saver for this request's kind of file. */
    public static FileSaver create(BaseRequest request) {
        return new FileSaver(FileAccessFactory.getIFile(request));
    }

    /** Makes the new file; the response holds its uri to write into. */
    public FileResponse save(Context context, BaseRequest request) {
        return file.newCreateFile(context, request);
    }
}
