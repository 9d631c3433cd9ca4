/*
 * Keeps a use count per sticker, stored through PreferencesUtil under one key, and turns it into a
 * list of asset stickers ordered from most used down. Each key is the JSON text of a sticker's
 * name, icon path and image path, and each value is its count as a decimal string. One instance is
 * shared process-wide. On creation it drops entries whose image asset cannot be opened and writes
 * the pruned map back. addSticker and removeSticker change memory only, so putHistory or save must
 * follow for a change to be stored.
 */
package mobi.alriro.stickeremoji.resources;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.collagequick.utils.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerHistory {
    private static String STICKER_HISTORY_KEY = "sticker_history";
    private static StickerHistory stickerHistory;
    private static Context context;
    /**
     * Caps the list from getStickerResHistory at 30 items.
     */
    private int maxSize = 30;
    private HashMap<String, String> hashMap;
    /**
     * True when no usable entry exists. addSticker clears it; nothing shown sets it back after a
     * removal.
     */
    private boolean isNull;

    public static StickerHistory getInstance(Context context){
        // The static context is replaced on every call, even once the instance exists, so later
        // loads and saves use the latest context passed.
        StickerHistory.context = context;
        if (stickerHistory == null)
            stickerHistory = new StickerHistory();
        return stickerHistory;
    }

    private StickerHistory() {
        hashMap = (HashMap<String, String>) PreferencesUtil.getAll(context, STICKER_HISTORY_KEY);
        // An empty stored map is replaced by a new map and marked empty, and nothing is written
        // back in this branch.
        if(hashMap.size() == 0){
            hashMap = new HashMap<>();
            this.isNull = true;
        } else{
            List<String> delList = new ArrayList<>();
            Set<String> keySet = hashMap.keySet();
            for(String key : keySet){
                AssetManager assetManager = context.getResources().getAssets();
                InputStream inputStream = null;
                try{
                    // The key is parsed back as JSON to find imagePath. A parse failure or an
                    // asset that fails to open sends the key to delList.
                    JSONObject jsonObject = new JSONObject(key);
                    String strAssetsFile = jsonObject.getString("imagePath");
                    inputStream = assetManager.open(strAssetsFile);
                    if (inputStream == null)
                        delList.add(key);
                } catch (Exception e){
                    delList.add(key);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Removal waits until the loop ends, because removing from the map while iterating its
            // key set would throw ConcurrentModificationException.
            for(String key : delList)
                hashMap.remove(key);
            if(hashMap.size() == 0)
                isNull = true;
            putHistory();
        }
    }

    public List<StickerImageRes> getStickerResHistory(){
        List<Map.Entry<String, String>> mapList = new ArrayList<Map.Entry<String, String>>();
        Set<Map.Entry<String, String>> mapSet = hashMap.entrySet();
        for(Map.Entry<String, String> entry : mapSet){
            mapList.add(entry);
        }
        // The sort puts higher counts first. Collections.sort is stable, so entries with equal
        // counts keep the map's iteration order.
        Collections.sort(mapList, new SortByNumber());

        List<StickerImageRes> resList = new ArrayList<>();
        int index = 0;
        for(Map.Entry<String, String> entry : mapList){
            try{
                JSONObject jsonObject = new JSONObject(entry.getKey());
                String name = jsonObject.getString("name");
                String icon = jsonObject.getString("iconPath");
                String image = jsonObject.getString("imagePath");
                // Rebuilt items carry name and paths only; they get no StickerMode or new flag.
                StickerImageRes item= new StickerImageRes();
                item.setContext(context);
                item.setName(name);
                item.setIconFileName(icon);
                item.setIconType(WBRes.LocationType.ASSERT);
                item.setImageFileName(image);
                item.setImageType(WBRes.LocationType.ASSERT);
                resList.add(item);
                // index counts the items added, so the loop stops after the 30th item, at index
                // 29. An entry whose JSON fails to parse is skipped and not counted.
                if(index == maxSize-1)  break;
                index ++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resList;
    }

    public void addSticker(StickerImageRes sticker) {
        Map<String, String> map = new HashMap<>();
        map.put("name", sticker.getName());
        map.put("iconPath", sticker.getIconFileName());
        map.put("imagePath", sticker.getImageFileName());
        JSONObject jsonObject = new JSONObject(map);

        // The same three values give the same key text, so a repeat increments the count: the
        // first add stores "1" and the second "2".
        String key = jsonObject.toString();
        String number = hashMap.get(key);
        if (number == null){
            hashMap.put(key, "1");
        } else {
            int n = Integer.parseInt(number);
            n ++;
            hashMap.put(key, n + "");
        }
        this.isNull = false;
    }

    public void removeSticker(StickerImageRes sticker){
        Map<String, String> map = new HashMap<>();
        map.put("name", sticker.getName());
        map.put("iconPath", sticker.getIconFileName());
        map.put("imagePath", sticker.getImageFileName());
        JSONObject jsonObject = new JSONObject(map);

        String key = jsonObject.toString();
        // Removing a key leaves isNull as it was, even when the map becomes empty.
        hashMap.remove(key);
    }

    public boolean isNull() {
        return this.isNull;
    }

    public void putHistory(){
        PreferencesUtil.save(context, STICKER_HISTORY_KEY, hashMap);
    }

    // The names the editors call: the history list and writing it to storage.
    public List<StickerImageRes> getItems() {
        return getStickerResHistory();
    }

    public List<StickerImageRes> getStickers() {
        return getStickerResHistory();
    }

    public void save() {
        putHistory();
    }

    class SortByNumber implements Comparator<Map.Entry<String, String>> {
        @Override
        public int compare(Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
            // Counts are parsed as ints, and -1 is returned when the left count is larger, so "5"
            // sorts before "2".
            int leftNumber = Integer.parseInt(lhs.getValue());
            int rightNumber = Integer.parseInt(rhs.getValue());
            return leftNumber > rightNumber ? -1 : leftNumber < rightNumber ? 1 : 0;
        }
    }
}
