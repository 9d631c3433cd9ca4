/*
 * Maps a known package name to a fixed display name by exact, case-sensitive string comparison.
 * Two different package names map to the same display name, and any package not listed gets a
 * generic default.
 */
package mobi.alriro.lib.rate;

public abstract class PackageAppNames {
    /**
     * packageName must not be null, since equals is called on it. The checks run in order, and the
     * first match wins.
     */
    public static String getAppName(String packageName) {
        if (packageName.equals("mobi.alriro.collagequick")) {
            return "Quick Grid";
        } else if (packageName.equals("club.magicphoto.squarequicknew")) {
            return "Square Quick";
        } else if (packageName.equals("club.magicphoto.bananacam")) {
            return "Look Me";
        } else if (packageName.equals("mobi.alriro.fotocollage")) {
            return "Photo Collage";
        } else if (packageName.equals("club.magicphoto.quicksquare")) {
            return "Insta Square";
        } else if (packageName.equals("mobi.alriro.collagemaker")) {
            return "Collage Maker";
        } else if (packageName.equals("mobi.alriro.bluevcr")) {
            return "CameraGo";
        } else if (packageName.equals("mobi.alriro.mymovie")) {
            return "MyMovie";
        } else if (packageName.equals("mobi.alriro.foodcamera")) {
            return "FoodCamera";
        } else if (packageName.equals("mobi.alriro.quicksquarenew")) {
            return "Insta Square";
        } else if (packageName.equals("mobi.alriro.mycollage")) {
            return "MyCollage";
        } else if (packageName.equals("mobi.alriro.funcollage")) {
            return "FunnyCollage";
        }else if(packageName.equals("mobi.alriro.magovideo")){
            return "MagoVideo";
        }else if(packageName.equals("videoeditor.vlogeditor.youtubevlog.vlogstar")){
            return "VlogU";
        }else if(packageName.equals("biz.renvania.gridx")){
            return "GridX";
        }else {
            return "sampledeveloper";
        }
    }
}
