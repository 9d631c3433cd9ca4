/*
 * Wraps the Directus API for materials, material types and versions, resource types, backgrounds
 * and stickers, turning each synchronous call into a model object, a list, or an IOException.
 * Single-record, create, update and delete methods check the HTTP result themselves or go through
 * requireData, which also checks the body's success flag and adds the status code and error detail
 * to the message. Catalog getters instead take raw JSON through readCatalog, which checks each
 * row's scalar fields before Gson binds it. Such a catalog keeps one slot per server row and marks
 * itself incomplete when any row fails, which isCatalogParsingComplete reports.
 */
package biz.renvania.directuslib.directus.service;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.api.DirectusApi;
import biz.renvania.directuslib.directus.model.Material;
import biz.renvania.directuslib.directus.model.MaterialType;
import biz.renvania.directuslib.directus.model.MaterialVersion;
import biz.renvania.directuslib.directus.model.MyMovieBg;
import biz.renvania.directuslib.directus.model.MyMovieSticker;
import biz.renvania.directuslib.directus.model.QuickGridBg;
import biz.renvania.directuslib.directus.model.QuickGridSticker;
import biz.renvania.directuslib.directus.model.ResourceType;
import biz.renvania.directuslib.directus.model.VlogUSticker;
import biz.renvania.directuslib.directus.model.VloguBG;
import biz.renvania.directuslib.directus.response.DirectusResponse;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import retrofit2.Response;
import retrofit2.Call;

public class MaterialService {

    /**
     * Taken from the client once at construction; every instance method sends its request through
     * it, and no other state is shared between calls.
     */
    private final DirectusApi api;

    public MaterialService(DirectusClient client) {
        this.api = client.getApi();
    }

    /**
     * Builds the query for a full catalog read: limit -1 asks Directus for every row instead of
     * one page, and sort=sort orders rows by their sort field. Only the resource-type catalog
     * passes false and so gets server order.
     */
    private static Map<String, String> catalogOptions(boolean includeSort) {
        Map<String, String> options = new HashMap<>();
        options.put("limit", "-1");
        if (includeSort) {
            options.put("sort", "sort");
        }
        return options;
    }

    /**
     * Missing keys and JSON nulls pass. Anything else must be a primitive whose text is true or
     * false in any letter case, so JSON true and the string "TRUE" both pass, while 1, "yes" or an
     * object throw IllegalArgumentException naming the key.
     */
    private static void checkBooleans(JsonObject object, String... keys) {
        for (String key : keys) {
            JsonElement element = object.get(key);
            if (element == null || element.isJsonNull()) {
                continue;
            }
            if (!element.isJsonPrimitive()
                    || (!"true".equalsIgnoreCase(element.getAsString())
                    && !"false".equalsIgnoreCase(element.getAsString()))) {
                throw new IllegalArgumentException("Invalid boolean field " + key);
            }
        }
    }

    /**
     * Missing keys and JSON nulls pass. Non-primitives and JSON booleans are rejected by throwing
     * NumberFormatException, a subclass of IllegalArgumentException, so they end up in the same
     * catch and get the same message as other bad values.
     */
    private static void checkIntegers(JsonObject object, String... keys) {
        for (String key : keys) {
            JsonElement element = object.get(key);
            if (element == null || element.isJsonNull()) {
                continue;
            }
            try {
                if (!element.isJsonPrimitive() || element.getAsJsonPrimitive().isBoolean()) {
                    throw new NumberFormatException();
                }
                // The number must fit in an int and have no non-zero fraction: 42, "42" and 3.0
                // pass, while 3.5 and 2147483648 throw ArithmeticException and "abc" throws
                // NumberFormatException, all rewrapped with the field name.
                new BigDecimal(element.getAsString()).intValueExact();
            } catch (ArithmeticException | IllegalArgumentException | IllegalStateException exception) {
                throw new IllegalArgumentException("Invalid integer field " + key, exception);
            }
        }
    }

