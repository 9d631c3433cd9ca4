package mobi.alriro.systextlib.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import mobi.alriro.collagequick.tracks.DisposeTack;
import mobi.alriro.collagequick.utils.ServerHosts;
import mobi.alriro.systextlib.src.TextTextureManager;
import mobi.alriro.systextlib.src.TextureGroupManager;
import mobi.alriro.systextlib.src.TextureGroupRes;

/**
 * Brings the fill, border and label textures a text names onto the device: the texture groups
 * still missing are queued for download (each group's zip, unpacked into its folder), and
 * loadTextures reads the texture folder again so the names resolve.
 */
public class TextTextureLoader {

    private final Context context;
    private final DisposeTack disposeTack;

    public TextTextureLoader(Context context, DisposeTack disposeTack) {
        this.context = context;
        this.disposeTack = disposeTack;
    }

    /**
     * When the text names a texture that isn't on the device, queues every texture group not yet
     * downloaded (toDownload) and the text to show again afterwards (toMaterials).
     */
    public void downloadTextures(TextMaterial text, List<MediaPath> toDownload, List<BaseMaterial> toMaterials) {
        TextTextureManager manager = TextTextureManager.getInstance(context);
        boolean missing = false;
        for (String name : new String[]{text.getTextureName(), text.getBorderTextureName(), text.getLabelTextureName()}) {
            if (!TextUtils.isEmpty(name) && !manager.isRes(name)) {
                missing = true;
            }
        }
        if (!missing) {
            return;
        }
        TextureGroupManager groups = TextureGroupManager.getInstance(context);
        for (int i = 0; i < groups.getCount(); i++) {
            TextureGroupRes res = groups.getRes(i);
            if (groups.isFileDownloaded(res) || TextUtils.isEmpty(res.getZipUrl())) {
                continue;
            }
            // A .zip target is saved and unpacked next to itself: into the group's folder.
            MediaPath path = new MediaPath(new File(res.getLocalFolder(), res.getName() + ".zip").getPath());
            path.setOnlineUri(ServerHosts.map(res.getZipUrl()));
            boolean queued = false;
            for (MediaPath p : toDownload) {
                queued |= path.getPath().equals(p.getPath());
            }
            if (!queued) {
                toDownload.add(path);
            }
        }
        if (!toMaterials.contains(text)) {
            toMaterials.add(text);
        }
    }

    /** Reads the texture folder again on the task queue, then runs onLoaded (may be null). */
    public void loadTextures(TextMaterial text, Runnable onLoaded) {
        disposeTack.execute(() -> TextTextureManager.getInstance(context).retryLoadTexture(onLoaded));
    }
}
