package biz.renvania.directuslib.directus.model;

import java.io.Serializable;

/**
 * A row of the CMS's VlogUSticker collection (stickers of the sibling video app).
 */
public class VlogUSticker implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String material;
}