    /**
     * Runs the call and turns the JsonParseException and IllegalStateException that body
     * conversion can raise into an IOException naming the catalog, so callers handle one checked
     * type. Other IOExceptions propagate unchanged.
     */
    public static Response<JsonElement> executeCatalog(
            Call<JsonElement> call, String catalogName) throws IOException {
        try {
            return call.execute();
        } catch (JsonParseException | IllegalStateException exception) {
            throw new IOException("Invalid " + catalogName + " response", exception);
        }
    }

    /**
     * Returns false only for a list built by parseCatalog in which a row failed. Any other list,
     * including an empty one or null (instanceof is false for null), counts as complete.
     */
    public static boolean isCatalogParsingComplete(List<?> records) {
        return !(records instanceof CatalogRows<?>) || ((CatalogRows<?>) records).complete;
    }

    /**
     * Null lists and null or blank entries are skipped and the rest are trimmed, so [" published",
     * null, "", "draft "] gives "published,draft". An empty result tells the callers to drop the
     * status filter.
     */
    private static String joinStatuses(List<String> statuses) {
        StringBuilder values = new StringBuilder();
        if (statuses == null) {
            return "";
        }
        for (String candidate : statuses) {
            if (candidate == null) {
                continue;
            }
            String status = candidate.trim();
            if (status.isEmpty()) {
                continue;
            }
            if (values.length() > 0) {
                values.append(',');
            }
            values.append(status);
        }
        return values.toString();
    }

    // List of catalog rows that remembers whether every row was parsed.
    private static final class CatalogRows<T> extends ArrayList<T> {
        /**
         * Starts true and is set false by parseCatalog at the first bad row; nothing sets it back.
         */
        boolean complete = true;
    }

    /**
     * Needs a successful response whose body is a JSON object with a "data" array, and otherwise
     * throws IOException with the HTTP code. Each row is checked, bound with Gson and appended; a
     * failing row is logged and replaced by a placeholder, so the result always has one entry per
     * server row in server order. Example: for Material, data
     * [{"id":"a","sort":1},{"id":"b","sort":"x"}] gives [bound a, Material with only id "b"], and
     * isCatalogParsingComplete then returns false.
     */
    public static <T> List<T> parseCatalog(
            Response<JsonElement> response, Class<T> modelClass, String catalogName)
            throws IOException {
        JsonElement body = response.body();
        if (!response.isSuccessful() || body == null || !body.isJsonObject()) {
            throw new IOException("Failed to fetch " + catalogName + ": " + response.code());
        }
        JsonElement data = body.getAsJsonObject().get("data");
        if (data == null || !data.isJsonArray()) {
            throw new IOException("Missing " + catalogName + " catalog data");
        }
        Gson gson = new Gson();
        CatalogRows<T> records = new CatalogRows<>();
        int index = 0;
        for (JsonElement element : data.getAsJsonArray()) {
            try {
                if (!element.isJsonObject()) {
                    throw new IllegalArgumentException("Expected object");
                }
                JsonObject object = element.getAsJsonObject();
                // Runs before Gson binding so a bad scalar rejects the row with a message naming
                // the field.
                validateCatalogScalars(object, modelClass);
                T record = gson.fromJson(element, modelClass);
                // A null bind result is treated like any other invalid row.
                if (record == null) {
                    throw new IllegalArgumentException("Null record");
                }
                records.add(record);
            } catch (JsonParseException | IllegalArgumentException | IllegalStateException exception) {
                records.complete = false;
                // The id is read straight from the raw JSON, so rows that failed binding can still
                // be named in the log and given a placeholder; ids longer than 128 characters are
                // cut in the log line.
                String id = recordId(element);
                Logger.getLogger(MaterialService.class.getName()).warning(
                        "Invalid " + catalogName + " record index=" + index
                                + " id=" + (id != null && id.length() > 128 ? id.substring(0, 128) : id)
                                + ": " + exception.getMessage());
                // Invalid rows stay in place as id-only records, or null when no id is usable.
                T placeholder = null;
                // Only Material and ResourceType get id-only placeholders; every other model
                // class, or a row with no usable id, gets null at that index, so callers must
                // allow null entries.
                if (modelClass == Material.class && id != null) {
                    Material material = new Material();
                    material.setId(id);
                    placeholder = modelClass.cast(material);
                } else if (modelClass == ResourceType.class && id != null) {
                    try {
                        ResourceType resource = new ResourceType();
                        // ResourceType ids are Integers: "7" becomes 7, while "7.5" or "abc" throw
                        // NumberFormatException and leave a null entry.
                        resource.setId(Integer.valueOf(id));
                        placeholder = modelClass.cast(resource);
                    } catch (NumberFormatException numberException) {
                        placeholder = null;
                    }
                }
                records.add(placeholder);
            }
            // Counts every element, valid or not, so the logged index matches the row's position
            // in both the data array and the returned list.
            index++;
        }
        return records;
    }

