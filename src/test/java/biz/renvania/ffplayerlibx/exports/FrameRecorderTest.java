/*
 * Drives FrameRecorder end to end on a one-picture project. A 40x30 red PNG is written to a
 * temporary file and turned into a 2000 ms material inside a VideoLayerMaterial. The recorder
 * renders it through a plain MaterialGLRenderer at 64x48. Callbacks come through a main-looper
 * Handler, so the test sleeps and idles that looper until two calls are recorded. It then checks
 * they came as onStart followed by onResult with a bitmap of exactly the requested size.
 */
package biz.renvania.ffplayerlibx.exports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;

import factory.MediaItemFactory;
import mobi.alriro.ffplayerlib.player.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The still-image export (the share screens' ImageExporter / PixelRecorder): on its own thread it
 * renders the project a few frames in and hands back one bitmap of the asked size, after onStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameRecorderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aStillImageComesBackAtTheAskedSize() throws Exception {
        // The static AppContext.context is set to the Robolectric application before any material
        // is built.
        AppContext.context = RuntimeEnvironment.getApplication();
        File picture = tmp.newFile("red.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Reuses the Project subclass from VideoExporterTest, whose overrides turn notification
        // and memento work into no-ops.
        VideoExporterTest.Project project = new VideoExporterTest.Project();
        VideoLayerMaterial layer = new VideoLayerMaterial();
        project.getRootMaterial().addChild(layer);
        BaseMaterial material = MediaItemFactory.createMaterial(
                MediaItemFactory.createMediaPath("file://" + picture.getAbsolutePath()), 2000);
        layer.addChild(material);
        // The root's end time is copied from the layer, so the project spans the picture's 2000
        // ms.
        project.getRootMaterial().setEndTime(layer.getEndTime());

        List<Object> calls = new ArrayList<>();
        // 64 and 48 are the width and height asserted on the result bitmap. The Handler is bound
        // to the main looper, which is why the loop below idles that looper.
        FrameRecorder recorder = new FrameRecorder(project, new Handler(Looper.getMainLooper()), 64, 48,
                new FrameRecorder.RecorderListener() {
                    @Override
                    public void onStart() {
                        calls.add("start");
                    }

                    @Override
                    public void onResult(Bitmap bitmap) {
                        calls.add(bitmap);
                    }
                }) {
            // createDrawRenderer is overridden to return a bare MaterialGLRenderer, and the
            // recorder draws with that.
            @Override
            protected MaterialGLRenderer createDrawRenderer() {
                return new MaterialGLRenderer();
            }
        };
        // Every render texture is fixed at 64x64, square, while the expected bitmap is 64x48. The
        // result's size therefore follows the recorder's own width and height, not these textures.
        recorder.startCoding(new RenderManager.RenderOptions() {
            @Override
            public Point getBaseRenderTextureSize() {
                return new Point(64, 64);
            }

            @Override
            public void getMediaRenderTextureSize(String id, Point size) {
                size.set(64, 64);
            }

            @Override
            public void getCanvasRenderTextureSize(Point size) {
                size.set(64, 64);
            }
        });
        // Polls up to 200 times at 50 ms, about 10 seconds, and stops as soon as both callbacks
        // are recorded. Each pass idles the main looper so that posted callbacks run.
        for (int i = 0; i < 200 && calls.size() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Exactly two entries are required, so a second onResult or a missing onStart both fail
        // here.
        assertEquals(2, calls.size());
        assertEquals("start", calls.get(0));
        Bitmap image = (Bitmap) calls.get(1);
        assertNotNull(image);
        assertEquals(64, image.getWidth());
        assertEquals(48, image.getHeight());
    }
}
