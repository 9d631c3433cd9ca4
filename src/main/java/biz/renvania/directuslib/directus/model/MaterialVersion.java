/*
 * Carries an id, a sort value and a version number as a small serializable record read from JSON.
 */
package biz.renvania.directuslib.directus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MaterialVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private Integer sort;
    /**
     * The key is the capitalized Version; Gson matches keys case-sensitively, so a lowercase
     * version key would leave this null.
     */
    @SerializedName("Version")
    private Integer version;

    public String getId() {
        return id;
    }

    public Integer getSort() {
        return sort;
    }

    public Integer getVersion() {
        return version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
