/*
 * Maps an Android package name to a short app label through a chain of exact string comparisons,
 * returning a default label when nothing matches.
 */
package share;

public abstract class AppNameMapper {

    /**
     * packageName must not be null, since equals is called on it. Matching is exact and
     * case-sensitive, so a package name with any extra suffix gets the default.
     */
    public static String toAppName(String packageName) {
        String applyName;
        // The first match wins. Labels are returned with the exact casing written here, which is
        // not uniform between branches.
        if (packageName.equals("mobi.alriro.collagequick")) {
            applyName = "quickgrid";
        } else if (packageName.equals("club.magicphoto.squarequicknew")) {
            applyName = "squarequick";
        } else if (packageName.equals("club.magicphoto.bananacam")) {
            applyName = "lookme";
        } else if (packageName.equals("mobi.alriro.fotocollage")) {
            applyName = "photocollage";
        } else if (packageName.equals("mobi.alriro.videomaster")) {
            applyName = "VideoCut";
        } else if (packageName.equals("club.magicphoto.quicksquare")) {
            applyName = "quicksquare";
        } else if (packageName.equals("mobi.alriro.collagemaker")) {
            applyName = "collagemaker";
        } else if (packageName.equals("mobi.alriro.quicksquarenew")) {
            applyName = "quicksquarenew";
        } else if (packageName.equals("mobi.alriro.piccollage")) {
            applyName = "photomixer";
        } else if (packageName.equals("mobi.alriro.pixelart")) {
            applyName = "pixelart";
        } else if (packageName.equals("mobi.alriro.bluevcr")) {
            applyName = "CameraGo";
        } else if (packageName.equals("mobi.alriro.mymovie")) {
            applyName = "MyMovie";
        } else if (packageName.equals("mobi.alriro.foodcamera")) {
            applyName = "FoodCam";
        } else if (packageName.equals("mobi.alriro.mycollage")) {
            applyName = "MyCollage";
        } else if (packageName.equals("mobi.alriro.funcollage")) {
            applyName = "FunnyCollage";
        } else if (packageName.equals("mobi.alriro.magovideo")) {
            applyName = "MagoVideo";
        } else if (packageName.equals("videoeditor.videoeffects.slideshow.musicvideomaker")) {
            applyName = "UniVideo";
        } else if (packageName.equals("biz.renvania.gridx")) {
            applyName = "GridX";
        } else if (packageName.equals("biz.renvania.lovecollage")) {
            applyName = "LoveCollage";
        } else if (packageName.equals("biz.renvania.pipcamera.photoeditor.gridcollage")) {
            applyName = "PixCam";
        } else {
            // Every package not listed above gets this default label.
            applyName = "examplestudio";
        }
        return applyName;
    }
}
