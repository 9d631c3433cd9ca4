/*
 * Builds preview image URLs from a remote XML config. readPreviewMediaPaths fetches the config
 * over HTTP and collects the text of every preview_media_path element, and buildPreviewUrls joins
 * each collected path's last segment onto a folder URL. Both rely on toAbsoluteUrl to resolve
 * relative paths against a base URL. No state is kept between calls, and network or parse errors
 * surface as empty lists rather than exceptions.
 */
package biz.renvania.directuslib.directus.material;

import android.text.TextUtils;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import mobi.alriro.collagequick.utils.ServerHosts;

public final class PosterPreviewResolver {
    private PosterPreviewResolver() {
    }

    /**
     * Returns an empty list when there is no folder or no paths, so callers never get null.
     */
    public static List<String> buildPreviewUrls(String folderPath, String baseUrl, List<String> previewMediaPaths) {
        if (TextUtils.isEmpty(folderPath) || previewMediaPaths == null || previewMediaPaths.isEmpty()) {
            return Collections.emptyList();
        }

        // The folder URL has its trailing slash removed so the "/" added below is not doubled.
        String folderUrl = toAbsoluteFolderUrl(folderPath, baseUrl);
        List<String> previewUrls = new ArrayList<>();
        for (String mediaPath : previewMediaPaths) {
            if (TextUtils.isEmpty(mediaPath)) {
                continue;
            }
            String resolvedPath = mediaPath;
            if (!resolvedPath.startsWith("http://") && !resolvedPath.startsWith("https://")) {
                int lastSlash = resolvedPath.lastIndexOf('/');
                if (lastSlash >= 0 && lastSlash < resolvedPath.length() - 1) {
                    resolvedPath = resolvedPath.substring(lastSlash + 1);
                }
                if (!TextUtils.isEmpty(resolvedPath)) {
                    previewUrls.add(folderUrl + "/" + resolvedPath);
                }
            } else {
                // Absolute URLs are used as they are and ignore the folder.
                previewUrls.add(resolvedPath);
            }
        }
        return previewUrls;
    }

    private static String normalizeBaseUrl(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        // The trailing slash lets toAbsoluteUrl concatenate without a separator. An empty base
        // yields an empty prefix, leaving just the path.
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public static List<String> readPreviewMediaPaths(String configPath, String baseUrl) {
        if (TextUtils.isEmpty(configPath)) {
            return Collections.emptyList();
        }

        String configUrl = toAbsoluteUrl(configPath, baseUrl);
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        List<String> mediaPaths = new ArrayList<>();

        try {
            // The absolute config URL is passed through ServerHosts.map before the connection is
            // opened.
            URL url = new URL(ServerHosts.map(configUrl));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Any status other than 200 returns an empty list before parsing starts.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return Collections.emptyList();
            }

            inputStream = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // The element is matched by name at any nesting depth.
                    if ("preview_media_path".equals(name)) {
                        // nextText moves the parser onto the end tag. Whitespace-only text passes
                        // the check and is added as an empty string, which buildPreviewUrls later
                        // skips.
                        String text = parser.nextText();
                        if (!TextUtils.isEmpty(text)) {
                            mediaPaths.add(text.trim());
                        }
                    }
                }
                event = parser.next();
            }
        } catch (Exception ignored) {
            return Collections.emptyList();
        } finally {
            // The finally block also runs on the early returns, so the stream is closed and the
            // connection released on every path.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return mediaPaths;
    }

    public static String toAbsoluteFolderUrl(String path, String baseUrl) {
        String absolute = toAbsoluteUrl(path, baseUrl);
        if (absolute.endsWith("/")) {
            return absolute.substring(0, absolute.length() - 1);
        }
        return absolute;
    }

    public static String toAbsoluteUrl(String path, String baseUrl) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Absolute URLs bypass the base entirely.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }

        String normalizedBase = normalizeBaseUrl(baseUrl);
        String normalizedPath = path;
        if (normalizedPath.startsWith("/")) {
            normalizedPath = normalizedPath.substring(1);
        }
        return normalizedBase + normalizedPath;
    }
}