    /**
     * The path every catalog getter uses: execute with exception wrapping, then parse row by row.
     */
    public static <T> List<T> readCatalog(
            Call<JsonElement> call, Class<T> modelClass, String catalogName) throws IOException {
        return parseCatalog(executeCatalog(call, catalogName), modelClass, catalogName);
    }

    /**
     * Returns the id's text only when the element is an object with a primitive id, so a numeric 7
     * gives "7"; nested or missing ids give null.
     */
    private static String recordId(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonElement id = element.getAsJsonObject().get("id");
        return id == null || !id.isJsonPrimitive() ? null : id.getAsString();
    }

    /**
     * Beyond requireData, rejects a created record whose id is null or blank after trimming. The
     * message warns that the server may already hold the record, so a blind retry could create a
     * duplicate.
     */
    static Material requireCreatedMaterial(Response<DirectusResponse<Material>> response)
            throws IOException {
        Material material = requireData(response, "create material");
        if (material.getId() == null || material.getId().trim().isEmpty()) {
            throw new IOException("Create material returned no ID; verify server records before retrying");
        }
        return material;
    }

    /**
     * Fails on HTTP error, preferring the error body's message over the status message, and also
     * on a missing body or one that reports no success. Otherwise returns getData as delivered.
     */
    static <T> T requireData(Response<DirectusResponse<T>> response, String operation)
            throws IOException {
        if (!response.isSuccessful()) {
            String detail = response.errorBody() == null
                    ? response.message() : response.errorBody().string();
            throw new IOException("Failed to " + operation + " (HTTP " + response.code() + "): " + detail);
        }
        DirectusResponse<T> body = response.body();
        if (body == null || !body.isSuccess()) {
            throw new IOException("Failed to " + operation + ": missing data or Directus error");
        }
        return body.getData();
    }

    /**
     * Chooses the fields to check by model class. Every class other than Material and ResourceType
     * gets sort and min_version_code checked as ints; MyMovieSticker also checks its flags and
     * download_count, which only has to fit in a long, so 3000000000 passes there although it
     * would fail an int check.
     */
    private static void validateCatalogScalars(JsonObject object, Class<?> modelClass) {
        if (modelClass == Material.class) {
            checkIntegers(object, "sort", "version", "material_type", "item_count",
                    "original_type", "item_icon_type");
            checkBooleans(object, "deleted", "hidden", "is_group", "is_000_item_name", "is_zip_original");
        } else if (modelClass == ResourceType.class) {
            checkIntegers(object, "id");
        } else {
            checkIntegers(object, "sort", "min_version_code");
            if (modelClass == MyMovieSticker.class) {
                checkBooleans(object, "is_vip", "is_new");
                JsonElement downloads = object.get("download_count");
                if (downloads != null && !downloads.isJsonNull()) {
                    try {
                        if (!downloads.isJsonPrimitive() || downloads.getAsJsonPrimitive().isBoolean()) {
                            throw new NumberFormatException();
                        }
                        new BigDecimal(downloads.getAsString()).longValueExact();
                    } catch (ArithmeticException | IllegalArgumentException | IllegalStateException exception) {
                        throw new IllegalArgumentException("Invalid integer field download_count", exception);
                    }
                }
            }
        }
    }

