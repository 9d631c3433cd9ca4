/*
 * Wraps the Directus REST calls for poster records and their links to apps and tags. Each method
 * builds a call on the DirectusApi taken from the client at construction and runs it synchronously
 * with execute(). It then either unwraps the data from the DirectusResponse envelope or turns a
 * failed response into an IOException. createPoster checks the request locally and logs it before
 * any network call. The link methods take ids, such as the one a created Poster carries. Because
 * execute() blocks the calling thread, callers on Android must invoke these methods off the main
 * thread.
 */
package biz.renvania.directuslib.directus.service;

import android.util.Log;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.api.DirectusApi;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.model.PosterCreateRequest;
import biz.renvania.directuslib.directus.response.DirectusResponse;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Holds no state of its own beyond the API handle, so one instance can serve any number of
 * sequential calls.
 */
public class PosterService {
    /**
     * Fetched once from the client, so every request shares the client's Retrofit setup.
     */
    private final DirectusApi api;

    public PosterService(DirectusClient client) {
        this.api = client.getApi();
    }


    /**
     * Builds a readable dump for the debug log by reading each getter; a null field prints as
     * null, so it works on partly filled requests.
     */
    private String posterToString(PosterCreateRequest poster) {
        return "PosterCreateRequest{" +
                "internalName='" + poster.getInternalName() + '\'' +
                ", displayName='" + poster.getDisplayName() + '\'' +
                ", app=" + poster.getApp() +
                ", category='" + poster.getCategory() + '\'' +
                ", tags=" + poster.getTags() +
                ", ratio='" + poster.getRatio() + '\'' +
                ", pages=" + poster.getPages() +
                ", coverPath='" + poster.getCoverPath() + '\'' +
                ", zipPath='" + poster.getZipPath() + '\'' +
                ", width=" + poster.getWidth() +
                ", height=" + poster.getHeight() +
                ", previewFolder='" + poster.getPreviewFolder() + '\'' +
                 '}';
    }

    // Poster CRUD
    public Poster createPoster(PosterCreateRequest poster) throws IOException {
        // A null request is rejected as an IOException rather than a NullPointerException, so
        // callers handle one exception type.
        if (poster == null) {
            throw new IOException("Poster request cannot be null");
        }
        
        Log.d("PosterService", "Creating poster with request: " + posterToString(poster));
        // 打印原始请求JSON
        try {
            // Serialising with a fresh Gson shows the JSON body as Gson would produce it; any
            // serialisation failure is swallowed because this logging must not block creation.
            String json = new Gson().toJson(poster);
            Log.d("PosterService", "Raw JSON payload: " + json);
        } catch (Exception ignored) {}
        
        // Validate required fields
        if (poster.getInternalName() == null || poster.getInternalName().isEmpty()) {
            // Validation runs after logging, so a rejected request still appears in the log; no
            // request reaches the server unless every check passes.
            throw new IOException("Poster internalName cannot be null or empty");
        }
        if (poster.getCategory() == null || poster.getCategory().isEmpty()) {
            throw new IOException("Poster category cannot be null or empty");
        }
        if (poster.getCoverPath() == null || poster.getCoverPath().isEmpty()) {
            throw new IOException("Poster coverPath cannot be null or empty");
        }
        if (poster.getZipPath() == null || poster.getZipPath().isEmpty()) {
            throw new IOException("Poster zipPath cannot be null or empty");
        }
        // Width and height are boxed, so null is checked first; for example, a width of 0 or -5 is
        // rejected the same as a missing one.
        if (poster.getWidth() == null || poster.getWidth() <= 0) {
            throw new IOException("Poster width must be > 0");
        }
        if (poster.getHeight() == null || poster.getHeight() <= 0) {
            throw new IOException("Poster height must be > 0");
        }
        if (poster.getRatio() == null || poster.getRatio().isEmpty()) {
            throw new IOException("Poster ratio cannot be null or empty");
        }
        
        Response<DirectusResponse<Poster>> response = api.createPosterPayload(poster).execute();
        // A 2xx status with an empty body falls through to the error path below instead of
        // returning null.
        if (response.isSuccessful() && response.body() != null) {
            Poster p = response.body().getData();
            if (p != null) {
                Log.d("PosterService", "Poster created successfully with ID: " + p.getId());
                return p;
            }
            // A successful envelope without data is treated as failure, so callers never receive a
            // null Poster from this method.
            throw new IOException("Response body data is null");
        }
        
        String errorBody = null;
        // Reading the error body can itself fail; that failure is ignored so the HTTP code and
        // message still reach the thrown exception.
        try {
            if (response.errorBody() != null) {
                errorBody = response.errorBody().string();
            }
        } catch (IOException ignored) {}
        
        Log.e("PosterService", "Failed to create poster - HTTP " + response.code() + ": " + response.message());
        if (errorBody != null) {
            Log.e("PosterService", "Error body: " + errorBody);
        }
        // The server's error text is appended after a bar only when it was read, giving messages
        // like HTTP 400 - Bad Request | {...}.
        throw new IOException("Failed to create poster: HTTP " + response.code() + " - " + response.message() +
                (errorBody != null ? " | " + errorBody : ""));
    }

