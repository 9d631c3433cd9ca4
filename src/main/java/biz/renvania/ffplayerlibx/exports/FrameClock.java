package biz.renvania.ffplayerlibx.exports;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.view.MaterialGLRenderer;

/**
 * The exporters' clock: instead of real time, each step moves the project on by one frame
 * (frameTime milliseconds), brings the materials to that time and hands it to the renderer, which
 * then draws that frame.
 */
public class FrameClock {

    private final ProjectX projectX;
    private final double frameTime;
    private double currentTime;
    private MaterialGLRenderer renderer;
    private final PlayTime playTime = new PlayTime(0);

    public FrameClock(ProjectX projectX, double frameTime) {
        this.projectX = projectX;
        this.frameTime = frameTime;
        playTime.setSyncType(PlayTime.SyncType.FRAME);
        playTime.setExport(true);
    }

    /** Back to the first frame. */
    public void start() {
        currentTime = 0;
        playTime.setPlaying(true);
    }

    public void attachRenderer(MaterialGLRenderer renderer) {
        this.renderer = renderer;
    }

    public void bindRenderer(MaterialGLRenderer renderer) {
        attachRenderer(renderer);
    }

    /**
     * Shows the next frame's time: the materials are brought to it and the renderer told. Returns
     * that time (0 first, then one frame later on each call).
     */
    public long advance() {
        long time = (long) currentTime;
        playTime.setPlaying(true);
        playTime.setTimestamp(time);
        RootMaterial root = projectX.getRootMaterial();
        if (root != null) {
            root.updatePlayTime(playTime);
        }
        MaterialGLRenderer r = renderer;
        if (r != null) {
            r.updateNextTime(playTime);
        }
        currentTime += frameTime;
        return time;
    }

    public long tick() {
        return advance();
    }

    public void stop() {
        playTime.setPlaying(false);
        renderer = null;
    }
}
