package mobi.alriro.collagequick.materials.videoanims;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import biz.renvania.ffplayerlibx.graphics.utils.FillType;
import biz.renvania.ffplayerlibx.graphics.utils.TextureCrop;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;

/** The slideshow zoom grows by 0.05 per second of the material and is written into the crop matrix. */
@RunWith(RobolectricTestRunner.class)
public class AnimBuilderTest {

    @Test
    public void outMinZoomsInOverTheMaterial() {
        TextureCrop crop = new TextureCrop(FillType.FIT_CENTER);
        CropAnimation animation = new CropAnimation();
        animation.setDuration(4000);
        animation.setTextureCrop(crop);
        AnimBuilder builder = AnimBuilder.CreateAnimBuilderByType(VideoAnimBuilderType.OUT_MIN);
        builder.builder(animation);
        assertEquals(1f, crop.getTextureCropMatrix()[0], 1e-4f);

        // Halfway the zoom is 1.1: texture coordinates shrink to 1/1.1 around the centre.
        builder.setCurrentPlayTime(2000);
        float[] m = crop.getTextureCropMatrix();
        assertEquals(1f / 1.1f, m[0], 1e-4f);
        assertEquals(0.5f - 0.5f / 1.1f, m[12], 1e-4f);

        // ZOOM_MIN starts at the full zoom (1.2 at 4000 ms).
        AnimBuilder out = AnimBuilder.CreateAnimBuilderByType(VideoAnimBuilderType.ZOOM_MIN);
        out.builder(animation);
        assertEquals(1f / 1.2f, crop.getTextureCropMatrix()[0], 1e-4f);
    }
}