    public Poster getPoster(String id) throws IOException {
        Response<DirectusResponse<Poster>> response = api.getPoster(id).execute();
        if (response.isSuccessful() && response.body() != null) {
            // The envelope's data is returned as it stands, without the null check createPoster
            // applies.
            return response.body().getData();
        }
        throw new IOException("Failed to fetch poster: " + response.message());
    }

    public List<Poster> getPosters() throws IOException {
        Map<String, String> params = new java.util.HashMap<>();
        // Directus treats a limit of -1 as no limit, so all poster rows come back in one response
        // rather than a default-sized page.
        params.put("limit", "-1");
        
        Response<DirectusResponse<List<Poster>>> response = api.getPosters(params).execute();
        if (response.isSuccessful() && response.body() != null) {
            return response.body().getData();
        }
        throw new IOException("Failed to fetch posters: " + response.message());
    }

    public Poster updatePoster(String id, Poster poster) throws IOException {
        Response<DirectusResponse<Poster>> response = api.updatePoster(id, poster).execute();
        if (response.isSuccessful() && response.body() != null) {
            return response.body().getData();
        }
        throw new IOException("Failed to update poster: " + response.message());
    }

    /**
     * Only the status is checked; any response body is ignored.
     */
    public void deletePoster(String id) throws IOException {
        Response<?> response = api.deletePoster(id).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Failed to delete poster: " + response.message());
        }
    }

    // PosterApp link
    public void linkPosterToApp(String posterId, String appId) throws IOException {
        // The map keys are the junction collection's foreign-key field names, sent as the JSON
        // body of the new link row.
        java.util.Map<String, Object> body = new java.util.HashMap<>();
        body.put("Posters_id", posterId);
        body.put("Apps_id", appId);
        
        Response<?> resp = api.createPosterApp(body).execute();
        if (!resp.isSuccessful()) {
            // Starts empty rather than null, so the message below always has a string after the
            // bar.
            String errorBody = "";
            try {
                if (resp.errorBody() != null) {
                    errorBody = resp.errorBody().string();
                }
            } catch (IOException ignored) {}
            Log.e("PosterService", "linkPosterToApp failed HTTP " + resp.code() + ": " + errorBody);
            throw new IOException("linkPosterToApp failed HTTP " + resp.code() + " | " + errorBody);
        }
        Log.d("PosterService", "App 关联成功 posterId=" + posterId + " appId=" + appId);
    }

    // PosterTag link
    public void linkPosterToTag(String posterId, String tagId) throws IOException {
        // Mirrors linkPosterToApp, but the row pairs the poster with a tag id through the tag
        // junction endpoint.
        java.util.Map<String, Object> body = new java.util.HashMap<>();
        body.put("Posters_id", posterId);
        body.put("Tags_id", tagId);
        
        Response<?> resp = api.createPosterTag(body).execute();
        if (!resp.isSuccessful()) {
            String errorBody = "";
            try {
                if (resp.errorBody() != null) {
                    errorBody = resp.errorBody().string();
                }
            } catch (IOException ignored) {}
            Log.e("PosterService", "linkPosterToTag failed HTTP " + resp.code() + ": " + errorBody);
            throw new IOException("linkPosterToTag failed HTTP " + resp.code() + " | " + errorBody);
        }
        Log.d("PosterService", "Tag 关联成功 posterId=" + posterId + " tagId=" + tagId);
    }
}
