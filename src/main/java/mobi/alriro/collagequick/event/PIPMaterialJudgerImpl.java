/*
 * Decides how a picture-in-picture material is reported: as a sticker named by its group, or as a
 * mixer layer of media. isMixerMaterial depends on getStickerName, treating any material that
 * gets a sticker name as not a mixer, while isSupportMaterial always returns false.
 */
package mobi.alriro.collagequick.event;

import android.text.TextUtils;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.resource.NewStickerMenuManger;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.sysevent.interf.IPIPMaterialJudger;

import app.material.PipMaterial;

public class PIPMaterialJudgerImpl implements IPIPMaterialJudger {


    @Override
    public boolean isMixerMaterial(BaseMaterial mat) {

        if(mat instanceof PipMaterial){

            BaseMaterial baseMat=mat.getMainMaterial();
            if(baseMat instanceof TextureMaterial){
                // True only for a PIPMaterial with a TextureMaterial main material that
                // getStickerName cannot name.
                return getStickerName(mat) == null;
            }
        }

        return false;
    }

    @Override
    public String getStickerName(BaseMaterial mat) {

        mat=mat.getMainMaterial();
        MediaPart mediaPart=mat.getMediaPart();

        if(mediaPart==null)
            return null;

        MediaPath mediaPath=mediaPart.getMediaPath();

        if(mediaPath==null)
            return null;

        if(mediaPath.getMediaType()== MediaPath.MediaType.VIDEO)
            return null;

        String mPath=mediaPath.getPath();

        if(TextUtils.isEmpty(mPath))
            return null;

        // These fixed path fragments are checked first and return their labels without consulting
        // the sticker menu.
        if (mPath.contains("stickers/02")){
            return  "g_emoji";
        }else if (mPath.contains("stickers/emoji")){
            return  "Emoji";
        }

        String[] paths = mPath.split("/");

        if(paths.length<3){
            return null;
        }

        // Takes the folder two levels above the file name: for a/cute_cat/icons/1.png the split
        // gives four parts and index 1 is cute_cat.
        String folderName = paths[paths.length-3];

        if(folderName==null)
            return null;

        folderName=folderName.toLowerCase();

        List<String> resNames=new ArrayList<>();

        NewStickerMenuManger stickerMenuManger=NewStickerMenuManger.getInstance(CollageQuickApplication.context);

        for (int i = 0; i < stickerMenuManger.getCount(); i++) {
            WBRes res = stickerMenuManger.getRes(i);

            // Null resources and unnamed ones are skipped; names are lowercased so matching
            // ignores case.
            if(res!=null && res.getName()!=null){
                resNames.add(res.getName().toLowerCase());
            }
        }

        for (String resName : resNames) {

            // Substring match in menu order, so the first listed name contained in the folder
            // wins; with a name cat, folder cute_cat returns cat.
            if(folderName.contains(resName)){
                return resName;
            }
        }

        return null;
    }

    @Override
    public boolean isSupportMaterial(BaseMaterial mat) {
        return false;
    }
}
