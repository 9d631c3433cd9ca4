package biz.renvania.directuslib.directus.model;

import java.io.IOException;
import java.io.Serializable;

/**
 * One background group of the MyMovie catalog: the catalog record, its Material and the file extensions
 * of the material's icon and original files, as the repository joined them.
 */
public class MyMovieBgGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MyMovieBg record;
    private final Material material;
    private final String iconExtension;
    private final String originalExtension;

    public MyMovieBgGroup(MyMovieBg record, Material material, String iconExtension, String originalExtension) {
        this.record = record;
        this.material = material;
        this.iconExtension = iconExtension;
        this.originalExtension = originalExtension;
    }

    /** A cached group must still hold its record, its material and both extensions. */
    public void validate() throws IOException {
        if (record == null || material == null || material.getId() == null
                || iconExtension == null || originalExtension == null) {
            throw new IOException("Invalid cached background group");
        }
    }
}
