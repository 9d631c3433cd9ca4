package mobi.alriro.collagequick.mementos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.HomeActivity;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.mementos.ProjectDraftXManager;
import mobi.alriro.collagequick.widget.PopMenuMoreItem;
import mobi.alriro.ffplayerlib.player.AppContext;

import util.UnlockChecker;

/**
 * My projects, opened from the home: the list, opening a draft in the editor, a damaged
 * draft, rename, copy and restore from the Download backup folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectsFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the main looper until the condition holds (the draft work runs on a background runner). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    // Each test starts with a fresh draft manager (its folders are this test's), no editor cached
    // and no draft held.
    @Before
    public void setUp() {
        ProjectDraftXManager.getInstance().release();
        MultipleProjectManage.getMultipleCollage().destroy();
        ProjectDraftXHolder.SetProjectDraft(null);
    }

    @Test
    public void damagedDraftIsListedAndDeleted() throws Exception {
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            // A draft folder with a name but no snapshot: it can't be opened, so it counts as damaged.
            ProjectDraftX draft = ProjectDraftX.CreateDraft("Trip");
            File folder = new File(draft.getDraftPath());
            home.findViewById(R.id.btn_home_projects).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = home.findViewById(R.id.recycler_view);
            assertNotNull(list);
            until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);

            tapRow(list);
            until(() -> ShadowDialog.getLatestDialog() instanceof DraftBadDialogNew);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View delete = dialog.findViewById(R.id.btn_delete);
            delete.performClick();
            until(() -> !folder.exists());
            until(() -> list.getAdapter().getItemCount() == 0);
            assertFalse(dialog.isShowing());
        }
    }

    /** A collage left in the editor is listed; tapping it opens the editor with its two photos. */
    @Test
    public void openingADraftShowsItsPhotosInTheEditor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UnlockChecker.putInt(app, "Tag", "gallery_video_info_number_key", 2);
        for (int i = 0; i < 2; i++) {
            ImageItemInfo item = new ImageItemInfo();
            item.setType(1);
            item.setPath(photo("p" + i + ".png", i == 0 ? Color.RED : Color.BLUE));
            UnlockChecker.putString(app, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(item));
        }
        Intent first = new Intent(app, CollageActivityX.class).putExtra("image_Number", 2).putExtra("templateNumber", 0);
        try (ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, first).setup()) {
            // The editor saves the new collage as a draft once its cells are filled.
            until(() -> filled(c.get()) == 2 && ProjectDraftXHolder.GetProjectDraft() != null);
        }
        String made = ProjectDraftXHolder.GetProjectDraft().getDraftPath();
        MultipleProjectManage.getMultipleCollage().destroy();
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            RecyclerView list = openProjects(home, 1);
            tapRow(list);
            until(() -> shadowOf(home).peekNextStartedActivity() != null);
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(CollageActivityX.class.getName(), open.getComponent().getClassName());
            assertEquals(CollageActivityX.PROJECT_FROM_DRAFT, open.getIntExtra("project_type_key", 0));
            try (ActivityController<CollageActivityX> e = Robolectric.buildActivity(CollageActivityX.class, open).setup()) {
                until(() -> filled(e.get()) == 2);
                assertFalse(e.get().isFinishing());
                assertEquals(made, ProjectDraftXHolder.GetProjectDraft().getDraftPath());
            }
        }
    }

    // Cells of the editor's layout that hold a picture (a material with its media part).
    private static int filled(CollageActivityX cx) {
        int n = 0;
        if (cx.getNowProjectX() == null || cx.getNowProjectX().getLayoutMaterial() == null) return 0;
        MaterialGroup layout = cx.getNowProjectX().getLayoutMaterial();
        for (int i = 0; i < layout.getChildSize(); i++) {
            if (layout.getChild(i) instanceof SpaceMaterial && layout.getChild(i).getChildSize() > 0
                    && layout.getChild(i).getChild(0).getMediaPart() != null) n++;
        }
        return n;
    }

    // A small one-colour picture in the test's folder.
    private String photo(String name, int color) throws Exception {
        File f = tmp.newFile(name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Rename from a draft's menu writes the typed name into the draft. */
    @Test
    public void renamingADraftKeepsTheNewName() throws Exception {
        ProjectDraftX draft = savedDraft("Trip");
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            RecyclerView list = openProjects(home, 1);
            // the cell's picture spans the cell, its menu button beside the date below it
            View cell = list.getChildAt(0);
            assertEquals(cell.getWidth(), cell.findViewById(R.id.thumbnail).getWidth());
            cell.findViewById(R.id.moreActionView).performClick();
            pick(R.string.rename);
            shadowOf(Looper.getMainLooper()).idle();
            RenameDialogFragment<?> rename = (RenameDialogFragment<?>) home.getSupportFragmentManager().findFragmentByTag("RenameDialogFragment");
            assertEquals("Trip", rename.editText.getText().toString());
            rename.editText.setText("Beach");
            rename.getDialog().findViewById(R.id.tv_submit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(rename.isAdded());
            assertEquals("Beach", ProjectDraftX.OpenDraft(draft.getDraftPath()).getRealDraftName());
        }
    }

    /** Copy from a draft's menu lists a second draft, saved on disk with the same snapshot. */
    @Test
    public void duplicatingADraftListsAndSavesTheCopy() throws Exception {
        ProjectDraftX draft = savedDraft("Trip");
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            RecyclerView list = openProjects(home, 1);
            list.getChildAt(0).findViewById(R.id.moreActionView).performClick();
            pick(R.string.draft_copy);
            until(() -> list.getAdapter().getItemCount() == 2);
            File[] folders = new File(draft.getDraftPath()).getParentFile().listFiles();
            assertEquals(2, folders.length);
            File copy = folders[0].getPath().equals(draft.getDraftPath()) ? folders[1] : folders[0];
            ProjectDraftX opened = ProjectDraftX.OpenDraft(copy.getPath());
            assertEquals("Trip.copy", opened.getRealDraftName());
            assertFalse(opened.checkDamage());
            assertEquals(2, ProjectDraftXManager.getInstance().getCount());
        }
    }

    /** Select from the page's menu shows the select bar; select all, then delete, removes every draft. */
    @Test
    public void selectAllAndDeleteRemovesTheDrafts() throws Exception {
        savedDraft("Trip");
        Thread.sleep(2);
        savedDraft("Home");
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            RecyclerView list = openProjects(home, 2);
            home.findViewById(R.id.btn_draft_set).performClick();
            pick(R.string.select_menu);
            shadowOf(Looper.getMainLooper()).idle();
            View all = home.findViewById(R.id.bottom_select);
            View delete = home.findViewById(R.id.delete);
            assertTrue(all.isShown() && all.getHeight() > 0 && delete.getHeight() > 0);
            all.performClick();
            ProjectsFragment page = (ProjectsFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content);
            until(() -> page.getDrafts().stream().allMatch(ProjectDraftX::isChecked));
            delete.performClick();
            until(() -> ShadowDialog.getLatestDialog() instanceof DraftDelDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
            until(() -> list.getAdapter().getItemCount() == 0);
            assertEquals(0, ProjectDraftXManager.getInstance().getCount());
        }
    }

    /**
     * With the app's own files gone, restore asks for the Download backup folder (request 19)
     * and copies the drafts found there back in, which the list then shows.
     */
    @Test
    public void restoringFromTheDownloadBackupCopiesTheDraftsIn() throws Exception {
        File local = lostDraft("Trip");
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            RecyclerView list = openProjects(home, 0);
            Intent picker = askForBackupFolder(home);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
            pickFolder(home, picker, "primary:Download/" + AppContext.appDirName);
            until(() -> list.getAdapter().getItemCount() == 1);
            assertEquals("Trip", ProjectDraftX.OpenDraft(local.getPath()).getRealDraftName());
            assertFalse(ProjectDraftX.OpenDraft(local.getPath()).checkDamage());
            assertEquals(home.getString(R.string.draft_restored), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Restore keeps the drafts already there and lists each draft once, the restored one too. */
    @Test
    public void restoringKeepsTheDraftsThereAndListsEachOnce() throws Exception {
        ProjectDraftX kept = savedDraft("Home");
        Thread.sleep(2);
        File lost = lostDraft("Trip");
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            RecyclerView list = openProjects(home, 1);
            pickFolder(home, askForBackupFolder(home), "primary:Download/" + AppContext.appDirName);
            until(() -> home.getString(R.string.draft_restored).equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, list.getAdapter().getItemCount());
            assertTrue(lost.exists());
            assertEquals("Home", ProjectDraftX.OpenDraft(kept.getDraftPath()).getRealDraftName());
        }
    }

    /** In video mode a row shows its video's length, plays it when tapped and shares it from its menu. */
    @Test
    public void videoRowsPlayAndShareTheirVideo() throws Exception {
        VideoItemInfo video = new VideoItemInfo();
        video.setPath(tmp.newFile("clip.mp4").getPath());
        video.setDuration(75000);
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            RecyclerView list = openProjects(home, 0);
            StudioAdapter adapter = (StudioAdapter) list.getAdapter();
            adapter.setType(StudioAdapter.STUDIO_TYPE);
            adapter.setData(new ArrayList<>(), new ArrayList<>(Collections.singletonList(video)));
            adapter.notifyDataSetChanged();
            until(() -> list.getChildCount() == 1);
            View row = list.getChildAt(0);
            assertEquals("01:15", ((TextView) row.findViewById(R.id.time)).getText().toString());
            row.performClick();
            assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
            row.findViewById(R.id.moreActionView).performClick();
            pick(R.string.partake);
            assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());
        }
    }

    /** A folder other than the app's own backup folder restores nothing and says so. */
    @Test
    public void restoringFromAnotherFolderCopiesNothing() throws Exception {
        File local = lostDraft("Trip");
        try (ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup()) {
            HomeActivity home = c.get();
            openProjects(home, 0);
            pickFolder(home, askForBackupFolder(home), "primary:Download");
            until(() -> home.getString(R.string.wrong_folder_selection).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(local.exists());
        }
    }

    /** A draft's name is written in its folder and in its Download backup, also for a draft opened from disk. */
    @Test
    public void aNewNameGoesIntoTheDraftAndItsBackup() throws Exception {
        ProjectDraftX draft = savedDraft("Trip");
        ProjectDraftX.OpenDraft(draft.getDraftPath()).writeDraftName("Beach");
        File backup = new File(ProjectDraftXManager.getInstance().getDraftBackupFolder(), draft.getDraftFileName());
        assertEquals("Beach", ProjectDraftX.OpenDraft(draft.getDraftPath()).getRealDraftName());
        assertEquals("Beach", ProjectDraftX.OpenDraft(backup.getPath()).getRealDraftName());
    }

    /** A copy is a new draft folder (and backup) named after the original; the original stays as it was. */
    @Test
    public void aCopyIsANewDraftWithTheSameSnapshot() throws Exception {
        ProjectDraftX draft = savedDraft("Trip");
        // Draft folders are named by the millisecond they are made in.
        Thread.sleep(2);
        ProjectDraftX copy = draft.copyDraft();
        assertFalse(copy.getDraftPath().equals(draft.getDraftPath()));
        assertEquals("Trip.copy", ProjectDraftX.OpenDraft(copy.getDraftPath()).getRealDraftName());
        assertEquals(1, ProjectDraftX.OpenDraft(copy.getDraftPath()).getNowDraftIndex());
        assertTrue(new File(ProjectDraftXManager.getInstance().getDraftBackupFolder(), copy.getDraftFileName() + "/0001").exists());
        assertEquals("Trip", ProjectDraftX.OpenDraft(draft.getDraftPath()).getRealDraftName());
        // A draft whose snapshot was never read has nothing to copy.
        assertNull(ProjectDraftX.OpenDraft(draft.getDraftPath()).copyDraft());
    }

    /** A draft reopened at its newest step has nothing to redo. */
    @Test
    public void aReopenedDraftHasNothingToRedo() throws Exception {
        ProjectDraftX draft = savedDraft("Trip");
        draft.pushMemento(new MyProjectX().createMemento());
        ProjectDraftX opened = ProjectDraftX.OpenDraft(draft.getDraftPath());
        assertNotNull(opened.getNowMemento());
        assertNull(opened.reUndoMemento());
    }

    /** Clearing old steps of a draft that has no step yet keeps its name. */
    @Test
    public void clearingOldStepsOfAnEmptyDraftKeepsItsName() throws Exception {
        ProjectDraftX draft = ProjectDraftX.CreateDraft("Trip");
        ProjectDraftX.OpenDraft(draft.getDraftPath()).deleteExpiredMeo();
        assertEquals("Trip", ProjectDraftX.OpenDraft(draft.getDraftPath()).getRealDraftName());
    }

    // A saved draft with a fresh draft manager: a named folder (and its Download backup) holding
    // one snapshot of a collage project.
    private static ProjectDraftX savedDraft(String name) {
        ProjectDraftX draft = ProjectDraftX.CreateDraft(name);
        draft.pushMemento(new MyProjectX().createMemento());
        return draft;
    }

    // A saved draft whose folder in the app's files is gone (as after a reinstall); its Download
    // backup stays. Returns the lost folder.
    private static File lostDraft(String name) {
        File local = new File(savedDraft(name).getDraftPath());
        for (File f : local.listFiles()) {
            assertTrue(f.delete());
        }
        assertTrue(local.delete());
        return local;
    }

    // Opens my projects from the home and waits for the given number of rows.
    private static RecyclerView openProjects(HomeActivity home, int rows) throws InterruptedException {
        home.findViewById(R.id.btn_home_projects).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    // Taps the first row a second after any earlier tap: the row's double-tap guard drops a tap
    // that follows another tap on a view without an id within a second.
    private static void tapRow(RecyclerView list) throws InterruptedException {
        Thread.sleep(1000);
        list.getChildAt(0).performClick();
    }

    // Taps the item with this label in the menu popup shown last.
    private static void pick(int label) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = popup.getContentView().findViewById(R.id.menu_listView);
        String text = menu.getContext().getString(label);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (text.equals(((PopMenuMoreItem) menu.getAdapter().getItem(i)).getText())) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        fail("no menu item " + text);
    }

    // Restore from the projects menu, with the storage permission held and no access to the
    // Download folder yet: the dialog's button opens the folder picker, whose request is returned.
    private static Intent askForBackupFolder(HomeActivity home) throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build());
        home.findViewById(R.id.btn_draft_set).performClick();
        pick(R.string.restore_menu);
        until(() -> ShadowDialog.getLatestDialog() instanceof DraftRestoreDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_draft_go).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeActivity.REQUEST_RESTORE_FOLDER, request.requestCode);
        return request.intent;
    }

    // The user picks a folder of the shared storage (document id "primary:<path>"): the storage
    // provider answers for it from then on, and the picker hands its tree back to the home.
    private static void pickFolder(HomeActivity home, Intent picker, String documentId) {
        Robolectric.setupContentProvider(SharedStorage.class, SharedStorage.AUTHORITY);
        Uri tree = DocumentsContract.buildTreeDocumentUri(SharedStorage.AUTHORITY, documentId);
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
    }

    /**
     * The device's storage documents provider, for the folders the user picked: document ids
     * "primary:<path>" are files under the shared storage; it lists a folder's children, names a
     * document and opens a file for reading.
     */
    public static class SharedStorage extends ContentProvider {
        static final String AUTHORITY = "com.android.externalstorage.documents";

        static File file(String documentId) {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
            return new File(root, documentId.substring(documentId.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String id = DocumentsContract.getDocumentId(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            File[] files = uri.getPath().endsWith("/children") ? file(id).listFiles() : new File[]{file(id)};
            for (File f : files == null ? new File[0] : files) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case DocumentsContract.Document.COLUMN_DOCUMENT_ID:
                            row[i] = f.equals(file(id)) ? id : id + "/" + f.getName();
                            break;
                        case DocumentsContract.Document.COLUMN_DISPLAY_NAME:
                            row[i] = f.getName();
                            break;
                        case DocumentsContract.Document.COLUMN_MIME_TYPE:
                            row[i] = f.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream";
                            break;
                        default:
                            row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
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
}
