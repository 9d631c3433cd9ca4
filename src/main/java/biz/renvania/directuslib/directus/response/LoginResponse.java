/*
 * Holds the parsed body of a login call: either a data object with an access token, refresh token
 * and expires value, or an error that reuses DirectusResponse's error type. Gson maps the JSON
 * keys onto the fields through SerializedName, and isSuccess checks that error is null and data is
 * not.
 */
package biz.renvania.directuslib.directus.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response wrapper for authentication login endpoint
 */
public class LoginResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson fills this from the "data" key; it stays null when the body carries only an error.
     */
    @SerializedName("data")
    private LoginData data;

    @SerializedName("error")
    private DirectusResponse.DirectusError error;

    // Getters and Setters
    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }

    public DirectusResponse.DirectusError getError() {
        return error;
    }

    public void setError(DirectusResponse.DirectusError error) {
        this.error = error;
    }

    /**
     * A body with neither key gives false, and so does one carrying both data and an error.
     */
    public boolean isSuccess() {
        return error == null && data != null;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "data=" + data +
                ", error=" + error +
                '}';
    }

    /**
     * Login data containing access token information
     */
    public static class LoginData implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("access_token")
        private String accessToken;

        @SerializedName("refresh_token")
        private String refreshToken;

        /**
         * An Integer rather than an int, so a missing "expires" key reads as null instead of 0.
         */
        @SerializedName("expires")
        private Integer expires;

        // Getters and Setters
        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public Integer getExpires() {
            return expires;
        }

        public void setExpires(Integer expires) {
            this.expires = expires;
        }

        @Override
        public String toString() {
            // Both tokens appear in full in this string, so logging a LoginData writes them out as
            // they are.
            return "LoginData{" +
                    "accessToken='" + accessToken + '\'' +
                    ", refreshToken='" + refreshToken + '\'' +
                    ", expires=" + expires +
                    '}';
        }
    }
}
