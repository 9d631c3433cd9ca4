package biz.renvania.directuslib.directus.model;

import java.io.Serializable;

/**
 * A row of the CMS's MyMovieBG collection: a background entry pointing at its Material.
 */
public class MyMovieBg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String material;

    public String getId() {
        return id;
    }

    public String getMaterial() {
        return material;
    }
}
