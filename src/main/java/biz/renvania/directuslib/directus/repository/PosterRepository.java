/*
 * Creates, reads, updates and deletes poster records through the client's DirectusApi, with one
 * blocking call per operation. Create, update, delete and findAll throw IOException carrying the
 * response's error message on failure, while findById returns null instead. findByInternalName is
 * built on findAll, and save chooses between create and update.
 */
package biz.renvania.directuslib.directus.repository;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.api.DirectusApi;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.response.DirectusResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class PosterRepository {

    private DirectusApi api;

    /**
     * The API object is fetched once here and reused for every call.
     */
    public PosterRepository(DirectusClient directusClient) {
        this.api = directusClient.getApi();
    }

    /**
     * 创建海报记录
     */
    public Poster create(Poster poster) throws IOException {
        Response<DirectusResponse<Poster>> response =
                api.createPoster(poster).execute();
        // A successful status with no body is still treated as a failure.
        if (response.isSuccessful() && response.body() != null) {
            return response.body().getData();
        }
        throw new IOException("Failed to create poster: " + response.message());
    }

    /**
     * 删除海报记录
     */
    public void delete(String id) throws IOException {
        Response<Void> response = api.deletePoster(id).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Failed to delete poster: " + response.message());
        }
    }

    /**
     * 获取所有海报记录
     */
    public List<Poster> findAll() throws IOException {
        Map<String, String> params = new HashMap<>();
        // A limit of -1 asks Directus for every record instead of one default-sized page.
        params.put("limit", "-1");
        Response<DirectusResponse<List<Poster>>> response =
                api.getPosters(params).execute();
        if (response.isSuccessful() && response.body() != null) {
            return response.body().getData();
        }
        throw new IOException("Failed to fetch posters: " + response.message());
    }

    /**
     * 根据 ID 获取海报记录
     */
    public Poster findById(String id) throws IOException {
        Response<DirectusResponse<Poster>> response =
                api.getPoster(id).execute();
        if (response.isSuccessful() && response.body() != null) {
            return response.body().getData();
        }
        // Any unsuccessful response or empty body gives null here instead of an exception, so
        // callers cannot tell a missing poster from a failed request.
        return null;
    }

    /**
     * 根据 internalName 查找海报记录
     */
    public Poster findByInternalName(String internalName) throws IOException {
        // Downloads the whole list and scans it, so the cost grows with the number of posters. The
        // first match is returned, and internalName must not be null.
        List<Poster> all = findAll();
        for (Poster p : all) {
            if (internalName.equals(p.getInternalName())) {
                return p;
            }
        }
        return null;
    }

    /**
     * 保存海报（创建或更新）
     */
    public Poster save(Poster poster) throws IOException {
        // A null or empty id means a new record; any other id is sent as an update to that id.
        if (poster.getId() != null && !poster.getId().isEmpty()) {
            return update(poster.getId(), poster);
        }
        return create(poster);
    }

    /**
     * 更新海报记录
     */
    public Poster update(String id, Poster poster) throws IOException {
        Response<DirectusResponse<Poster>> response =
                api.updatePoster(id, poster).execute();
        if (response.isSuccessful() && response.body() != null) {
            return response.body().getData();
        }
        throw new IOException("Failed to update poster: " + response.message());
    }
}
