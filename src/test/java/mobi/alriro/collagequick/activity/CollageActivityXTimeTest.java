package mobi.alriro.collagequick.activity;

import static mobi.alriro.collagequick.activity.EditorCells.filled;
import static mobi.alriro.collagequick.activity.EditorCells.home;
import static mobi.alriro.collagequick.activity.EditorCells.photo;
import static mobi.alriro.collagequick.activity.EditorCells.picked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.collagequick.materials.template.LayoutTemplate;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import com.fentalix.onlinemusic.BannerDetailsActivity;
import com.fentalix.onlinemusic.FindOnlineMusicActivity;
import com.fentalix.onlinemusic.OnlineMusicFragment;
import com.google.gson.Gson;

import devserver.DevServer;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.materials.BGAudioMaterial;
import mobi.alriro.collagequick.resource.TemplateManager;
import mobi.alriro.collagequick.tracks.AudioCutView;
import mobi.alriro.collagequick.tracks.VideoCutView;
import mobi.alriro.collagequick.widget.AddAudioView;
import mobi.alriro.collagequick.widget.AudioVolumeAdjustView;
import mobi.alriro.collagequick.widget.BottomBarView;
import mobi.alriro.collagequick.view.MyPlayView;
import mobi.alriro.collagequick.view.PlayViewSurface;
import mobi.alriro.collagequick.widget.LayoutTimeView;
import mobi.alriro.collagequick.widget.ScratchBarView;
import mobi.alriro.collagequick.widget.SinglePicBarView;
import mobi.alriro.collagequick.widget.TemplateView;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.ffplayerlib.resource.MusicRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import util.UnlockChecker;

