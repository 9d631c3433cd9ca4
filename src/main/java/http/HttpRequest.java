package http;

import mobi.alriro.collagequick.utils.ServerHosts;
import okhttp3.Request;

/**
 * A GET request for HttpClient: the address to fetch (placeholder hosts go through ServerHosts).
 */
public class HttpRequest {

    final Request request;

    private HttpRequest(Request request) {
        this.request = request;
    }

    public static class Builder {
        private String url;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(new Request.Builder().url(ServerHosts.map(url)).build());
        }
    }
}
