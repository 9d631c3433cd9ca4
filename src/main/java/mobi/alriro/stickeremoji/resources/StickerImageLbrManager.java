/*
 * Builds the sticker list for one menu position. Position 0 takes the use-history list from
 * StickerHistory. Positions 1 to 16 each list one asset folder under "stickers" and wrap every
 * file in it as an asset-backed StickerImageRes. Any other position leaves the list empty. The
 * list is filled once in the constructor and then read through the WBManager methods, by index or
 * by exact name.
 */
package mobi.alriro.stickeremoji.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class StickerImageLbrManager implements WBManager {

    /**
     * This field is public and may be replaced, which is why getCount checks it for null.
     */
    public List<StickerImageRes> resList;
    public Context context;
    private boolean isExist;

    /**
     * Positions 1 to 16 follow the group order of StickerGroupManager with Recent at 0: snap,
     * emoji, cute, fresh, and so on through golden.
     */
    public StickerImageLbrManager(Context context, int pos){

        this.context=context;
        resList=new ArrayList<>();
        try {
            // With empty history the list stays empty.
            if(pos == 0){
                if(!StickerHistory.getInstance(context).isNull()){
                    // The history list replaces the empty list outright, keeping the names it
                    // stored.
                    resList = StickerHistory.getInstance(context).getStickerResHistory();
                }
            } else if(pos == 1){
                // Each file becomes one item named with the folder prefix plus the file name. For
                // example, "01.png" in stickers/snap gives the name "snap_01.png", with icon and
                // image both at "stickers/snap/01.png".
                String[] list_image = context.getAssets().list("stickers/snap");
                for (String file:list_image){
                    resList.add(initAssetItem("snap_"+file, "stickers/snap/"+file, "stickers/snap/"+file));
                }
            }else if(pos == 2){
                String[] list_image = context.getAssets().list("stickers/emoji");
                for (String file:list_image){
                    resList.add(initAssetItem("emoji_"+file, "stickers/emoji/"+file, "stickers/emoji/"+file));
                }
            }else if(pos == 3){
                String[] list_image = context.getAssets().list("stickers/cute");
                for (String file:list_image){
                    resList.add(initAssetItem("cute_"+file, "stickers/cute/"+file, "stickers/cute/"+file));
                }
            } else if(pos == 4){
                String[] list_image = context.getAssets().list("stickers/fresh");
                for (String file:list_image){
                    resList.add(initAssetItem("fresh_"+file, "stickers/fresh/"+file, "stickers/fresh/"+file));
                }
            } else if(pos == 5){
                String[] list_image = context.getAssets().list("stickers/giddy");
                for (String file:list_image){
                    resList.add(initAssetItem("giddy_"+file, "stickers/giddy/"+file, "stickers/giddy/"+file));
                }
            } else if(pos == 6){
                String[] list_image = context.getAssets().list("stickers/queen");
                for (String file:list_image){
                    resList.add(initAssetItem("queen_"+file, "stickers/queen/"+file, "stickers/queen/"+file));
                }
            } else if(pos == 7){
                String[] list_image = context.getAssets().list("stickers/sticky");
                for (String file:list_image){
                    resList.add(initAssetItem("sticky_"+file, "stickers/sticky/"+file, "stickers/sticky/"+file));
                }
            } else if(pos == 8){
                String[] list_image = context.getAssets().list("stickers/summer");
                for (String file:list_image){
                    resList.add(initAssetItem("summer_"+file, "stickers/summer/"+file, "stickers/summer/"+file));
                }
            } else if(pos == 9){
                String[] list_image = context.getAssets().list("stickers/decorate");
                for (String file:list_image){
                    resList.add(initAssetItem("decorate_"+file, "stickers/decorate/"+file, "stickers/decorate/"+file));
                }
            } else if(pos == 10){
                String[] list_image = context.getAssets().list("stickers/writing");
                for (String file:list_image){
                    resList.add(initAssetItem("writing_"+file, "stickers/writing/"+file, "stickers/writing/"+file));
                }
            } else if(pos == 11){
                String[] list_image = context.getAssets().list("stickers/girl");
                for (String file:list_image){
                    resList.add(initAssetItem("girl_"+file, "stickers/girl/"+file, "stickers/girl/"+file));
                }
            } else if(pos == 12){
                String[] list_image = context.getAssets().list("stickers/cartoon");
                for (String file:list_image){
                    resList.add(initAssetItem("cartoon_"+file, "stickers/cartoon/"+file, "stickers/cartoon/"+file));
                }
            } else if(pos == 13){
                String[] list_image = context.getAssets().list("stickers/amoji");
                for (String file:list_image){
                    resList.add(initAssetItem("amoji_"+file, "stickers/amoji/"+file, "stickers/amoji/"+file));
                }
            } else if(pos == 14){
                String[] list_image = context.getAssets().list("stickers/pixel");
                for (String file:list_image){
                    resList.add(initAssetItem("pixel_"+file, "stickers/pixel/"+file, "stickers/pixel/"+file));
                }
            } else if(pos == 15){
                String[] list_image = context.getAssets().list("stickers/makeup");
                for (String file:list_image){
                    resList.add(initAssetItem("makeup_"+file, "stickers/makeup/"+file, "stickers/makeup/"+file));
                }
            }else if(pos == 16){
                String[] list_image = context.getAssets().list("stickers/golden");
                for (String file:list_image){
                    resList.add(initAssetItem("golden_"+file, "stickers/golden/"+file, "stickers/golden/"+file));
                }
            }
        } catch (Exception e) {
            // Any exception is printed, and the list keeps whatever items were added before it.
            e.printStackTrace();
        }

    }

    /**
     * Items built here get asset location types but no StickerMode or new flag.
     */
    public StickerImageRes initAssetItem(String name, String iconFileName, String imageFileName){
        StickerImageRes item=new StickerImageRes();
        item.setContext(context);
        item.setName(name);
        item.setIconFileName(iconFileName);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageFileName(imageFileName);
        item.setImageType(WBRes.LocationType.ASSERT);
        return item;
    }

    @Override
    public int getCount() {
        return resList!=null?resList.size():0;
    }

    @Override
    public StickerImageRes getRes(int pos) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return resList.get(pos);
    }

    @Override
    public WBRes getRes(String name) {
        WBRes res=null;
        for(int i=0;i<resList.size();i++){
            WBRes r=resList.get(i);
            // The name must match exactly, for example "snap_01.png". The first match is returned,
            // or null if none matches.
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
}
