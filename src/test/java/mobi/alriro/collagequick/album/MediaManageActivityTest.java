package mobi.alriro.collagequick.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.HomeActivity;

/** The media picker lists the pictures of the device's media store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaManageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static final List<String> PHOTOS = new ArrayList<>();
    public static final List<String> VIDEOS = new ArrayList<>();
    /** The length the media store gives every video, in ms. */
    static long videoLength = 3000L;

    /**
     * The media store: image and video queries answer the test's files (id, path, type, folder,
     * date, size, length), and an image's address opens its file.
     */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            boolean video = uri.toString().contains("video");
            List<String> files = uri.toString().contains("images") ? PHOTOS : video ? VIDEOS : new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int j = 0; j < projection.length; j++) {
                    String col = projection[j];
                    row[j] = col.equals(MediaStore.MediaColumns._ID) ? (Object) (long) (i + (video ? 101 : 1))
                            : col.equals(MediaStore.MediaColumns.DATA) ? files.get(i)
                            : col.equals(MediaStore.MediaColumns.MIME_TYPE) ? (video ? "video/mp4" : "image/png")
                            : col.equals(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME) ? "Camera"
                            : col.equals(MediaStore.MediaColumns.SIZE) ? (Object) new File(files.get(i)).length()
                            : col.equals(MediaStore.MediaColumns.DURATION) ? (Object) videoLength
                            : col.contains("date") ? (Object) (long) (1000 + i) : null;
                }
                c.addRow(row);
            }
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(PHOTOS.get((int) ContentUris.parseId(uri) - 1)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Writes two pictures into a Camera folder and serves them from the media store. */
    private void twoPhotos() throws Exception {
        VIDEOS.clear();
        storePhotos(tmp.newFolder("DCIM", "Camera"), "IMG_", 2);
    }

    /** Adds an empty VID_0.mp4 beside the photos to the media store's videos. */
    private File aVideo() throws Exception {
        File video = new File(new File(PHOTOS.get(0)).getParentFile(), "VID_0.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[64]);
        VIDEOS.add(video.getAbsolutePath());
        return video;
    }

    /** The stand-in media store holds just n plain 40x30 photos, written in dir as <prefix>N.png. */
    public static void storePhotos(File dir, String prefix, int n) throws Exception {
        PHOTOS.clear();
        for (int i = 0; i < n; i++) {
            File f = new File(dir, prefix + i + ".png");
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            PHOTOS.add(f.getAbsolutePath());
        }
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @Test
    public void listsTheMediaStorePictures() throws Exception {
        twoPhotos();
        try (ActivityController<MediaManageActivity> c = Robolectric.buildActivity(MediaManageActivity.class).setup()) {
            MediaManageActivity picker = c.get();
            // The folder list opens from the gallery button.
            picker.findViewById(R.id.btn_down_gallery).performClick();
            // The folders are read on the picker's own thread.
            for (int i = 0; i < 50 && (picker.videoFolders == null || picker.videoFolders.isEmpty()); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The first entry is the "all media" total, then the Camera folder.
            assertTrue(picker.videoFolders.size() >= 2);
            assertEquals(2, picker.videoFolders.get(0).getImageNumber());
            assertEquals("Camera", picker.videoFolders.get(1).getName());
        }
    }

    /**
     * Preview: from home's collage button to the picker; a long press on a picture opens the
     * full-screen preview of the grid, whose select button adds that picture to the picker's
     * selection and closes the preview.
     */
    @Test
    public void longPressPreviewsAndSelects() throws Exception {
        twoPhotos();
        try (ActivityController<MediaManageActivity> c = Robolectric.buildActivity(MediaManageActivity.class, fromHome()).setup().visible()) {
            MediaManageActivity picker = c.get();
            RecyclerView grid = grid(picker);
            View cell = grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.img_studio_icon);
            assertTrue(cell.performLongClick());
            Intent preview = null;
            for (int i = 0; i < 50 && preview == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                preview = shadowOf(picker).getNextStartedActivity();
            }
            assertEquals(PreviewAty.class.getName(), preview.getComponent().getClassName());
            try (ActivityController<PreviewAty> p = Robolectric.buildActivity(PreviewAty.class, preview).setup()) {
                PreviewAty screen = p.get();
                ViewPager pages = screen.findViewById(R.id.view_pager);
                assertEquals(2, pages.getAdapter().getCount());
                // the photo fills the box the code sizes to its shape
                View box = pages.findViewById(R.id.layout_content);
                assertTrue(box.getWidth() > 0 && box.findViewById(R.id.photo_view).getHeight() == box.getHeight());
                screen.findViewById(R.id.img_select).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                assertTrue(screen.isFinishing());
            }
            assertEquals(1, picker.videoManageSelect.size());
        }
    }

    /** The picker as home's collage button opens it, the media permissions granted. */
    private static Intent fromHome() {
        try (ActivityController<HomeActivity> h = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = h.get();
            shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
            home.findViewById(R.id.btn_home_collage).performClick();
            Intent start = shadowOf(home).getNextStartedActivity();
            assertEquals(MediaManageActivity.class.getName(), start.getComponent().getClassName());
            return start;
        }
    }

    /**
     * From home: each grid cell shows its photo's thumbnail over the whole cell with no label
     * over it; Next is shown below any action bar, and the camera button, which does nothing
     * here, is not shown.
     */
    @Test
    public void gridShowsThumbnailsAndTheBarItsControls() throws Exception {
        twoPhotos();
        try (ActivityController<MediaManageActivity> c = Robolectric.buildActivity(MediaManageActivity.class, fromHome()).setup().visible()) {
            MediaManageActivity picker = c.get();
            RecyclerView grid = grid(picker);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                ImageView icon = cell.findViewById(R.id.img_studio_icon);
                for (int k = 0; k < 50 && (icon.getDrawable() == null || icon.getDrawable().getIntrinsicWidth() <= 0); k++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertTrue(icon.getDrawable().getIntrinsicWidth() > 0);
                assertTrue(icon.getWidth() == cell.getWidth() && icon.getHeight() == cell.getHeight() && icon.getWidth() > 0);
                for (int label : new int[]{R.id.select_layout, R.id.tv_imported, R.id.video_time_text_ll}) {
                    assertFalse(cell.findViewById(label).isShown());
                }
            }
            assertFalse(picker.findViewById(R.id.btn_camera_photo).isShown());
            assertTrue(belowBar(picker, R.id.btn_next));
        }
    }

    /** Whether the activity's view is shown, sized, inside its window and not under its action bar (if it has one). */
    public static boolean belowBar(Activity activity, int id) {
        View view = activity.findViewById(id);
        View bar = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && at[1] >= (bar != null && bar.isShown() ? bar.getBottom() : 0) && at[0] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight();
    }

    /**
     * From home: with a video in the store, the picker hands a selection to the editor, is covered by it
     * (stopped), comes back and closes, and stays whole: the video's thumbnail stays its cache's.
     */
    @Test
    public void pickerWithAVideoOutlivesTheEditor() throws Exception {
        twoPhotos();
        File video = aVideo();
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        try (ActivityController<MediaManageActivity> c = Robolectric.buildActivity(MediaManageActivity.class, fromHome()).setup().visible()) {
            MediaManageActivity picker = c.get();
            RecyclerView grid = grid(picker, 3);
            ImageView thumb = grid.getChildAt(0).findViewById(R.id.img_studio_icon);
            for (int i = 0; i < 50 && thumb.getDrawable() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(thumb.getDrawable() != null);
            thumb.performClick();
            picker.findViewById(R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(picker).getNextStartedActivity() != null);
            c.pause().stop().restart().start().resume();
        }
    }

    /** A video of an hour or more is labelled with its hours: 1 h 5 min 30 s shows 1:05:30. */
    @Test
    public void hourLongVideoShowsItsHours() throws Exception {
        twoPhotos();
        aVideo();
        videoLength = 3930000L;
        try (ActivityController<MediaManageActivity> c = Robolectric.buildActivity(MediaManageActivity.class, fromHome()).setup().visible()) {
            RecyclerView grid = grid(c.get(), 3);
            String shown = null;
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                if (cell.findViewById(R.id.video_time_text_ll).getVisibility() == View.VISIBLE) {
                    shown = ((android.widget.TextView) cell.findViewById(R.id.video_time_text)).getText().toString();
                }
            }
            assertEquals("1:05:30", shown);
        } finally {
            videoLength = 3000L;
        }
    }

    /** A refresh (as after the camera's video) lists the media that came into the store since the first load. */
    @Test
    public void refreshListsNewMedia() throws Exception {
        twoPhotos();
        try (ActivityController<MediaManageActivity> c = Robolectric.buildActivity(MediaManageActivity.class, fromHome()).setup().visible()) {
            MediaManageActivity picker = c.get();
            grid(picker);
            File dir = new File(PHOTOS.get(0)).getParentFile();
            storePhotos(dir, "IMG_", 3);
            picker.fragmentsList.get(0).refreshData();
            List<MediaItemInfoHolder> shown = picker.fragmentsList.get(0).getMediaBeanList();
            for (int i = 0; i < 50 && shown.size() < 3; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(3, shown.size());
        }
    }

    /** In the photo-only picker (a border texture's), a folder picked from the folder list shows its photos only. */
    @Test
    public void photoOnlyPickerFolderListsPhotosOnly() throws Exception {
        twoPhotos();
        File video = aVideo();
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        Intent texture = new Intent(RuntimeEnvironment.getApplication(), MediaManageActivity.class)
                .putExtra("start_activity_key", 101)
                .putExtra("gallery_type_key", 101)
                .putExtra(MediaManageActivity.ONLY_SHOW_PHOTO_KEY, true);
        try (ActivityController<MediaManageActivity> c = Robolectric.buildActivity(MediaManageActivity.class, texture).setup().visible()) {
            MediaManageActivity picker = c.get();
            grid(picker);
            picker.findViewById(R.id.btn_down_gallery).performClick();
            RecyclerView folders = picker.findViewById(R.id.rec_folder_list_photo);
            for (int i = 0; i < 50 && folders.getChildCount() < 2; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // row 0 is the "all media" total, row 1 the Camera folder
            folders.getChildAt(1).performClick();
            List<MediaItemInfoHolder> shown = picker.fragmentsList.get(0).getMediaBeanList();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(2, shown.size());
        }
    }

    /** The picker's picture grid, once it shows both pictures (they are read on the picker's thread). */
    private static RecyclerView grid(MediaManageActivity picker) throws InterruptedException {
        return grid(picker, 2);
    }

    /** The same, once it shows n items. */
    private static RecyclerView grid(MediaManageActivity picker, int n) throws InterruptedException {
        RecyclerView grid = null;
        for (int i = 0; i < 50 && (grid == null || grid.getChildCount() < n); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            grid = picker.fragmentsList.get(picker.viewPager.getCurrentItem()).getView().findViewById(R.id.recycler_view);
        }
        return grid;
    }

    /**
     * Past the maximum (a one-picture poster: magazine mode, limit 1) a second picture is not
     * taken; the tip names the limit.
     */
    @Test
    public void secondPictureRefusedAtTheLimit() throws Exception {
        twoPhotos();
        Intent poster = new Intent(RuntimeEnvironment.getApplication(), MediaManageActivity.class)
                .putExtra("max_select_pic_key", 1)
                .putExtra("gallery_type_key", MediaManageActivity.MAGAZINE_ACTIVITY);
        try (ActivityController<MediaManageActivity> c = Robolectric.buildActivity(MediaManageActivity.class, poster).setup().visible()) {
            MediaManageActivity picker = c.get();
            RecyclerView grid = grid(picker);
            for (int i = 0; i < 2; i++) {
                grid.getChildAt(grid.getChildCount() - 1 - i).findViewById(R.id.img_studio_icon).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, picker.videoManageSelect.size());
            assertEquals(picker.getString(R.string.max_select_number).replace("20", "1"), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Next with nothing selected only shows the tip: no editor opens and the picker stays. */
    @Test
    public void nextWithoutSelectionOpensNothing() {
        try (ActivityController<MediaManageActivity> c = Robolectric.buildActivity(MediaManageActivity.class).setup()) {
            MediaManageActivity picker = c.get();
            picker.findViewById(R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            org.junit.Assert.assertNull(shadowOf(picker).getNextStartedActivity());
            org.junit.Assert.assertFalse(picker.isFinishing());
        }
    }
}
