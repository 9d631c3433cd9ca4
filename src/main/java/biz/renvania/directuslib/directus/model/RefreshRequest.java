/*
 * Body for a token refresh call, which Gson writes with the keys "mode" and "refresh_token".
 */
package biz.renvania.directuslib.directus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @Description Refresh Request
 */
public class RefreshRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The initializer runs before either constructor body, so both constructors leave "json" here.
     * Only setMode changes it.
     */
    @SerializedName("mode")
    private String mode = "json";

    @SerializedName("refresh_token")
    private String refreshToken;

    public String getMode() {
        return mode;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public RefreshRequest() {
    }

    public RefreshRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
