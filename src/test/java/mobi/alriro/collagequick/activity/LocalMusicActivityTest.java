/*
 * Checks the local music screen against a fake media store. AudioStore is registered under the
 * media store's authority and answers every query with one song row. open() creates that song's
 * file, registers the store, starts the screen, waits for the adapter to hold the song and lays
 * the list out. The tests then read the row texts, or tap and use the song and poll the
 * recent-music database for its path.
 */
package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import com.fentalix.onlinemusic.localmusic.models.Music;
import com.fentalix.onlinemusic.localmusic.models.MusicDatabaseHelper;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.adapter.MusicAdapter;

/**
 * Local music screen: the songs of the media store's audio are listed when the screen opens;
 * a used one is kept in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicActivityTest {

    /** The media store's audio: one song on the device. */
    public static class AudioStore extends ContentProvider {
        /**
         * Static so that query() can reach the file open() creates; open() must set it before the
         * screen queries, since query() reads its path.
         */
        static File song;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns mirror the projection asked for, so one row answers any column
            // set: DATA gets the song's path, TITLE "Morning", DURATION "180000" and every other
            // column "Band". Selection, arguments and sort order are ignored, so each query yields
            // exactly this one row.
            MatrixCursor c = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String col = projection[i];
                values[i] = col.equals(MediaStore.Audio.Media.DATA) ? song.getPath() : col.equals(MediaStore.Audio.Media.TITLE) ? "Morning"
                        : col.equals(MediaStore.Audio.Media.DURATION) ? "180000" : "Band";
            }
            c.addRow(values);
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
    public void listsMediaStoreSongs() throws Exception {
        LocalMusicActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.music_list);
        assertTrue(texts(list).contains("Morning"));
    }

    /** A song tapped and used goes back to the editor and into the history (recently used). */
    @Test
    public void usedSongGoesIntoTheHistory() throws Exception {
        LocalMusicActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.music_list);
        // Tapping the first row selects the song; add_music then uses it, and the screen finishes.
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.add_music).performClick();
        assertTrue(activity.isFinishing());
        // The history is written on the model's worker.
        MusicDatabaseHelper db = new MusicDatabaseHelper(activity);
        List<Music> recent = db.getRecentMusicList();
        // Polls up to 100 times, 20 ms apart, for the worker's write; if the history is still
        // empty, recent.get(0) throws and the test fails.
        for (int i = 0; i < 100 && recent.isEmpty(); i++) {
            Thread.sleep(20);
            recent = db.getRecentMusicList();
        }
        assertEquals(AudioStore.song.getPath(), recent.get(0).getLocalPath());
    }

    /** Opens the screen on the media store's one song, once it is listed and laid out. */
    private static LocalMusicActivity open() throws Exception {
        AudioStore.song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "morning.mp3");
        // createNewFile returns false when the file already exists, so this holds only if the
        // files directory starts without it.
        assertTrue(AudioStore.song.createNewFile());
        // Routes the screen's media store queries to AudioStore.
        Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);

        LocalMusicActivity activity = Robolectric.buildActivity(LocalMusicActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.music_list);
        MusicAdapter adapter = (MusicAdapter) list.getAdapter();
        // The song list is delivered through the main looper, so it is idled each round; the loop
        // ends at the first non-empty list or after 100 rounds.
        for (int i = 0; i < 100 && adapter.getMusicList().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, adapter.getMusicList().size());
        // An explicit measure and layout at 1080 by 1920 makes the RecyclerView bind its rows, so
        // getChildAt(0) and the row texts exist.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return activity;
    }

    /** The texts shown in the list's rows. */
    private static String texts(android.view.View view) {
        // A TextView gives its text and a newline, a group gives its children's texts in order,
        // and any other view gives an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
