/*
 * Keeps one shared list of the known models, each with a key, a remote location, a minimum size
 * and a local directory, and lets callers look a model up by key. The list starts empty, so init
 * must run before findModel finds anything.
 */
package app.segment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ModelRegistry {

    /**
     * Created on the first getInstance call and then reused for every later call.
     */
    private static ModelRegistry instance;
    /**
     * Raw list holding only ModelFile entries; findModel and init cast each element back.
     */
    private List models = new ArrayList();

    public static ModelRegistry getInstance() {
        if (instance == null) {
            instance = new ModelRegistry();
        }
        return instance;
    }

    private ModelRegistry() {

    }

    /**
     * Linear scan by exact, case-sensitive key; the first match wins and an unknown key gives
     * null.
     */
    public ModelFile findModel(String name) {
        for (ModelFile model : (List<ModelFile>) models) {
            if (model.getFileName().equals(name)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Each call appends a full set of entries, so calling it twice duplicates them, though
     * findModel still returns the first copy. Each file is stored as directory/key, so the local
     * name is the key with no extension rather than the remote file's name.
     */
    public void init(Context context, String directory) {

        // "deeplab_mobilenet" and "DeepLab" are separate entries with separate files, despite the
        // similar keys.
        models.add(new ModelFile("deeplab_mobilenet")
                .setUrl("https://cdn.example/grid/models/" + "deeplab_mobilenet_1_0.tflite")
                .setExpectedSize(1429716)
                .setDirectory(directory));


        // Several entries share the minimum size of 1,233,000 bytes; completeness is only checked
        // against this lower bound.
        models.add(new ModelFile("edsrx2")
                .setUrl("https://cdn.example/grid/models/" + "edsr_x2_1_0.tflite")
                .setExpectedSize(1233000)
                .setDirectory(directory));

        models.add(new ModelFile("edsrx4")
                .setUrl("https://cdn.example/grid/models/" + "edsr_1_0.tflite")
                .setExpectedSize(1233000)
                .setDirectory(directory));

        models.add(new ModelFile("srwnn_b_1")
                .setUrl("https://cdn.example/grid/models/" + "SRWNNdeBlur1.tflite")
                .setExpectedSize(1233000)
                .setDirectory(directory));
        models.add(new ModelFile("srwnn_b_2")
                .setUrl("https://cdn.example/grid/models/" + "SRWNNdeBlur2.tflite")
                .setExpectedSize(1233000)
                .setDirectory(directory));
        models.add(new ModelFile("srwnn_b_3")
                .setUrl("https://cdn.example/grid/models/" + "SRWNNdeBlur3.tflite")
                .setExpectedSize(1233000)
                .setDirectory(directory));

        models.add(new ModelFile("srwnn_n_1")
                .setUrl("https://cdn.example/grid/models/" + "SRWNNdeNoise1.tflite")
                .setExpectedSize(1233000)
                .setDirectory(directory));
        models.add(new ModelFile("srwnn_n_2")
                .setUrl("https://cdn.example/grid/models/" + "SRWNNdeNoise2.tflite")
                .setExpectedSize(1233000)
                .setDirectory(directory));
        models.add(new ModelFile("srwnn_n_3")
                .setUrl("https://cdn.example/grid/models/" + "SRWNNdeNoise3.tflite")
                .setExpectedSize(1233000)
                .setDirectory(directory));

        models.add(new ModelFile("portrait_segmentation")
                .setUrl("https://cdn.example/grid/models/" + "portrait_segmentation_1_0.tflite")
                .setExpectedSize(1460760)
                .setDirectory(directory));

        models.add(new ModelFile("whitebox_cartoon_gan")
                .setUrl("https://cdn.example/grid/models/" + "whitebox_cartoon_gan_1_0.tflite")
                .setExpectedSize(2516000)
                .setDirectory(directory));

        models.add(new ModelFile("predict")
                .setUrl("https://cdn.example/grid/models/" + "predict_1_3.tflite")
                .setExpectedSize(18133050)
                .setDirectory(directory));

        models.add(new ModelFile("predict_min")
                .setUrl("https://cdn.example/grid/models/" + "predict_1_2.tflite")
                .setExpectedSize(9100050)
                .setDirectory(directory));


        models.add(new ModelFile("transform")
                .setUrl("https://cdn.example/grid/models/" + "transform_1_2.tflite")
                .setExpectedSize(2097000)
                .setDirectory(directory));

        models.add(new ModelFile("mirnet")
                .setUrl("https://cdn.example/grid/models/" + "mirnet_1_0.tflite")
                .setExpectedSize(37748000)
                .setDirectory(directory));

        models.add(new ModelFile("mirnet_int")
                .setUrl("https://cdn.example/grid/models/" + "mirnet_1_1.tflite")
                .setExpectedSize(36748000)
                .setDirectory(directory));
        // "DeepLab" and "portrait_segmentation" are the two keys the segmentation task asks for.
        models.add(new ModelFile("DeepLab")
                .setUrl("https://cdn.example/grid/models/" + "model_deeplabv3_1_metadata_2.tflite")
                .setExpectedSize(2097000)
                .setDirectory(directory));
        // The context is set on every entry last, so isDownloaded and load can reach the assets.
        for (Object model : models) {
            ((ModelFile) model).setContext(context);
        }

    }
}
