package http;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import mobi.alriro.collagequick.utils.ServerHosts;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A small download client on OkHttp: a call reads the body of a GET request and hands its stream
 * to the callback on the client's thread (callers post UI work back themselves). Addresses go
 * through ServerHosts, so a placeholder host can be pointed at a local server.
 */
public class HttpClient {

    private final OkHttpClient client;

    public HttpClient() {
        this(new OkHttpClient());
    }

    private HttpClient(OkHttpClient client) {
        this.client = client;
    }

    /** A builder that starts from this client's settings. */
    public Builder newBuilder() {
        return new Builder(client.newBuilder());
    }

    public Call newCall(HttpRequest request) {
        return new Call(request);
    }

    /** Sets the timeouts of a new client. */
    public static class Builder {
        private final OkHttpClient.Builder builder;

        public Builder() {
            this(new OkHttpClient.Builder());
        }

        Builder(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public HttpClient build() {
            return new HttpClient(builder.build());
        }
    }

    /** One request, run in the background by enqueue. */
    public class Call {
        private final HttpRequest request;
        private okhttp3.Call call;

        Call(HttpRequest request) {
            this.request = request;
        }

        public HttpRequest request() {
            return request;
        }

        /**
         * Runs the request: a network error goes to onFailure(call, e); an answer other than 2xx, or
         * an error while the callback reads the body, to onFailure(Throwable); else onSuccess.
         */
        public void enqueue(final Callback callback) {
            Request r;
            try {
                r = new Request.Builder().url(ServerHosts.map(request.getUrl())).build();
            } catch (RuntimeException e) {
                callback.onFailure(e);
                return;
            }
            call = client.newCall(r);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call c, IOException e) {
                    callback.onFailure(Call.this, e);
                }

                @Override
                public void onResponse(okhttp3.Call c, Response response) {
                    try (Response res = response) {
                        ResponseBody body = res.body();
                        if (!res.isSuccessful() || body == null) {
                            callback.onFailure(new IOException("HTTP " + res.code()));
                            return;
                        }
                        callback.onSuccess(body.byteStream(), res.code());
                    } catch (Throwable t) {
                        callback.onFailure(t);
                    }
                }
            });
        }

        public void cancel() {
            if (call != null) call.cancel();
        }
    }

    /** What a call reports. */
    public abstract static class Callback {

        public abstract void onFailure(Call call, IOException e);

        public abstract void onFailure(Throwable exception);

        public abstract void onSuccess(InputStream inputStream, int code);
    }
}
