/*
 * Declares, as a Retrofit interface, every HTTP request the library sends to a Directus server:
 * login and token refresh, the generic items/<collection> endpoints for posters, categories, apps,
 * ratios, tags, materials, home-page sections and sticker or background collections, and a
 * multipart upload to files. Retrofit turns each method into a Call that sends nothing until the
 * caller runs execute() or enqueue(). Every path has no leading slash, so it resolves against the
 * base URL the Retrofit instance is built with, which Retrofit requires to end in "/". Several
 * collections have two list methods on one URL, one decoding into models and one returning the raw
 * JSON tree.
 */
package biz.renvania.directuslib.directus.api;

import biz.renvania.directuslib.directus.model.App;
import biz.renvania.directuslib.directus.model.Category;
import biz.renvania.directuslib.directus.model.GridHomeSection;
import biz.renvania.directuslib.directus.model.HomePageConfig;
import biz.renvania.directuslib.directus.model.LoginRequest;
import biz.renvania.directuslib.directus.model.Material;
import biz.renvania.directuslib.directus.model.MaterialType;
import biz.renvania.directuslib.directus.model.MaterialVersion;
import biz.renvania.directuslib.directus.model.MyMovieBg;
import biz.renvania.directuslib.directus.model.MyMovieSticker;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.model.PosterCreateRequest;
import biz.renvania.directuslib.directus.model.QuickGridBg;
import biz.renvania.directuslib.directus.model.QuickGridSticker;
import biz.renvania.directuslib.directus.model.Ratio;
import biz.renvania.directuslib.directus.model.RefreshRequest;
import biz.renvania.directuslib.directus.model.ResourceType;
import biz.renvania.directuslib.directus.model.Tag;
import biz.renvania.directuslib.directus.model.VlogUSticker;
import biz.renvania.directuslib.directus.model.VloguBG;
import biz.renvania.directuslib.directus.response.DirectusResponse;
import biz.renvania.directuslib.directus.response.LoginResponse;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Directus REST API 接口定义
 * 
 * 使用 Retrofit 定义所有与 Directus CMS 交互的 HTTP 请求。
 */
public interface DirectusApi {

    // ==================== 认证相关 API ====================

    /**
     * 用户登录
     *
     * @param request 登录请求（邮箱和密码）
     * @return 登录响应（access_token, refresh_token, expires）
     */
    @POST("auth/login")
    Call<LoginResponse> login(@Body LoginRequest request);

    /**
     * 刷新 Token
     *
     * @param request 刷新请求（refresh_token）
     * @return 新的登录响应
     */
    @POST("auth/refresh")
    Call<LoginResponse> refresh(@Body RefreshRequest request);

    // ==================== Posters (海报) API ====================

    /**
     * 获取海报列表
     * - fields: 返回字段
     * - limit/offset: 分页参数
     * - filter: 筛选条件 (如 filter[published][_eq]=true)
     * - sort: 排序字段 (如 sort=-date_created)
     * - search: 搜索关键字 (如 search=关键字)
     *
     * Directus API 参数格式示例:
     * - filter[name][_contains]=test
     * - sort=-date_created (降序) 或 sort=name (升序)
     * - fields=id,name,url (只返回指定字段)
     */
    @GET("items/Posters")
    Call<DirectusResponse<List<Poster>>> getPosters(@QueryMap Map<String, String> params);

    /**
     * 获取单个海报
     */
    @GET("items/Posters/{id}")
    Call<DirectusResponse<Poster>> getPoster(@Path("id") String id);

    /**
     * 创建海报
     */
    @POST("items/Posters")
    Call<DirectusResponse<Poster>> createPoster(@Body Poster poster);

    /**
     * 使用创建请求体创建海报
     */
    @POST("items/Posters")
    Call<DirectusResponse<Poster>> createPosterPayload(@Body PosterCreateRequest request);

    /**
     * 更新海报
     */
    @PATCH("items/Posters/{id}")
    Call<DirectusResponse<Poster>> updatePoster(@Path("id") String id, @Body Poster poster);

    /**
     * 删除海报
     */
    @DELETE("items/Posters/{id}")
    Call<Void> deletePoster(@Path("id") String id);

    /**
     * 获取海报列表（原始 JSON）
     */
    @GET("items/Posters")
    Call<JsonElement> getPostersCatalog(@QueryMap Map<String, String> params);

    // ==================== Categories (分类) API ====================

    /**
     * 获取分类列表
     * - filter: 筛选条件 (如 filter[published][_eq]=true)
     * - sort: 排序字段
     */
    @GET("items/PosterCategories")
    Call<DirectusResponse<List<Category>>> getCategories(@QueryMap Map<String, String> params);

