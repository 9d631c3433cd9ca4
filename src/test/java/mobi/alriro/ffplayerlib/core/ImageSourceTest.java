package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** A picture of odd size used as a video: its RGBA frame has the even size the source reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSourceTest {

    @Test
    public void anOddSizedPictureGivesUnshearedRows() throws Exception {
        // 5 x 3: the first column red, the rest blue
        Bitmap picture = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        for (int y = 0; y < 3; y++) {
            picture.setPixel(0, y, Color.RED);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "odd.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageSource source = new ImageSource(file.getPath(), 1000, 25);
        assertEquals(4, source.getVideoWidth());
        assertEquals(2, source.getVideoHeight());
        byte[] rgba = new byte[4 * 2 * 4];
        source.readFrameToArray(rgba);
        // the second row starts with the same red pixel as the first, not with a blue one
        assertArrayEquals(Arrays.copyOfRange(rgba, 0, 4), Arrays.copyOfRange(rgba, 16, 20));
        assertFalse(Arrays.equals(Arrays.copyOfRange(rgba, 0, 4), Arrays.copyOfRange(rgba, 4, 8)));
    }
}
