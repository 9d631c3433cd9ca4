package biz.renvania.directuslib.directus.model;

import java.io.Serializable;

/**
 * A row of the CMS's Apps collection: the app a poster is linked to.
 */
public class App implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public App(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
