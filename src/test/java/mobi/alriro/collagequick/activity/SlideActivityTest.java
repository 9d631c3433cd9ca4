package mobi.alriro.collagequick.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.material.BgMaterial;
import biz.renvania.ffplayerlibx.materials.ColorMaterial;
import biz.renvania.ffplayerlibx.materials.VideoTransMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import com.fentalix.onlinemusic.FindOnlineMusicActivity;
import com.google.gson.Gson;
import mobi.alriro.collagequick.activity.adapter.BgExpandableAdapter;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.resource.BgColorImageRes;
import mobi.alriro.collagequick.materials.BGAudioMaterial;
import mobi.alriro.collagequick.widget.adapters.TransAdapter;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.collage.utils.ScaleConfig;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import util.UnlockChecker;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.share.ShareActivityX;
import mobi.alriro.collagequick.view.MyPlayView;
import mobi.alriro.collagequick.view.PlayViewSurface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Slideshow maker: photos shared from another app open in the slideshow editor, one slide
 * each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideActivityTest {

    @Test
    public void opensWithSharedPhotos() throws Exception {
        SlideActivity activity = open();
        assertNotNull(activity.projectX);
        assertEquals(2, activity.projectX.getVideoLayer().getChildSize());
        // the project takes the photos' shape: 400x300
        assertEquals(4f / 3f, activity.projectX.getAspectRatio(), 0.01f);
    }

    /** The share button offers the video export; its save hands the slideshow to the MP4 export. */
    @Test
    public void shareExportsTheSlideshowAsVideo() throws Exception {
        SlideActivity activity = open();
        MyPlayView view = (MyPlayView) activity.playView.getMaterialPlayView();
        // Robolectric runs no GL thread: the renderer's own callbacks are driven (PlayViewSurface).
        PlayViewSurface.create(view, 360, 480);
        PlayViewSurface.frames(view, 3);
        ShadowLooper.idleMainLooper();
        Thread.sleep(1000); // the share button drops a tap within a second of the last (XClickUtil)
        activity.findViewById(R.id.btn_share).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog export = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(export.isShowing());
        // the lowest size tier keeps the encoding short
        export.findViewById(R.id.btn_low_dpi).performClick();
        export.findViewById(R.id.btn_save).performClick();
        // the thumbnail is taken on the renderer's next frame
        PlayViewSurface.frames(view, 1);
        Intent started = null;
        for (int i = 0; i < 150 && started == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Intent next; started == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (ShareActivityX.class.getName().equals(next.getComponent().getClassName())) started = next;
            }
        }
        assertNotNull(started);
        assertTrue(ShareActivityX.inputProjectX == activity.projectX);
        assertNotNull(started.getSerializableExtra("OutputConfig"));

        // The export screen encodes the slideshow into an MP4 in the media store; the editor,
        // covered, lets its GL surface go. (The export also waits for the collage editor's
        // preview, which an earlier test's editor may have left flagged as running.)
        CollageActivityX.playSurfaceRun = false;
        try (org.robolectric.android.controller.ActivityController<ShareActivityX> x =
                     Robolectric.buildActivity(ShareActivityX.class, started).setup()) {
            PlayViewSurface.destroy(view);
            android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
            String mime = null;
            for (int i = 0; i < 600 && mime == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                for (org.robolectric.shadows.ShadowContentResolver.InsertStatement insert : shadowOf(cr).getInsertStatements()) {
                    String m = insert.getContentValues() == null ? null
                            : insert.getContentValues().getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE);
                    if (m != null && m.startsWith("video/")) mime = m;
                }
            }
            assertEquals("video/mp4", mime);
        }
    }

    /** Background: the panel opens at the editor's foot; a colour from it becomes the project's colour background. */
    @Test
    public void backgroundColourGoesIntoTheProject() throws Exception {
        SlideActivity activity = openFromPicker();
        activity.findViewById(R.id.btn_blur).performClick();
        idle(3);
        atFoot(activity, R.id.recycler_bg_icon);
        RecyclerView list = activity.findViewById(R.id.recycler_bg_icon);
        BgExpandableAdapter adapter = (BgExpandableAdapter) list.getAdapter();
        int group = -1;
        for (int g = 0; g < adapter.getGroupCount() && group < 0; g++) {
            if (!adapter.isExpand(g)) click(list, adapter.getPositionForGroupHeader(g));
            for (int k = 0; k < adapter.getChildrenCount(g); k++) {
                if (adapter.getChild(g, k).getBgImageRes() instanceof BgColorImageRes) group = g;
            }
        }
        assertTrue(group >= 0);
        int n = adapter.getChildrenCount(group);
        BgColorImageRes colour = (BgColorImageRes) adapter.getChild(group, n - 1).getBgImageRes();
        click(list, adapter.getPositionForGroupHeader(group) + n);
        ColorMaterial bg = null;
        BaseMaterial root = activity.projectX.getRootMaterial();
        for (int i = 0; i < root.getMaterialSize(); i++) {
            if (root.getMaterial(i) instanceof BgMaterial
                    && ((BgMaterial) root.getMaterial(i)).getBaseMaterial() instanceof ColorMaterial) {
                bg = (ColorMaterial) ((BgMaterial) root.getMaterial(i)).getBaseMaterial();
            }
        }
        assertNotNull(bg);
        assertEquals(colour.getColor() & 0xFFFFFF, Color.rgb(Math.round(bg.getFRed() * 255),
                Math.round(bg.getFGreen() * 255), Math.round(bg.getFBlur() * 255)) & 0xFFFFFF);
        close(activity);
    }

    /** Transitions: a transition picked in the panel goes between the slides. */
    @Test
    public void transitionGoesBetweenTheSlides() throws Exception {
        SlideActivity activity = openFromPicker();
        activity.findViewById(R.id.btn_trans).performClick();
        idle(3);
        RecyclerView list = activity.findViewById(R.id.transition_list);
        click(list, 2);
        for (int i = 0; i < 30 && transitions(activity) == 0; i++) idle(1);
        // one between the two slides: the last slide has no right neighbour to blend into
        assertEquals(1, transitions(activity));
        close(activity);
    }

    /** Music: the panel opens at the editor's foot; "local" starts LocalMusicActivity, whose choice becomes the project's audio. */
    @Test
    public void localMusicBecomesTheSlideshowsSound() throws Exception {
        SlideActivity activity = openFromPicker();
        activity.findViewById(R.id.btn_music).performClick();
        idle(2);
        atFoot(activity, R.id.btn_local);
        activity.findViewById(R.id.btn_local).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LocalMusicActivity.class.getName(), started.getComponent().getClassName());
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        new FileOutputStream(song).close();
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        MusicRes res = new MusicRes();
        res.setMusicName("song");
        res.setMusicNativePath(song.getAbsolutePath());
        res.setStartTime(0);
        res.setEndTime(4000);
        FindOnlineMusicActivity.musicRes = res;
        shadowOf(activity).receiveResult(started, 1, new Intent());
        for (int i = 0; i < 30 && activity.projectX.getBgAudioMaterial() == null; i++) idle(1);
        assertTrue(activity.projectX.getBgAudioMaterial() instanceof BGAudioMaterial);
        close(activity);
    }

    /** Replace with a file that is neither a photo nor a video keeps the selected slide. */
    @Test
    public void replaceWithAnUnknownFileKeepsTheSlide() throws Exception {
        SlideActivity activity = openFromPicker();
        BaseMaterial first = activity.projectX.getVideoLayer().getChild(0);
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        new FileOutputStream(notes).close();
        activity.onActivityResult(109, android.app.Activity.RESULT_OK, new Intent().putExtra("path", notes.getPath()));
        idle(5);
        assertEquals(2, activity.projectX.getVideoLayer().getChildSize());
        assertTrue(first == activity.projectX.getVideoLayer().getChild(0));
        close(activity);
    }

    /** Duration: the slide length set in its panel goes to every slide. */
    @Test
    public void durationPanelSetsTheSlidesLength() throws Exception {
        SlideActivity activity = openFromPicker();
        long before = activity.projectX.getVideoLayer().getChild(0).getDuration();
        long after = setSlideLength(activity, -1);
        assertTrue(after > before);
        assertEquals(after, activity.projectX.getVideoLayer().getChild(1).getDuration());
        close(activity);
    }

    /** Duration: the panel shows the length it sets, here one under 1.1 s. */
    @Test
    public void durationPanelShowsTheLengthItSets() throws Exception {
        SlideActivity activity = openFromPicker();
        long after = setSlideLength(activity, 134);
        assertTrue(after > 1000 && after < 1100);
        String shown = ((TextView) activity.findViewById(R.id.pic_dur_time_txt)).getText().toString();
        assertEquals(after / 1000f, Float.parseFloat(shown.replace("s", "")), 0.001f);
        close(activity);
    }

    // Drags the duration panel's bar to this progress (-1: its end) and gives the first slide's
    // length once it has changed.
    private static long setSlideLength(SlideActivity activity, int progress) throws Exception {
        activity.findViewById(R.id.btn_dur).performClick();
        idle(3);
        SeekBar seek = activity.findViewById(R.id.seek_bar);
        long before = activity.projectX.getVideoLayer().getChild(0).getDuration();
        seek.setProgress(progress < 0 ? seek.getMax() : progress);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        for (int i = 0; i < 30 && activity.projectX.getVideoLayer().getChild(0).getDuration() == before; i++) idle(1);
        return activity.projectX.getVideoLayer().getChild(0).getDuration();
    }

    /**
     * Ratio: the picture area takes most of the editor under its top bar; the ratio panel opens at
     * the editor's foot, below the picture's top, and a ratio picked there becomes the canvas's.
     */
    @Test
    public void ratioPanelReshapesTheCanvas() throws Exception {
        SlideActivity activity = openFromPicker();
        android.graphics.Rect editor = shown(activity.findViewById(R.id.root_layout));
        android.graphics.Rect area = shown(activity.playView);
        assertTrue(area.top > editor.top && area.height() > editor.height() / 2);
        activity.findViewById(R.id.btn_ratio).performClick();
        idle(3);
        android.graphics.Rect panel = shown(activity.findViewById(R.id.ratio_layout));
        assertTrue(panel.top > area.top && panel.bottom == editor.bottom);
        // the items after "Original": 1:1 first
        ((android.view.ViewGroup) activity.findViewById(R.id.ratio_ll)).getChildAt(1).performClick();
        idle(1);
        assertEquals(1f, activity.projectX.getAspectRatio(), 0.01f);
        close(activity);
    }

    /** Opens the editor as the photo picker does: the picked photos in the shared settings. */
    private static SlideActivity openFromPicker() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        UnlockChecker.putInt(app, "Tag", "gallery_video_info_number_key", 2);
        for (int i = 0; i < 2; i++) {
            ImageItemInfo item = new ImageItemInfo();
            item.setType(1);
            item.setPath(photo("p" + i + ".png", i == 0 ? Color.RED : Color.BLUE, 400, 300).getPath());
            UnlockChecker.putString(app, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(item));
        }
        Intent intent = new Intent(app, SlideActivity.class).putExtra("image_Number", 2);
        SlideActivity activity = Robolectric.buildActivity(SlideActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 50 && (activity.projectX == null || activity.projectX.getVideoLayer().getChildSize() < 2); i++) idle(1);
        assertEquals(2, activity.projectX.getVideoLayer().getChildSize());
        return activity;
    }

    /**
     * The editor's surface goes and the static flags its panels set are cleared for the next test
     * (the slide ratio and transition choice as its onDestroy does, the background mark, the
     * picked music).
     */
    private static void close(SlideActivity activity) {
        PlayViewSurface.destroy((MyPlayView) activity.playView.getMaterialPlayView());
        SlideProjectX.isSetBg = false;
        TransAdapter.selectedPos = -1;
        ScaleConfig.SCALE_BY_ORIGINAL.scale = 1.0f;
        FindOnlineMusicActivity.musicRes = null;
        CollageActivityX.playSurfaceRun = false;
    }

    /** An opened panel's view shows in the editor's lower half (the panel, not the whole editor). */
    private static void atFoot(SlideActivity activity, int id) {
        android.graphics.Rect editor = shown(activity.findViewById(R.id.root_layout));
        android.graphics.Rect panel = shown(activity.findViewById(id));
        assertTrue(panel.top > editor.centerY() && panel.bottom <= editor.bottom);
    }

    /** Where a view shows in the window; it is shown at a real size. */
    static android.graphics.Rect shown(View v) {
        android.graphics.Rect r = new android.graphics.Rect();
        assertTrue(v.isShown() && v.getGlobalVisibleRect(r) && r.width() > 0 && r.height() > 0);
        return r;
    }

    private static int transitions(SlideActivity activity) {
        int n = 0;
        BaseMaterial layer = activity.projectX.getVideoLayer();
        for (int i = 0; i < layer.getMaterialSize(); i++) {
            if (layer.getMaterial(i) instanceof VideoTransMaterial) n++;
        }
        return n;
    }

    // Taps the list item at an adapter position, laid out in view first.
    private static void click(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, h);
        h.itemView.performClick();
        idle(3);
    }

    private static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens the editor on two photos shared from another app, as one slide each. */
    private static SlideActivity open() throws Exception {
        ArrayList<Uri> photos = new ArrayList<>();
        photos.add(photo("a.png", Color.RED, 400, 300));
        photos.add(photo("b.png", Color.BLUE, 400, 300));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos)
                .setClass(RuntimeEnvironment.getApplication(), SlideActivity.class);
        SlideActivity activity = Robolectric.buildActivity(SlideActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 150 && (activity.projectX == null || activity.projectX.getVideoLayer().getChildSize() < 2); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** A picture file in the app's files, as another app shares it. */
    static Uri photo(String name, int color, int w, int h) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
