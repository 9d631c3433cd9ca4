package biz.renvania.directuslib.directus.model;

import java.io.Serializable;

/**
 * A row of the CMS's MaterialTypes collection: the kind of a material (sticker, background, ...).
 */
public class MaterialType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String key;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
