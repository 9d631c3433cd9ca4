package http;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Thin wrapper over OkHttp for file downloads: newCall(request).enqueue(callback) fetches on
 * OkHttp's threads and hands the callback the body as a stream with the status code
 * (onSuccess), or the network error (onFailure(Call, IOException)), or any other failure, such as a
 * status outside 2xx or an exception thrown while the body is read (onFailure(Throwable)).
 */
public class HttpClient {

    private final OkHttpClient client;

    public HttpClient() {
        this(new OkHttpClient());
    }

    private HttpClient(OkHttpClient client) {
        this.client = client;
    }

    /** A builder starting from this client's settings. */
    public Builder newBuilder() {
        return new Builder(client.newBuilder());
    }

    public Call newCall(HttpRequest request) {
        return new Call(client.newCall(request.request));
    }

    public static class Builder {
        private final OkHttpClient.Builder builder;

        public Builder() {
            this(new OkHttpClient.Builder());
        }

        private Builder(OkHttpClient.Builder builder) {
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

    /** One request, run once with enqueue. */
    public static class Call {
        private final okhttp3.Call call;

        Call(okhttp3.Call call) {
            this.call = call;
        }

        public void enqueue(final Callback callback) {
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call c, IOException e) {
                    callback.onFailure(Call.this, e);
                }

                @Override
                public void onResponse(okhttp3.Call c, Response response) {
                    try (Response r = response) {
                        ResponseBody body = r.body();
                        if (!r.isSuccessful() || body == null) {
                            callback.onFailure(new IOException("HTTP " + r.code()));
                            return;
                        }
                        callback.onSuccess(body.byteStream(), r.code());
                    } catch (Throwable t) {
                        callback.onFailure(t);
                    }
                }
            });
        }
    }

    /** Result of a call; called on OkHttp's threads. */
    public interface Callback {
        void onFailure(Call call, IOException e);

        void onFailure(Throwable exception);

        void onSuccess(InputStream inputStream, int code);
    }
}