/** In the collage editor: music, cuts and trims, animation templates, and the scratch and batch modes from the home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityXTimeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The "online" button opens the catalogue; a track downloaded, previewed and used becomes the project's sound. */
    @Test
    public void onlineMusicChoiceBecomesTheProjectsSound() throws Exception {
        DevServer.start();
        try (ActivityController<CollageActivityX> c = open(new Intent())) {
            CollageActivityX cx = c.get();
            cx.onClick(BottomBarView.BottomBarBtns.MUSIC);
            idle();
            cx.findViewById(R.id.btn_online).performClick();
            Intent started = shadowOf(cx).getNextStartedActivityForResult().intent;
            assertEquals(FindOnlineMusicActivity.class.getName(), started.getComponent().getClassName());
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppContext.folderName);
            assertTrue(folder.mkdirs() || folder.isDirectory());
            try (ActivityController<FindOnlineMusicActivity> m = Robolectric.buildActivity(FindOnlineMusicActivity.class, started).setup()) {
                RecyclerView list = null;
                for (Fragment f : m.get().getSupportFragmentManager().getFragments()) {
                    if (f instanceof OnlineMusicFragment) list = f.getView().findViewById(R.id.recycler_view);
                }
                RecyclerView rows = list;
                assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 2));
                // The row: download, then tap it to preview (the player knows the file as a 4 s track), then use.
                row(rows).findViewById(R.id.fl_music_download).performClick();
                File track = new File(folder, "onlineMusic/sunny_day.mp3.mp3");
                assertTrue(waitFor(() -> track.length() > 0));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
                ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
                ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                row(rows).findViewById(R.id.btn_item_download).performClick();
                idle();
                row(rows).findViewById(R.id.fl_music_use).performClick();
                // The list hands the track over when it rebinds the row.
                assertTrue(waitFor(() -> row(rows) != null && m.get().isFinishing()));
                assertEquals(1, shadowOf(m.get()).getResultCode());
                shadowOf(cx).receiveResult(started, 1, shadowOf(m.get()).getResultIntent());
            } finally {
                DevServer.stop();
            }
            assertTrue(waitFor(() -> music(cx) != null));
            assertEquals(4000, music(cx).getDuration());
        }
    }

    /** Online music by group: a banner group opens its tracks; one used there reaches the editor through the event bus. */
    @Test
    public void bannerGroupTrackBecomesTheProjectsSound() throws Exception {
        DevServer.start();
        try (ActivityController<CollageActivityX> c = open(new Intent())) {
            CollageActivityX cx = c.get();
            cx.onClick(BottomBarView.BottomBarBtns.MUSIC);
            idle();
            cx.findViewById(R.id.btn_online).performClick();
            Intent started = shadowOf(cx).getNextStartedActivityForResult().intent;
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppContext.folderName);
            assertTrue(folder.mkdirs() || folder.isDirectory());
            try (ActivityController<FindOnlineMusicActivity> m = Robolectric.buildActivity(FindOnlineMusicActivity.class, started).setup()) {
                View banner = m.get().findViewById(R.id.music_icon_vp);
                assertTrue(waitFor(() -> ((androidx.viewpager.widget.ViewPager) banner).getAdapter().getCount() == 4));
                // The second group of the first banner page ("Calm").
                assertTrue(waitFor(() -> row(find(layout(banner), RecyclerView.class), 1) != null));
                row(find(banner, RecyclerView.class), 1).performClick();
                Intent details = shadowOf(m.get()).getNextStartedActivity();
                assertEquals(BannerDetailsActivity.class.getName(), details.getComponent().getClassName());
                try (ActivityController<BannerDetailsActivity> d = Robolectric.buildActivity(BannerDetailsActivity.class, details).setup()) {
                    RecyclerView rows = d.get().findViewById(R.id.details_rv);
                    assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 1));
                    // back and the track list have their room under the title
                    assertTrue(d.get().findViewById(R.id.music_back).getHeight() > 0 && rows.getHeight() > 0);
                    row(rows).findViewById(R.id.fl_music_download).performClick();
                    File track = new File(folder, "onlineMusic/slow_river.mp3.mp3");
                    assertTrue(waitFor(() -> track.length() > 0));
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
                    ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
                    ShadowMediaMetadataRetriever.addMetadata(track.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                    row(rows).findViewById(R.id.btn_item_download).performClick();
                    idle();
                    row(rows).findViewById(R.id.fl_music_use).performClick();
                    // Both music screens close; the editor hears of the choice on the bus.
                    assertTrue(waitFor(() -> row(rows) != null && d.get().isFinishing() && m.get().isFinishing()));
                }
            } finally {
                DevServer.stop();
            }
            assertTrue(waitFor(() -> music(cx) != null));
            assertEquals(3000, music(cx).getDuration());
        }
    }

    // Lays the view out at a phone's size.
    private static View layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 600);
        return v;
    }

    /** Audio cut: a tap on the chosen music opens the cut row; dragging it slides the part of the song that plays. */
    @Test
    public void draggingTheMusicRowCutsTheSong() throws Exception {
        try (ActivityController<CollageActivityX> c = open(new Intent())) {
            CollageActivityX cx = c.get();
            cx.onClick(BottomBarView.BottomBarBtns.MUSIC);
            idle();
            cx.findViewById(R.id.btn_local).performClick();
            Intent started = shadowOf(cx).getNextStartedActivityForResult().intent;
            // An 8 s song of which the picker chose the first 4 s.
            File song = tmp.newFile("song.mp3");
            ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
            ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            MusicRes res = new MusicRes();
            res.setMusicName("song");
            res.setMusicNativePath(song.getPath());
            res.setStartTime(0);
            res.setEndTime(4000);
            FindOnlineMusicActivity.musicRes = res;
            shadowOf(cx).receiveResult(started, 1, new Intent());
            assertTrue(waitFor(() -> music(cx) != null));
            find(cx.getWindow().getDecorView(), AddAudioView.class).findViewById(R.id.btn_music).performClick();
            idle();
            AudioCutView row = find(cx.getWindow().getDecorView(), AudioCutView.class);
            assertNotNull(row);
            row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            row.layout(0, 0, 1000, 200);
            // Three long drags would carry the window past the song's end: it stops at the last 4 s.
            for (int i = 0; i < 3; i++) drag(row, 900, 0);
            MediaPart part = music(cx).getMediaPart();
            assertTrue(waitFor(() -> part.getMediaStart() >= 4000));
            assertEquals(4000, part.getMediaStart());
            assertEquals(8000, part.getMediaEnd());
        }
    }

    /** The time bar gives the still collage a length, which makes it a video of about that length. */
    @Test
    public void timeBarTurnsTheCollageIntoAVideo() throws Exception {
        try (ActivityController<CollageActivityX> c = open(new Intent())) {
            CollageActivityX cx = c.get();
            cx.onClick(BottomBarView.BottomBarBtns.TIME);
            SeekBar bar = find(cx.getWindow().getDecorView(), LayoutTimeView.class).findViewById(R.id.seek_bar);
            // The bar takes drags once it has been set to the project's length.
            assertTrue(waitFor(() -> shadowOf(bar).getOnSeekBarChangeListener() != null));
            SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(bar);
            bar.setProgress(bar.getMax() / 2);
            drag.onStopTrackingTouch(bar);
            idle();
            ProjectTime time = cx.projectX.getProjectTime();
            assertEquals(ProjectTime.ProjectOutType.VIDEO, time.getProjectType());
            assertTrue(time.getDuration() > 0 && time.getDuration() < time.getMaxDuration());
        }
    }

    /** Animation templates: the animation panel lists the layout animations; a tap sets one on the layout. */
    @Test
    public void animationTemplateIsSetOnTheLayout() throws Exception {
        try (ActivityController<CollageActivityX> c = open(new Intent())) {
            CollageActivityX cx = c.get();
            cx.onClick(BottomBarView.BottomBarBtns.ANIMATION);
            RecyclerView list = find(cx.getWindow().getDecorView(), TemplateView.class).findViewById(R.id.recycler_view);
            assertEquals(TemplateManager.getSingletManager(cx).getCount(), list.getAdapter().getItemCount());
            row(list, 2).performClick();
            LayoutTemplate.TemplateType chosen = TemplateManager.getSingletManager(cx).getRes(2).getTemplateType();
            assertTrue(waitFor(() -> cx.projectX.getLayoutMaterial().getTemplate().getType() == chosen));
        }
    }

    /** Video trim: with a video in a cell the clip panel lists its row; tapping selects it and dragging slides the part that plays. */
    @Test
    public void clipPanelTrimsTheVideoCell() throws Exception {
        File video = tmp.newFile("v.mp4");
        String[][] meta = {{"" + MediaMetadataRetriever.METADATA_KEY_DURATION, "20000"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64"}, {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48"},
                {"" + MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes"}, {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0"}};
        for (String[] m : meta) ShadowMediaMetadataRetriever.addMetadata(video.getPath(), Integer.parseInt(m[0]), m[1]);
        VideoItemInfo item = new VideoItemInfo();
        item.setType(2);
        item.setPath(video.getPath());
        UnlockChecker.putString(RuntimeEnvironment.getApplication(), "Tag", "gallery_select_video_info_key1", new Gson().toJson(item));
        try (ActivityController<CollageActivityX> c = open(new Intent().putExtra("keep_item1", true))) {
            CollageActivityX cx = c.get();
            assertTrue(waitFor(() -> cx.projectX.getProjectTime().isUseVideo()));
            cx.onClick(BottomBarView.BottomBarBtns.CLIP);
            idle();
            VideoCutView row = find(cx.getWindow().getDecorView(), VideoCutView.class);
            assertNotNull(row);
            row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            row.layout(0, 0, 1000, 200);
            drag(row, 300, 300);
            MediaPart part = row.getSpaceMaterial().getChild(0).getMediaPart();
            long start = part.getMediaStart();
            drag(row, 600, 100);
            assertTrue(waitFor(() -> part.getMediaStart() > start));
            // What the cell plays stays inside the 20 s video.
            assertTrue(part.getMediaStart() + row.getSpaceMaterial().getChild(0).getDuration() <= 20000);
        }
    }

    /** The edit bar of a video cell: its volume panel sets the volume of the cell's sound in the project; its cut button opens that cell's trim row. */
    @Test
    public void editBarSetsVolumeAndTrimsTheVideoCell() throws Exception {
        File video = tmp.newFile("v.mp4");
        String[][] meta = {{"" + MediaMetadataRetriever.METADATA_KEY_DURATION, "20000"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64"}, {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48"},
                {"" + MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes"}, {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0"},
                {"" + MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes"}};
        for (String[] m : meta) ShadowMediaMetadataRetriever.addMetadata(video.getPath(), Integer.parseInt(m[0]), m[1]);
        VideoItemInfo item = new VideoItemInfo();
        item.setType(2);
        item.setPath(video.getPath());
        UnlockChecker.putString(RuntimeEnvironment.getApplication(), "Tag", "gallery_select_video_info_key1", new Gson().toJson(item));
        try (ActivityController<CollageActivityX> c = open(new Intent().putExtra("keep_item1", true))) {
            CollageActivityX cx = c.get();
            assertTrue(waitFor(() -> cx.projectX.getProjectTime().isUseVideo()));
            MyPlayView view = (MyPlayView) cx.playView.getMaterialPlayView();
            PlayViewSurface.draw(view, 2);
            BaseMaterial cell = null;
            for (int i = 0; i < cx.layoutMaterial.getChildSize(); i++) {
                BaseMaterial child = cx.layoutMaterial.getChild(i);
                if (child.getChildSize() > 0 && video.getPath().equals(child.getChild(0).getMediaPart().getMediaPath().getPath())) cell = child;
            }
            BaseMaterial clip = cell.getChild(0);
            cx.playView.selectMaterial(cell);
            idle();
            View bar = find(cx.getWindow().getDecorView(), SinglePicBarView.class);
            bar.findViewById(R.id.btn_mute).performClick();
            idle();
            SeekBar volume = find(cx.getWindow().getDecorView(), AudioVolumeAdjustView.class).findViewById(R.id.seek_bar);
            SeekBar.OnSeekBarChangeListener slide = shadowOf(volume).getOnSeekBarChangeListener();
            slide.onStartTrackingTouch(volume);
            volume.setProgress(40);
            slide.onStopTrackingTouch(volume);
            assertEquals(0.4f, cx.projectX.getAudioFromMaterial(clip).getVolume(), 0.001f);
            // Cut: the trim rows open; the cell's row trims what the cell plays.
            bar.findViewById(R.id.btn_cut).performClick();
            idle();
            VideoCutView row = find(cx.getWindow().getDecorView(), VideoCutView.class);
            assertTrue(row.getSpaceMaterial() == cell);
            row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            row.layout(0, 0, 1000, 200);
            drag(row, 300, 300);
            long start = clip.getMediaPart().getMediaStart();
            drag(row, 600, 100);
            assertTrue(waitFor(() -> clip.getMediaPart().getMediaStart() > start));
            PlayViewSurface.destroy(view);
            CollageActivityX.playSurfaceRun = false;
        }
    }

    /** "None" takes the music out but remembers it: the music row then brings the same track back. */
    @Test
    public void noneKeepsTheMusicToBringBack() throws Exception {
        try (ActivityController<CollageActivityX> c = open(new Intent())) {
            CollageActivityX cx = c.get();
            cx.onClick(BottomBarView.BottomBarBtns.MUSIC);
            idle();
            cx.findViewById(R.id.btn_local).performClick();
            Intent started = shadowOf(cx).getNextStartedActivityForResult().intent;
            File song = tmp.newFile("song.mp3");
            ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
            ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            MusicRes res = new MusicRes();
            res.setMusicName("song");
            res.setMusicNativePath(song.getPath());
            res.setEndTime(4000);
            FindOnlineMusicActivity.musicRes = res;
            shadowOf(cx).receiveResult(started, 1, new Intent());
            assertTrue(waitFor(() -> music(cx) != null));
            BGAudioMaterial track = music(cx);
            cx.findViewById(R.id.btn_none).performClick();
            assertEquals(null, music(cx));
            assertEquals(View.VISIBLE, cx.findViewById(R.id.btn_none_select).getVisibility());
            // The row now offers the previous track; a tap puts it back.
            find(cx.getWindow().getDecorView(), AddAudioView.class).findViewById(R.id.btn_music).performClick();
            assertTrue(music(cx) == track);
        }
    }

    /** Dragging the time bar back to its start makes the collage a still picture again. */
    @Test
    public void timeBarAtItsStartMakesAPictureAgain() throws Exception {
        try (ActivityController<CollageActivityX> c = open(new Intent())) {
            CollageActivityX cx = c.get();
            cx.onClick(BottomBarView.BottomBarBtns.TIME);
            SeekBar bar = find(cx.getWindow().getDecorView(), LayoutTimeView.class).findViewById(R.id.seek_bar);
            assertTrue(waitFor(() -> shadowOf(bar).getOnSeekBarChangeListener() != null));
            SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(bar);
            bar.setProgress(bar.getMax() / 2);
            drag.onStopTrackingTouch(bar);
            assertEquals(ProjectTime.ProjectOutType.VIDEO, cx.projectX.getProjectTime().getProjectType());
            drag.onStartTrackingTouch(bar);
            bar.setProgress(1);
            drag.onStopTrackingTouch(bar);
            assertEquals(ProjectTime.ProjectOutType.PHOTO, cx.projectX.getProjectTime().getProjectType());
        }
    }

    /** The scratch bar's page count stays between one and five. */
    @Test
    public void scratchPagesStayBetweenOneAndFive() throws Exception {
        try (ActivityController<CollageActivityX> c = open(home(R.id.btn_home_slices))) {
            CollageActivityX cx = c.get();
            ScratchBarView bar = find(cx.findViewById(R.id.scratch_bar), ScratchBarView.class);
            for (int i = 0; i < 6; i++) bar.findViewById(R.id.btn_scratch_add).performClick();
            assertEquals(5, cx.scratchLoader.getOutCount());
            for (int i = 0; i < 6; i++) bar.findViewById(R.id.btn_scratch_del).performClick();
            assertEquals(1, cx.scratchLoader.getOutCount());
        }
    }

    /** Scratch mode opens with its layout built for the canvas's ratio, the one the project takes. */
    @Test
    public void scratchLayoutTakesTheCanvasRatio() throws Exception {
        try (ActivityController<CollageActivityX> c = open(home(R.id.btn_home_slices))) {
            CollageActivityX cx = c.get();
            assertEquals(cx.scratchLoader.getCanvasScale(), cx.projectX.getAspectRatio(), 0.001f);
            assertEquals(cx.projectX.getAspectRatio(), cx.projectX.getLayoutMaterial().getPuzzleExtras().getScaleWH(), 0.001f);
        }
    }

    /** Scratch mode from the home's slices button: the editor opens with the scratch bar; "+" adds a page and "add media" asks the picker. */
    @Test
    public void scratchModeAddsPagesAndAsksForMedia() throws Exception {
        try (ActivityController<CollageActivityX> c = open(home(R.id.btn_home_slices))) {
            CollageActivityX cx = c.get();
            assertTrue(cx.templateLoader == cx.scratchLoader);
            ScratchBarView bar = find(cx.findViewById(R.id.scratch_bar), ScratchBarView.class);
            assertNotNull(bar);
            int pages = cx.scratchLoader.getOutCount();
            bar.findViewById(R.id.btn_scratch_add).performClick();
            assertEquals(pages + 1, cx.scratchLoader.getOutCount());
            assertEquals(String.valueOf(pages + 1), ((TextView) bar.findViewById(R.id.txt_out_count)).getText().toString());
            bar.findViewById(R.id.btn_add_media).performClick();
            Intent picker = shadowOf(cx).getNextStartedActivityForResult().intent;
            assertEquals(MediaManageActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(100, picker.getIntExtra("gallery_type_key", 0));
            // The picked photo joins the scratch layout.
            int before = cx.inputMaterials.size();
            ArrayList<String> paths = new ArrayList<>();
            paths.add(photo(tmp.getRoot(), "p2.png", Color.GREEN));
            shadowOf(cx).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
            assertTrue(waitFor(() -> cx.inputMaterials.size() == before + 1));
        }
    }

    /**
     * Batch from the home: two photos ticked in the picker with its batch toggle on open as two
     * projects, each a single-photo edit; the strip switches between them.
     */
    @Test
    public void batchOpensOneProjectPerPhoto() throws Exception {
        List<String> photos = Arrays.asList(photo(tmp.getRoot(), "p0.png", Color.RED), photo(tmp.getRoot(), "p1.png", Color.BLUE));
        try (ActivityController<CollageActivityX> c = open(picked(home(R.id.btn_home_batch), photos, R.id.txt_multiple, R.id.btn_next))) {
            CollageActivityX cx = c.get();
            java.util.List<MultipleProjectManage.ProjectEditorData> projects = MultipleProjectManage.getMultipleCollage().projects;
            assertEquals(2, projects.size());
            for (MultipleProjectManage.ProjectEditorData p : projects) {
                assertEquals(1, p.inputMaterials.size());
                assertTrue(p.collageUse.isSingleEditMode);
            }
            assertTrue(cx.projectX == projects.get(0).projectX);
            MyPlayView view = (MyPlayView) cx.playView.getMaterialPlayView();
            PlayViewSurface.draw(view, 2);
            assertTrue(waitFor(() -> cx.multipleSelectView != null));
            RecyclerView strip = find(cx.multipleSelectView, RecyclerView.class);
            assertEquals(2, strip.getAdapter().getItemCount());
            row(strip, 1).findViewById(R.id.iv_project_thumb).performClick();
            assertTrue(waitFor(() -> cx.projectX == projects.get(1).projectX));
            // "+" on the strip asks the picker for a further collage, which joins the batch.
            cx.multipleSelectView.findViewById(R.id.add_collage).performClick();
            Intent[] picker = new Intent[1];
            // (the editor's work queue waits on the renderer's frames, drawn here as a GL thread would)
            assertTrue(waitFor(() -> (picker[0] = started(cx, MediaManageActivity.class, picker[0])) != null));
            assertEquals(109, picker[0].getIntExtra("gallery_type_key", 0));
            ArrayList<String> paths = new ArrayList<>();
            paths.add(photo(tmp.getRoot(), "p2.png", Color.GREEN));
            shadowOf(cx).receiveResult(picker[0], android.app.Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
            assertTrue(waitFor(() -> projects.size() == 3 && cx.projectX == projects.get(2).projectX));
            // The surface goes with the editor (the export screens wait while one runs).
            PlayViewSurface.destroy(view);
        }
    }

    // The first row of the list, laid out as on a phone.
    private static View row(RecyclerView list) {
        return row(list, 0);
    }

    // The row at the given position (null if none), the list laid out as on a phone.
    private static View row(RecyclerView list, int position) {
        idle();
        if (list == null) return null;
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    // The started activity of the given class among those started so far (or the one found before).
    private static Intent started(CollageActivityX cx, Class<?> cls, Intent found) {
        for (Intent i; found == null && (i = shadowOf(cx).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    // A finger drags across the view from x0 to x1.
    private static void drag(View v, float x0, float x1) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 50, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, 50, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, 50, 0));
    }

    // The first view of the given class under root.
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static BGAudioMaterial music(CollageActivityX cx) {
        BaseMaterial root = cx.projectX.getRootMaterial();
        for (int i = 0; i < root.getChildSize(); i++) {
            if (root.getChild(i) instanceof BGAudioMaterial) return (BGAudioMaterial) root.getChild(i);
        }
        return null;
    }

    // Opens the editor with the given extras on two photos handed over by the picker (or with the
    // intent the home or the picker started it with, the picker's hand-over its own); waits until
    // the editor's load has ended and a cell is filled.
    private ActivityController<CollageActivityX> open(Intent extras) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        MultipleProjectManage.getMultipleCollage().destroy();
        Intent intent = extras;
        if (extras.getComponent() == null) {
            UnlockChecker.putInt(app, "Tag", "gallery_video_info_number_key", 2);
            for (int i = 0; i < 2; i++) {
                ImageItemInfo item = new ImageItemInfo();
                item.setType(1);
                item.setPath(photo(tmp.getRoot(), "p" + i + ".png", i == 0 ? Color.RED : Color.BLUE));
                if (i == 1 && extras.hasExtra("keep_item1")) continue;
                UnlockChecker.putString(app, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(item));
            }
            intent = new Intent(extras).setClass(app, CollageActivityX.class)
                    .putExtra("image_Number", 2).putExtra("templateNumber", 0);
        }
        ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, intent).setup();
        // A batch fills a cell, then loads its next project and swaps the first back in: a task queued behind the load marks its end.
        CountDownLatch loaded = new CountDownLatch(1);
        c.get().getDisposeTack().execute(loaded::countDown);
        waitFor(() -> loaded.getCount() == 0 && filled(c.get()) > 0);
        return c;
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        return done.getAsBoolean();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }
}
