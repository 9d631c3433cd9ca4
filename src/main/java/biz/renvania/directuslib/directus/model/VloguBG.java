package biz.renvania.directuslib.directus.model;

import java.io.Serializable;

/**
 * A row of the CMS's VlogUBg collection (backgrounds of the sibling video app).
 */
public class VloguBG implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String material;
}
