package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.FrameShapeStyle;
import biz.renvania.ffplayerlibx.materials.decors.shapestyles.BaseShapeStyle;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import mobi.alriro.collagequick.tracks.DisposeTack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import mobi.alriro.collagequick.widget.DownloadDialog;
import mobi.alriro.collagequick.widget.DownloadProgress;
import mobi.alriro.systextlib.src.FontRes;
import mobi.alriro.systextlib.src.TextFontManager;
import mobi.alriro.systextlib.utils.NetWorkHandler;
import mobi.alriro.systextlib.utils.TextTextureLoader;

import mobi.alriro.ffplayerlib.player.AppContext;
import decor.ShapeDecorMaterial;
import app.material.PipMaterial;

public class OnlineMaterialSearcher extends MaterialVisitor {
    /**
     * Serves as the prefix for building font download addresses in onTextMaterial and for
     * recognizing font downloads in onDownloadSuccess, so the two uses depend on the same value.
     */
    private final String FONT_URL = "https://cdn.example/fonts/";
    /**
     * Marker that resolveOriginalFolderUri looks for both at the end of the online folder URI and
     * inside the local path.
     */
    private static final String ORIGINAL_DIR = "/original";

    /**
     * The list handed to OnlineMediaDownloader. Its entries are the MediaPaths whose path and
     * availability change when a download succeeds.
     */
    private final List<MediaPath> toDownloadPaths = new ArrayList<>();
    /**
     * Materials reloaded by updateMaterialSource. It is filled by onTextMaterial,
     * onTextureMaterial and TextTextureLoader.downloadTextures.
     */
    private final List<BaseMaterial> toMaterials = new ArrayList<>();

    OnlineMediaDownloader mDownloader;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this object; complete() is posted to that thread.
     */
    final Handler handler = new Handler();

    final DownloadProgress downloadProgress;
    private OnlineSearcherListener listener;
    private DisposeTack disposeTack;
    private TextTextureLoader textTextureLoader;
    NetWorkHandler mNetWorkHandler;


    /**
     * The listener parameter here serves only the cancel button of the progress view. Completion
     * goes to the listener set through setListener, and download results go to the listener given
     * to downloadDirectly or popDownloadBox.
     */
    public OnlineMaterialSearcher(DownloadProgress downloadProgress, OnLoadFinishedListener listener) {
        this.downloadProgress = downloadProgress;
        mNetWorkHandler = NetWorkHandler.getInstance();
        disposeTack = new DisposeTack();
        textTextureLoader = new TextTextureLoader(AppContext.context, disposeTack);
        // mDownloader stays null until initDownloader runs, so a cancel before any download just
        // hides the progress view and reports finished.
        downloadProgress.setCancelListener(v -> {
            if (mDownloader != null) {
                mDownloader.cancelDownload();
            }
            downloadProgress.setVisibility(View.GONE);
            if (listener != null) {
                listener.onLoadFinished();
            }
        });
    }

