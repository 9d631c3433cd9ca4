/*
 * Keeps the list of text texture images found on disk. load empties the list and fills it again
 * from the texture folder, both in the constructor and on each retryLoadTexture call. The list
 * methods and load share the instance's lock, so a reader waits for a reload to finish rather than
 * seeing a half-built list. The folder path comes from the shared online material path and is also
 * where TextureGroupRes unpacks downloaded groups.
 */
package mobi.alriro.systextlib.src;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The text fill textures: the images stored under the online material folder's text_texture/
 * (one folder per downloaded texture group), each image its own icon. retryLoadTexture reads the
 * folder again after a download.
 */
public class TextTextureManager implements WBManager {
    public static final String TEXTURE_DIR = "text_texture";
    private static TextTextureManager instance;

    private final Context context;
    private final List<TextureRes> resList = new ArrayList<>();

    public static synchronized TextTextureManager getInstance(Context context) {
        if (instance == null) {
            instance = new TextTextureManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private TextTextureManager(Context context) {
        this.context = context;
        load();
    }

    /** The folder the texture groups are stored in. */
    public static File getTextureFolder() {
        return new File(AppContext.online_material_path != null ? AppContext.online_material_path : "", TEXTURE_DIR);
    }

    private synchronized void load() {
        resList.clear();
        File[] groups = getTextureFolder().listFiles();
        if (groups == null) {
            return;
        }
        // Sorting by path makes the order, and so every index, the same on each load.
        Arrays.sort(groups);
        for (File group : groups) {
            // A group folder gives its files; a plain file lying directly in the texture folder
            // counts as its own one-image group.
            File[] images = group.isDirectory() ? group.listFiles() : new File[]{group};
            if (images == null) continue;
            Arrays.sort(images);
            for (File image : images) {
                String name = image.getName().toLowerCase();
                // Only .png, .jpg and .webp files, in any letter case, become textures; the stored
                // name keeps its original case.
                if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp")) {
                    TextureRes res = new TextureRes();
                    res.setContext(context);
                    res.setName(image.getName());
                    // The image serves as its own icon, and both are read from the cache location
                    // by absolute path.
                    res.setIconFileName(image.getAbsolutePath());
                    res.setIconType(WBRes.LocationType.CACHE);
                    res.setImageFileName(image.getAbsolutePath());
                    res.setImageType(WBRes.LocationType.CACHE);
                    resList.add(res);
                }
            }
        }
    }

    /** Reads the texture folder again, then runs the callback (on this thread). */
    public void retryLoadTexture(Runnable callback) {
        load();
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public synchronized int getCount() {
        return resList.size();
    }

    @Override
    public synchronized WBRes getRes(int index) {
        return index >= 0 && index < resList.size() ? resList.get(index) : null;
    }

    @Override
    public synchronized WBRes getRes(String name) {
        // Names can repeat across groups; the first one in sorted order is returned.
        for (TextureRes res : resList) {
            if (res.getName().equals(name)) {
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return getRes(name) != null;
    }
}
