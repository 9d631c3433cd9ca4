/*
 * Removes the background from a CutImage's source picture with an on-device segmentation model and
 * saves the foreground as a PNG in a private ".cut" cache folder. ini must run first to set the
 * context and the cache folder. startCut scales the input, picks a DeepLabProcessor or a
 * SegmentationTask, downloads the model if it is missing, and blocks on a latch. The latch is
 * released by the task listener or by a failed download. On success the listener records the
 * original and cut paths on the CutImage. release cancels any running task and empties the cache
 * folder; the boolean overload makes that cleanup optional.
 */
package mobi.alriro.collagequick.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import app.processor.DeepLabProcessor;
import app.segment.BaseTask;
import app.segment.ImageUtils;
import app.segment.ModelFile;
import app.segment.SegmentationTask;

import biz.renvania.ffplayerlibx.RenderManager;
import biz.renvania.ffplayerlibx.medias.base.DecodedMedia;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import mobi.alriro.ffplayerlib.player.AppContext;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.materials.CutImage;

import factory.MediaItemFactory;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class ImageSegmentHelper {
    private Context context;
    /**
     * Holds the running task; each listener outcome sets it back to null, which is how release
     * tells whether anything is left to cancel.
     */
    private SegmentationTask removeBackground;

    private String dirCache;

    /**
     * Deletes only direct children, and File.delete fails silently on non-empty subfolders, so
     * those remain.
     */
    private void deleteCache(String path) {
        File cache = new File(path);
        File[] files = cache.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void ini(Context context) {
        this.context = context;
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        File dirPictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dirPictures == null) {
            dirPictures = context.getFilesDir();
        }
        // The trailing slash lets onFinish append a file name directly.
        dirCache = dirPictures.getAbsolutePath() + "/.cut/";
        File cache = new File(dirCache);
        if (!cache.exists()) {
            cache.mkdirs();
        }
    }

    /**
     * Always cancels the task and clears the cache, the same as release(true).
     */
    public void release() {
        if (removeBackground != null) {
            removeBackground.cancel();
            removeBackground = null;
        }
        if (dirCache != null) {
            deleteCache(dirCache);
        }
    }

    /**
     * Blocks the calling thread on the latch until segmentation ends or the model download fails.
     * Returns false early when the part, its decoded source or its path is missing.
     */
    public boolean startCut(CutImage cutImage, Handler uiHandler) {
        MediaPart mediaPart = cutImage.getMediaPart();
        if (mediaPart == null) return false;
        DecodedMedia decodeMedia = null;
        // Only DecodedMedia sources can be cut; any other source leads to an early false.
        if (mediaPart.getMediaSource() instanceof DecodedMedia) {
            decodeMedia = mediaPart.getMediaSource();
        }
        if (decodeMedia == null) return false;

        MediaPath mediaPath = mediaPart.getMediaPath();
        if (mediaPath == null) return false;
        String realPath = mediaPath.getPath();
        Uri uri = Uri.parse(realPath);
        if (uri.getScheme() == null) {
            uri = Uri.parse("file://" + realPath);
        }

        int iw = decodeMedia.getWidth();
        int ih = decodeMedia.getHeight();
        Point point = new Point(iw, ih);
        // measureSize may overwrite point; the next line then recomputes the height from the
        // measured width and the original aspect ratio.
        RenderManager.getInstance().measureSize(realPath, point);
        // 按原图宽高比计算高度，并缩放图片尺寸
        point.y = (int) (point.x / ((float) iw / ih));
        int maxPx = point.x > point.y ? point.x : point.y;
        float factor = CollageQuickApplication.isMiddleMemoryDevice ? 1280f : 1880f;
        if(CollageQuickApplication.isLowMemoryDevice) {
            factor = 720f;
        }
        float zoom = 1;

        // Example with the 1880 limit: 2000x1500 gives zoom 0.94 and a size of 1880x1410. The
        // low-memory limit of 720 overrides the middle-memory 1280 when both flags are set.
        if (maxPx > factor) {
            zoom = factor / maxPx;
            point.x *= zoom;
            point.y *= zoom;
        }
        // A single count: whichever of onFinish, onFailure or the download failure fires first
        // releases startCut.
        CountDownLatch latch = new CountDownLatch(1);
        BaseTask.TaskListener listener = new BaseTask.TaskListener() {
            @Override
            public void onStartRatiocination() {
            }

            @Override
            public void onRunRatiocination(int index, int total) {
            }

            @Override
            public void onFinish() {
                Bitmap bitmap = removeBackground.getResult();
                if (bitmap == null) {
                    removeBackground = null;
                    latch.countDown();
                    return;
                }
                String path = null;

                path = dirCache + System.currentTimeMillis() + ".png";

                Uri uri = Uri.parse("file://" + path);
                try {
                    OutputStream outputStream;
                    outputStream = context.getContentResolver().openOutputStream(uri);
                    if (!bitmap.isRecycled()) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    }
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    removeBackground = null;
                    latch.countDown();
                    return;
                } finally {
                    // The result bitmap is recycled in every outcome, including a failed write, so
                    // it cannot be used after this callback.
                    bitmap.recycle();
                }
                // Reached only after a successful write; the CutImage then points at the saved PNG
                // and keeps the original path.
                cutImage.setOriPath(mediaPath);
                cutImage.setCutPath(MediaItemFactory.createMediaPath(path));
                removeBackground = null;
                latch.countDown();
            }

            @Override
            public void onFailure() {
                removeBackground = null;
                latch.countDown();
            }
        };

        // DeepLab is used when ImageUtils reports support for it, otherwise the generic
        // SegmentationTask; both read the local file path.
        if (ImageUtils.supportsDeepLab(context)) {
            removeBackground = new DeepLabProcessor(listener, uri.getPath());
        } else {
            removeBackground = new SegmentationTask(listener, uri.getPath());
        }
        // The task gets the scaled size, and AppContext.imageLoader decodes the source at the
        // requested width and height.
        removeBackground.setSize(point.x, point.y).setBitmapLoader((path, w, h) -> {
            return AppContext.imageLoader.loadBitmap(path, w, h);
        });
        if (removeBackground.isReady()) {
            removeBackground.run();
        } else {
            //模型未下载，开始下载
            removeBackground.download(context, new ModelFile.DownloadListener() {
                @Override
                public void onStartDownload(ModelFile modelFile) {
                }

                @Override
                public void onDownloading(ModelFile modelFile) {

                }

                @Override
                public void onSucceed(ModelFile modelFile) {
                    // After the download, the task starts from this callback while startCut is
                    // still waiting on the latch.
                    removeBackground.run();
                }

                @Override
                public void onFailure(ModelFile modelFile) {
                    // Releases startCut right away; the failure toast is shown through uiHandler
                    // rather than from this callback.
                    latch.countDown();
                    uiHandler.post(() -> {
                        Toast.makeText(CollageQuickApplication.context, R.string.download_fail, Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void downloadProgress(ModelFile modelFile, long progress) {
                }
            });
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt while waiting surfaces as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
        return cutImage.useCutImage();
    }

    /**
     * Like release() but keeps the saved PNGs when cleanCahe is false, so cut paths already set on
     * CutImage objects stay valid.
     */
    public void release(boolean cleanCahe) {
        if (removeBackground != null) {
            removeBackground.cancel();
            removeBackground = null;
        }
        if (dirCache != null && cleanCahe) {
            deleteCache(dirCache);
        }

    }

}