    private boolean containsSameTarget(MediaPath candidate) {
        final String candidateTarget = normalizeLocalPath(candidate.getPath());
        for (MediaPath queuedPath : toDownloadPaths) {
            if (queuedPath == candidate || queuedPath.equals(candidate)) {
                return true;
            }
            if (candidateTarget != null) {
                final String queuedTarget = normalizeLocalPath(queuedPath.getPath());
                if (candidateTarget.equals(queuedTarget)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String normalizeLocalPath(String path) {
        if (path == null) {
            return null;
        }
        return path.replace("file://", "");
    }

    /**
     * Builds the address of one file inside an online /original folder. The local path below that
     * folder is appended segment by segment, percent-encoded, and any query or fragment is put
     * back. Example: an online URI ending in "/x/original/?t=1" with local path
     * "/data/p/original/img/a b.png" gives ".../x/original/img/a%20b.png?t=1". It returns null
     * when either input is empty or any check fails.
     */
    static String resolveOriginalFolderUri(String originalFolderUri, String localPath) {
        if (TextUtils.isEmpty(originalFolderUri) || TextUtils.isEmpty(localPath)) {
            return null;
        }

        String uri = originalFolderUri;
        String suffix = "";
        final int queryOrFragment = indexOfQueryOrFragment(uri);
        if (queryOrFragment >= 0) {
            suffix = uri.substring(queryOrFragment);
            uri = uri.substring(0, queryOrFragment);
        }
        // Trailing slashes are dropped so "…/original/" and "…/original" both pass the check
        // below.
        while (uri.endsWith("/")) {
            uri = uri.substring(0, uri.length() - 1);
        }
        if (!uri.endsWith(ORIGINAL_DIR)) {
            return null;
        }

        // Backslashes become slashes before splitting. lastIndexOf picks the innermost
        // "/original/" when the path contains several.
        final String normalized = normalizeLocalPath(localPath).replace('\\', '/');
        final int markerIndex = normalized.lastIndexOf(ORIGINAL_DIR + "/");
        if (markerIndex < 0) {
            return null;
        }
        String relativePath = normalized.substring(markerIndex + ORIGINAL_DIR.length() + 1);
        // Drops extra slashes left by a doubled separator such as "original//a.png".
        while (relativePath.startsWith("/")) {
            relativePath = relativePath.substring(1);
        }
        // An empty remainder, or one ending in a slash, names a folder rather than a file.
        if (TextUtils.isEmpty(relativePath) || relativePath.endsWith("/")) {
            return null;
        }

        final int fileNameStart = relativePath.lastIndexOf('/') + 1;
        // The file name needs a dot after its first character. "a.png" passes, while ".png" and
        // "readme" give null.
        if (relativePath.substring(fileNameStart).lastIndexOf('.') <= 0) {
            return null;
        }

        final StringBuilder encoded = new StringBuilder(uri);
        for (String segment : relativePath.split("/")) {
            // Empty, "." or ".." segments make the whole result null, so the built URI always
            // stays below the /original folder.
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                return null;
            }
            encoded.append('/').append(Uri.encode(segment));
        }
        encoded.append(suffix);
        return encoded.toString();
    }

    /**
     * Returns the earlier of '?' and '#', or -1 when neither occurs.
     */
    private static int indexOfQueryOrFragment(String uri) {
        final int queryIndex = uri.indexOf('?');
        final int fragmentIndex = uri.indexOf('#');
        if (queryIndex < 0) {
            return fragmentIndex;
        }
        if (fragmentIndex < 0) {
            return queryIndex;
        }
        return Math.min(queryIndex, fragmentIndex);
    }


    private void initDownloader(Context context, OnLoadFinishedListener listener) {
        mDownloader = new OnlineMediaDownloader(toDownloadPaths);
        mDownloader.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloadError(Exception e) {
                // The message is URL-decoded before it is shown, since it may hold an encoded
                // address.
                Toast.makeText(context, Uri.decode(e.getMessage()), Toast.LENGTH_SHORT).show();
                downloadProgress.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }

            @Override
            public void onDownload(MediaPath path, String downloadUrl, int process) {

            }

            @Override
            public void onDownloadSuccess(MediaPath path, String downloadUrl, String savePath) {
                // Rewriting the path and availability is what lets updateMaterialSource and media
                // refreshes pick up the local file.
                path.setPath(savePath);
                path.setAvailable(true);

                //如果下载的是字体
                if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.contains(FONT_URL))
                    TextFontManager.getInstance(AppContext.context).addFont(savePath);
            }

            @Override
            public void onDownloadCancel() {
                Toast.makeText(context, "Download Cancel", Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }

            @Override
            public void onDownloadAllFinish() {
                // Materials are reloaded before the progress view is hidden and the caller is told
                // loading is done.
                updateMaterialSource();
                downloadProgress.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }
        });
    }

    /**
     * 将此前load时下载好的资源回显到画布上
     */
    final void updateMaterialSource() {
        //更新字体
        TextFontManager fontManager = TextFontManager.getInstance(AppContext.context);
        // Iterates a copy, so changes to toMaterials during the loop do not disturb iteration.
        ArrayList<BaseMaterial> materials = new ArrayList<>(toMaterials);
        for (BaseMaterial material : materials) {
            if (material instanceof TextMaterial) {
                //加载字体
                String fontName = ((TextMaterial) material).getFontName();
                // A font name unknown to the manager leaves the material's current font in place.
                FontRes res = fontManager.getRes(fontName);
                if (res != null) {
                    ((TextMaterial) material).setTypeface(res.getFontTypeface(), res.getName());
                }
                if (textTextureLoader != null) {
                    // No callback is given, so this reload does not call updateMaterialSource
                    // again.
                    textTextureLoader.loadTextures((TextMaterial) material, null);
                }
            } else {
                //加载除了文字外的画面资源
                MediaPart mediaPart = material.getMediaPart();
                if (mediaPart != null) {
                    // Refreshes the part's handler so it reloads from the path rewritten on
                    // download success.
                    if (mediaPart.getMediaData() instanceof media.ImageMediaData) ((media.ImageMediaData) mediaPart.getMediaData()).refresh();
                }

            }
        }
        if (listener != null) {
            // complete() is posted to the handler's thread instead of being called on the thread
            // that finished loading.
            handler.post(() -> {
                listener.complete();
            });
        }
    }

    /**
     * 直接下载
     */
    public void downloadDirectly(Context context, OnLoadFinishedListener listener) {
        // With nothing queued, no downloader is created and the progress view never appears.
        if (toDownloadPaths.isEmpty()) {
            if (listener != null) {
                listener.onLoadFinished();
            }
            return;
        }
        initDownloader(context, listener);
        downloadProgress.setVisibility(View.VISIBLE);
        mDownloader.download();
    }


    /**
     * 是否下载
     */
    public boolean needDownload() {
        // True when at least one path was queued during the visit.
        return toDownloadPaths.size() > 0;
    }

    /**
     * 针对滤镜《需要下载介质》的材料进行下载检测
     *
     * @param filterMaterial 滤镜材料
     */
    @Override
    public void onFilterMaterial(FilterMaterial filterMaterial) {
        // Queues the filter's path when it is marked available but missing on disk. Duplicates are
        // found with List.contains, so only equal entries are skipped, not other objects naming
        // the same file.
        MediaPart mediaPart = filterMaterial.getMediaPart();
        if (mediaPart != null) {
            MediaPath mediaPath = mediaPart.getMediaPath();
            if (mediaPath.isAvailable() && !mediaPath.existLocal()) {
                if (!toDownloadPaths.contains(mediaPath)) {
                    toDownloadPaths.add(mediaPath);
                }
            }
        }
    }

    @Override
    public void onPIPWrapper(PipMaterial pipWrapper) {

    }

    /**
     * 检查艺术字特效的在线资源进行下载
     *
     * @param shapeDecor 艺术字特效
     */
    @Override
    public void onShapeDecor(ShapeDecorMaterial shapeDecor) {
        // Only a FrameShapeStyle carries a media file; other styles need no download.
        BaseShapeStyle shapeStyle = shapeDecor.getShapeStyle();
        if (shapeStyle instanceof FrameShapeStyle) {
            FrameShapeStyle frameShapeStyle = (FrameShapeStyle) shapeStyle;
            MediaPath mediaPath = frameShapeStyle.getMediaPath();
            if (mediaPath.isAvailable() && !mediaPath.existLocal()) {
                if (!toDownloadPaths.contains(mediaPath)) {
                    toDownloadPaths.add(mediaPath);
                }
            }
        }
    }

    /**
     * 确保待处理的网络/扩展图片文字材质下载
     *
     * @param textMaterial 文字材料
     */
    @Override
    public void onTextMaterial(TextMaterial textMaterial) {
        if (textTextureLoader != null) {
            // The texture loader may add entries to both queues. The callback given to
            // loadTextures reloads all collected materials.
            textTextureLoader.downloadTextures(textMaterial, toDownloadPaths, toMaterials);
            textTextureLoader.loadTextures(textMaterial, () -> updateMaterialSource());
        }

        String fontName = textMaterial.getFontName();
        if (!TextUtils.isEmpty(fontName)) {
            FontRes res = TextFontManager.getInstance(AppContext.context).getRes(fontName);
            if (res != null) {
                // Asset fonts and fonts without a local file path are never downloaded. The online
                // address is the font prefix plus the font name, and the target is the font's
                // local path.
                if (res.getResType() != FontRes.ResType.ASSERT && res.getLocalFilePath() != null) {
                    File file = new File(res.getLocalFilePath());
                    if (!file.exists()) {
                        String onlinePath = FONT_URL + fontName;
                        MediaPath mediaPath = new MediaPath(res.getLocalFilePath());
                        mediaPath.setOnlineUri(onlinePath);
                        toDownloadPaths.add(mediaPath);
                        toMaterials.add(textMaterial);
                    }
                }
            }
        }
    }

    /**
     * 确保待处理的网络/扩展图片文字材质下载
     *
     * @param textureMaterial 上傳的圖片材料
     */
    @Override
    public void onTextureMaterial(TextureMaterial textureMaterial) {
        // Queues only http or https sources. When the online URI is an /original folder, the
        // download address is built from the local path. Otherwise the MediaPath itself is
        // downloaded from its online URI.
        MediaPart mediaPart = textureMaterial.getTextureMediaPart();
        if (mediaPart != null) {
            MediaPath mediaPath = mediaPart.getMediaPath();
            if (mediaPath != null) {
                if (mediaPath.isAvailable() && !mediaPath.existLocal()) {
                    Log.i("MyData", " mediaPath " + mediaPath.getPath() + " onlineUri " + mediaPath.getOnlineUri());
                    String onlineUri = mediaPath.getOnlineUri();
                    if (!TextUtils.isEmpty(onlineUri)) {
                        final String normalizedUri = onlineUri.trim();
                        if (!normalizedUri.startsWith("http://") && !normalizedUri.startsWith("https://")) {
                            return;
                        }

                        final String localPath = mediaPath.getPath();
                        if (TextUtils.isEmpty(localPath)) {
                            return;
                        }
                        String originalFolderUri = resolveOriginalFolderUri(normalizedUri, localPath);
                        // When a file address is resolved, a separate MediaPath with the same
                        // local path carries it. The material's own MediaPath and its online URI
                        // are left unchanged.
                        MediaPath downloadPath = mediaPath;
                        if (originalFolderUri != null) {
                            downloadPath = new MediaPath(localPath);
                            downloadPath.setOnlineUri(originalFolderUri);
                        }
                        // A material visited twice is still reloaded only once.
                        if (!toMaterials.contains(textureMaterial)) {
                            toMaterials.add(textureMaterial);
                        }
                        // Deduplicated by local target, so textures that share one file download
                        // it only once.
                        if (!containsSameTarget(downloadPath)) {
                            toDownloadPaths.add(downloadPath);
                        }
                    }
                }
            }
        }
    }


    /**
     * Works like downloadDirectly but asks the user first. buttonPressed records whether OK or
     * Cancel was pressed, so the dismiss listener reports finished only when the dialog closes
     * without either button. Each path therefore produces a single onLoadFinished.
     */
    public void popDownloadBox(Context context, OnLoadFinishedListener listener) {
        if (toDownloadPaths.isEmpty()) {
            if (listener != null) {
                listener.onLoadFinished();
            }
            return;
        }
        initDownloader(context, listener);
        DownloadDialog dialog = new DownloadDialog(context);
        AtomicBoolean buttonPressed = new AtomicBoolean(false);
        dialog.setOkListener(view -> {
            downloadProgress.setVisibility(View.VISIBLE);
            // After OK, onLoadFinished comes from the download callbacks instead of from the
            // dialog.
            mDownloader.download();
            dialog.dismiss();
            buttonPressed.set(true);
        });
        dialog.setCancelListener(view -> {
            dialog.dismiss();
            buttonPressed.set(true);
            if (listener != null) {
                listener.onLoadFinished();
            }
        });
        dialog.setDismissListener(dialogInterface -> {
            if (!buttonPressed.get()) {
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }
        });
    }


    /**
     * This listener receives complete() after updateMaterialSource has reloaded the collected
     * materials.
     */
    public void setListener(OnlineSearcherListener listener) {
        this.listener = listener;
    }

    public interface OnlineSearcherListener {
        void complete();
    }

    /**
     * Called whenever loading ends: nothing to download, cancel in the dialog or progress view, a
     * download error, or all downloads finished.
     */
    public interface OnLoadFinishedListener {
        void onLoadFinished();
    }

}
