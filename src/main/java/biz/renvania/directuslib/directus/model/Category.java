package biz.renvania.directuslib.directus.model;

import java.io.Serializable;

/**
 * A row of the CMS's PosterCategories collection, which uploaded posters are filed under.
 */
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
