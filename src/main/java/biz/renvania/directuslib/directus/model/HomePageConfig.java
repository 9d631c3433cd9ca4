package biz.renvania.directuslib.directus.model;

/**
 * The CMS's HomePage item: its version number tells whether the cached home content is stale.
 */
public class HomePageConfig {

    private String id;
    private Integer version;

    public Integer getVersion() {
        return version;
    }
}
