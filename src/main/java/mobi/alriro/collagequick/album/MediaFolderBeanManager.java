/*
 * Collects media folders into one shared instance, keyed by folder name, while a list keeps the
 * order they were first added. Image and video counts are raised by name, and names never
 * registered are ignored. clear empties both the list and the map.
 */
package mobi.alriro.collagequick.album;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * MediaFolderBeanManager
 */

public class MediaFolderBeanManager {

    private final List<MediaFolderBean> albumItems = new ArrayList<>();
    private final LinkedHashMap<String, MediaFolderBean> hasAlbumItems = new LinkedHashMap<>();
    private static final MediaFolderBeanManager manager = new MediaFolderBeanManager();

    private MediaFolderBeanManager() {

    }

    public static MediaFolderBeanManager getInstance() {
        return manager;
    }

    public void addMediaFolderBean(String name, String path) {
        // Only the name is the key, so a later call with the same name but another path keeps the
        // first folder and its path.
        MediaFolderBean item = hasAlbumItems.get(name);
        if (item == null) {
            item = new MediaFolderBean(name,path);
            addMediaFolderBean(item);
        }
    }

    /**
     * The map and list are filled together; only this method adds to either, which keeps them in
     * step.
     */
    private void addMediaFolderBean(MediaFolderBean item) {
        hasAlbumItems.put(item.getName(), item);
        albumItems.add(item);
    }

    public void addImageNumberWithName(String name){
        MediaFolderBean albumItem = hasAlbumItems.get(name);
        if (albumItem != null) {
            albumItem.setImageNumber(albumItem.getImageNumber() + 1);
        }
    }

    public void addVideoNumberWithName(String name){
        MediaFolderBean albumItem = hasAlbumItems.get(name);
        if(albumItem != null){
            albumItem.setVideoNumber(albumItem.getVideoNumber()+1);
        }
    }

    public ArrayList<MediaFolderBean> getAlbumItems() {
        // Returns a fresh list in first-added order, so callers may change it without touching the
        // manager; the set removes any items that equals treats as the same.
        return new ArrayList<MediaFolderBean>(new LinkedHashSet(albumItems));
    }

    public boolean isEmpty(){
        return albumItems.isEmpty();
    }

    public MediaFolderBean getMediaFolderBean(int position){
        // Throws for a position outside the list, as ArrayList.get does.
        return albumItems.get(position);
    }


    public MediaFolderBean getMediaFolderBean(String folderName){
        return hasAlbumItems.get(folderName);
    }

    public void clear(){
        albumItems.clear();
        hasAlbumItems.clear();
    }

}
