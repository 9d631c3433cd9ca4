package biz.renvania.directuslib.directus.service;

import android.util.Log;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.api.DirectusApi;
import biz.renvania.directuslib.directus.model.App;
import biz.renvania.directuslib.directus.model.Category;
import biz.renvania.directuslib.directus.model.Ratio;
import biz.renvania.directuslib.directus.model.Tag;
import biz.renvania.directuslib.directus.response.DirectusResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Service for managing dictionary-type collections in Directus
 * Handles categories, tags, apps and ratios
 */
public class DictionaryService {
    
    private final DirectusApi api;
    
    public DictionaryService(DirectusClient client) {
        // The API reference is captured once here; later calls to client.getApi() are not seen by
        // this service.
        this.api = client.getApi();
    }
    
    // ==================== CATEGORIES ====================
    
    /**
     * Get all categories
     */
    public List<Category> getCategories() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        // -1 asks Directus for every row instead of one default-sized page; without it the list is
        // cut off at the server's default limit.
        queryParams.put("limit", "-1"); // Get all categories
        
        Response response = api.getCategories(queryParams).execute();
        if (response.isSuccessful() && response.body() != null) {
            // Unchecked cast: the element type is not verified at runtime, so a body holding other
            // types fails later, with ClassCastException where an element is read.
            return (List<Category>) ((DirectusResponse) response.body()).getData();
        }
        
