package biz.renvania.directuslib.directus.model;

import java.io.Serializable;

/**
 * A row of the CMS's Tags collection: the tags posters are grouped by on the templates screen.
 */
public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public Tag() {
    }

    public Tag(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
