/*
 * Packages a poster draft as a template export. When create mode is on, a save copies the draft's
 * highest-numbered template entry and the asset files into a timestamped export folder, writes a
 * cover or preview images and a readme.xml, zips the tree in two stages, and uploads the outer zip
 * to attach it to the poster held in uploadedPoster. Static state links the calls: init sets
 * isCreateMode and ExportTemplateFolder, pushTemplateData supplies the TemplateData that drives
 * the save, and the upload runs only when uploadedPoster has an id. readTemplateDataFromXml reads
 * the readme fields back, and GetImageCountFromInputs counts material paths outside the poster
 * assets folder.
 */
package mobi.alriro.collagequick.mementos.tm;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import biz.renvania.directuslib.directus.Directus;
import biz.renvania.directuslib.directus.model.Poster;
import biz.renvania.directuslib.directus.response.DirectusResponse;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mobi.alriro.collagequick.application.CollageQuickApplication;
import mobi.alriro.collagequick.mementos.ProjectDraftX;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <h3>模板制作器</h3>
 */
public class TemplateMaker {
    private static final String TAG = "TemplateMaker";
    /**
     * Passed to Directus.getInstance on each resource-package upload.
     */
    private final static String DIRECTUS_BASE_URL = "https://material.example/";
    /**
     * Poster that the uploaded zip is linked to; while it is null or has no id, saveATemplate
     * keeps the export folder on disk instead of deleting it.
     */
    public static Poster uploadedPoster;
    /**
     * Set to true only by init and read by both startSaveTemplate overloads; volatile makes that
     * write visible across threads.
     */
    public static volatile boolean isCreateMode = false;

    /**
     * Null until init runs; saveATemplate builds every export folder path from it.
     */
    public static String ExportTemplateFolder;
    /**
     * Used both as the DCIM folder that init creates and as the substring that
     * GetImageCountFromInputs uses to exclude asset images.
     */
    public static String PosterAssetsFolder = "PosterAssets939";
    /**
     * Set by pushTemplateData; saveATemplate returns at once while this or its draftX is null.
     */
    public static TemplateData templateData = null;

    /**
     * Turns on create mode and makes sure the export and asset folders exist; mkdirs results are
     * not checked, so a failed create goes unnoticed here.
     */
    public static void init() {
        isCreateMode = true;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        ExportTemplateFolder = dir.getAbsolutePath() + "/Quick Grid/Export";
        File file = new File(ExportTemplateFolder);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }

