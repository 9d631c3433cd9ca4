package biz.renvania.mediastoreutils.sanbox;

import android.provider.MediaStore;

import java.io.File;

import biz.renvania.mediastoreutils.annotion.DbField;

/**
 * A file to write to shared storage: the file (its name, or a local source to copy), its kind
 * ("Pictures", "Video", "Audio", "Downloads") and the MediaStore columns to store with it; fields
 * marked with DbField become those columns.
 */
public class BaseRequest {

    private File file;
    private String type;
    private String folderName;

    @DbField(MediaStore.MediaColumns.DISPLAY_NAME)
    private String displayName;

    @DbField(MediaStore.MediaColumns.MIME_TYPE)
    private String mimeType;

    @DbField(MediaStore.MediaColumns.TITLE)
    private String title;

    public BaseRequest(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** Sub-folder under the kind's shared folder (Pictures/<folderName>). */
    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /** Name shown in the gallery; the file's name when not set. */
    public String getDisplayName() {
        return displayName != null ? displayName : file == null ? null : file.getName();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
