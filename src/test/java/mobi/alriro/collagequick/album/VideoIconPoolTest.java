/*
 * Checks that the shared video thumbnail pool makes a usable bitmap again after a caller recycled
 * the one it handed out and the disk cache was cleared.
 */
package mobi.alriro.collagequick.album;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/** The pickers' video thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class VideoIconPoolTest {

    /** A thumbnail its user recycled (as the crop task does) is made again once the cache folder is emptied. */
    @Test
    public void recycledThumbnailIsMadeAgain() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_0.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[64]);
        // Robolectric's shadow retriever hands back this 32x24 frame at time 0 for the video's
        // path.
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        VideoIconPool pool = VideoIconPool.getSingleton();
        // The first call produces the thumbnail, which the test then recycles as a caller would.
        pool.getVideoThumbnail(video.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND).recycle();
        pool.clearDiskCache();
        // A second request for the same path and kind must come back unrecycled.
        assertFalse(pool.getVideoThumbnail(video.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND).isRecycled());
    }
}
