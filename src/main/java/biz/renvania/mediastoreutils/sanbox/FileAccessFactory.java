package biz.renvania.mediastoreutils.sanbox;

import android.os.Build;

import biz.renvania.mediastoreutils.sanbox.impl.FileStoreImpl;
import biz.renvania.mediastoreutils.sanbox.impl.MediaStoreAccessImp;

public class FileAccessFactory {

    public static IFile getIFile(BaseRequest request) {


        // On Android 11 (R) and later, a type is set first and the shared MediaStore accessor is
        // used. Earlier versions get a new FileStoreImpl on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setFileType(request);
            return MediaStoreAccessImp.getInstance();
        } else {
            return new FileStoreImpl();
        }
    }

    /**
     * Extension matching uses the absolute path, folder matching uses the path as given; both
     * are case-sensitive, so ".MP3" falls through. Audio is
     * checked before video, then pictures; anything else goes to "Downloads".
     */
    private static void setFileType(BaseRequest request) {

        //mp3/wav ->audio
        if (request.getFile().getAbsolutePath().endsWith(".mp3") ||
                request.getFile().getAbsolutePath().endsWith(".wav")) {
            request.setType("Audio");
        }
        //mp4/rmvb/avi -> video
        else if (request.getFile().getPath().startsWith("Video") ||
                request.getFile().getAbsolutePath().endsWith(".mp4") ||
                request.getFile().getAbsolutePath().endsWith(".rmvb") ||
                request.getFile().getAbsolutePath().endsWith(".avi")
        ) {
            request.setType("Video");
        } else if (request.getFile().getPath().startsWith("Pictures")
                ||
                request.getFile().getAbsolutePath().endsWith(".jpg")
                ||
                request.getFile().getAbsolutePath().endsWith(".png")
        ) //jpg/png -> image
        {
            request.setType("Pictures");
        } else {
            request.setType("Downloads");
        }
    }
}