    /**
     * 获取单个分类
     */
    @GET("items/PosterCategories/{id}")
    Call<DirectusResponse<Category>> getCategory(@Path("id") String id);

    /**
     * 创建分类
     */
    @POST("items/PosterCategories")
    Call<DirectusResponse<Category>> createCategory(@Body Category category);

    /**
     * 更新分类
     */
    @PATCH("items/PosterCategories/{id}")
    Call<DirectusResponse<Category>> updateCategory(@Path("id") String id, @Body Category category);

    // ==================== Apps (应用) API ====================

    /**
     * 获取应用列表
     * - filter: 筛选条件 (如 filter[published][_eq]=true)
     * - sort: 排序字段
     */
    @GET("items/Apps")
    Call<DirectusResponse<List<App>>> getApps(@QueryMap Map<String, String> params);

    /**
     * 获取单个应用
     */
    @GET("items/Apps/{id}")
    Call<DirectusResponse<App>> getApp(@Path("id") String id);

    /**
     * 创建应用
     */
    @POST("items/Apps")
    Call<DirectusResponse<App>> createApp(@Body App app);

    /**
     * 更新应用
     */
    @PATCH("items/Apps/{id}")
    Call<DirectusResponse<App>> updateApp(@Path("id") String id, @Body App app);

    // ==================== Poster-App Relations (关联) API ====================

    /**
     * 获取海报应用关联
     */
    @GET("items/Posters_Apps_1")
    Call<DirectusResponse<List<Map<String, Object>>>> getPostersApps(@QueryMap Map<String, String> params);

    /**
     * 创建海报应用关联
     */
    @POST("items/Posters_Apps_1")
    Call<DirectusResponse<Map<String, Object>>> createPosterApp(@Body Map<String, Object> data);

    // ==================== Ratio (比例) API ====================

    /**
     * 获取比例列表
     * - filter: 筛选条件 (如 filter[published][_eq]=true)
     * - sort: 排序字段
     */
    @GET("items/Ratio")
    Call<DirectusResponse<List<Ratio>>> getRatios(@QueryMap Map<String, String> params);

    /**
     * 获取单个比例
     */
    @GET("items/Ratio/{id}")
    Call<DirectusResponse<Ratio>> getRatio(@Path("id") String id);

    /**
     * 创建比例
     */
    @POST("items/Ratio")
    Call<DirectusResponse<Ratio>> createRatio(@Body Ratio ratio);

    /**
     * 更新比例
     */
    @PATCH("items/Ratio/{id}")
    Call<DirectusResponse<Ratio>> updateRatio(@Path("id") String id, @Body Ratio ratio);

    // ==================== Tags (标签) API ====================

    /**
     * 获取标签列表
     * - filter[sort][_nnull]=true&sort=sort (筛选非空 sort 并按 sort 排序)
     */
    @GET("items/Tags")
    Call<DirectusResponse<List<Tag>>> getTags(@QueryMap Map<String, String> params);

    /**
     * 获取单个标签
     */
    @GET("items/Tags/{id}")
    Call<DirectusResponse<Tag>> getTag(@Path("id") String id);

    /**
     * 创建标签
     */
    @POST("items/Tags")
    Call<DirectusResponse<Tag>> createTag(@Body Tag tag);

    /**
     * 更新标签
     */
    @PATCH("items/Tags/{id}")
    Call<DirectusResponse<Tag>> updateTag(@Path("id") String id, @Body Tag tag);

    // ==================== Poster-Tags Relations (标签关联) API ====================

    /**
     * 获取海报标签关联
     */
    @GET("items/Posters_Tags")
    Call<DirectusResponse<List<Map<String, Object>>>> getPostersTags(@QueryMap Map<String, String> params);

    /**
     * 创建海报标签关联
     */
    @POST("items/Posters_Tags")
    Call<DirectusResponse<Map<String, Object>>> createPosterTag(@Body Map<String, Object> data);

    // ==================== Status (状态) API ====================

    /**
     * 获取状态列表
     */
    @GET("items/Status")
    Call<DirectusResponse<List<Map<String, Object>>>> getStatuses(@QueryMap Map<String, String> params);

    // ==================== File Upload ====================

    /**
     * 上传文件
     * 
     * Directus 会返回上传后的文件信息，包括 file ID
     */
    @Multipart
    @POST("files")
    Call<DirectusResponse<Map<String, Object>>> uploadFile(
            @Part MultipartBody.Part file,
            @Part("title") RequestBody title
    );

