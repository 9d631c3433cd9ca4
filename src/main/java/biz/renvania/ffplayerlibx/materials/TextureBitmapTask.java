/*
 * Wraps one pixel read of a TextureMaterial as a Runnable, so the read can be queued and run later
 * by whichever thread executes it.
 */
package biz.renvania.ffplayerlibx.materials;

public final class TextureBitmapTask implements Runnable {

    public final TextureMaterial material;

    private final TextureMaterial.PixelReadCallback callback;

    public TextureBitmapTask(TextureMaterial material, TextureMaterial.PixelReadCallback callback) {
        this.material = material;
        this.callback = callback;
    }

    @Override
    public final void run() {
        TextureMaterial.readTexturePixels(material, callback);
    }
}
