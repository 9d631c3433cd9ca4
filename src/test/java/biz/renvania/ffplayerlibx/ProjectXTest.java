/*
 * Builds a small project in memory, a root holding one video layer with two solid-colour pictures
 * of two seconds each, and checks the engine on it. The tests cover picture timing, play time
 * moving across the pictures, undo through draft snapshots, overlay tracking, a play view put back
 * on its parent, still-frame drawing, texture mirroring, text and audio state through mementos and
 * copies, and how a change event's tag travels. setUp rebuilds the project before each test, so no
 * test sees another test's edits. The pictures are PNG files written to a temporary folder and
 * loaded through the media factory.
 */
package biz.renvania.ffplayerlibx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import biz.renvania.ffplayerlibx.materials.CoverMaterial;
import biz.renvania.ffplayerlibx.materials.TextMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.parts.AudioMediaPart;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;
import biz.renvania.ffplayerlibx.view.MaterialLayer;
import biz.renvania.ffplayerlibx.view.MaterialPlayView;

import factory.MediaItemFactory;
import media.ImageMediaData;
import media.TextureMediaPart;
import mobi.alriro.collagequick.mementos.ProjectDraftX;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The engine rules the editors rest on: a slideshow of two pictures, its play time, undo through
 * the draft's snapshots, and a picture's frame drawn on a canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectXTest {

    /**
     * JUnit deletes this folder and the PNG files in it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Project project;
    private VideoLayerMaterial layer;

    /** The smallest project: the video layer under the root, as the editors' projects hold it. */
    static class Project extends ProjectX {
        @Override
        public void disableAutoNotifyChange() {
        }

        @Override
        public void enableAutoNotifyChange() {
        }

        /**
         * Returns a bare Meo even though onRestoreFromMemento does nothing here. The undo test
         * still expects both pictures back after a restore.
         */
        @Override
        protected ProjectXMeo onCreateMemento() {
            return new Meo();
        }

        @Override
        protected void onRestoreFromMemento(ProjectXMeo meo) {
        }
    }

    /**
     * Memento with no first video path; the project here holds only pictures.
     */
    static class Meo extends ProjectXMeo {
        @Override
        public String firstVideoPath() {
            return null;
        }
    }

    /**
     * Writes a solid 40 x 30 PNG of the given colour and returns its absolute path. The
     * still-frame test draws this small size onto an 80 x 60 canvas.
     */
    private String picture(String name, int color) throws Exception {
        File file = tmp.newFile(name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    // A picture shown for two seconds, added to the layer; the root ends with the layer.
    private BaseMaterial addPicture(String path) {
        MediaPath mediaPath = MediaItemFactory.createMediaPath("file://" + path);
        BaseMaterial material = MediaItemFactory.createMaterial(mediaPath, 2000);
        layer.addChild(material);
        // Setting the root's end from the layer after each add makes the root span every picture,
        // which gives the 4001 duration the tests expect for two pictures.
        project.getRootMaterial().setEndTime(layer.getEndTime());
        return material;
    }

    @Before
    public void setUp() throws Exception {
        project = new Project();
        layer = new VideoLayerMaterial();
        // The order of the adds fixes the child indexes: red is child 0 and blue is child 1, and
        // the tests below rely on that.
        project.getRootMaterial().addChild(layer);
        addPicture(picture("red", Color.RED));
        addPicture(picture("blue", Color.BLUE));
    }

    @Test
    public void twoPicturesFollowOneAnother() {
        assertEquals(2, layer.getChildSize());
        BaseMaterial first = layer.getChild(0);
        BaseMaterial second = layer.getChild(1);
        assertTrue(first instanceof TextureMaterial);
        assertEquals(MediaPath.MediaType.IMAGE, first.getMediaPart().getMediaPath().getMediaType());
        assertEquals(0, first.getStartTime());
        // The second picture starts at 2001, one past the 2000 given to the first, and the project
        // then lasts 4001.
        assertEquals(2001, second.getStartTime());
        assertEquals(4001, project.getDuration());
    }

    @Test
    public void playTimeMovesThroughThePictures() {
        BaseMaterial second = layer.getChild(1);
        // 500 lies inside the first picture only.
        project.getRootMaterial().updatePlayTime(new PlayTime(500));
        assertTrue(layer.getChild(0).contains(500));
        assertFalse(second.contains(500));

        project.getRootMaterial().updatePlayTime(new PlayTime(3000));
        // The part reports the project time 3000 unchanged, not as an offset from the picture's
        // start at 2001.
        assertEquals(3000, second.getMediaPart().getPlayTime().getTimestamp());
        assertFalse(layer.getChild(0).contains(3000));
    }

    @Test
    public void undoRestoresTheEarlierSnapshot() {
        ProjectDraftX draft = ProjectDraftX.CreateDraft("undo");
        // Two snapshots are pushed: one holding both pictures, then one taken after the second
        // picture is deleted.
        draft.pushMemento(project.createMemento());
        layer.delChild(1);
        // Shrinks the root to the one picture left, just as addPicture does when it adds one.
        project.getRootMaterial().setEndTime(layer.getEndTime());
        draft.pushMemento(project.createMemento());
        assertEquals(1, layer.getChildSize());

        // undoMemento hands back the earlier snapshot. Restoring it brings back the second picture
        // with its 2001 start and the 4001 duration.
        project.restoreFromMemento(draft.undoMemento());
        assertEquals(2, layer.getChildSize());
        assertEquals(4001, project.getDuration());
        assertEquals(2001, layer.getChild(1).getStartTime());
    }

    @Test
    public void aRemovedCoverIsNoLongerTheOverlay() {
        MaterialLayer layers = new MaterialLayer();
        CoverMaterial cover = new CoverMaterial();
        project.getRootMaterial().addChild(cover);
        // The layer only takes the change when onUpdate is called, so it is called again after the
        // deletion before the overlay is checked.
        layers.onUpdate(project, ProjectX.ProjectEvent.MATERIAL_CHANGE);
        assertSame(cover, layers.getOverlayMaterial());

        project.getRootMaterial().delChild(cover);
        layers.onUpdate(project, ProjectX.ProjectEvent.MATERIAL_CHANGE);
        assertNull(layers.getOverlayMaterial());
    }

    @Test
    public void aPlayViewAttachedAgainStillShowsItsTimes() {
        try (ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup()) {
            FrameLayout box = new FrameLayout(c.get());
            c.get().setContentView(box);
            MaterialPlayView view = new MaterialPlayView(c.get());
            box.addView(view);
            // The value -1 marks that no time has been shown yet.
            AtomicLong shown = new AtomicLong(-1);
            view.iniPlay(project, new MaterialLayer(), time -> shown.set(time.getTimestamp()));

            // taken off the screen and put back, as on a page switch
            box.removeView(view);
            box.addView(view);
            view.seekTime(3000);
            assertEquals(3000, shown.get());
        }
    }

    @Test
    public void aStillFrameDrawsOnACanvas() {
        BaseMaterial second = layer.getChild(1);
        project.getRootMaterial().updatePlayTime(new PlayTime(3000));
        // Playing at 3000 selects the blue picture, whose decoded media holds the bitmap.
        ImageMediaData frame = (ImageMediaData) ((TextureMediaPart) second.getMediaPart()).getDecodedMedia();
        assertNotNull(frame.getBitmap());

        Bitmap out = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        // The 40 x 30 frame is drawn on an 80 x 60 canvas. Pixel (40, 30) lies outside a frame
        // drawn at its own size, so finding blue there and at (1, 1) means the frame covers the
        // canvas.
        frame.draw(new Canvas(out));
        assertEquals(Color.BLUE, out.getPixel(40, 30));
        assertEquals(Color.BLUE, out.getPixel(1, 1));

        // the export renders the project after the editor let its sources go: played again, the
        // picture is there again
        project.destroy();
        // After destroy the bitmap is gone, and playing at 3000 again must decode it anew.
        assertNull(frame.getBitmap());
        project.getRootMaterial().updatePlayTime(new PlayTime(3000));
        assertNotNull(frame.getBitmap());
    }

    @Test
    public void aMirroredPictureStaysMirroredWhenItsShapeIsSetAgain() {
        TextureMaterial picture = (TextureMaterial) layer.getChild(0);
        picture.setTextureMirror(true);
        // Copied, so the expected vertices are fixed before setShape runs.
        float[] mirrored = picture.getTextureCrop().toGLTextureVertex().clone();

        // Setting the same shape again must keep the mirror, with every vertex within 0.0001 of
        // the copy.
        picture.setShape(picture.getShape());
        assertArrayEquals(mirrored, picture.getTextureCrop().toGLTextureVertex(), 0.0001f);
    }

    @Test
    public void aTextDrawsInItsColourAndComesBackFromItsMemento() {
        TextMaterial text = new TextMaterial();
        text.setTextColor(Color.RED);
        text.setText("Hi");
        // Applied before the width is measured and the text drawn; a width above 1 shows that the
        // text was laid out.
        text.updateStyleLocked();
        assertTrue(text.getTextWidth() > 1);

        Bitmap out = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        text.drawText(new Canvas(out));
        boolean red = false;
        // Scans row by row and stops at the first pixel exactly equal to red. Blended edge pixels
        // do not match, so at least one fully red pixel is needed.
        for (int y = 0; y < out.getHeight() && !red; y++) {
            for (int x = 0; x < out.getWidth() && !red; x++) {
                red = out.getPixel(x, y) == Color.RED;
            }
        }
        assertTrue("the letters are drawn", red);

        TextMaterial copy = new TextMaterial();
        // A round trip through a memento into a fresh TextMaterial must bring back the text, the
        // colour and the measured width within 0.01.
        copy.restoreFromMemento(text.createMemento());
        assertEquals("Hi", copy.getText().toString());
        assertEquals(Color.RED, copy.getTextColor());
        assertEquals(text.getTextWidth(), copy.getTextWidth(), 0.01f);
    }

    @Test
    public void aMutedMusicPartStaysMutedWhenCopiedOrSplit() {
        AudioMediaPart music = new AudioMediaPart(new MediaPath("/music.mp3", MediaPath.MediaType.AUDIO), 0, 4000);
        music.setEndTime(4000);
        // The volume of 0.5 is set before muting, yet the split-off part reports 0, so a muted
        // part reads a volume of 0 after a split.
        music.setAudioVolume(0.5f);
        music.setMute(true);
        assertTrue(music.clone().isMute());

        AudioMediaPart tail = music.splitByTime(2000);
        assertTrue(tail.isMute());
        assertEquals(0f, tail.getAudioVolume(), 0f);
    }

    @Test
    public void aWhiteTextBorderComesBackFromItsMemento() {
        TextMaterial text = new TextMaterial();
        text.setText("Hi");
        // The border is enabled and coloured white before the memento is taken, and the copy must
        // report both.
        text.setBorderEnabled(true);
        text.setBorderColor(Color.WHITE);

        TextMaterial copy = new TextMaterial();
        copy.restoreFromMemento(text.createMemento());
        assertTrue(copy.hasBorder());
        assertEquals(Color.WHITE, copy.getBorderColor());
    }

    @Test
    public void aSkippedChangeStaysSkippedThroughAnotherChange() throws Exception {
        List<Object> seen = new ArrayList<>();
        // the first listener removes a picture and reports it, as the editors' projects do
        project.addProjectEventListener((p, event) -> {
            if (layer.getChildSize() == 2) {
                layer.delChild(1);
                p.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
            }
        });
        // the draft saver, last, reads the tag that tells it to skip the change
        project.addProjectEventListener((p, event) -> seen.add(event.getTag()));
        // Expected order: the nested change reaches the recorder first, then the outer one. Both
        // record the tag, so the nested notification sent without withTag still carries the outer
        // event's tag.
        project.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
        assertEquals(Arrays.asList("cancel_save_to_draft", "cancel_save_to_draft"), seen);

        // another project's change on another thread, between the tagging and the sending
        ProjectX.ProjectEvent.MATERIAL_CHANGE.setTag("cancel_save_to_draft");
        Project other = new Project();
        other.addProjectEventListener((p, event) -> seen.add(event.getTag()));
        Thread thread = new Thread(() -> other.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE));
        thread.start();
        thread.join();
        // With one picture left the first listener does nothing, so only the recorder adds to
        // seen.
        project.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
        assertEquals(Arrays.asList("cancel_save_to_draft", "cancel_save_to_draft", null, "cancel_save_to_draft"), seen);
    }
}
