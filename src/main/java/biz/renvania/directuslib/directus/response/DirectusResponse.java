package biz.renvania.directuslib.directus.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base response wrapper for Directus API responses
 * Handles both success and error responses in a clean, structured way
 */
public class DirectusResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Left null by the no-arg constructor; a null here makes isSuccess false even when error is
     * also null.
     */
    private T data;

    @SerializedName("error")
    private DirectusError error;

    // Constructors
    public DirectusResponse() {}

    public DirectusResponse(T data) {
        this.data = data;
    }

    // Getters and Setters
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public DirectusError getError() {
        return error;
    }

    public void setError(DirectusError error) {
        this.error = error;
    }

    /**
     * Check if the response is successful (no error and data is not null)
     */
    public boolean isSuccess() {
        // Both conditions must hold: an error alongside data, or no error with null data, both
        // count as failure.
        return error == null && data != null;
    }

    @Override
    public String toString() {
        return "DirectusResponse{" +
                "data=" + data +
                ", error=" + error +
                '}';
    }

    /**
     * Directus error information
     */
    public static class DirectusError implements Serializable {

        private static final long serialVersionUID = 1L;

        private String message;

        /**
         * Boxed, so an absent value stays null rather than 0; check for null before unboxing.
         */
        private Integer extensions;

        // Constructors
        public DirectusError() {}

        public DirectusError(String message) {
            this.message = message;
        }

        // Getters and Setters
        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Integer getExtensions() {
            return extensions;
        }

        public void setExtensions(Integer extensions) {
            this.extensions = extensions;
        }

        @Override
        public String toString() {
            return "DirectusError{" +
                    "message='" + message + '\'' +
                    ", extensions=" + extensions +
                    '}';
        }
    }
}
