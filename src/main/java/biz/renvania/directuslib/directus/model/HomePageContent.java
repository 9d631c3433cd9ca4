/*
 * Holds a versioned home page layout as a list of sections, each section carrying its title,
 * subtitle, tag, poster source, a see-more flag and its own list of Poster entries. Neither class
 * is Serializable, unlike the other model classes here.
 */
package biz.renvania.directuslib.directus.model;

import java.util.ArrayList;
import java.util.List;

public class HomePageContent {

    /**
     * Starts as an empty list so a new instance has no null sections, but setSections may still
     * store null.
     */
    private List<Section> sections = new ArrayList<>();
    private Integer version;

    /**
     * Returns the stored list itself, so adding or removing through it changes this object.
     */
    public List<Section> getSections() {
        return sections;
    }

    public Integer getVersion() {
        return version;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public static class Section {
        private String id;
        private String posterSource;
        /**
         * Same empty default and same live-list getter as sections; Section is static, so it needs
         * no enclosing HomePageContent instance.
         */
        private List<Poster> posters = new ArrayList<>();
        private boolean seeMoreButton;
        private String subtitle;
        private String tag;
        private String title;

        public String getId() {
            return id;
        }

        public String getPosterSource() {
            return posterSource;
        }

        public List<Poster> getPosters() {
            return posters;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSeeMoreButton() {
            return seeMoreButton;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPosterSource(String posterSource) {
            this.posterSource = posterSource;
        }

        public void setPosters(List<Poster> posters) {
            this.posters = posters;
        }

        public void setSeeMoreButton(boolean seeMoreButton) {
            this.seeMoreButton = seeMoreButton;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
