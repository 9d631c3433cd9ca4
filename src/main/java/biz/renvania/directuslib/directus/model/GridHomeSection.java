package biz.renvania.directuslib.directus.model;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the CMS's GridHomeSections collection: one section of the home screen with its title,
 * the tag its posters are drawn from and how many it shows.
 */
public class GridHomeSection {

    private String id;
    private String title;
    private String subtitle;
    private String tag;
    private Boolean enabled;
    @SerializedName("max_items")
    private Integer maxItems;
    @SerializedName("see_more_button")
    private Boolean seeMoreButton;
    @SerializedName("poster_source")
    private String posterSource;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTag() {
        return tag;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Integer getMaxItems() {
        return maxItems;
    }

    public Boolean getSeeMoreButton() {
        return seeMoreButton;
    }

    public String getPosterSource() {
        return posterSource;
    }
}
