/*
 * Logs each HTTP exchange passing through an OkHttp chain to the Android debug log, then hands the
 * response on. intercept logs the request, times chain.proceed, and logs the response. Bodies are
 * pretty-printed when Gson can parse them and printed raw otherwise. Bodies are replaced by a
 * placeholder when isAuthRequest matches the URL path. Reading the response body consumes it, so
 * logResponse builds a new response around the buffered bytes, and the caller must use the
 * response it returns.
 */
package biz.renvania.directuslib.directus.debug;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okio.Buffer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpDebugInterceptor implements Interceptor {

    private static final String TAG = "HttpDebugInterceptor";
    /**
     * Parsing a body into a plain Object and serializing it again with this instance gives
     * indented JSON output.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Log Request
        logRequest(request);

        // Only chain.proceed is timed, so the logging on either side of it is left out of the
        // reported duration.
        long startTime = System.currentTimeMillis();

        Response response = chain.proceed(request);

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;

        // Log Response
        response = logResponse(response, duration);

        return response;
    }

    private void logRequest(Request request) {
        try {
            Log.d(TAG, "----> REQUEST");
            Log.d(TAG, "URL: " + request.url());
            Log.d(TAG, "METHOD: " + request.method());
            Log.d(TAG, "HEADERS:");

            // The check looks at the URL path, not the body, so every method sent to a matching
            // path is masked.
            if (request.body() != null && isAuthRequest(request)) {
                Log.d(TAG, "BODY: <omitted>");
            } else if (request.body() != null) {
                Log.d(TAG, "BODY:");
                String body = bodyToString(request);
                try {
                    // Text that is not JSON throws here, and the catch falls back to logging the
                    // body unchanged.
                    Object json = gson.fromJson(body, Object.class);
                    Log.d(TAG, gson.toJson(json));
                } catch (Exception e) {
                    Log.d(TAG, body);
                }
            }
            Log.d(TAG, "<---- REQUEST END");
        } catch (Exception e) {
            Log.e(TAG, "Error logging request", e);
        }
    }

    private Response logResponse(Response response, long duration) {
        // This stays the original response when there is no body, when the path is masked, or when
        // an exception is thrown before the rebuild.
        Response result = response;
        try {
            Log.d(TAG, "----> RESPONSE");
            Log.d(TAG, "URL: " + response.request().url());
            Log.d(TAG, "STATUS: " + response.code() + " " + response.message());
            Log.d(TAG, "DURATION: " + duration + "ms");
            Log.d(TAG, "HEADERS:");

            if (response.body() != null && isAuthRequest(response.request())) {
                Log.d(TAG, "BODY: <omitted>");
            } else if (response.body() != null) {
                // Reading the body consumes it, so the whole body is read into memory here.
                byte[] responseBodyBytes = response.body().bytes();
                // The bytes are decoded as UTF-8 whatever charset the content type declares.
                String responseBodyString = new String(responseBodyBytes, StandardCharsets.UTF_8);

                Log.d(TAG, "BODY:");
                try {
                    Object json = gson.fromJson(responseBodyString, Object.class);
                    Log.d(TAG, gson.toJson(json));
                } catch (Exception e) {
                    Log.d(TAG, responseBodyString);
                }

                // Re-create body for the consumer
                MediaType contentType = response.body().contentType();
                // The replacement body has the same bytes and content type, so later readers see
                // the content the server sent.
                ResponseBody newBody = ResponseBody.create(contentType, responseBodyBytes);

                result = response.newBuilder()
                        .body(newBody)
                        .build();
            }
            Log.d(TAG, "<---- RESPONSE END");
        } catch (Exception e) {
            Log.e(TAG, "Error logging response", e);
        }
        return result;
    }

    private boolean isAuthRequest(Request request) {
        List<String> segments = request.url().pathSegments();
        int size = segments.size();
        // A path like /auth/login or /auth/password/reset has "auth" followed by at least one more
        // segment and matches. A bare /auth has one segment and does not match.
        int authIndex = segments.indexOf("auth");
        // Example: /v1/auth gives segments [v1, auth], so authIndex is 1 and size - 1 is 1, which
        // does not match. indexOf finds only the first "auth" segment.
        return authIndex >= 0 && authIndex < size - 1;
    }

    private String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            // A missing body yields an empty string rather than null.
            if (copy.body() == null) return "";
            Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            // On an IOException the error message is returned as the body text, so logRequest logs
            // it like any other content.
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "error reading body: " + e.getMessage();
        }
    }

}
