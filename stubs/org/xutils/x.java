/*
 * Stand-in for xUtils3's entry point x (org.xutils:xutils is not served here). x.http().get
 * downloads a url to RequestParams' save path on a background thread (HttpURLConnection) and
 * reports progress and the result on the main thread; x.image().bind shows a picture from a url in
 * an ImageView (through Glide).
 */
package org.xutils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class x {
    private static final HttpManager HTTP = new HttpManager();
    private static final ImageManager IMAGE = new ImageManager();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    public static class HttpManager {
        private final ExecutorService executor = Executors.newFixedThreadPool(3);
        private final Handler main = new Handler(Looper.getMainLooper());

        // Downloads params' url into its save file; the callback gets the file.
        @SuppressWarnings("unchecked")
        public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
            final Callback.ProgressCallback<T> progress = callback instanceof Callback.ProgressCallback
                    ? (Callback.ProgressCallback<T>) callback : null;
            if (progress != null) {
                progress.onWaiting();
            }
            final boolean[] cancelled = {false};
            final Future<?> task = executor.submit(() -> {
                File target = new File(params.getSaveFilePath());
                HttpURLConnection connection = null;
                try {
                    if (progress != null) {
                        main.post(progress::onStarted);
                    }
                    connection = (HttpURLConnection) new URL(params.getUri()).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + params.getUri());
                    }
                    long total = connection.getContentLengthLong();
                    long current = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            if (cancelled[0]) {
                                throw new Callback.CancelledException("cancelled");
                            }
                            out.write(buffer, 0, n);
                            current += n;
                            if (progress != null) {
                                final long now = current;
                                main.post(() -> progress.onLoading(total, now, true));
                            }
                        }
                    }
                    main.post(() -> {
                        // Whatever result type the callback declares, it is handed the downloaded
                        // File; xUtils3 instead converts the response to the callback's result
                        // type, such as a String, and saves to a file only for a File result.
                        callback.onSuccess((T) target);
                        callback.onFinished();
                    });
                } catch (Callback.CancelledException e) {
                    target.delete();
                    main.post(() -> {
                        callback.onCancelled(e);
                        callback.onFinished();
                    });
                } catch (Exception e) {
                    target.delete();
                    main.post(() -> {
                        // isOnCallback is always false here, and an exception thrown from
                        // onSuccess is not routed to onError; in xUtils3 such an exception reaches
                        // onError with isOnCallback true.
                        callback.onError(e, false);
                        callback.onFinished();
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            });
            return new Callback.Cancelable() {
                @Override
                public void cancel() {
                    cancelled[0] = true;
                    task.cancel(false);
                }

                @Override
                public boolean isCancelled() {
                    return cancelled[0];
                }
            };
        }
    }

    public static class ImageManager {
        // Shows the picture at url in view, with the options' rounded corners.
        public void bind(ImageView view, String url, ImageOptions options) {
            if (options != null && options.getRadius() > 0) {
                Glide.with(view).load(url).transform(new RoundedCorners(options.getRadius())).into(view);
            } else {
                Glide.with(view).load(url).into(view);
            }
        }
    }
}