    /**
     * Goes through requireCreatedMaterial, so a missing id is an error rather than a silent
     * result.
     */
    public Material createMaterial(Material material) throws IOException {
        return requireCreatedMaterial(api.createMaterial(material).execute());
    }

    /**
     * Checks only HTTP success and a non-null body; the body's success flag and the returned id
     * are not examined, and the data may be null. The quick grid and resource type create methods
     * below follow the same pattern.
     */
    public MaterialType createMaterialType(MaterialType type) throws IOException {
        Response<DirectusResponse<MaterialType>> response = api.createMaterialType(type).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to create material type: " + response.message());
        }
        return response.body().getData();
    }

    /**
     * Same checks as requireCreatedMaterial, applied to the created background.
     */
    public MyMovieBg createMyMovieBg(MyMovieBg bg) throws IOException {
        Response<DirectusResponse<MyMovieBg>> response = api.createMyMovieBg(bg).execute();
        MyMovieBg created = requireData(response, "create my movie background");
        if (created.getId() == null || created.getId().trim().isEmpty()) {
            throw new IOException(
                    "Create my movie background returned no ID; verify server records before retrying");
        }
        return created;
    }

    /**
     * Same id check as createMyMovieBg, applied to stickers.
     */
    public MyMovieSticker createMyMovieSticker(MyMovieSticker sticker) throws IOException {
        Response<DirectusResponse<MyMovieSticker>> response = api.createMyMovieSticker(sticker).execute();
        MyMovieSticker created = requireData(response, "create my movie sticker");
        if (created.getId() == null || created.getId().trim().isEmpty()) {
            throw new IOException(
                    "Create my movie sticker returned no ID; verify server records before retrying");
        }
        return created;
    }

    public QuickGridBg createQuickGridBg(QuickGridBg bg) throws IOException {
        Response<DirectusResponse<QuickGridBg>> response = api.createQuickGridBg(bg).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to create quick grid background: " + response.message());
        }
        return response.body().getData();
    }

    public QuickGridSticker createQuickGridSticker(QuickGridSticker sticker) throws IOException {
        Response<DirectusResponse<QuickGridSticker>> response = api.createQuickGridSticker(sticker).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to create quick grid sticker: " + response.message());
        }
        return response.body().getData();
    }

    public ResourceType createResourceType(ResourceType type) throws IOException {
        Response<DirectusResponse<ResourceType>> response = api.createResourceType(type).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to create resource type: " + response.message());
        }
        return response.body().getData();
    }

    /**
     * Deletes return no body, so only the HTTP status is checked; the other delete methods follow
     * the same pattern.
     */
    public void deleteMaterial(String id) throws IOException {
        Response<Void> response = api.deleteMaterial(id).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Failed to delete material: " + response.message());
        }
    }

    public void deleteMaterialType(String id) throws IOException {
        Response<Void> response = api.deleteMaterialType(id).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Failed to delete material type: " + response.message());
        }
    }

    public void deleteMyMovieSticker(String id) throws IOException {
        Response<Void> response = api.deleteMyMovieSticker(id).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Failed to delete my movie sticker: " + response.message());
        }
    }

    public void deleteQuickGridBg(String id) throws IOException {
        Response<Void> response = api.deleteQuickGridBg(id).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Failed to delete quick grid background: " + response.message());
        }
    }

    public void deleteQuickGridSticker(String id) throws IOException {
        Response<Void> response = api.deleteQuickGridSticker(id).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Failed to delete quick grid sticker: " + response.message());
        }
    }

    public void deleteResourceType(String id) throws IOException {
        Response<Void> response = api.deleteResourceType(id).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Failed to delete resource type: " + response.message());
        }
    }

    /**
     * Typed single-record read: HTTP success and a non-null body are required, and the data is
     * returned as is, possibly null.
     */
    public Material getMaterial(String id) throws IOException {
        Response<DirectusResponse<Material>> response = api.getMaterial(id).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to fetch material: " + response.message());
        }
        return response.body().getData();
    }

    public MaterialType getMaterialType(String id) throws IOException {
        Response<DirectusResponse<MaterialType>> response = api.getMaterialType(id).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to fetch material type: " + response.message());
        }
        return response.body().getData();
    }

    /**
     * Reads all material types without a sort parameter, so the server decides the order.
     */
    public List<MaterialType> getMaterialTypes() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        return requireData(api.getMaterialTypes(queryParams).execute(), "fetch material types");
    }

    /**
     * The id is included in the error message so a failure names the version that was requested.
     */
    public MaterialVersion getMaterialVersion(String id) throws IOException {
        return requireData(
                api.getMaterialVersion(id).execute(), "fetch material version " + id);
    }

    /**
     * Never throws: a null or blank id, any exception from the fetch, a missing record or a
     * missing version all give null. The id is trimmed before the request.
     */
    public Integer getMaterialVersionValueOrNull(String materialVersionDcId) {
        if (materialVersionDcId == null || materialVersionDcId.trim().isEmpty()) {
            return null;
        }
        try {
            MaterialVersion materialVersion = getMaterialVersion(materialVersionDcId.trim());
            if (materialVersion != null && materialVersion.getVersion() != null) {
                return materialVersion.getVersion();
            }
        } catch (Exception exception) {
            return null;
        }
        return null;
    }

    /**
     * Unlike getMaterialVersions' siblings that use requireData, this checks only HTTP success and
     * a non-null body.
     */
    public List<MaterialVersion> getMaterialVersions() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        queryParams.put("sort", "sort");
        Response<DirectusResponse<List<MaterialVersion>>> response =
                api.getMaterialVersions(queryParams).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to fetch material versions: " + response.message());
        }
        return response.body().getData();
    }

    /**
     * Typed path that binds the whole response at once; getMaterialsCatalog reads the same kind of
     * rows with per-row checks and placeholders.
     */
    public List<Material> getMaterials() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        queryParams.put("sort", "sort");
        return requireData(api.getMaterials(queryParams).execute(), "fetch materials");
    }

    public List<Material> getMaterialsByType(Integer typeId) throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        queryParams.put("sort", "sort");
        // String.valueOf turns a null typeId into the text null in the filter value.
        queryParams.put("filter[material_type][_eq]", String.valueOf(typeId));
        Response<DirectusResponse<List<Material>>> response = api.getMaterials(queryParams).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to fetch materials by type: " + response.message());
        }
        return response.body().getData();
    }

    /**
     * Per-row path for materials: bad rows become id-only placeholders and the list reports itself
     * incomplete.
     */
    public List<Material> getMaterialsCatalog() throws IOException {
        return readCatalog(api.getMaterialsCatalog(catalogOptions(true)),
                Material.class, "Materials");
    }

    public List<MyMovieBg> getMyMovieBgs() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        queryParams.put("sort", "sort");
        return requireData(api.getMyMovieBgs(queryParams).execute(), "fetch my movie backgrounds");
    }

    /**
     * Per-row path for backgrounds; failed rows become null entries, since MyMovieBg gets no
     * placeholder.
     */
    public List<MyMovieBg> getMyMovieBgsCatalog() throws IOException {
        return readCatalog(api.getMyMovieBgsCatalog(catalogOptions(true)), MyMovieBg.class, "MyMovieBG");
    }

    public MyMovieSticker getMyMovieSticker(String id) throws IOException {
        Response<DirectusResponse<MyMovieSticker>> response = api.getMyMovieSticker(id).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to fetch my movie sticker: " + response.message());
        }
        return response.body().getData();
    }

    public List<MyMovieSticker> getMyMovieStickers() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        queryParams.put("sort", "sort");
        return requireData(api.getMyMovieStickers(queryParams).execute(), "fetch my movie stickers");
    }

    /**
     * The catalog name is used only in log and error messages.
     */
    public List<MyMovieSticker> getMyMovieStickersCatalog() throws IOException {
        return readCatalog(api.getMyMovieStickersCatalog(catalogOptions(true)),
                MyMovieSticker.class, "MyMovieStickers2");
    }

    /**
     * Filters on one status with _eq and binds through the typed path, while the quick grid
     * published getters go through the catalog path with _in.
     */
    public List<MyMovieSticker> getPublishedMyMovieStickers() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        queryParams.put("sort", "sort");
        queryParams.put("filter[status][_eq]", "published");
        Response<DirectusResponse<List<MyMovieSticker>>> response =
                api.getMyMovieStickers(queryParams).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to fetch published my movie stickers: " + response.message());
        }
        return response.body().getData();
    }

    /**
     * Delegates with a single status, so the request carries filter[status][_in]=published.
     */
    public List<QuickGridBg> getPublishedQuickGridBgs() throws IOException {
        List<String> statuses = new ArrayList<>();
        statuses.add("published");
        return getQuickGridBgsByStatuses(statuses);
    }

    public List<QuickGridSticker> getPublishedQuickGridStickers() throws IOException {
        List<String> statuses = new ArrayList<>();
        statuses.add("published");
        return getQuickGridStickersByStatuses(statuses);
    }

    public QuickGridBg getQuickGridBg(String id) throws IOException {
        Response<DirectusResponse<QuickGridBg>> response = api.getQuickGridBg(id).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to fetch quick grid background: " + response.message());
        }
        return response.body().getData();
    }

    /**
     * Builds the same query as catalogOptions(true) inline and reads through the per-row catalog
     * path.
     */
    public List<QuickGridBg> getQuickGridBgs() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        queryParams.put("sort", "sort");
        return readCatalog(api.getQuickGridBgsCatalog(queryParams), QuickGridBg.class, "QuickGridBG");
    }

    /**
     * A null list or one with only blank entries drops the filter and returns every row whatever
     * its status. Example: ["published", "draft"] sends filter[status][_in]=published,draft.
     */
    public List<QuickGridBg> getQuickGridBgsByStatuses(List<String> statuses) throws IOException {
        String csv = joinStatuses(statuses);
        if (csv.isEmpty()) {
            return getQuickGridBgs();
        }
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        queryParams.put("sort", "sort");
        queryParams.put("filter[status][_in]", csv);
        return readCatalog(api.getQuickGridBgsCatalog(queryParams), QuickGridBg.class, "QuickGridBG");
    }

    public QuickGridSticker getQuickGridSticker(String id) throws IOException {
        Response<DirectusResponse<QuickGridSticker>> response = api.getQuickGridSticker(id).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to fetch quick grid sticker: " + response.message());
        }
        return response.body().getData();
    }

    public List<QuickGridSticker> getQuickGridStickers() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        queryParams.put("sort", "sort");
        return readCatalog(api.getQuickGridStickersCatalog(queryParams),
                QuickGridSticker.class, "QuickGridSticker");
    }

    /**
     * Same status handling as getQuickGridBgsByStatuses, for stickers.
     */
    public List<QuickGridSticker> getQuickGridStickersByStatuses(List<String> statuses)
            throws IOException {
        String csv = joinStatuses(statuses);
        if (csv.isEmpty()) {
            return getQuickGridStickers();
        }
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        queryParams.put("sort", "sort");
        queryParams.put("filter[status][_in]", csv);
        return readCatalog(api.getQuickGridStickersCatalog(queryParams),
                QuickGridSticker.class, "QuickGridSticker");
    }

    public ResourceType getResourceType(String id) throws IOException {
        Response<DirectusResponse<ResourceType>> response = api.getResourceType(id).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to fetch resource type: " + response.message());
        }
        return response.body().getData();
    }

    /**
     * No sort parameter, matching catalogOptions(false) in the catalog variant below.
     */
    public List<ResourceType> getResourceTypes() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        return requireData(api.getResourceTypes(queryParams).execute(), "fetch resource types");
    }

    public List<ResourceType> getResourceTypesCatalog() throws IOException {
        return readCatalog(api.getResourceTypesCatalog(catalogOptions(false)),
                ResourceType.class, "ResourceTypes");
    }

    /**
     * Filters on the client after a full fetch: null entries and materials whose isVisible is
     * false are dropped, and a null list from the server gives an empty list.
     */
    public List<Material> getVisibleMaterials() throws IOException {
        List<Material> allMaterials = getMaterials();
        List<Material> visible = new ArrayList<>();
        if (allMaterials != null) {
            for (Material material : allMaterials) {
                if (material != null && material.isVisible()) {
                    visible.add(material);
                }
            }
        }
        return visible;
    }

    /**
     * Plain requireData read of all VlogU stickers sorted by sort.
     */
    public List<VlogUSticker> getVlogUStickers() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        queryParams.put("sort", "sort");
        return requireData(api.getVlogUStickers(queryParams).execute(), "fetch VlogUSticker");
    }

    public List<VloguBG> getVloguBgs() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1");
        queryParams.put("sort", "sort");
        return requireData(api.getVloguBgs(queryParams).execute(), "fetch VlogUBg");
    }

    /**
     * Asks the statuses collection for the row with id draft, returning only the id field. Passes
     * only when exactly one row comes back and its id equals the string "draft"; no rows, several
     * rows or a non-string id throw, which the message ties to creating sticker drafts.
     */
    public void requireDraftStatus() throws IOException {
        Map<String, String> options = new HashMap<>();
        options.put("filter[id][_eq]", "draft");
        options.put("fields", "id");
        options.put("limit", "-1");
        List<java.util.Map<String, Object>> rows =
                requireData(api.getStatuses(options).execute(), "fetch draft status");
        if (rows.size() != 1 || !"draft".equals(rows.get(0).get("id"))) {
            throw new IOException("Status table must contain id=draft before creating sticker drafts");
        }
    }

    /**
     * Update methods send the id and the model and return the server's copy; this one checks only
     * HTTP success and a non-null body.
     */
    public Material updateMaterial(String id, Material material) throws IOException {
        Response<DirectusResponse<Material>> response = api.updateMaterial(id, material).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to update material: " + response.message());
        }
        return response.body().getData();
    }

    public MaterialType updateMaterialType(String id, MaterialType type) throws IOException {
        Response<DirectusResponse<MaterialType>> response = api.updateMaterialType(id, type).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to update material type: " + response.message());
        }
        return response.body().getData();
    }

    public MyMovieSticker updateMyMovieSticker(String id, MyMovieSticker sticker) throws IOException {
        Response<DirectusResponse<MyMovieSticker>> response =
                api.updateMyMovieSticker(id, sticker).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to update my movie sticker: " + response.message());
        }
        return response.body().getData();
    }

    /**
     * Like requireData, puts the HTTP code and the error body's message into the failure, but the
     * body's success flag is not checked.
     */
    public QuickGridBg updateQuickGridBg(String id, QuickGridBg bg) throws IOException {
        Response<DirectusResponse<QuickGridBg>> response = api.updateQuickGridBg(id, bg).execute();
        if (!response.isSuccessful() || response.body() == null) {
            String bodyMsg = response.errorBody() == null
                    ? response.message()
                    : response.errorBody().string();
            throw new IOException("Failed to update quick grid background (HTTP " + response.code() + "): " + bodyMsg);
        }
        return response.body().getData();
    }

    /**
     * Same error reporting as updateQuickGridBg.
     */
    public QuickGridSticker updateQuickGridSticker(String id, QuickGridSticker sticker) throws IOException {
        Response<DirectusResponse<QuickGridSticker>> response = api.updateQuickGridSticker(id, sticker).execute();
        if (!response.isSuccessful() || response.body() == null) {
            String bodyMsg = response.errorBody() == null
                    ? response.message()
                    : response.errorBody().string();
            throw new IOException("Failed to update quick grid sticker (HTTP " + response.code() + "): " + bodyMsg);
        }
        return response.body().getData();
    }

    /**
     * Checks only HTTP success and a non-null body, like updateMaterial.
     */
    public ResourceType updateResourceType(String id, ResourceType type) throws IOException {
        Response<DirectusResponse<ResourceType>> response = api.updateResourceType(id, type).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Failed to update resource type: " + response.message());
        }
        return response.body().getData();
    }
}
