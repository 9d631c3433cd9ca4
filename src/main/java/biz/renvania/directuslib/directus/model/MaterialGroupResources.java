package biz.renvania.directuslib.directus.model;

import java.io.IOException;
import java.util.Locale;

/**
 * Rules for the files of a material group.
 */
public final class MaterialGroupResources {

    private MaterialGroupResources() {
    }

    /** The extension of a group's original files: a blank one is an error; a leading dot is dropped. */
    public static String requireOriginalExtension(String extension) throws IOException {
        String value = extension == null ? "" : extension.trim();
        if (value.startsWith(".")) {
            value = value.substring(1);
        }
        if (value.isEmpty()) {
            throw new IOException("Missing resource extension");
        }
        return value.toLowerCase(Locale.US);
    }
}
