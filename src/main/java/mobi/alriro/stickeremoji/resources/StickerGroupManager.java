/*
 * Holds the ordered list of sticker groups shown in the menu: one asset-backed entry per group,
 * with a name, a cover image path used for both icon and image, and its StickerMode. A single
 * instance is created lazily and kept in a static field. As a result, the list, including a Recent
 * entry added by addHeart and removals made by removeStickerClass, is shared by every caller.
 * Positions in this list are the ones the menu adapter binds and reports on click.
 */
package mobi.alriro.stickeremoji.resources;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class StickerGroupManager implements WBManager {

    /**
     * The first context passed is kept for the life of the process; later calls to
     * getSingletManager ignore their argument.
     */
    private static StickerGroupManager sManager;
    private Context context;
    private List<WBImageRes> resList;

    public static StickerGroupManager getSingletManager(Context context){
        if(sManager==null){
            sManager= new StickerGroupManager(context);
        }
        return sManager;
    }

    private StickerGroupManager(Context context){
        this.context=context;
        resList=new ArrayList<>();
        // The order here fixes the menu order. It matches the folders StickerImageLbrManager picks
        // for positions 1 to 16, where position 0 is the history list.
        resList.add(initAssetItem("Popular","stickers/snap/18.png","stickers/snap/18.png",StikcerListAdapter.StickerMode.SNAP,false));
        resList.add(initAssetItem("Emoji","stickers/emoji/001.png","stickers/emoji/001.png",StikcerListAdapter.StickerMode.EMOJI,false));
        resList.add(initAssetItem("Smiley","stickers/cute/01.png","stickers/cute/01.png",StikcerListAdapter.StickerMode.CUTE,false));
        resList.add(initAssetItem("Sweet","stickers/fresh/01.png","stickers/fresh/01.png",StikcerListAdapter.StickerMode.FRESH,false));
        resList.add(initAssetItem("Giddy","stickers/giddy/01.png","stickers/giddy/01.png",StikcerListAdapter.StickerMode.GIDDY,false));
        resList.add(initAssetItem("Queen","stickers/queen/13.png","stickers/queen/13.png",StikcerListAdapter.StickerMode.QUEEN,false));
        resList.add(initAssetItem("Sticky","stickers/sticky/01.png","stickers/sticky/01.png",StikcerListAdapter.StickerMode.STICKY,false));
        resList.add(initAssetItem("Summer","stickers/summer/01.png","stickers/summer/01.png",StikcerListAdapter.StickerMode.SUMMER,false));
        resList.add(initAssetItem("Decorate","stickers/decorate/01.png","stickers/decorate/01.png",StikcerListAdapter.StickerMode.DECORATE,false));
        resList.add(initAssetItem("Writing","stickers/writing/01.png","stickers/writing/01.png",StikcerListAdapter.StickerMode.WRITING,false));
        resList.add(initAssetItem("Girl","stickers/girl/01.png","stickers/girl/01.png",StikcerListAdapter.StickerMode.GIRL,false));
        resList.add(initAssetItem("Cartoon","stickers/cartoon/01.png","stickers/cartoon/01.png",StikcerListAdapter.StickerMode.CARTOON,false));
        resList.add(initAssetItem("Amoji","stickers/amoji/01.png","stickers/amoji/01.png",StikcerListAdapter.StickerMode.AMOJI,false));
        resList.add(initAssetItem("Pixel","stickers/pixel/01.png","stickers/pixel/01.png",StikcerListAdapter.StickerMode.PIXEL,false));
        resList.add(initAssetItem("Makeup","stickers/makeup/50.png","stickers/makeup/50.png",StikcerListAdapter.StickerMode.MAKEUP,false));
        resList.add(initAssetItem("Golden","stickers/golden/06.png","stickers/golden/06.png",StikcerListAdapter.StickerMode.GOLDEN,false));
    }

    /**
     * Returns the first name AssetManager lists under the given asset path, for example the first
     * file in a sticker folder.
     */
    public String getResName(String fileName){

        String[] list = null;
        try {
            list = context.getAssets().list(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        assert list != null;
        return list[0];
    }

    /**
     * Both the icon and the image are marked as asset paths, and the mode and new flag are stored
     * for the menu and for removeStickerClass.
     */
    protected StickerImageRes initAssetItem(String name, String iconFileName, String imageFileName, StikcerListAdapter.StickerMode stickerMode, boolean isNew){
        StickerImageRes item=new StickerImageRes();
        item.setContext(context);
        item.setName(name);
        item.setIconFileName(iconFileName);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageFileName(imageFileName);
        item.setStickerMode(stickerMode);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setIsNewValue(isNew);
        return item;
    }

    /**
     * This overload builds a plain WBImageRes whose icon comes from a resource id. It sets no
     * image, mode or new flag.
     */
    protected WBImageRes initAssetItem(String name, int id){
        WBImageRes item=new WBImageRes();
        item.setContext(context);
        item.setName(name);
        item.setIconID(id);
        item.setIconType(WBRes.LocationType.RES);
        return item;
    }

    public void addHeart(){
        // Checking the name at index 0 makes repeat calls add nothing once Recent is first. It
        // needs a non-empty list, since get(0) is called directly.
        if(!"Recent".equals(resList.get(0).getName())){
            resList.add(0,initAssetItem("Recent",
                    "stickers/recent/recent_heart.png",
                    "stickers/recent/recent_heart.png",
                    StikcerListAdapter.StickerMode.RECENT, false));
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int pos) {
        return resList.get(pos);
    }

    @Override
    public WBRes getRes(String name) {
        WBRes res=null;
        for(int i=0;i<resList.size();i++){
            WBRes r=resList.get(i);
            // The match is exact and case-sensitive through compareTo; the first match wins, and
            // the result is null if nothing matches.
            if(r.getName().compareTo(name)==0){
                res=r;
                break;
            }
        }
        return res;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

    /**
     * For every StickerMode value that has no asset folder under "stickers", comparing each folder
     * name upper-cased to the enum name, this removes all groups with that mode. For example,
     * folder "giddy" becomes "GIDDY" and matches GIDDY, so Giddy is kept. If no folder upper-cases
     * to "PIXEL", Pixel is dropped. The same applies to RECENT.
     */
    public void removeStickerClass() {

        boolean flag = false;
        int index = -1;
        List<String> listStickers = LoadStickerUtil.getStickerClassList(context, "stickers");
        List<StikcerListAdapter.StickerMode> stickerModeList = Arrays.asList(StikcerListAdapter.StickerMode.values());

        for(int j=0;j<stickerModeList.size();j++){
            flag = true;
            for(int i=0;i<listStickers.size();i++){
                String stickerClass = listStickers.get(i).toUpperCase();
                if(stickerClass.equals(stickerModeList.get(j).name())){
                    flag = false;
                    break;
                }
            }
            if(flag){
                // Walking from the end keeps the remaining indices valid while items are removed.
                for(index=resList.size()-1;index>=0;index--){
                    WBImageRes r = resList.get(index);
                    if(r instanceof StickerImageRes && ((StickerImageRes) r).getStickerMode()==stickerModeList.get(j))
                        resList.remove(index);
                }
            }
        }

    }
}
