/*
 * Configures the shared predict-and-save task for the predict_min model, taking a key image path
 * and a target image path.
 */
package app.processor;

import app.segment.BaseTask;
import app.segment.ImageUtils;
import app.segment.PredictAndSaveTask;

/**
 * Predict_min
 *
 */
public class PredictMinProcessor extends PredictAndSaveTask {

    public PredictMinProcessor(BaseTask.TaskListener listener, String keyImgPath, String targetImgPath) {
        super(listener, keyImgPath, targetImgPath);
    }

    /**
     * 根据内存状态选择合适的输入尺寸
     *
     * @return 目标输入尺寸
     */
    @Override
    protected int getTargetSize() {
        // 180 under low memory, 512 otherwise.
        return ImageUtils.isLowMemory(context) ? 180 : 512;
    }

    @Override
    protected String getPredictModelName() {
        return "predict_min";
    }
}
