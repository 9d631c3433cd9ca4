/*
 * Classifies a material's underlying media into a MixerType for the event layer, returning null
 * when the media part or path is missing.
 */
package mobi.alriro.collagequick.event;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import mobi.alriro.sysevent.MixerType;
import mobi.alriro.sysevent.interf.IMixerTypeGetter;

public class MixerTypeGetterImpl implements IMixerTypeGetter {

    private MixerType getMixerMediaPath(BaseMaterial mixerMat){

        MediaPart mediaPart=mixerMat.getMediaPart();

        if(mediaPart==null)
            return null;

        MediaPath mediaPath=mediaPart.getMediaPath();

        if(mediaPath==null)
            return null;

        // No online URI means local media: video gives ALBUM_VIDEO and every other media type
        // gives ALBUM_PHOTO.
        if (mediaPath.getOnlineUri() == null) {

            if(mediaPath.getMediaType()== MediaPath.MediaType.VIDEO){

                return MixerType.ALBUM_VIDEO;
            }else {
                return MixerType.ALBUM_PHOTO;
            }
        }else {


            if(mediaPath.getMediaType()== MediaPath.MediaType.VIDEO){
                return MixerType.MATERIAL_VIDEO;
            }

            // Online non-video media counts as COLOR when its path contains "color" anywhere,
            // otherwise TEXTURE.
            if (mediaPath.getPath().contains("color")){
                return MixerType.COLOR;
            }else {
                return MixerType.TEXTURE;
            }
        }
    }

    @Override
    public MixerType getMixerType(BaseMaterial mat) {

        // The main material is classified, not the wrapper passed in.
        mat=mat.getMainMaterial();
        return getMixerMediaPath(mat);
    }
}