            File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File assetsDir = new File(pictureDir.getAbsolutePath() + "/Quick Grid/" + PosterAssetsFolder);
            if (!assetsDir.exists()) {
                assetsDir.mkdirs();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void pushTemplateData(TemplateData data) {
        templateData = data;
    }


    /**
     * Runs the save on a new thread because it copies files, zips and makes a blocking network
     * call; the toast is posted through handler so it shows on that handler's thread, after
     * saveATemplate returns whether or not anything was saved.
     */
    public static void startSaveTemplate(Context context, Handler handler, List<Uri> shareUris) {
        if (isCreateMode) {
            new Thread(() -> {
                saveATemplate(context, shareUris);
                handler.post(() -> {
                    Toast.makeText(context, "海报模板已保存", Toast.LENGTH_SHORT).show();
                });
            }).start();
        }
    }

    /**
     * Wraps the Uri in a one-element list, so saveCoverOrPreview stores it as the cover rather
     * than as a numbered preview.
     */
    public static void startSaveTemplate(Context context, Handler handler, Uri shareUri) {
        if (isCreateMode) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Uri> shareUris = new ArrayList<>();
                    shareUris.add(shareUri);
                    saveATemplate(context, shareUris);
                    handler.post(() -> {
                        Toast.makeText(context, "海报模板已保存", Toast.LENGTH_SHORT).show();
                    });
                }
            }).start();
        }
    }


    /**
     * 导出封面图片和资产集
     *
     * @param context     上下文
     * @param previewUris 预览图片Uri列表
     */
    public static void saveATemplate(Context context, List<Uri> previewUris) {
        if (templateData == null || templateData.draftX == null) {
            return;
        }
        final String templateFolder = templateData.draftX.getDraftPath();
        File posterDir = new File(templateFolder);

        // list() returns null when the draft path is not a readable directory; both null and empty
        // stop the save.
        String[] list = posterDir.list();
        if (list == null || list.length == 0) {
            return;
        }

        List<String> fileNames = new ArrayList<>();
        Collections.addAll(fileNames, list);

        // Names that both parse as integers sort numerically, others by string order, so ["1",
        // "10", "9"] sorts to 1, 9, 10 and lastName below is "10".
        Collections.sort(fileNames, (n1, n2) -> {
            try {
                return Integer.compare(Integer.parseInt(n1), Integer.parseInt(n2));
            } catch (NumberFormatException e) {
                return n1.compareTo(n2);
            }
        });

        String lastName = fileNames.get(fileNames.size() - 1);

        String fullTemplateDir = templateFolder + "/" + lastName;

        // The timestamp has one-second resolution, so the thread id is appended to keep saves
        // within the same second in separate export folders.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String folderName = timeStamp + "_" + Thread.currentThread().getId();

        String folderPath = ExportTemplateFolder + "/" + folderName;
        File targetFolder = new File(folderPath);
        if (!targetFolder.exists()) {
            targetFolder.mkdirs();
        }

        // Resulting layout: targetFolder/magazines holds readme.xml, the cover or preview folder
        // and src.zip; targetFolder/src holds assets and template. The preview folder is created
        // later and only when several Uris are given.
        File rootFolder = new File(targetFolder, "magazines");
        File previewFolder = new File(rootFolder, "preview");
        rootFolder.mkdirs();

        File srcFolder = new File(targetFolder, "src");
        File assetsFolder = new File(srcFolder, "assets");
        srcFolder.mkdirs();
        assetsFolder.mkdirs();

        File templateDir = new File(fullTemplateDir);
        File destTemplateDir = new File(srcFolder, "template");
        copyFile(templateDir, destTemplateDir);

        // Assets are copied flat into src/assets, with name clashes resolved by suffixes.
        copyAssetsToFolder(templateData.assets, assetsFolder);

        File readmeFile = new File(rootFolder, "readme.xml");
        // Returned paths are entry names inside magazines.zip, such as "magazines/preview/01.jpg",
        // and go into the readme.
        List<String> previewMediaPaths = saveCoverOrPreview(context, previewUris, rootFolder, previewFolder);

        // src is zipped first and placed inside magazines so the outer zip carries it.
        // zipDirectory deletes a partial zip on an IOException, so a failed zip stops the save
        // here, before the readme and the upload.
        File srcZip = new File(rootFolder, "src.zip");
        zipDirectory(srcFolder, srcZip, "src/");
        if (!srcZip.exists()) {
            return;
        }

        // Written into magazines before the outer zip is built, so the readme is part of
        // magazines.zip.
        saveReadmeXml(readmeFile, templateData, previewMediaPaths);

        // The outer zip sits beside magazines, not inside it, so it is not picked up while that
        // folder is zipped.
        File magazinesZip = new File(targetFolder, "magazines.zip");
        zipDirectory(rootFolder, magazinesZip, "magazines/");

        // The whole export folder is removed only after the upload returned a file id; otherwise
        // it stays on disk.
        if (attachResourcePackageToUploadedPoster(magazinesZip)) {
            deleteRecursively(targetFolder);
        }
    }

    /**
     * Uploads the zip and patches the poster's resource package. Returns true once the upload
     * yields an id, even if updatePoster returns null, in which case the local uploadedPoster is
     * left unchanged. After the try is entered, the finally block deletes the zip whether the
     * upload succeeded or failed; the early returns above leave it in place.
     */
    private static boolean attachResourcePackageToUploadedPoster(File magazinesZip) {
        if (uploadedPoster == null || uploadedPoster.getId() == null || uploadedPoster.getId().isEmpty()) {
            return false;
        }
        if (magazinesZip == null || !magazinesZip.exists()) {
            return false;
        }

        try {
            Directus directus = Directus.getInstance(CollageQuickApplication.context, DIRECTUS_BASE_URL);
            RequestBody requestFile = RequestBody.create(MediaType.get("application/zip"), magazinesZip);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", magazinesZip.getName(), requestFile);
            RequestBody folder = RequestBody.create(MediaType.get("text/plain"), magazinesZip.getName());
            // execute() is synchronous and blocks the calling thread; here that is the save worker
            // thread.
            Response<? extends DirectusResponse> response = directus.getClient()
                    .getApi()
                    .uploadFile(filePart, folder)
                    .execute();
            if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                // A data object that is not a Map throws ClassCastException, which the outer catch
                // logs before returning false.
                Map<?, ?> data = (Map<?, ?>) response.body().getData();
                Object idObj = data.get("id");
                if (idObj == null) {
                    Log.e(TAG, "uploadFile succeeded but response has no file id");
                    return false;
                }
                // String.valueOf turns a numeric or a string id into the text stored on the
                // poster.
                String resourcePackageId = String.valueOf(idObj);

                // A fresh Poster carrying only the resource package id is sent as the update body.
                Poster patchPoster = new Poster();
                patchPoster.setResourcePackage(resourcePackageId);
                Poster updatedPoster = directus.getPosterService().updatePoster(uploadedPoster.getId(), patchPoster);
                if (updatedPoster != null) {
                    uploadedPoster.setResourcePackage(resourcePackageId);
                }
                return true;
            }

            // The error body is read only to log it; a failure while reading it leaves it null.
            String errorBody = null;
            try {
                if (response.errorBody() != null) {
                    errorBody = response.errorBody().string();
                }
            } catch (IOException e) {
                //ignore
            }
            Log.e(TAG, "uploadFile failed: code=" + response.code() + ", message=" + response.message() + ", errorBody=" + errorBody);
        } catch (Exception e) {
            Log.e(TAG, "attachResourcePackageToUploadedPoster failed", e);
        } finally {
            if (magazinesZip.exists()) {
                boolean deleted = magazinesZip.delete();
                if (!deleted) {
                    Log.w(TAG, "magazines.zip delete failed: " + magazinesZip.getAbsolutePath());
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the file is missing or parsing throws. Only image_count, tag and scale are
     * read here, so width, height, pages and the other fields keep their defaults. Unparseable
     * numbers fall back to 0 and 1.0.
     */
    public static TemplateData readTemplateDataFromXml(File xmlFile) {
        if (xmlFile == null || !xmlFile.exists()) {
            return null;
        }

        TemplateData data = new TemplateData();
        // A separate pass over the same file; if it fails it yields an empty list, while this
        // parse may still succeed.
        data.previewMediaPaths = readPreviewMediaPathsFromReadme(xmlFile);

        try (FileInputStream fis = new FileInputStream(xmlFile)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fis, "UTF-8");

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, but it is only compared under START_TAG.
                String tagName = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("image_count".equals(tagName)) {
                            // nextText leaves the parser on the matching END_TAG, and the next()
                            // at the bottom of the loop moves past it.
                            String text = parser.nextText();
                            try {
                                data.imageCount = Integer.parseInt(text);
                            } catch (NumberFormatException e) {
                                data.imageCount = 0;
                            }
                        } else if ("tag".equals(tagName)) {
                            data.tagStr = parser.nextText();
                        } else if ("scale".equals(tagName)) {
                            String text = parser.nextText();
                            try {
                                data.scale = Float.parseFloat(text);
                            } catch (NumberFormatException e) {
                                data.scale = 1.0f;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            return data;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Collects trimmed, non-blank preview_media_path values in document order. A missing file
     * gives an empty list, and a parse error returns the paths collected so far.
     */
    public static List<String> readPreviewMediaPathsFromReadme(File xmlFile) {
        if (xmlFile == null || !xmlFile.exists()) {
            return new ArrayList<>();
        }

        List<String> paths = new ArrayList<>();
        try (FileInputStream fis = new FileInputStream(xmlFile)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fis, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG
                        && "preview_media_path".equals(parser.getName())) {
                    String value = parser.nextText();
                    if (value != null && !value.trim().isEmpty()) {
                        paths.add(value.trim());
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * 模板数据
     */
    public static class TemplateData implements java.io.Serializable {
        public int imageCount;
        public String tagStr;
        /**
         * Default of 1.0 matches the fallback used when a readme's scale does not parse.
         */
        public float scale = 1.0f;
        public int width;
        public int height;
        public int pages;
        public boolean isVideo;
        /**
         * Local file paths copied flat into src/assets during a save.
         */
        public List<String> assets = new ArrayList<>();
        /**
         * Filled only when reading a readme back; saving passes preview paths separately.
         */
        public List<String> previewMediaPaths = new ArrayList<>();
        public String displayName;       // 模版展示名称
        public String internalName;      // 模版内部名称
        public transient ProjectDraftX draftX; // not kept in the upload dialog's saved state
    }

    /**
     * 使用 NIO 通道复制单个文件
     */
    private static void copyFile(File src, File dest) {
        // Copies with one transferFrom call. Errors are printed and swallowed, so callers carry on
        // with the next step.
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();

            // 通过通道直接传输文件内容
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 务必按顺序关闭流
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制一组本地文件路径到目标目录（不创建子文件夹）。
     */
    private static void copyAssetsToFolder(List<String> assetPaths, File targetFolder) {
        // Skips blank paths and anything that is not an existing regular file.
        if (assetPaths == null || assetPaths.isEmpty()) {
            return;
        }

        for (String assetPath : assetPaths) {
            if (assetPath == null || assetPath.trim().isEmpty()) {
                continue;
            }
            File srcFile = new File(assetPath);
            if (!srcFile.exists() || !srcFile.isFile()) {
                continue;
            }

            String sourceName = srcFile.getName();
            File destFile = new File(targetFolder, sourceName);
            int counter = 1;
            // Adds a counter suffix until the name is free: if a.png exists, the copy tries
            // a_1.png, then a_2.png. Because dot must be greater than 0, a name such as ".nomedia"
            // becomes ".nomedia_1".
            while (destFile.exists()) {
                int dot = sourceName.lastIndexOf('.');
                if (dot > 0) {
                    String namePart = sourceName.substring(0, dot);
                    String extPart = sourceName.substring(dot);
                    destFile = new File(targetFolder, namePart + "_" + counter + extPart);
                } else {
                    destFile = new File(targetFolder, sourceName + "_" + counter);
                }
                counter++;
            }

            copyFile(srcFile, destFile);
        }
    }

    /**
     * Deletes children first because File.delete fails on a non-empty directory; failures are
     * logged, not thrown.
     */
    private static void deleteRecursively(File target) {
        if (target == null || !target.exists()) {
            return;
        }
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        if (!target.delete()) {
            Log.w(TAG, "delete failed: " + target.getAbsolutePath());
        }
    }

    /**
     * With exactly one Uri, it writes cover.<ext> into the magazines folder and returns an empty
     * list, so the readme gets no preview block. With several Uris, it writes preview/01.<ext>,
     * 02.<ext> and so on. Names follow list position, so [a, null, b] yields 01 and 03.
     */
    private static List<String> saveCoverOrPreview(Context context, List<Uri> previewUris, File coverFolder, File previewFolder) {
        List<String> previewMediaPaths = new ArrayList<>();
        if (previewUris == null || previewUris.isEmpty()) {
            return previewMediaPaths;
        }

        if (previewUris.size() == 1) {
            Uri singleUri = previewUris.get(0);
            if (singleUri == null) {
                return previewMediaPaths;
            }
            String ext = getExtensionFromUri(context, singleUri);
            String fileName = "cover" + (ext.isEmpty() ? "" : "." + ext);
            File dstFile = new File(coverFolder, fileName);
            copyUriToFile(context, singleUri, dstFile);
            return previewMediaPaths;
        }

        if (!previewFolder.exists()) {
            previewFolder.mkdirs();
        }

        for (int i = 0; i < previewUris.size(); i++) {
            Uri uri = previewUris.get(i);
            if (uri == null) {
                continue;
            }

            String ext = getExtensionFromUri(context, uri);
            // Zero-padded to two digits: position 1 gives "01", 12 gives "12", 100 gives "100".
            String fileName = String.format(Locale.getDefault(), "%02d", i + 1) + (ext.isEmpty() ? "" : "." + ext);
            File dstFile = new File(previewFolder, fileName);
            copyUriToFile(context, uri, dstFile);
            // The prefix matches the entry name that zipDirectory gives this file in magazines.zip
            // using the "magazines/" prefix.
            previewMediaPaths.add("magazines/preview/" + fileName);
        }
        return previewMediaPaths;
    }

    /**
     * 从 Uri 中获取文件扩展名（例如 jpg、png 等）
     */
    private static String getExtensionFromUri(Context context, Uri uri) {
        String extension = null;
        // For content Uris, the extension comes from the resolver's MIME type, so "image/png"
        // gives "png".
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            String type = cr.getType(uri);
            if (type != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
        } else {
            // Other schemes are treated as file paths, and the extension is taken from the
            // equivalent file URL.
            String fileUrl = Uri.fromFile(new File(uri.getPath())).toString();
            extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        }
        // Fallback when the first lookup gives nothing: the text after the last dot in the path.
        // The method returns "" rather than null.
        if (extension == null || extension.isEmpty()) {
            String path = uri.getPath();
            if (path != null && path.contains(".")) {
                extension = path.substring(path.lastIndexOf(".") + 1);
            }
        }
        return extension != null ? extension : "";
    }

    /**
     * 将指定 Uri 的内容拷贝到目标文件
     */
    private static void copyUriToFile(Context context, Uri uri, File destFile) {
        // FileOutputStream creates or truncates destFile before the null check, so a null stream
        // leaves an empty file behind.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(destFile)) {
            if (in == null) {
                return;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 转义 XML 文本中的特殊字符
     */
    private static String escapeXml(String text) {
        // The ampersand must be replaced first. Otherwise "<" would turn into "&lt;" and then into
        // "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Builds the XML by string concatenation. Only the tag is escaped; preview paths are written
     * as they are. The preview block is left out when the list is empty, which
     * readPreviewMediaPathsFromReadme then reads back as an empty list.
     */
    private static void saveReadmeXml(File readmeFile, TemplateData data, List<String> previewMediaPaths) {

        if (data == null) {
            return;
        }

        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xmlBuilder.append("<template_info>\n");
        xmlBuilder.append("    <image_count>").append(data.imageCount).append("</image_count>\n");

        String safeTag = (data.tagStr != null) ? escapeXml(data.tagStr) : "";
        xmlBuilder.append("    <tag>").append(safeTag).append("</tag>\n");
        // Float text such as "1.0" parses back with Float.parseFloat in readTemplateDataFromXml.
        xmlBuilder.append("    <scale>").append(data.scale).append("</scale>\n");
        if (previewMediaPaths != null && !previewMediaPaths.isEmpty()) {
            xmlBuilder.append("    <preview_media_paths>\n");
            for (String path : previewMediaPaths) {
                if (path == null || path.trim().isEmpty()) {
                    continue;
                }
                xmlBuilder.append("        <preview_media_path>").append(path).append("</preview_media_path>\n");
            }
            xmlBuilder.append("    </preview_media_paths>\n");
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String createTime = sdf.format(new Date());
        xmlBuilder.append("    <create_time>").append(createTime).append("</create_time>\n");
        xmlBuilder.append("</template_info>");

        try (FileOutputStream fos = new FileOutputStream(readmeFile)) {
            // getBytes uses the platform charset, which on Android is UTF-8, matching the
            // declaration above.
            fos.write(xmlBuilder.toString().getBytes());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 递归压缩文件夹
     *
     * @param sourceFolder 要压缩的源文件夹
     * @param zipFile      生成的 zip 文件
     * @param entryPrefix  压缩条目前缀，比如 "src/" 或 "magazines/"
     */
    private static void zipDirectory(File sourceFolder, File zipFile, String entryPrefix) {
        // A missing source creates no zip. An existing but empty source still gives a zip with no
        // entries.
        if (sourceFolder == null || !sourceFolder.exists()) {
            return;
        }

        byte[] buffer = new byte[8192];

        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {

            zipRecursively(sourceFolder, sourceFolder, entryPrefix, zos, buffer);

        } catch (IOException e) {
            e.printStackTrace();
            zipFile.delete();
        }
    }

    /**
     * Each entry name is entryPrefix plus the path relative to rootDir. For rootDir /x/src, file
     * /x/src/assets/a.png and prefix "src/", the substring is "/assets/a.png", which is trimmed to
     * "src/assets/a.png". The directory entry is written before recursing, so empty folders are
     * kept.
     */
    private static void zipRecursively(File rootDir, File currentFile, String entryPrefix,
                                       ZipOutputStream zos, byte[] buffer) throws IOException {

        File[] files = currentFile.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        for (File file : files) {

            String entryName = entryPrefix + trimLeadingSlash(file.getAbsolutePath()
                    .substring(rootDir.getAbsolutePath().length())
                    .replace("\\", "/"));

            if (file.isDirectory()) {
                // 目录条目以 / 结尾
                if (!entryName.endsWith("/")) {
                    entryName += "/";
                }

                zos.putNextEntry(new ZipEntry(entryName));
                zos.closeEntry();

                // 递归子目录
                zipRecursively(rootDir, file, entryPrefix, zos, buffer);

            } else {
                // 文件条目
                ZipEntry entry = new ZipEntry(entryName);
                zos.putNextEntry(entry);

                try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                }

                zos.closeEntry();
            }
        }
    }

    /**
     * Strips every leading slash, so "//a" becomes "a"; null becomes "".
     */
    private static String trimLeadingSlash(String path) {
        if (path == null) {
            return "";
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    // ================== 工具方法 ==================

    public static int GetImageCountFromInputs(ArrayList<BaseMaterial> inputs) {
        // Counts materials whose media path is non-empty and does not contain PosterAssetsFolder
        // anywhere in it; a null material, part or path is skipped without counting.
        int count = 0;

        if (inputs == null || inputs.isEmpty()) {
            return count;
        }

        for (BaseMaterial baseMaterial : inputs) {
            if (baseMaterial == null) {
                continue;
            }

            MediaPart mediaPart = baseMaterial.getMediaPart();
            if (mediaPart == null) {
                continue;
            }

            // 获取媒体路径
            MediaPath mediaPath = mediaPart.getMediaPath();
            if (mediaPath == null) {
                continue;
            }

            String path = mediaPath.getPath();
            if (path != null && !path.isEmpty()) {
                // 过滤掉我们设定的资产文件夹中的图片
                if (!path.contains(PosterAssetsFolder)) {
                    count++;
                }
            }
        }

        return count;
    }
}