    // ==================== MaterialTypes (资源类型) API ====================

    /**
     * 获取资源类型列表
     * - filter: 筛选条件 (如 filter[published][_eq]=true)
     * - sort: 排序字段 (如 sort=sort 按 sort 字段升序)
     */
    @GET("items/MaterialTypes")
    Call<DirectusResponse<List<MaterialType>>> getMaterialTypes(@QueryMap Map<String, String> params);

    /**
     * 获取单个资源类型
     */
    @GET("items/MaterialTypes/{id}")
    Call<DirectusResponse<MaterialType>> getMaterialType(@Path("id") String id);

    /**
     * 创建资源类型
     */
    @POST("items/MaterialTypes")
    Call<DirectusResponse<MaterialType>> createMaterialType(@Body MaterialType materialType);

    /**
     * 更新资源类型
     */
    @PATCH("items/MaterialTypes/{id}")
    Call<DirectusResponse<MaterialType>> updateMaterialType(@Path("id") String id, @Body MaterialType materialType);

    /**
     * 删除资源类型
     */
    @DELETE("items/MaterialTypes/{id}")
    Call<Void> deleteMaterialType(@Path("id") String id);

    // ==================== MaterialResources (资源) API ====================

    /**
     * 获取资源列表
     * - filter: 筛选条件 (如 filter[published][_eq]=true&filter[type][_eq]=image)
     * - sort: 排序字段 (如 sort=sort 按 sort 字段升序)
     * - fields: 返回字段
     * - limit/offset: 分页参数
     */
    @GET("items/Materials")
    Call<DirectusResponse<List<Material>>> getMaterials(@QueryMap Map<String, String> params);

    /**
     * 获取资源列表（原始 JSON）
     */
    @GET("items/Materials")
    Call<JsonElement> getMaterialsCatalog(@QueryMap Map<String, String> params);

    /**
     * 获取单个资源
     */
    @GET("items/Materials/{id}")
    Call<DirectusResponse<Material>> getMaterial(@Path("id") String id);

    /**
     * 创建资源
     */
    @POST("items/Materials")
    Call<DirectusResponse<Material>> createMaterial(@Body Material material);

    /**
     * 更新资源
     */
    @PATCH("items/Materials/{id}")
    Call<DirectusResponse<Material>> updateMaterial(@Path("id") String id, @Body Material material);

    /**
     * 删除资源
     */
    @DELETE("items/Materials/{id}")
    Call<Void> deleteMaterial(@Path("id") String id);

    // ==================== MaterialVersions (资源版本) API ====================

    /**
     * 获取资源版本列表
     * - filter: 筛选条件 (如 filter[resource][_eq]=resourceId)
     * - sort: 排序字段
     * - limit/offset: 分页参数
     */
    @GET("items/Material_Versions")
    Call<DirectusResponse<List<MaterialVersion>>> getMaterialVersions(@QueryMap Map<String, String> params);

    /**
     * 获取单个资源版本
     */
    @GET("items/Material_Versions/{id}")
    Call<DirectusResponse<MaterialVersion>> getMaterialVersion(@Path("id") String id);

    // ==================== HomePage (首页) API ====================

    /**
     * 获取首页配置
     */
    @GET("items/HomePage/{id}")
    Call<DirectusResponse<HomePageConfig>> getHomePage(@Path("id") String id);

    // ==================== GridHomeSections (网格区段/扩图首页) API ====================

    /**
     * 获取网格区段配置（原始 JSON）
     */
    @GET("items/GridHomeSections")
    Call<JsonElement> getGridHomeSectionsCatalog(@QueryMap Map<String, String> params);

    /**
     * 获取网格区段列表（标准响应）
     * - sort: 排序字段
     * - filter: 筛选条件
     */
    @GET("items/GridHomeSections")
    Call<DirectusResponse<List<GridHomeSection>>> getGridHomeSections(@QueryMap Map<String, String> params);

    /**
     * 获取网格区段-关联海报
     */
    @GET("items/GridHomeSections_Posters")
    Call<DirectusResponse<List<Map<String, Object>>>> getGridHomeSectionsPosters(@QueryMap Map<String, String> params);

    // ==================== ResourceTypes (资源类型) API ====================
    // Collection: ResourceTypes

    /**
     * 获取资源类型列表（原始 JSON）
     * - fields: 返回字段 (可选)
     * - sort: 排序字段
     * - filter: 筛选条件
     */
    @GET("items/ResourceTypes")
    Call<JsonElement> getResourceTypesCatalog(@QueryMap Map<String, String> params);

