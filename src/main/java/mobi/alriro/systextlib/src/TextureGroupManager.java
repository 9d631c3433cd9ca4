/*
 * Lists the downloadable text texture groups, one entry per name in GROUPS with its zip address
 * under the texture root, and fetches them. download starts a new thread that checks each group's
 * local folder. For each group whose folder is missing or empty, it requests the zip through
 * ServerHosts.map, unpacks it into a sibling .tmp folder and renames that to the group folder. The
 * callback then runs on that thread whether or not every group succeeded.
 */
package mobi.alriro.systextlib.src;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mobi.alriro.collagequick.utils.ServerHosts;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The text texture groups offered for download (the material file host keeps each group's images
 * as original.zip), and their download: every group not yet unpacked locally is fetched and
 * unpacked on a worker thread, then the callback runs there.
 */
public class TextureGroupManager {
    private static final String TEXTURE_ROOT = "https://resources.example/grid/texture/";
    private static final String[] GROUPS = {"text_textures"};
    private static TextureGroupManager instance;

    private final List<TextureGroupRes> resList = new ArrayList<>();
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized TextureGroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new TextureGroupManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private TextureGroupManager(Context context) {
        for (String name : GROUPS) {
            TextureGroupRes res = new TextureGroupRes();
            res.setContext(context);
            res.setName(name);
            res.setZipUrl(TEXTURE_ROOT + name + "/original.zip");
            resList.add(res);
        }
    }

    public int getCount() {
        return resList.size();
    }

    public TextureGroupRes getRes(int index) {
        // Unlike the other managers, an index out of range throws rather than giving null.
        return resList.get(index);
    }

    /** Whether the group's images are unpacked locally. */
    public boolean isFileDownloaded(TextureGroupRes res) {
        // A missing folder (list gives null) and an empty one both count as not downloaded.
        String[] files = res.getLocalFolder().list();
        return files != null && files.length > 0;
    }

    /** Downloads and unpacks every group still missing; a failed group is left for a later try. */
    public void download(Runnable callback) {
        new Thread(() -> {
            for (TextureGroupRes res : new ArrayList<>(resList)) {
                if (!isFileDownloaded(res)) {
                    try {
                        downloadGroup(res);
                    } catch (IOException e) {
                        // One group's failure is logged and the remaining groups are still tried;
                        // the next download call tries the failed group again.
                        e.printStackTrace();
                    }
                }
            }
            if (callback != null) {
                callback.run();
            }
        }).start();
    }

    private void downloadGroup(TextureGroupRes res) throws IOException {
        Request request = new Request.Builder().url(ServerHosts.map(res.getZipUrl())).build();
        try (Response response = client.newCall(request).execute()) {
            // A failed status or a missing body becomes an IOException, so download logs it like
            // any other failure.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + res.getZipUrl());
            }
            // Unpacking into a .tmp folder first means the group folder, which isFileDownloaded
            // checks, appears only once the unzip has finished.
            File tmp = new File(res.getLocalFolder().getPath() + ".tmp");
            unzip(response.body().byteStream(), tmp);
            File folder = res.getLocalFolder();
            if (!tmp.renameTo(folder)) {
                throw new IOException("can't move " + tmp + " to " + folder);
            }
        }
    }

    private static void unzip(InputStream in, File folder) throws IOException {
        folder.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                // Only the entry's last name part is kept, so every file lands directly in the
                // folder; when two entries share a last name, the later one's bytes are what
                // remain.
                File out = new File(folder, new File(entry.getName()).getName());
                if (entry.isDirectory() || out.getName().startsWith(".")) {
                    continue;
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // zip.read returns -1 at the end of the current entry, which ends the copy of
                    // that entry; the one buffer is reused across entries.
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
