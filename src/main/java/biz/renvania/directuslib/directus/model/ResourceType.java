package biz.renvania.directuslib.directus.model;

import java.io.Serializable;

/**
 * A row of the CMS's ResourceTypes collection: a numeric type id of a material's files with the
 * file extension it stands for (key and name as other spellings of it).
 */
public class ResourceType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String key;
    private String name;
    private String extension;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }
}