    /**
     * Same GET as getResourceTypesCatalog, but the Gson-based converter decodes the body into
     * ResourceType models, so JSON fields with no matching model member are not kept; the catalog
     * variant keeps them. Each map entry becomes one query parameter, e.g.
     * {"sort":"sort","filter[published][_eq]":"true"} gives sort=sort plus the encoded filter key.
     * Retrofit rejects a null key or value in the map with IllegalArgumentException.
     */
    @GET("items/ResourceTypes")
    Call<DirectusResponse<List<ResourceType>>> getResourceTypes(@QueryMap Map<String, String> params);

    /**
     * 获取单个资源类型
     */
    @GET("items/ResourceTypes/{id}")
    Call<DirectusResponse<ResourceType>> getResourceType(@Path("id") String id);

    /**
     * 创建资源类型
     */
    @POST("items/ResourceTypes")
    Call<DirectusResponse<ResourceType>> createResourceType(@Body ResourceType resourceType);

    /**
     * 更新资源类型
     */
    @PATCH("items/ResourceTypes/{id}")
    Call<DirectusResponse<ResourceType>> updateResourceType(@Path("id") String id, @Body ResourceType resourceType);

    /**
     * 删除资源类型
     */
    @DELETE("items/ResourceTypes/{id}")
    Call<Void> deleteResourceType(@Path("id") String id);

    // ==================== MyMovieStickers2 (MyMovie 贴纸) API ====================
    // Collection: MyMovieStickers2

    @GET("items/MyMovieStickers2")
    Call<JsonElement> getMyMovieStickersCatalog(@QueryMap Map<String, String> params);

    /**
     * Lists the MyMovieStickers2 collection. The collection name, trailing 2 included, is spliced
     * into the path and must match the server exactly. An empty map sends a bare GET, and the
     * server then applies its own default limit and order.
     */
    @GET("items/MyMovieStickers2")
    Call<DirectusResponse<List<MyMovieSticker>>> getMyMovieStickers(@QueryMap Map<String, String> params);

    /**
     * Fetches one sticker by id, e.g. "7" requests items/MyMovieStickers2/7; the id is
     * URL-encoded, so a slash inside it cannot reach another path segment. A missing item comes
     * back as an unsuccessful Response rather than an exception, so callers check isSuccessful()
     * before reading body().
     */
    @GET("items/MyMovieStickers2/{id}")
    Call<DirectusResponse<MyMovieSticker>> getMyMovieSticker(@Path("id") String id);

    /**
     * Creates a sticker from the serialized model. Directus answers with the stored item wrapped
     * in data, including any server-assigned id, so the id should be read from the response rather
     * than from the object that was sent.
     */
    @POST("items/MyMovieStickers2")
    Call<DirectusResponse<MyMovieSticker>> createMyMovieSticker(@Body MyMovieSticker sticker);

    /**
     * PATCH is a partial update: only the fields present in the JSON body change on the server, so
     * how the converter writes null fields decides whether they are left alone or cleared.
     */
    @PATCH("items/MyMovieStickers2/{id}")
    Call<DirectusResponse<MyMovieSticker>> updateMyMovieSticker(@Path("id") String id, @Body MyMovieSticker sticker);

    /**
     * The return type is Void because no item comes back. Success is read only from the status
     * code, e.g. 204, and body() is null either way.
     */
    @DELETE("items/MyMovieStickers2/{id}")
    Call<Void> deleteMyMovieSticker(@Path("id") String id);

    // ==================== MyMovieBG (MyMovie 背景) API ====================
    // Collection: MyMovieBG

    @GET("items/MyMovieBG")
    Call<JsonElement> getMyMovieBgsCatalog(@QueryMap Map<String, String> params);

    /**
     * The map is String to String, so paging numbers are passed as text, e.g. limit="20" and
     * offset="40" for the third page of twenty rows.
     */
    @GET("items/MyMovieBG")
    Call<DirectusResponse<List<MyMovieBg>>> getMyMovieBgs(@QueryMap Map<String, String> params);

    /**
     * Posts to the collection URL without an id. A rejected payload surfaces as a non-2xx Response
     * whose errorBody() carries the server's error message instead of throwing.
     */
    @POST("items/MyMovieBG")
    Call<DirectusResponse<MyMovieBg>> createMyMovieBg(@Body MyMovieBg bg);

    // ==================== QuickGridSticker (Quick Grid 贴纸) API ====================
    // Collection: QuickGridSticker

