package http;

/**
 * A GET request for HttpClient: only the address, built the way the callers build it.
 */
public class HttpRequest {

    private final String url;

    private HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Collects the address and makes the request. */
    public static class Builder {
        private String url;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(url);
        }
    }
}
