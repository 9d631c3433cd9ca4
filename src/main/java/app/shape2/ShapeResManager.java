/*
 * Holds a fixed list of shape resources, each an icon image and a shape file read from the app's
 * assets, and serves them by position or by name. A single instance is built on the first
 * getInstance call with that call's Context and is returned on every later call.
 */
package app.shape2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import config.ShapeConfig;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class ShapeResManager implements WBManager {

    private static ShapeResManager instance;
    /**
     * A raw list whose entries are all WBImageRes, so getRes casts them back to WBRes.
     */
    private List resources = new ArrayList();

    public static ShapeResManager getInstance(Context context)
    {
        if(instance==null)
            instance = new ShapeResManager(context);
        return instance;
    }

    private ShapeResManager(Context context)
    {
        resources.add(createImageRes(context,"S1","shape/icon/01.webp","shape/path/1.xml"));
        // When ShapeConfig.pathShapesOnly is set, the image-backed entries (S2 and S7 to S10) are
        // left out. That leaves 5 resources instead of 10, and S3 moves to index 1.
        if(!ShapeConfig.pathShapesOnly){
            resources.add(createImageRes(context,"S2","shape/icon/02.webp","shape/res/02.png"));
        }
        resources.add(createImageRes(context,"S3","shape/icon/03.webp","shape/path/3.xml"));
        resources.add(createImageRes(context,"S4","shape/icon/04.webp","shape/path/4.xml"));
        resources.add(createImageRes(context,"S5","shape/icon/05.webp","shape/path/5.xml"));
        resources.add(createImageRes(context,"S6","shape/icon/06.webp","shape/path/6.xml"));
        if(!ShapeConfig.pathShapesOnly){
            resources.add(createImageRes(context,"S7","shape/icon/07.webp","shape/res/07.webp"));
            resources.add(createImageRes(context,"S8","shape/icon/08.webp","shape/res/08.webp"));
            resources.add(createImageRes(context,"S9","shape/icon/09.webp","shape/res/09.webp"));
            resources.add(createImageRes(context,"S10","shape/icon/10.webp","shape/res/10.webp"));
        }

    }

    private WBImageRes createImageRes(Context context,String name,String iconPath,String filePath)
    {
        WBImageRes sRes1 = new WBImageRes();
        sRes1.setContext(context);
        sRes1.setIconType(WBRes.LocationType.ASSERT);
        sRes1.setImageType(WBRes.LocationType.ASSERT);
        sRes1.setName(name);
        iconPath.getBytes();
        sRes1.setIconFileName(iconPath);
        sRes1.setImageFileName(filePath);
        return sRes1;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public WBRes getRes(int index) {
        return (WBRes) resources.get(index);
    }

    @Override
    public boolean isRes(String path) {
        return false;
    }

    @Override
    public WBRes getRes(String path) {
        // Despite the parameter name, the match is on the resource name, exact and case-sensitive.
        // For example, "S3" finds the entry named S3, while "s3" or an asset path returns null.
        for (int i = 0;i<resources.size();i++){
            WBRes res = (WBRes) resources.get(i);
            if(res.getName().compareTo(path)==0)
                return res;
        }
        return null;
    }
}