    @GET("items/QuickGridSticker")
    Call<JsonElement> getQuickGridStickersCatalog(@QueryMap Map<String, String> params);

    /**
     * Shares its URL with getQuickGridStickersCatalog. The two differ only in how the converter
     * decodes the body, so a query map built for one works unchanged with the other.
     */
    @GET("items/QuickGridSticker")
    Call<DirectusResponse<List<QuickGridSticker>>> getQuickGridStickers(@QueryMap Map<String, String> params);

    /**
     * Has no query map parameter, so no fields or deep parameters can be added. The server returns
     * its default field set for the item.
     */
    @GET("items/QuickGridSticker/{id}")
    Call<DirectusResponse<QuickGridSticker>> getQuickGridSticker(@Path("id") String id);

    /**
     * Whatever the converter writes for the whole QuickGridSticker model is what the server
     * validates. Required fields left unset make the request fail with an error response, not an
     * exception.
     */
    @POST("items/QuickGridSticker")
    Call<DirectusResponse<QuickGridSticker>> createQuickGridSticker(@Body QuickGridSticker sticker);

    /**
     * The path id selects the row to change. A null id makes Retrofit throw
     * IllegalArgumentException when the request is built, before anything is sent.
     */
    @PATCH("items/QuickGridSticker/{id}")
    Call<DirectusResponse<QuickGridSticker>> updateQuickGridSticker(@Path("id") String id, @Body QuickGridSticker sticker);

    /**
     * Like every method here, the returned Call can be executed only once. A retry after a network
     * failure needs call.clone(), because running the same Call again throws
     * IllegalStateException.
     */
    @DELETE("items/QuickGridSticker/{id}")
    Call<Void> deleteQuickGridSticker(@Path("id") String id);

    // ==================== QuickGridBG (Quick Grid 背景) API ====================
    // Collection: QuickGridBG

    @GET("items/QuickGridBG")
    Call<JsonElement> getQuickGridBgsCatalog(@QueryMap Map<String, String> params);

    /**
     * The path spelling QuickGridBG differs in case from the model name QuickGridBg. The path text
     * must match the server's collection name exactly, so it stays as written.
     */
    @GET("items/QuickGridBG")
    Call<DirectusResponse<List<QuickGridBg>>> getQuickGridBgs(@QueryMap Map<String, String> params);

    /**
     * Callers pass the raw id, not a pre-encoded one. For "abc 1" Retrofit sends
     * items/QuickGridBG/abc%201, and an id already holding %20 would be encoded a second time.
     */
    @GET("items/QuickGridBG/{id}")
    Call<DirectusResponse<QuickGridBg>> getQuickGridBg(@Path("id") String id);

    /**
     * enqueue() runs the request off the calling thread and reports through a Callback, while
     * execute() blocks the caller until the response arrives.
     */
    @POST("items/QuickGridBG")
    Call<DirectusResponse<QuickGridBg>> createQuickGridBg(@Body QuickGridBg bg);

    /**
     * Returns the updated item wrapped the same way as getQuickGridBg, so the response can replace
     * a cached copy without a second read.
     */
    @PATCH("items/QuickGridBG/{id}")
    Call<DirectusResponse<QuickGridBg>> updateQuickGridBg(@Path("id") String id, @Body QuickGridBg bg);

    /**
     * Deleting an id that does not exist returns a non-2xx status instead of throwing. From
     * execute(), only an IOException signals a transport failure.
     */
    @DELETE("items/QuickGridBG/{id}")
    Call<Void> deleteQuickGridBg(@Path("id") String id);

    // ==================== VlogUBg (Vlog-U 背景) API ====================
    // Collection: VlogUBg

    /**
     * 获取 VlogUBg 列表
     * - fields: 返回字段
     * - filter: 筛选条件 (如 filter[published][_eq]=true)
     * - sort: 排序字段
     * - limit/offset: 分页参数
     */
    @GET("items/VlogUBg")
    Call<DirectusResponse<List<VloguBG>>> getVloguBgs(@QueryMap Map<String, String> params);

    // ==================== VlogUSticker (Vlog-U 贴纸) API ====================
    // Collection: VlogUSticker

    /**
     * 获取 VlogUSticker 列表
     * - fields: 返回字段
     * - filter: 筛选条件 (如 filter[published][_eq]=true)
     * - sort: 排序字段
     * - limit/offset: 分页参数
     */
    @GET("items/VlogUSticker")
    Call<DirectusResponse<List<VlogUSticker>>> getVlogUStickers(@QueryMap Map<String, String> params);
}
