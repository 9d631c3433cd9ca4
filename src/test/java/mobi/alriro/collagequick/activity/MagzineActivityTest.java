package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import holder.CroppedBitmapHolder;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.MediaItemInfoHolder;
import mobi.alriro.collagequick.album.MediaListFragment;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.album.MediaManageActivityTest;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.share.ShareActivity;
import mobi.alriro.collagequick.view.MyPlayView;
import mobi.alriro.collagequick.view.PlayViewSurface;
import mobi.alriro.collagequick.view.VideoPlayViewX;
import vn.tungdx.mediapicker.MediaItem;

/** Magazine: the picked template is downloaded from the file host and its cells laid out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagzineActivityTest {

    @BeforeClass
    public static void servers() {
        devserver.DevServer.start();
    }

    @AfterClass
    public static void stopServers() {
        devserver.DevServer.stop();
    }

    /** The picked template's cells are laid out; its picture area and the filter and sticker panels show at a real size. */
    @Test
    public void pickedMagazineLaysOutItsCells() throws Exception {
        // the extras GalleryActivity's OK gives in magazine mode; template 2 (magzine_118) has four cells
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), MagzineActivity.class)
                .putStringArrayListExtra("uris", new ArrayList<>())
                .putExtra("magzine_id", 2);
        try (ActivityController<MagzineActivity> c = Robolectric.buildActivity(MagzineActivity.class, editor)) {
            c.setup().visible();
            for (int i = 0; i < 200 && cells() < 4; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertNotNull(MagzineActivity.projectX);
            assertEquals(4, cells());
            // the picture area takes most of the editor under its top bar; the filter panel opens at its foot
            android.view.View play = c.get().findViewById(R.id.video_play_view);
            // the worker posts initPlayer, which shows the player, only after it has laid out the cells
            assertTrue(waitFor(() -> play.isShown() && play.getHeight() > 0));
            android.graphics.Rect room = SlideActivityTest.shown(c.get().findViewById(R.id.root_layout));
            android.graphics.Rect area = SlideActivityTest.shown(play);
            assertTrue(area.top > room.top && area.height() > room.height() / 2);
            c.get().findViewById(R.id.ll_filter).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            android.graphics.Rect panel = SlideActivityTest.shown(((android.view.ViewGroup) c.get().findViewById(R.id.content_layout)).getChildAt(0));
            assertTrue(panel.top > area.top && panel.top < area.bottom && panel.bottom == room.bottom);
            // the sticker panel opens likewise on its sticker groups; its close strip closes it
            c.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
            c.get().findViewById(R.id.ll_sticker).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ViewPager groups = c.get().findViewById(R.id.sticker_pager_1);
            android.graphics.Rect stickers = SlideActivityTest.shown(groups);
            assertTrue(stickers.top > area.top && stickers.top < area.bottom && stickers.bottom == room.bottom);
            // a sticker tapped on a CMS group's page (from the file host) joins the page as one pip
            BaseMaterial root = MagzineActivity.projectX.getRootMaterial();
            int before = root.getChildSize();
            StickerSelectGridFragment page = CollageActivityXToolsTest.cmsStickerPage(c.get(), "emoji_faces");
            assertTrue(CollageActivityXToolsTest.waitFor(() -> page.isStickerCanUse && !page.isDownloading));
            CollageActivityXToolsTest.tap(page.getView().findViewById(R.id.recycler_view), 0, R.id.sticker_item);
            assertEquals(before + 1, root.getChildSize());
            float[] at = root.getChild(before).getTransform().getTranslate();
            assertTrue(root.getChild(before) instanceof app.material.PipMaterial && root.getChild(before).getShapeWidth() > 0 && Math.abs(at[0]) < 1000);
            // the touch view that draws its frame knows the player's place
            VideoPlayViewX player = (VideoPlayViewX) play;
            assertEquals(player.getMaterialPlayView().getWidth(), player.getTouchView().getPlayLocationRect().width());
            c.get().findViewById(R.id.view_top).performClick();
            assertEquals(null, c.get().findViewById(R.id.sticker_pager_1));
        }
    }

    /** Filter tapped again while its bar is open closes the bar, and the panel host lets touches through again. */
    @Test
    public void filterTappedAgainClosesItsBar() {
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), MagzineActivity.class)
                .putStringArrayListExtra("uris", new ArrayList<>())
                .putExtra("magzine_id", 2);
        try (ActivityController<MagzineActivity> c = Robolectric.buildActivity(MagzineActivity.class, editor)) {
            c.setup().visible();
            android.view.ViewGroup host = c.get().findViewById(R.id.content_layout);
            int shown = host.getChildCount();
            c.get().findViewById(R.id.ll_filter).performClick();
            assertEquals(shown + 1, host.getChildCount());
            c.get().findViewById(R.id.ll_filter).performClick();
            assertEquals(shown, host.getChildCount());
            android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0);
            assertFalse(host.dispatchTouchEvent(down));
        }
    }

    /**
     * From the widget's template shortcut: the template browser shows the templates' icons from the
     * file host, a tap opens the gallery for that template's picture count, and the photos picked
     * there land in the editor's cells once the template is downloaded.
     */
    @Test
    public void browsedTemplateGetsThePickedPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as the home-screen widget's template shortcut starts it (GridWidgetTest checks the shortcut)
        Intent browse = new Intent(app, SelectMagzineActivity.class);
        SelectMagzineActivity browser = Robolectric.buildActivity(SelectMagzineActivity.class, browse).setup().visible().get();
        // the top bar names the app; tab n, shown under the grid, is for the templates of n photos
        assertEquals(app.getString(R.string.app_name), ((TextView) browser.findViewById(R.id.app_logo_txt)).getText().toString());
        TextView tab = browser.findViewById(R.id.tab_text_4);
        assertTrue(tab.isShown() && tab.getText().toString().startsWith("4 "));
        RecyclerView grid = browser.findViewById(R.id.merge_view);
        // row 0 is the header; row 3 is template 2 (magzine_118, four pictures)
        grid.scrollToPosition(3);
        ImageView icon = null;
        for (int i = 0; i < 200 && (icon == null || icon.getDrawable() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(3);
            icon = row == null ? null : row.itemView.findViewById(R.id.select_magzine_img);
        }
        assertNotNull(icon.getDrawable());
        icon.performClick();
        Intent pick = shadowOf(browser).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(4, pick.getIntExtra(GalleryActivity.MAX_SELECT_PIC_KEY, 0));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        RecyclerView selected = gallery.findViewById(R.id.gallery_recycler_view);
        // the folder scan runs on its own thread and posts the content back
        for (int i = 0; i < 100 && selected.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<MediaItem> photos = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            File photo = new File(app.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(new MediaItem(MediaItem.PHOTO, Uri.fromFile(photo)));
        }
        gallery.onHasSelected(photos);
        Thread.sleep(1000); // the next button drops a second tap within a second (XClickUtil)
        gallery.findViewById(R.id.gallery_next).performClick();
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MagzineActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getIntExtra("magzine_id", 0));

        try (ActivityController<MagzineActivity> c = Robolectric.buildActivity(MagzineActivity.class, editor)) {
            c.setup().visible();
            for (int i = 0; i < 200 && filled() < 4; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertEquals(4, cells());
            assertEquals(4, filled());
            // Share reads the page from the player's next frame and hands it to the share screen, which keeps it.
            MyPlayView player = (MyPlayView) ((VideoPlayViewX) c.get().findViewById(R.id.video_play_view)).getMaterialPlayView();
            // (the surface keeps the size it was made at, though the player may be laid out again)
            int surfaceWidth = player.getWidth() > 0 ? player.getWidth() : app.getResources().getDisplayMetrics().widthPixels;
            PlayViewSurface.draw(player, 1);
            c.get().findViewById(R.id.btn_share).performClick();
            assertTrue(waitFor(() -> {
                PlayViewSurface.frames(player, 1);
                return shadowOf(c.get()).peekNextStartedActivity() != null;
            }));
            Intent share = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            assertEquals(surfaceWidth, CroppedBitmapHolder.bitmap.getWidth());
            try (ActivityController<ShareActivity> s = Robolectric.buildActivity(ShareActivity.class, share).setup()) {
                assertFalse(s.get().isFinishing());
            }
        }
    }

    /**
     * From the home's magazine button: the group browser's "see all" on a group opens that group's
     * page, a template there opens the media picker for its picture count, and the picked photos
     * fill the collage editor's magazine cells once PuzzleDownloader has the template.
     */
    @Test
    public void groupBrowserTemplateOpensTheEditorsMagazineMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_home_magazine).performClick();
        Intent browse = shadowOf(home).getNextStartedActivity();
        NewSelectMagazineActivity browser = Robolectric.buildActivity(NewSelectMagazineActivity.class, browse).setup().visible().get();
        ViewPager pages = browser.findViewById(R.id.vp_list);
        assertTrue(waitFor(() -> pages.getAdapter() != null && page(browser, AllMagazineFragment.class, null) != null));
        // page 0 lists every group; the fourth row is "Heart" (mag_116 ... mag_123)
        // the app's name over the group labels, laid out side by side
        assertEquals(app.getString(R.string.app_name), ((TextView) browser.findViewById(R.id.app_logo_txt)).getText().toString());
        assertTrue(((RecyclerView) browser.findViewById(R.id.rv_labels)).getChildCount() > 2);
        RecyclerView groups = page(browser, AllMagazineFragment.class, null).getView().findViewById(R.id.rv_magazine_list);
        groups.scrollToPosition(3);
        assertTrue(waitFor(() -> groups.findViewHolderForAdapterPosition(3) != null));
        groups.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_see_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pages.getCurrentItem());
        RecyclerView heart = page(browser, MagazineFragment.class, "Heart").getView().findViewById(R.id.rv_magazine_list);
        // the third template of the group, mag_118 (template 2, four pictures)
        assertTrue(waitFor(() -> heart.findViewHolderForAdapterPosition(2) != null));
        heart.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view).performClick();
        Intent pick = shadowOf(browser).getNextStartedActivity();
        assertEquals(MediaManageActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(MediaManageActivity.MAGAZINE_ACTIVITY, pick.getIntExtra("gallery_type_key", 0));
        assertEquals(2, pick.getIntExtra("select_id_key", -1));
        assertEquals(4, pick.getIntExtra("max_select_pic_key", 0));

        // the media store holds four photos; each is picked as the preview's select does
        MediaManageActivityTest.storePhotos(app.getCacheDir(), "store", 4);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        MediaManageActivity picker = Robolectric.buildActivity(MediaManageActivity.class, pick).setup().get();
        MediaListFragment[] list = new MediaListFragment[1];
        assertTrue(waitFor(() -> (list[0] = mediaList(picker)) != null && list[0].getMediaBeanList().size() == 4));
        for (int i = 0; i < 4; i++) {
            MediaItemInfoHolder photo = list[0].getMediaBeanList().get(i);
            photo.setSelect(true);
            MediaManageActivity.addSelectedListTrans.addMedia(photo, i);
        }
        picker.findViewById(R.id.btn_next).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageActivityX.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getIntExtra("magzine_id", -1));

        // the batch of an earlier test's editor goes, as the editor's exit would drop it
        MultipleProjectManage.getMultipleCollage().destroy();
        try (ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, editor).setup()) {
            CollageActivityX cx = c.get();
            assertTrue(waitFor(() -> filled(cx.layoutMaterial) == 4));
            assertEquals(4, cx.layoutMaterial.getChildSize());
        }
    }

    /** The world cup templates are grouped as "worldcup": the "All" page's Worldcup row and the Worldcup tab list all four. */
    @Test
    public void worldcupGroupListsItsTemplates() throws Exception {
        NewSelectMagazineActivity browser = Robolectric.buildActivity(NewSelectMagazineActivity.class).setup().visible().get();
        assertTrue(waitFor(() -> page(browser, AllMagazineFragment.class, null) != null
                && page(browser, MagazineFragment.class, "Worldcup") != null));
        RecyclerView groups = page(browser, AllMagazineFragment.class, null).getView().findViewById(R.id.rv_magazine_list);
        assertTrue(waitFor(() -> groups.findViewHolderForAdapterPosition(0) != null));
        RecyclerView row = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_list);
        assertEquals(4, row.getAdapter().getItemCount());
        RecyclerView tab = page(browser, MagazineFragment.class, "Worldcup").getView().findViewById(R.id.rv_magazine_list);
        assertTrue(waitFor(() -> tab.getAdapter() != null));
        assertEquals(4, tab.getAdapter().getItemCount());
    }

    /** The shown page of the given kind (a group's page: the one of that group). */
    private static Fragment page(NewSelectMagazineActivity browser, Class<?> kind, String group) {
        for (Fragment f : browser.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f) && f.getView() != null
                    && (group == null || group.equals(f.getArguments().getString("groupName")))) {
                return f;
            }
        }
        return null;
    }

    private static MediaListFragment mediaList(MediaManageActivity picker) {
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaListFragment) return (MediaListFragment) f;
        }
        return null;
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** The cells of a layout that hold a picture. */
    private static int filled(BaseMaterial layout) {
        int n = 0;
        for (int i = 0; layout != null && i < layout.getChildSize(); i++) {
            BaseMaterial cell = layout.getChild(i);
            if (cell instanceof SpaceMaterial && cell.getChildSize() > 0) n++;
        }
        return n;
    }

    /** The cells of the editor's layout that hold a picture. */
    private static int filled() {
        MyProjectX x = MagzineActivity.projectX;
        int n = 0;
        for (int i = 0; i < cells(); i++) {
            BaseMaterial cell = x.getLayoutMaterial().getChild(i);
            if (cell.getMainMaterial() instanceof SpaceMaterial && ((SpaceMaterial) cell.getMainMaterial()).getChildSize() > 0) {
                n++;
            }
        }
        return n;
    }

    /** The cells of the editor's magazine layout. */
    private static int cells() {
        MyProjectX x = MagzineActivity.projectX;
        return x == null || x.getLayoutMaterial() == null ? 0 : x.getLayoutMaterial().getChildSize();
    }
}
