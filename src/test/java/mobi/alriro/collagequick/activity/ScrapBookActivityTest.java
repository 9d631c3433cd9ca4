package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Scrapbook: shared photos open as scraps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrapBookActivityTest {

    @Test
    public void opensWithSharedPhotos() throws Exception {
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(SlideActivityTest.photo("a.png", Color.RED, 400, 300));
        photos.add(SlideActivityTest.photo("b.png", Color.BLUE, 300, 400));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos)
                .setClass(RuntimeEnvironment.getApplication(), ScrapBookActivity.class);
        ScrapBookActivity activity = Robolectric.buildActivity(ScrapBookActivity.class, intent).setup().visible().get();
        ready(activity, 2);
        assertNotNull(activity.projectX);
        assertEquals(2, scraps(activity));

        // a sticker picked in the sticker panel joins the page as a third framed picture
        sticker.StickerItemRes res = new sticker.StickerItemRes();
        res.setIconFileName("stickers/amoji/01.png");
        new ScrapBookActivity$28(activity).stickerItemClick(res, 0, 0);
        for (int i = 0; i < 150 && scraps(activity) < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, scraps(activity));
    }

    /** A tap on the exit strip of a selected scrap's edit bar closes the bar. */
    @Test
    public void exitStripTapClosesTheScrapsBar() throws Exception {
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(SlideActivityTest.photo("a.png", Color.RED, 400, 300));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos)
                .setClass(RuntimeEnvironment.getApplication(), ScrapBookActivity.class);
        ScrapBookActivity activity = Robolectric.buildActivity(ScrapBookActivity.class, intent).setup().visible().get();
        ready(activity, 1).selectMaterial(activity.projectX.getRootMaterial().getChild(firstScrap(activity)));
        ShadowLooper.idleMainLooper();
        android.view.View bar = activity.findViewById(mobi.alriro.collagequick.R.id.btn_cut);
        while (!(bar instanceof mobi.alriro.collagequick.widget.ScrapSinglePicBarView)) bar = (android.view.View) bar.getParent();
        android.view.View exit = bar.findViewById(mobi.alriro.collagequick.R.id.ll_back);
        long t = android.os.SystemClock.uptimeMillis();
        exit.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        exit.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(null, bar.getParent());
    }

    /** The time the scrapbook stands paused (the user away from it) is not counted as time spent in it. */
    @Test
    public void timeAwayIsNotCountedAsEditing() throws Exception {
        java.lang.reflect.Field instance = tracker.SessionTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // another test's tracker keeps that test's preferences
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(SlideActivityTest.photo("a.png", Color.RED, 400, 300));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos)
                .setClass(RuntimeEnvironment.getApplication(), ScrapBookActivity.class);
        org.robolectric.android.controller.ActivityController<ScrapBookActivity> c =
                Robolectric.buildActivity(ScrapBookActivity.class, intent).setup().visible();
        ready(c.get(), 1);
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("session_tracker", 0);
        c.pause();
        long before = prefs.getLong("total_ms", 0);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(1));
        c.resume();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1));
        c.pause();
        assertEquals(60000, prefs.getLong("total_ms", 0) - before);
    }

    /** The page of photos saves as a picture: share hands it to the still export, which saves a PNG. */
    @Test
    public void shareSavesThePageAsAPicture() throws Exception {
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(SlideActivityTest.photo("a.png", Color.RED, 400, 300));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos)
                .setClass(RuntimeEnvironment.getApplication(), ScrapBookActivity.class);
        org.robolectric.android.controller.ActivityController<ScrapBookActivity> c =
                Robolectric.buildActivity(ScrapBookActivity.class, intent).setup().visible();
        ScrapBookActivity activity = c.get();
        mobi.alriro.collagequick.view.VideoPlayViewX play = ready(activity, 1);
        mobi.alriro.collagequick.view.MyPlayView view = (mobi.alriro.collagequick.view.MyPlayView) play.getMaterialPlayView();
        mobi.alriro.collagequick.view.PlayViewSurface.create(view, 360, 480);
        mobi.alriro.collagequick.view.PlayViewSurface.frames(view, 3);
        ShadowLooper.idleMainLooper();
        activity.findViewById(mobi.alriro.collagequick.R.id.btn_share).performClick();
        // the picture is taken on the renderer's next frame
        mobi.alriro.collagequick.view.PlayViewSurface.frames(view, 1);
        Intent started = null;
        for (int i = 0; i < 150 && started == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Intent next; started == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (mobi.alriro.collagequick.share.ShareActivityP.class.getName().equals(next.getComponent().getClassName())) started = next;
            }
        }
        assertNotNull(started);
        assertTrue(mobi.alriro.collagequick.share.ShareActivityP.inputProjectX == activity.projectX);
        try (org.robolectric.android.controller.ActivityController<mobi.alriro.collagequick.share.ShareActivityP> p =
                     Robolectric.buildActivity(mobi.alriro.collagequick.share.ShareActivityP.class, started).setup()) {
            // the scrapbook, covered, pauses and its GL surface goes
            c.pause();
            mobi.alriro.collagequick.view.PlayViewSurface.destroy(view);
            android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
            for (int i = 0; i < 250 && shadowOf(cr).getInsertStatements().isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("image/png", shadowOf(cr).getInsertStatements().get(0).getContentValues()
                    .getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE));
        }
    }

    /** A page with a video goes out as a video: share offers the video export, whose save hands it to the MP4 export. */
    @Test
    public void pageWithAVideoExportsAsVideo() throws Exception {
        java.io.File video = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "v.mp4");
        video.createNewFile();
        String[][] meta = {{"" + android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "4000"},
                {"" + android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64"},
                {"" + android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48"},
                {"" + android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes"},
                {"" + android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0"}};
        for (String[] m : meta) {
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getPath(), Integer.parseInt(m[0]), m[1]);
        }
        ArrayList<Uri> media = new ArrayList<>();
        media.add(Uri.fromFile(video));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, media)
                .setClass(RuntimeEnvironment.getApplication(), ScrapBookActivity.class);
        ScrapBookActivity activity = Robolectric.buildActivity(ScrapBookActivity.class, intent).setup().visible().get();
        mobi.alriro.collagequick.view.VideoPlayViewX play = ready(activity, 1);
        assertTrue(activity.projectX.isOutVideoProject());
        mobi.alriro.collagequick.view.MyPlayView view = (mobi.alriro.collagequick.view.MyPlayView) play.getMaterialPlayView();
        mobi.alriro.collagequick.view.PlayViewSurface.create(view, 360, 480);
        mobi.alriro.collagequick.view.PlayViewSurface.frames(view, 3);
        ShadowLooper.idleMainLooper();
        Thread.sleep(1000); // the share button drops a tap within a second of the last one (XClickUtil)
        activity.findViewById(mobi.alriro.collagequick.R.id.btn_share).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog export = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(export.isShowing());
        export.findViewById(mobi.alriro.collagequick.R.id.btn_save).performClick();
        // the thumbnail is taken on the renderer's next frame
        mobi.alriro.collagequick.view.PlayViewSurface.frames(view, 1);
        Intent started = null;
        for (int i = 0; i < 150 && started == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Intent next; started == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (mobi.alriro.collagequick.share.ShareActivityX.class.getName().equals(next.getComponent().getClassName())) started = next;
            }
        }
        assertNotNull(started);
        assertTrue(mobi.alriro.collagequick.share.ShareActivityX.inputProjectX == activity.projectX);
        assertNotNull(started.getSerializableExtra("OutputConfig"));
    }

    /**
     * The scrapbook's shape crop (ScrapCutActivity): a picture cut to the 4:5 frame comes back
     * through the holder with the scrapbook's BG_RESULT code.
     */
    @Test
    public void scrapCutCropsToTheChosenRatio() throws Exception {
        Uri photo = SlideActivityTest.photo("cut.png", Color.GREEN, 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrapCutActivity.class)
                .putExtra("uri", photo.toString())
                .putExtra("ratio", ScrapBookActivity.Ratio.FOURTOFIVE.name());
        ScrapCutActivity cut = Robolectric.buildActivity(ScrapCutActivity.class, intent).setup().visible().get();
        com.isseiaoki.simplecropview.CropImageView crop = cut.findViewById(mobi.alriro.collagequick.R.id.cropImageView);
        for (int i = 0; i < 150 && crop.getCroppedBitmap() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // the crop frame fills the screen under its bar
        assertTrue(crop.getHeight() > cut.getWindow().getDecorView().getHeight() / 2);
        holder.CroppedBitmapHolder.croppedBitmap = null;
        cut.findViewById(mobi.alriro.collagequick.R.id.btn_sticker_right).performClick();
        assertTrue(cut.isFinishing());
        assertEquals(ScrapBookActivity.BG_RESULT, shadowOf(cut).getResultCode());
        Bitmap cropped = holder.CroppedBitmapHolder.croppedBitmap;
        assertNotNull(cropped);
        assertEquals(4f / 5f, (float) cropped.getWidth() / cropped.getHeight(), 0.02f);
        assertEquals(Color.GREEN, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));
    }

    /**
     * Sticker store from the home's button: a category of MoreStickersActivity opens the store
     * (StickerActivity); the sticker a paid user ticks there lands on the scrapbook the store's
     * answer opens.
     */
    @Test
    public void storeStickerLandsOnTheScrapbook() throws Exception {
        // a test-only billing backend answers paid (the store locks its stickers otherwise)
        java.lang.reflect.Field primary = billing.BillingController.class.getDeclaredField("primaryBilling");
        primary.setAccessible(true);
        primary.set(billing.BillingController.getInstance(), java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{billing.BillingManager.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null));
        try {
            Intent start = EditorCells.home(mobi.alriro.collagequick.R.id.btn_home_stickers);
            assertEquals(MoreStickersActivity.class.getName(), start.getComponent().getClassName());
            MoreStickersActivity more = Robolectric.buildActivity(MoreStickersActivity.class, start).setup().get();
            android.widget.GridView categories = more.findViewById(mobi.alriro.collagequick.R.id.merge_view);
            categories.performItemClick(null, 0, 0);
            org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(more).getNextStartedActivityForResult();
            assertEquals(mobi.alriro.newsticker.activity.StickerActivity.class.getName(), open.intent.getComponent().getClassName());
            mobi.alriro.newsticker.activity.StickerActivity store =
                    Robolectric.buildActivity(mobi.alriro.newsticker.activity.StickerActivity.class, open.intent).setup().get();
            ShadowLooper.idleMainLooper();
            android.widget.GridView stickers = store.findViewById(mobi.alriro.collagequick.R.id.sticker_store_grid);
            stickers.performItemClick(null, 0, 0);
            ShadowLooper.idleMainLooper();
            store.findViewById(mobi.alriro.collagequick.R.id.sticker_store_ok).performClick();
            shadowOf(more).receiveResult(open.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
            Intent book = shadowOf(more).getNextStartedActivity();
            assertEquals(ScrapBookActivity.class.getName(), book.getComponent().getClassName());

            ScrapBookActivity activity = Robolectric.buildActivity(ScrapBookActivity.class, book).setup().visible().get();
            mobi.alriro.collagequick.view.VideoPlayViewX play = ready(activity, 0);
            // the page shows (the renderer's first frame, driven as PlayViewSurface does)
            mobi.alriro.collagequick.view.MyPlayView view = (mobi.alriro.collagequick.view.MyPlayView) play.getMaterialPlayView();
            mobi.alriro.collagequick.view.PlayViewSurface.create(view, 360, 480);
            mobi.alriro.collagequick.view.PlayViewSurface.frames(view, 3);
            for (int i = 0; i < 150 && scraps(activity) < 1; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, scraps(activity));
        } finally {
            primary.set(billing.BillingController.getInstance(), null);
        }
    }

    /**
     * From the start: home's scrapbook button opens the picker in scrapbook mode, its two photos
     * open as scraps; a sticker of a CMS group joins the page from the sticker panel, the text and
     * background panels open from the bottom bar, a picture the background's gallery answers becomes
     * the page's background, a scrap's cut button makes a cutout sticker that joins the page, and a
     * shape crop's answer (BG_RESULT) is taken from the holder.
     * The picture area and the ratio panel show at a real size.
     */
    @Test
    public void homeOpensTheScrapbookAndItsPanels() throws Exception {
        devserver.DevServer.start();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            Intent pick;
            try (org.robolectric.android.controller.ActivityController<HomeActivity> h =
                         Robolectric.buildActivity(HomeActivity.class).setup()) {
                h.get().findViewById(mobi.alriro.collagequick.R.id.btn_home_scrapbook).performClick();
                pick = shadowOf(h.get()).getNextStartedActivity();
            }
            assertEquals(mobi.alriro.collagequick.album.MediaManageActivity.SCRAP_BOOK_ACTIVITY, pick.getIntExtra("gallery_type_key", 0));
            mobi.alriro.collagequick.album.MediaManageActivityTest.storePhotos(app.getCacheDir(), "scrap", 2);
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
            mobi.alriro.collagequick.album.MediaManageActivity picker =
                    Robolectric.buildActivity(mobi.alriro.collagequick.album.MediaManageActivity.class, pick).setup().get();
            mobi.alriro.collagequick.album.MediaListFragment list = null;
            for (int i = 0; i < 100 && (list == null || list.getMediaBeanList().size() < 2); i++) {
                Thread.sleep(50);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                for (androidx.fragment.app.Fragment f : picker.getSupportFragmentManager().getFragments()) {
                    if (f instanceof mobi.alriro.collagequick.album.MediaListFragment
                            && ((mobi.alriro.collagequick.album.MediaListFragment) f).getMediaBeanList().size() > 0) list = (mobi.alriro.collagequick.album.MediaListFragment) f;
                }
            }
            assertNotNull(list);
            for (int i = 0; i < 2; i++) {
                list.getMediaBeanList().get(i).setSelect(true);
                mobi.alriro.collagequick.album.MediaManageActivity.addSelectedListTrans.addMedia(list.getMediaBeanList().get(i), i);
            }
            picker.findViewById(mobi.alriro.collagequick.R.id.btn_next).performClick();
            Intent book = shadowOf(picker).getNextStartedActivity();
            assertEquals(ScrapBookActivity.class.getName(), book.getComponent().getClassName());

            ScrapBookActivity activity = Robolectric.buildActivity(ScrapBookActivity.class, book).setup().visible().get();
            mobi.alriro.collagequick.view.VideoPlayViewX play = ready(activity, 2);
            assertEquals(2, scraps(activity));
            android.view.ViewGroup bottom = activity.findViewById(mobi.alriro.collagequick.R.id.bottom);
            // the picture area takes most of the editor under its top bar
            android.graphics.Rect editor = SlideActivityTest.shown(activity.findViewById(mobi.alriro.collagequick.R.id.root_layout));
            android.graphics.Rect area = SlideActivityTest.shown(play);
            assertTrue(area.top > editor.top && area.height() > editor.height() / 2);

            // stickers: one of a CMS group (the stand-in's party_hats) joins the page
            activity.findViewById(mobi.alriro.collagequick.R.id.btn_sticker).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(has(bottom, mobi.alriro.collagequick.view.NewStickerView.class));
            StickerSelectGridFragment page = CollageActivityXToolsTest.cmsStickerPage(activity, "party_hats");
            assertTrue(CollageActivityXToolsTest.waitFor(() -> page.isStickerCanUse && !page.isDownloading));
            CollageActivityXToolsTest.tap(page.getView().findViewById(mobi.alriro.collagequick.R.id.recycler_view), 1,
                    mobi.alriro.collagequick.R.id.sticker_item);
            assertTrue(CollageActivityXToolsTest.waitFor(() -> scraps(activity) == 3));
            activity.removeStickerSelectLayout();

            // text: the text editor opens over the page
            Thread.sleep(1000); // fast double taps are dropped (XClickUtil)
            activity.findViewById(mobi.alriro.collagequick.R.id.btn_font).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(has(activity.findViewById(mobi.alriro.collagequick.R.id.content_layout), mobi.alriro.systextlib.RecordTextView.class));
            // and a text stands on the page, selected for typing
            assertTrue(play.getTouchView().getNowPanel().getSelectMaterial().getMainMaterial() instanceof biz.renvania.ffplayerlibx.materials.TextMaterial);

            // background: the panel opens; a picture its gallery answers (request 4) becomes the background
            activity.findViewById(mobi.alriro.collagequick.R.id.btn_blur).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(has(bottom, mobi.alriro.collagequick.widget.BgImageNewView.class));
            ScrapBookProjectX.isSetBg = false;
            new ScrapBookActivity$34(activity).onClickGallery();
            Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
            Intent answer = new Intent().putExtra("path", mobi.alriro.collagequick.album.MediaManageActivityTest.PHOTOS.get(0));
            shadowOf(activity).receiveResult(gallery, -1, answer);
            for (int i = 0; i < 150 && !ScrapBookProjectX.isSetBg; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(ScrapBookProjectX.isSetBg);

            // the selected scrap's cut button opens the cutout; its sticker (4097 + imageUri) joins the page
            play.selectMaterial(activity.projectX.getRootMaterial().getChild(firstScrap(activity)));
            ShadowLooper.idleMainLooper();
            activity.findViewById(mobi.alriro.collagequick.R.id.btn_cut).performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult cutout = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(CutoutActivity.class.getName(), cutout.intent.getComponent().getClassName());
            CutoutActivity cutter = Robolectric.buildActivity(CutoutActivity.class, cutout.intent).setup().visible().get();
            mobi.alriro.cutoutlayout.view.CropImageView crop = cutter.findViewById(mobi.alriro.collagequick.R.id.crop_image_view);
            for (int i = 0; i < 100 && crop.getImageBitmap() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            cutter.findViewById(mobi.alriro.collagequick.R.id.btn_cutout).performClick();
            for (int i = 0; i < 100 && !cutter.isFinishing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(CutoutActivity.DIY_STICKER_RESULT, shadowOf(cutter).getResultCode());
            shadowOf(activity).receiveResult(cutout.intent, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
            // the fifth: the two photos, the sticker and the text (a framed picture too) stand already
            for (int i = 0; i < 150 && scraps(activity) < 5; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(5, scraps(activity));

            // a shape crop's answer (no screen starts the crop): the scrapbook takes the picture from the holder
            holder.CroppedBitmapHolder.croppedBitmap = Bitmap.createBitmap(4, 5, Bitmap.Config.ARGB_8888);
            activity.onActivityResult(ScrapBookActivity.BG_RESULT, ScrapBookActivity.BG_RESULT, new Intent());
            assertEquals(null, holder.CroppedBitmapHolder.croppedBitmap);

            // the ratio panel opens at the editor's foot, below the picture's top
            activity.findViewById(mobi.alriro.collagequick.R.id.btn_radio).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            android.graphics.Rect panel = SlideActivityTest.shown(activity.findViewById(mobi.alriro.collagequick.R.id.ratio_layout));
            assertTrue(panel.top > area.top && panel.bottom == editor.bottom);
        } finally {
            ScrapBookProjectX.isSetBg = false;
            devserver.DevServer.stop();
        }
    }

    /** Where the page's first scrap stands among the root's children. */
    private static int firstScrap(ScrapBookActivity activity) {
        int i = 0;
        while (!(activity.projectX.getRootMaterial().getChild(i) instanceof app.material.PipMaterial)) i++;
        return i;
    }

    /** Whether a view of the given kind stands in the group's tree. */
    private static boolean has(android.view.View v, Class<?> kind) {
        if (kind.isInstance(v)) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (has(((android.view.ViewGroup) v).getChildAt(i), kind)) return true;
            }
        }
        return false;
    }

    /** The photos standing as scraps (framed pictures) on the page. */
    private static int scraps(ScrapBookActivity activity) {
        int n = 0;
        for (int i = 0; i < activity.projectX.getRootMaterial().getChildSize(); i++) {
            if (activity.projectX.getRootMaterial().getChild(i) instanceof app.material.PipMaterial) n++;
        }
        return n;
    }

    /**
     * Waits until the scrapbook holds n scraps and its player has its touch panel (a picked sticker
     * is selected on it); the player.
     */
    private static mobi.alriro.collagequick.view.VideoPlayViewX ready(ScrapBookActivity activity, int n) throws InterruptedException {
        mobi.alriro.collagequick.view.VideoPlayViewX play = activity.findViewById(mobi.alriro.collagequick.R.id.video_play_view);
        for (int i = 0; i < 150 && (activity.projectX == null || scraps(activity) < n
                || play.getTouchView().getNowPanel() == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return play;
    }
}
