package com.fentalix.onlinemusic.localmusic.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Local music (the local music screen's model): songs come from the media store's audio
 * (missing files and the app's own exports left out); favourites are kept in music_database.db.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryModelTest {

    /**
     * The media store with three audio rows: a song, a file that is gone, an app export (and a
     * fourth song when other is set). A query with an argument keeps the rows whose path (or, for
     * a title search, title) is LIKE it; a title search waits while gate is closed.
     */
    public static class AudioStore extends ContentProvider {
        static File song;
        static File export;
        static File other;
        static CountDownLatch gate;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            boolean byTitle = selection != null && selection.startsWith(MediaStore.Audio.Media.TITLE);
            boolean interrupted = false;
            while (byTitle && gate != null && gate.getCount() > 0) {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // A cancelled search still runs its query to the end, as a real one does.
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            for (String[] row : new String[][]{
                    {song.getPath(), "Morning", "180000", "Band"},
                    {"/nowhere/gone.mp3", "Gone", "1000", "X"},
                    {export.getPath(), "Export", "2000", "Y"},
                    {other == null ? "/nowhere/other.mp3" : other.getPath(), "Evening", "3000", "Z"}}) {
                if (args != null && !(byTitle ? row[1] : row[0]).matches(
                        "(?i)" + Pattern.quote(args[0]).replace("%", "\\E.*\\Q"))) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String col = projection[i];
                    values[i] = col.equals(MediaStore.Audio.Media.DATA) ? row[0] : col.equals(MediaStore.Audio.Media.TITLE) ? row[1]
                            : col.equals(MediaStore.Audio.Media.DURATION) ? row[2] : row[3];
                }
                c.addRow(values);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void listsDeviceSongsAndKeepsFavourites() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        AudioStore.song = new File(dir, "morning.mp3");
        AudioStore.export = new File(dir, "MyMovie_1.mp3");
        assertTrue(AudioStore.song.createNewFile() && AudioStore.export.createNewFile());
        Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);

        MusicLibraryModel model = new MusicLibraryModel(RuntimeEnvironment.getApplication());
        List<Music> songs = load(model::findAllMusicAsync, found -> true);
        assertEquals(1, songs.size());
        Music song = songs.get(0);
        assertEquals("Morning", song.getTitle());
        assertEquals(180000, song.getDuration());

        model.insertFavoriteMusicAsync(song);
        List<Music> favourites = load(model::findFavoriteMusicListAsync, found -> !found.isEmpty());
        assertEquals(1, favourites.size());
        assertEquals(song.getLocalPath(), favourites.get(0).getLocalPath());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("music_database.db").exists());

        model.cancelFavoriteMusicAsync(song);
        assertTrue(load(model::findFavoriteMusicListAsync, List::isEmpty).isEmpty());
    }

    /** A folder picked from the folder list shows its own songs, not those of a folder named like it. */
    @Test
    public void aFolderListsOnlyItsOwnSongs() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        AudioStore.song = new File(root, "Music/Pop/morning.mp3");
        AudioStore.export = new File(root, "Music/MyMovie_1.mp3");
        AudioStore.other = new File(root, "MusicBackup/Old/evening.mp3");
        try {
            for (File file : new File[]{AudioStore.song, AudioStore.export, AudioStore.other}) {
                assertTrue((file.getParentFile().mkdirs() || file.getParentFile().isDirectory()) && file.createNewFile());
            }
            Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);

            MusicLibraryModel model = new MusicLibraryModel(RuntimeEnvironment.getApplication());
            // The folder as the local music screen asks for it: the storage root and the name.
            List<Music> songs = load(listener -> model.findMusicByFolderAsync(root + File.separator + "Music", listener), found -> true);
            assertEquals(1, songs.size());
            assertEquals("Morning", songs.get(0).getTitle());
        } finally {
            AudioStore.other = null;
        }
    }

    /** The folder list names a folder that holds its songs directly, as the Download folder does. */
    @Test
    public void aFolderWithSongsDirectlyInItIsListed() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        AudioStore.song = new File(root, "Download/morning.mp3");
        AudioStore.export = new File(root, "Music/MyMovie_1.mp3");
        Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);

        MusicLibraryModel model = new MusicLibraryModel(RuntimeEnvironment.getApplication());
        CompletableFuture<List<String>> result = new CompletableFuture<>();
        model.findMusicFoldersAsync(result::complete);
        assertTrue(result.get(5, TimeUnit.SECONDS).contains("Download"));
    }

    /** A search typed while the last one still runs answers with the new keyword's songs. */
    @Test
    public void aNewKeywordAnswersWhileTheLastSearchRuns() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        AudioStore.song = new File(dir, "morning.mp3");
        AudioStore.export = new File(dir, "MyMovie_1.mp3");
        AudioStore.other = new File(dir, "evening.mp3");
        AudioStore.gate = new CountDownLatch(1);
        try {
            for (File file : new File[]{AudioStore.song, AudioStore.export, AudioStore.other}) {
                assertTrue(file.createNewFile());
            }
            Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);

            MusicLibraryModel model = new MusicLibraryModel(RuntimeEnvironment.getApplication());
            model.findMusicByNameAsync("Mor", found -> { });
            CompletableFuture<List<Music>> result = new CompletableFuture<>();
            model.findMusicByNameAsync("Eve", result::complete);
            AudioStore.gate.countDown();
            List<Music> songs = result.get(5, TimeUnit.SECONDS);
            assertEquals(1, songs.size());
            assertEquals("Evening", songs.get(0).getTitle());
        } finally {
            AudioStore.gate.countDown();
            AudioStore.gate = null;
            AudioStore.other = null;
        }
    }

    /**
     * The model's pool runs a favourite's write beside a search of the favourites: the write's
     * close of the database must not break the read (it did, and the search never answered).
     */
    @Test
    public void aReadBesideAWriteAnswers() throws Exception {
        MusicDatabaseHelper db = new MusicDatabaseHelper(RuntimeEnvironment.getApplication());
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            for (int i = 0; i < 50; i++) {
                Music music = new Music();
                music.setLocalPath("/music/" + i + ".mp3");
                music.setFavorite(true);
                Future<Boolean> write = pool.submit(() -> db.insertMusic(music));
                Future<List<Music>> read = pool.submit(db::getFavoriteMusicList);
                assertTrue(write.get());
                assertTrue(read.get().size() >= i);
            }
        } finally {
            pool.shutdown();
        }
    }

    private interface Finder {
        void find(MusicLibraryModel.OnMusicLoadedListener listener);
    }

    /**
     * Runs one of the model's searches until its answer passes the check or five seconds pass: the
     * writes queued before run on the model's pool, beside the search, and a search is dropped
     * while the last one of its kind is still finishing, so each starts after a pause.
     */
    private static List<Music> load(Finder finder, Predicate<List<Music>> done) throws Exception {
        List<Music> found = null;
        for (int i = 0; i < 50 && (found == null || !done.test(found)); i++) {
            Thread.sleep(100);
            CompletableFuture<List<Music>> result = new CompletableFuture<>();
            finder.find(result::complete);
            found = result.get(5, TimeUnit.SECONDS);
        }
        return found;
    }
}
