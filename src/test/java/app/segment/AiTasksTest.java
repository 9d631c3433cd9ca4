/*
 * Tests the AI image tasks under Robolectric with native graphics. Each download test sets the
 * free memory the device reports, fetches the task's model files from a local DevServer into a
 * models folder, runs the task once the download succeeds, and checks the result's size and
 * pixels. The shared input is a white 300x200 PNG with a red 100x100 block at its centre. The
 * other tests call the buffer helpers, SegmentationTask's compositing and mask building, and the
 * template loader directly, with no download.
 */
package app.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import app.processor.DeepLabMaskProcessor;
import app.processor.DeepLabProcessor;
import app.processor.MirnetEdsrProcessor;
import app.processor.PredictMinProcessor;

import devserver.DevServer;

import mobi.alriro.collagequick.activity.loader.StylizeTemplateLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The AI tasks from their model download (the file host's stand-in) to their result, with the
 * Interpreter stand-in in place of TFLite, and the rules of their pre- and post-processing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiTasksTest {

    private Application app;
    private File models;
    private String picture;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The local server answers the model downloads; tearDown stops it after every test, so
        // each test starts its own.
        DevServer.start();
        // the registry is a process singleton: a fresh one for this test's files folder
        ReflectionHelpers.setStaticField(ModelRegistry.class, "instance", null);
        // The tests look up downloaded models in this folder by name, and check that their ".tmp"
        // files are gone.
        models = new File(app.getFilesDir(), "models");
        ModelRegistry.getInstance().init(app, models.getAbsolutePath());
        // a white 300x200 picture with a red block in the middle
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Canvas c = new Canvas(b);
        // The clip limits drawColor to x 100..200 and y 50..150, so pixel (150, 100) is red and
        // the corners stay white.
        c.clipRect(100, 50, 200, 150);
        c.drawColor(Color.RED);
        File f = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = f.getAbsolutePath();
    }

    @After
    public void tearDown() {
        DevServer.stop();
    }

    /** Memory the device reports; under 1024 MB the tasks take their low-memory processors. */
    private void availableMemoryMb(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Megabytes to bytes: 512 MB becomes 536870912 bytes.
        info.availMem = mb * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Downloads the task's models, runs it (as AIActivity does) and says whether it finished. */
    private boolean downloadAndRun(BaseTask task, boolean[] finished) throws Exception {
        // Both onSucceed and onFailure count down, so the await below returns false only when
        // neither arrives within 120 seconds.
        CountDownLatch done = new CountDownLatch(1);
        task.setBitmapLoader(AiTasksTest::load);
        task.download(app, new ModelFile.DownloadListener() {
            public void onStartDownload(ModelFile model) { }
            public void onDownloading(ModelFile model) { }
            public void downloadProgress(ModelFile model, long bytesRead) { }
            public void onSucceed(ModelFile model) {
                // run is called before the count-down, so any onFinish it calls on this thread has
                // set finished[0] before the result is read.
                task.run();
                done.countDown();
            }
            public void onFailure(ModelFile model) {
                done.countDown();
            }
        });
        assertTrue(done.await(120, TimeUnit.SECONDS));
        // False when the download failed (run never called) or when the task did not call
        // onFinish.
        return finished[0];
    }

    /** The picture at path stretched to w x h (the screens hand the tasks Glide's loader). */
    static Bitmap load(String path, int w, int h) {
        Bitmap b = decode(path);
        // Null when the file can't be read or decoded; otherwise it is stretched without keeping
        // its aspect ratio, so 300x200 becomes 512x512 for the cartoon task.
        return b == null ? null : Bitmap.createScaledBitmap(b, w, h, true);
    }

    static Bitmap decode(String path) {
        try {
            byte[] data = java.nio.file.Files.readAllBytes(new File(path).toPath());
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (java.io.IOException e) {
            // A read error becomes null, so the caller sees a missing picture as null rather than
            // as an exception.
            return null;
        }
    }

    /**
     * Only onFinish is recorded, into the one-element array, because the anonymous class can't
     * assign a local variable.
     */
    private static BaseTask.TaskListener listener(boolean[] finished) {
        return new BaseTask.TaskListener() {
            public void onStartRatiocination() { }
            public void onRunRatiocination(int total, int step) { }
            public void onFinish() { finished[0] = true; }
            public void onFailure() { }
        };
    }

    @Test
    public void cartoonDownloadsItsModelsAndDoublesThePicture() throws Exception {
        availableMemoryMb(4096);
        boolean[] finished = new boolean[1];
        CartoonTask task = new CartoonTask(listener(finished), picture).setContext(app).setScale(1.5f);
        // The models folder is new, so nothing is ready before the download.
        assertFalse(task.isReady());
        assertTrue(downloadAndRun(task, finished));
        assertTrue(task.isReady());
        // The model is kept under its plain name at 2516000 bytes, and no ".tmp" file is left
        // beside it.
        assertEquals(2516000, new File(models, "whitebox_cartoon_gan").length());
        assertFalse(new File(models, "whitebox_cartoon_gan.tmp").exists());
        Bitmap result = task.getResult();
        // 512 stretched square, doubled by the super-resolution model, widened by the scale
        assertEquals(1536, result.getWidth());
        assertEquals(1024, result.getHeight());
        // The centre of the result falls on the red block, which must survive: red above 200,
        // green below 60.
        assertTrue(Color.red(result.getPixel(768, 512)) > 200 && Color.green(result.getPixel(768, 512)) < 60);
    }

    @Test
    public void removeBackgroundKeepsTheSubjectOnLowMemory() throws Exception {
        // 512 MB is under the 1024 MB line, so the low-memory path is taken, and the portrait
        // model is never downloaded.
        availableMemoryMb(512);
        boolean[] finished = new boolean[1];
        SegmentationTask task = new DeepLabProcessor(listener(finished), picture).setSize(300, 200);
        assertTrue(downloadAndRun(task, finished));
        assertFalse(new File(models, "portrait_segmentation").exists());
        Bitmap result = task.getResult();
        assertEquals(300, result.getWidth());
        // The white corner (2, 2) becomes transparent, while the red centre stays opaque.
        assertEquals(0, Color.alpha(result.getPixel(2, 2)));
        assertEquals(255, Color.alpha(result.getPixel(150, 100)));
    }

    @Test
    public void enhanceDoublesThePicture() throws Exception {
        availableMemoryMb(4096);
        boolean[] finished = new boolean[1];
        SuperResolutionTask2 task = new SuperResolutionTask2(listener(finished), picture)
                .setContext(app).setScale(1.5f).setSize(300, 200);
        assertTrue(downloadAndRun(task, finished));
        // the shorter side 200 is the working square, doubled, then widened by the scale
        assertEquals(600, task.getResult().getWidth());
        assertEquals(400, task.getResult().getHeight());
    }

    @Test
    public void lowLightRunsMirnetThenEdsr() throws Exception {
        availableMemoryMb(512);
        boolean[] finished = new boolean[1];
        SuperResolutionTask task = new MirnetEdsrProcessor(listener(finished), picture).setContext(app);
        assertTrue(downloadAndRun(task, finished));
        assertEquals(256, task.getResult().getWidth());
    }

    @Test
    public void artStyleSavesThePng() throws Exception {
        availableMemoryMb(512);
        boolean[] finished = new boolean[1];
        PredictAndSaveTask task = new PredictMinProcessor(listener(finished), picture, picture)
                .setContext(app).setOutputDir(app.getCacheDir() + File.separator);
        assertTrue(downloadAndRun(task, finished));
        Bitmap saved = decode(task.getResultPath());
        assertEquals(180, saved.getWidth());
    }

    @Test
    public void artStyleReportsFailureWhenTheResultCannotBeSaved() throws Exception {
        availableMemoryMb(512);
        boolean[] finished = new boolean[1];
        boolean[] failed = new boolean[1];
        // a file in place of the output folder: the PNG can't be written
        PredictAndSaveTask task = new PredictMinProcessor(new BaseTask.TaskListener() {
            public void onStartRatiocination() { }
            public void onRunRatiocination(int total, int step) { }
            public void onFinish() { finished[0] = true; }
            public void onFailure() { failed[0] = true; }
        }, picture, picture).setContext(app).setOutputDir(picture + File.separator);
        // downloadAndRun is false because onFinish never came; onFailure came instead.
        assertFalse(downloadAndRun(task, finished));
        assertTrue(failed[0]);
    }

    @Test
    public void aiCollageSavesTheCutOutSubjects() throws Exception {
        availableMemoryMb(512);
        boolean[] finished = new boolean[1];
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(picture);
        pictures.add(picture);
        PortraitSegmentationTask task = new DeepLabMaskProcessor(listener(finished), pictures)
                .setContext(app).setOutputPrefix(app.getCacheDir() + File.separator + "cut");
        assertTrue(downloadAndRun(task, finished));
        // One result path per input picture, even though both inputs are the same file.
        assertEquals(2, task.getResults().size());
        Bitmap cut = decode(task.getResults().get(0));
        // cropped to the subject's bounds, smaller than the 720-wide load
        assertTrue(cut.getWidth() < 720 && cut.getWidth() > 100);
    }

    @Test
    public void aFailedDownloadLeavesNoModel() throws Exception {
        // Nothing listens on port 1, so the connection is refused and every model download fails.
        System.setProperty(DevServer.PROPERTY, "http://127.0.0.1:1");
        boolean[] finished = new boolean[1];
        CartoonTask task = new CartoonTask(listener(finished), picture);
        assertFalse(downloadAndRun(task, finished));
        // Without its models, run returns false.
        assertFalse(task.run());
        assertFalse(new File(models, "whitebox_cartoon_gan").exists());
    }

    @Test
    public void aShortDownloadFailsTheSizeCheck() throws Exception {
        ModelFile model = new ModelFile("DeepLab").setContext(app).setDirectory(models.getAbsolutePath())
                .setUrl("https://cdn.example/grid/models/predict_1_2.tflite").setExpectedSize(9100051);
        CountDownLatch done = new CountDownLatch(1);
        boolean[] failed = new boolean[1];
        model.download(app, new ModelFile.DownloadListener() {
            public void onStartDownload(ModelFile m) { }
            public void onDownloading(ModelFile m) { }
            public void downloadProgress(ModelFile m, long bytesRead) { }
            public void onSucceed(ModelFile m) { done.countDown(); }
            public void onFailure(ModelFile m) { failed[0] = true; done.countDown(); }
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertTrue(failed[0]);
        // A failed check removes the partial ".tmp" file, and the model still counts as not
        // downloaded.
        assertFalse(new File(models, "DeepLab.tmp").exists());
        assertFalse(model.isDownloaded());
    }

    @Test
    public void pictureBuffersRoundTripAndResizeBrightens() {
        Bitmap b = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, Color.rgb(255, 0, 128));
        b.setPixel(1, 0, Color.rgb(10, 20, 30));
        // Centered maps each channel from 0..255 to -1..1 as 4-byte floats: red 255 at offset 0
        // gives 1, green 0 at offset 4 gives -1.
        ByteBuffer centered = ImageUtils.bitmapToBufferCentered(b);
        assertEquals(1f, centered.getFloat(0), 1e-6);
        assertEquals(-1f, centered.getFloat(4), 1e-6);
        // The way back rounds, so green 20 is allowed to come back off by 1.
        int back = ImageUtils.bufferToBitmapCentered(centered, 2, 1).getPixel(1, 0);
        assertEquals(20, Color.green(back), 1);
        // Three floats per pixel, each 0..1: offset 16 is the fifth float, the second pixel's
        // green, 20/255.
        assertEquals(20f / 255f, ImageUtils.bitmapToBuffer01(b).getFloat(16), 1e-6);
        // resizeBitmap lifts every channel by 40, widening light areas for the masks
        Bitmap plain = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.rgb(10, 20, 30));
        Bitmap resized = ImageUtils.resizeBitmap(plain, 4, 6);
        assertEquals(6, resized.getHeight());
        // Each channel is raised by 40: (10, 20, 30) becomes (50, 60, 70), seen here at the far
        // corner of the 4x6 result.
        assertEquals(Color.rgb(50, 60, 70), resized.getPixel(3, 5));
    }

    @Test
    public void compositeKeepsThePictureOnlyUnderTheMask() {
        Bitmap in = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        in.eraseColor(Color.BLUE);
        Bitmap mask = Bitmap.createBitmap(20, 20, Bitmap.Config.ALPHA_8);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 20; y++) {
                // BLACK has alpha 255, so columns 0..9 of the mask are opaque and columns 10..19
                // stay at alpha 0.
                mask.setPixel(x, y, Color.BLACK);
            }
        }
        // No listener is needed, since composite and buildMask are called directly.
        Bitmap out = new SegmentationTask(null, picture).composite(in, mask);
        // the 20x20 mask is stretched over the 40x40 picture: its opaque left half keeps that half
        assertEquals(Color.BLUE, out.getPixel(5, 20));
        // Picture x 5 maps to mask x 2.5 (opaque), while x 35 maps to 17.5 (transparent).
        assertEquals(0, Color.alpha(out.getPixel(35, 20)));
    }

    @Test
    public void artStyleLayoutTakesThePicturesShape() throws Exception {
        // every cell is the whole picture, in a 1000-unit frame shaped like the picture
        StylizeTemplateLoader.MakerPuzzleRes tall = new StylizeTemplateLoader.MakerPuzzleRes();
        // A scale of 0.75 means width:height is 3:4, so the longer side fills the 1000 units:
        // 750x1000. A scale of 2 gives 1000x500.
        tall.setScale(0.75f);
        tall.setImageNumber(2);
        tall.loadDataFromFile();
        org.json.JSONArray rects = tall.getJsonObject().getJSONObject("data").getJSONArray("rect");
        assertEquals(2, rects.length());
        assertEquals("[0,0,750,1000]", rects.getJSONObject(1).getJSONArray("position").toString());
        StylizeTemplateLoader.MakerPuzzleRes wide = new StylizeTemplateLoader.MakerPuzzleRes();
        wide.setScale(2f);
        wide.setImageNumber(1);
        wide.loadDataFromFile();
        assertEquals("[0,0,1000,500]", wide.getJsonObject().getJSONObject("data").getJSONArray("rect")
                .getJSONObject(0).getJSONArray("position").toString());
    }

    /** The mask's alpha where DeepLab's winning class and the portrait model's two scores are these, everywhere. */
    private int maskAlpha(int winner, float portrait, float portraitRg) {
        // One 4-byte float per class per pixel: the winner's slot is at float p*21+winner, set to
        // 1 with the rest left at 0.
        ByteBuffer classes = ImageUtils.allocateBuffer(8, 8, 21, org.tensorflow.lite.DataType.FLOAT32);
        ByteBuffer scores = ImageUtils.allocateBuffer(8, 8, 2, org.tensorflow.lite.DataType.FLOAT32);
        for (int p = 0; p < 64; p++) {
            classes.putFloat((p * 21 + winner) * 4, 1f);
            scores.putFloat(p * 8, portrait);
            // Two scores per pixel, so each pixel takes 8 bytes: the first score at p*8, the
            // second at p*8+4.
            scores.putFloat(p * 8 + 4, portraitRg);
        }
        // Every pixel gets the same values, so the single pixel (4, 4) stands for the whole mask.
        return Color.alpha(new SegmentationTask(null, picture).buildMask(classes, scores, 8, 8).getPixel(4, 4));
    }

    @Test
    public void maskKeepsAPersonUnlessThePortraitModelIsSureOfBackground() {
        // DeepLab sees a person (class 15): kept unless the portrait scores say background (>= 0, <= -2)
        assertEquals(255, maskAlpha(15, 1f, 0f));
        assertEquals(255, maskAlpha(15, -1f, -5f));
        // With scores (1, -5), the first is at least 0 and the second at most -2, so the person is
        // dropped; (-1, -5) fails the first test, and (1, 0) fails the second.
        assertEquals(0, maskAlpha(15, 1f, -5f));
        // DeepLab sees background (class 0): kept only where the portrait model is sure (< 3.5, > 3.5)
        assertEquals(255, maskAlpha(0, 0f, 5f));
        // The first score 5 is not under 3.5, so the pixel is dropped; with (0, 0) the second
        // score is not over 3.5.
        assertEquals(0, maskAlpha(0, 5f, 5f));
        assertEquals(0, maskAlpha(0, 0f, 0f));
    }
}
