/*
 * Exports a 16:9 project holding one two-second picture to mp4 through VideoExporter, and checks
 * the MediaStore row the exporter writes. The nested Project subclass makes ProjectX's notify and
 * memento hooks no-ops, so a bare project can be built here and in FrameRecorderTest. The export
 * test polls the main looper until the listener sees stop or error, then expects exactly start
 * then stop and a last progress of 1000. The second test only constructs an exporter and reads the
 * last inserted MediaStore row.
 */
package biz.renvania.ffplayerlibx.exports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import factory.MediaItemFactory;
import mobi.alriro.ffplayerlib.core.VideoCodingListener;
import mobi.alriro.ffplayerlib.core.VideoOutputSize;
import mobi.alriro.ffplayerlib.player.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The mp4 export of a two-second picture: the exporter sizes the output for the project, draws
 * and encodes every frame on its thread and reports start, progress up to 1000 and stop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoExporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A ProjectX with change notification switched off and a null memento. It is package-visible
     * and static, so FrameRecorderTest can build projects with it too.
     */
    static class Project extends ProjectX {
        @Override
        public void disableAutoNotifyChange() {
        }

        @Override
        public void enableAutoNotifyChange() {
        }

        @Override
        protected ProjectXMeo onCreateMemento() {
            // Returning null is enough because neither test here saves or restores the project.
            return null;
        }

        @Override
        protected void onRestoreFromMemento(ProjectXMeo meo) {
        }
    }

    @Test
    public void aPictureExportsToTheEnd() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        File picture = tmp.newFile("red.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Project project = new Project();
        VideoLayerMaterial layer = new VideoLayerMaterial();
        project.getRootMaterial().addChild(layer);
        BaseMaterial material = MediaItemFactory.createMaterial(
                MediaItemFactory.createMediaPath("file://" + picture.getAbsolutePath()), 2000);
        layer.addChild(material);
        project.getRootMaterial().setEndTime(layer.getEndTime());
        // The 16:9 ratio makes the project landscape, which the width-greater-than-height check
        // below depends on.
        project.setAspectRatio(16f / 9f);

        // The output size and bit rate go in through ExportConfig. The exporter's sizes and output
        // Uri are read right after construction, before startCoding, so the constructor has
        // already worked them out.
        VideoExporter.ExportConfig config = new VideoExporter.ExportConfig();
        config.outputSize = VideoOutputSize.DPI_720;
        config.bitRate = 8000000;
        VideoExporter exporter = new VideoExporter(project, config, new Handler(Looper.getMainLooper())) {
        };
        // The short side is the chosen size (or one the encoder check stepped down to), even sides
        assertTrue(exporter.getOutImageWidth() > exporter.getOutImageHeight());
        assertEquals(0, exporter.getOutImageWidth() % 2);
        // An output Uri exists as soon as the constructor returns, before any frame is encoded.
        assertNotNull(exporter.getVideoOutUri());

        List<String> calls = new ArrayList<>();
        // A one-element array lets the anonymous listener overwrite the value; only the latest
        // reported progress is kept.
        int[] lastProgress = {-1};
        exporter.startCoding(new VideoCodingListener() {
            @Override
            public void start() {
                calls.add("start");
            }

            @Override
            public void codingProgress(int progress) {
                lastProgress[0] = progress;
            }

            @Override
            public void stop() {
                calls.add("stop");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }

            @Override
            public void onError() {
                calls.add("error");
            }
        });
        // Runs up to 600 passes of a 50 ms sleep plus a main-looper idle of up to 400 ms, 30
        // seconds of sleeping alone. It ends early once stop or error is recorded.
        for (int i = 0; i < 600 && !calls.contains("stop") && !calls.contains("error"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // Robolectric's EGL, MediaCodec and MediaMuxer take the frames: the export runs to its end
        assertEquals("[start, stop]", calls.toString());
        // The last codingProgress value must be 1000, so progress has to reach its top at the end
        // of the export.
        assertEquals(1000, lastProgress[0]);
    }

    @Test
    public void theMediaStoreRowHasTheVideoSizeAndIsPendingWhileWritten() {
        AppContext.context = RuntimeEnvironment.getApplication();
        Project project = new Project();
        project.setAspectRatio(16f / 9f);
        VideoExporter.ExportConfig config = new VideoExporter.ExportConfig();
        config.outputSize = VideoOutputSize.DPI_720;
        config.bitRate = 8000000;
        VideoExporter exporter = new VideoExporter(project, config, new Handler(Looper.getMainLooper())) {
        };

        // The row is written before the file is: it holds the output size and stays hidden
        List<ShadowContentResolver.InsertStatement> rows =
                shadowOf(AppContext.context.getContentResolver()).getInsertStatements();
        // Takes the last insert, so earlier rows in the same resolver do not matter. Its WIDTH and
        // HEIGHT must equal the exporter's computed output size, and IS_PENDING must be 1.
        ContentValues row = rows.get(rows.size() - 1).getContentValues();
        assertEquals(exporter.getOutImageWidth(), (int) row.getAsInteger(MediaStore.Video.Media.WIDTH));
        assertEquals(exporter.getOutImageHeight(), (int) row.getAsInteger(MediaStore.Video.Media.HEIGHT));
        assertEquals(1, (int) row.getAsInteger(MediaStore.Video.Media.IS_PENDING));
    }
}
