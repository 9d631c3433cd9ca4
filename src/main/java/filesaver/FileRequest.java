package filesaver;

import java.io.File;

import biz.renvania.mediastoreutils.sanbox.BaseRequest;

/**
 * A file the share screens save to shared storage; the storage library's request, with the
 * setters the share screens call under their own names.
 */
public class FileRequest extends BaseRequest {

    public FileRequest(File file) {
        super(file);
    }

    /** The file's name or path; the gallery entry takes its name from it. */
    public void setPath(String path) {
        setFile(new File(path));
    }

    /** The app's name: the sub-folder the file goes in. */
    public void setAppName(String appName) {
        setFolderName(appName);
    }

    /** Name shown in the gallery. */
    public void setFileName(String fileName) {
        setDisplayName(fileName);
    }
}