        // List, create and update failures throw, unlike the single-item getters, which return
        // null.
        throw new IOException("Failed to fetch categories: " + response.message());
    }
    
    /**
     * Get a specific category by ID
     */
    public Category getCategory(String categoryId) throws IOException {
        Response response = api.getCategory(categoryId).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (Category) ((DirectusResponse) response.body()).getData();
        }
        
        // Any response that fails the check above yields null, not only a missing id;
        // categoryExists and getOrCreateCategory treat that null as "absent".
        return null; // Category not found
    }
    
    /**
     * Create a new category
     */
    public Category createCategory(Category category) throws IOException {
        Response response = api.createCategory(category).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (Category) ((DirectusResponse) response.body()).getData();
        }
        
        throw new IOException("Failed to create category: " + response.message());
    }
    
    /**
     * Update an existing category
     */
    public Category updateCategory(String categoryId, Category category) throws IOException {
        Response response = api.updateCategory(categoryId, category).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (Category) ((DirectusResponse) response.body()).getData();
        }
        
        throw new IOException("Failed to update category: " + response.message());
    }
    
    /**
     * Check if category exists
     */
    public boolean categoryExists(String categoryId) throws IOException {
        return getCategory(categoryId) != null;
    }
    
    /**
     * Get or create category
     */
    public Category getOrCreateCategory(String categoryId, String categoryName) throws IOException {
        // A failed lookup of any kind returns null, so this path goes on to a create; that create
        // throws IOException if its own response fails.
        Category existing = getCategory(categoryId);
        if (existing != null) {
            return existing;
        }
        
        Category newCategory = new Category();
        newCategory.setId(categoryId);
        newCategory.setName(categoryName);
        return createCategory(newCategory);
    }
    
    // ==================== TAGS ====================
    
    /**
     * Get all tags
     */
    public List<Tag> getTags() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1"); // Get all tags
        
        Response response = api.getTags(queryParams).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (List<Tag>) ((DirectusResponse) response.body()).getData();
        }
        
        throw new IOException("Failed to fetch tags: " + response.message());
    }
    
    /**
     * Get a specific tag by ID
     */
    public Tag getTag(String tagId) throws IOException {
        Response response = api.getTag(tagId).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (Tag) ((DirectusResponse) response.body()).getData();
        }
        
        return null; // Tag not found
    }
    
    /**
     * Create a new tag
     */
    public Tag createTag(Tag tag) throws IOException {
        Response response = api.createTag(tag).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (Tag) ((DirectusResponse) response.body()).getData();
        }
        
        throw new IOException("Failed to create tag: " + response.message());
    }
    
    /**
     * Update an existing tag
     */
    public Tag updateTag(String tagId, Tag tag) throws IOException {
        Response response = api.updateTag(tagId, tag).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (Tag) ((DirectusResponse) response.body()).getData();
        }
        
        throw new IOException("Failed to update tag: " + response.message());
    }
    
    /**
     * Check if tag exists
     */
    public boolean tagExists(String tagId) throws IOException {
        try {
            return getTag(tagId) != null;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Catches any other Exception; an IOException from the request propagates, as in
            // categoryExists and ratioExists.
            return false; // If there's an error, assume tag doesn't exist
        }
    }
    
    /**
     * Get or create tag
     */
    public Tag getOrCreateTag(String tagId, String tagName) throws IOException {
        Tag existing = getTag(tagId);
        if (existing != null) {
            return existing;
        }
        
        Tag newTag = new Tag();
        newTag.setId(tagId);
        newTag.setName(tagName);
        return createTag(newTag);
    }
    
    // ==================== APPS ====================
    
    /**
     * Get a specific app by ID
     */
    public App getApp(String appId) throws IOException {
        Response response = api.getApp(appId).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (App) ((DirectusResponse) response.body()).getData();
        }
        
        return null; // App not found
    }
    
    /**
     * Create a new app
     */
    public App createApp(App app) throws IOException {
        Response response = api.createApp(app).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (App) ((DirectusResponse) response.body()).getData();
        }
        
        throw new IOException("Failed to create app: " + response.message());
    }
    
    /**
     * Get or create app
     */
    public App getOrCreateApp(String appId, String appName) throws IOException {
        App existing = getApp(appId);
        if (existing != null) {
            return existing;
        }
        
        App newApp = new App(appId, appName);
        return createApp(newApp);
    }
    
    // ==================== RATIOS ====================
    
    /**
     * Get all ratios
     */
    public List<Ratio> getRatios() throws IOException {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("limit", "-1"); // Get all ratios
        
        Response response = api.getRatios(queryParams).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (List<Ratio>) ((DirectusResponse) response.body()).getData();
        }
        
        throw new IOException("Failed to fetch ratios: " + response.message());
    }
    
    /**
     * Get a specific ratio by ID
     */
    public Ratio getRatio(String ratioId) throws IOException {
        Response response = api.getRatio(ratioId).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (Ratio) ((DirectusResponse) response.body()).getData();
        }
        
        return null; // Ratio not found
    }
    
    /**
     * Create a new ratio
     */
    public Ratio createRatio(Ratio ratio) throws IOException {
        Response response = api.createRatio(ratio).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (Ratio) ((DirectusResponse) response.body()).getData();
        }
        
        throw new IOException("Failed to create ratio: " + response.message());
    }
    
    /**
     * Update an existing ratio
     */
    public Ratio updateRatio(String ratioId, Ratio ratio) throws IOException {
        Response response = api.updateRatio(ratioId, ratio).execute();
        if (response.isSuccessful() && response.body() != null) {
            return (Ratio) ((DirectusResponse) response.body()).getData();
        }
        
        throw new IOException("Failed to update ratio: " + response.message());
    }
    
    /**
     * Check if ratio exists
     */
    public boolean ratioExists(String ratioId) throws IOException {
        return getRatio(ratioId) != null;
    }
    
    /**
     * Get or create ratio
     */
    public Ratio getOrCreateRatio(String ratioId) throws IOException {
        // Issues two GET requests, one inside ratioExists and a second to return the body; if the
        // ratio is removed between them, this returns null.
        if (ratioExists(ratioId)) {
            return getRatio(ratioId);
        }
        
        Ratio newRatio = new Ratio();
        newRatio.setId(ratioId);
        newRatio.setName(ratioId); // Use the ratio ID as the name
        return createRatio(newRatio);
    }
    
    /**
     * Get or create ratio from scale value
     * This is useful when you have a numeric scale and need to convert it to a standard ratio
     * 
     * @param scale The numeric scale value
     * @return The ratio that corresponds to the scale
     */
    public Ratio getOrCreateRatioFromScale(float scale) throws IOException {
        // Convert scale to ratio ID
        Ratio ratio = Ratio.fromScale(scale);
        
        // Only the id of the converted Ratio is used below. Its other fields are discarded, and a
        // newly created ratio takes its id as its name.
        Log.i("DictionaryService", "Converted scale " + scale + " to ratio: " + ratio.getId());
        
        // Get or create the ratio
        return getOrCreateRatio(ratio.getId());
    }
}
