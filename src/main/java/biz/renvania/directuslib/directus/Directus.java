/*
 * Builds a shared access point to one CMS server. The constructor makes the client first and then
 * the material, poster and dictionary services over it. The two uploaders and two repositories are
 * made only on their first getter call and are kept on the same instance. Both uploaders share the
 * poster and dictionary services, so every caller of one instance works through the same service
 * objects. Replacing or resetting the instance drops these lazily made objects along with it.
 */
package biz.renvania.directuslib.directus;

import android.content.Context;

import biz.renvania.directuslib.directus.repository.BackgroundRepository;
import biz.renvania.directuslib.directus.repository.StickerRepository;
import biz.renvania.directuslib.directus.service.DictionaryService;
import biz.renvania.directuslib.directus.service.MaterialService;
import biz.renvania.directuslib.directus.service.PosterService;
import biz.renvania.directuslib.directus.uploader.DraftBuilderUploader;
import biz.renvania.directuslib.directus.uploader.PosterUploader;

/**
 * The library's entry point: one shared client for one server, with its services, repositories
 * and uploaders made once on it. getInstance with another base URL makes a new one in its place;
 * resetInstance drops it so the next call starts fresh.
 */
public class Directus {

    /**
     * The current instance; it is read and replaced only inside the static synchronized methods,
     * so callers never see a half-swapped one.
     */
    private static Directus instance;

    private final String baseUrl;
    private final DirectusClient client;
    private final MaterialService materialService;
    private final PosterService posterService;
    private final DictionaryService dictionaryService;
    private PosterUploader posterUploader;
    private DraftBuilderUploader draftBuilderUploader;
    private BackgroundRepository backgroundRepository;
    private StickerRepository stickerRepository;

    /**
     * The client must be assigned before the services, because each service is built over it.
     */
    private Directus(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
        this.client = new DirectusClient(context, baseUrl);
        this.materialService = new MaterialService(client);
        this.posterService = new PosterService(client);
        this.dictionaryService = new DictionaryService(client);
    }

    public static synchronized Directus getInstance(Context context, String baseUrl) {
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new Directus(context == null ? null : context.getApplicationContext(), baseUrl);
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    public DirectusClient getClient() {
        return client;
    }

    public MaterialService getMaterialService() {
        return materialService;
    }

    public PosterService getPosterService() {
        return posterService;
    }

    public DictionaryService getDictionaryService() {
        return dictionaryService;
    }

    /**
     * Synchronized on the instance, so concurrent first calls create only one uploader.
     */
    public synchronized PosterUploader getPosterUploader() {
        if (posterUploader == null) {
            posterUploader = new PosterUploader(posterService, dictionaryService);
        }
        return posterUploader;
    }

    public synchronized DraftBuilderUploader getDraftBuilderUploader() {
        if (draftBuilderUploader == null) {
            // Unlike the poster uploader, this one also gets the client's raw API along with the
            // two services.
            draftBuilderUploader = new DraftBuilderUploader(posterService, dictionaryService, client.getApi());
        }
        return draftBuilderUploader;
    }

    public synchronized BackgroundRepository getBackgroundRepository() {
        if (backgroundRepository == null) {
            backgroundRepository = new BackgroundRepository(client);
        }
        return backgroundRepository;
    }

    public synchronized StickerRepository getStickerRepository() {
        if (stickerRepository == null) {
            stickerRepository = new StickerRepository(client);
        }
        return stickerRepository;
    }
}
