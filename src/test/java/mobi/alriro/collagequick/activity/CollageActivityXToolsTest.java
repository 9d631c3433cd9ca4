package mobi.alriro.collagequick.activity;

import static mobi.alriro.collagequick.activity.EditorCells.filled;
import static mobi.alriro.collagequick.activity.EditorCells.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.material.PipMaterial;

import biz.renvania.drawingx.Slate;
import biz.renvania.ffplayerlibx.collage.ColorBorderDraw;
import biz.renvania.ffplayerlibx.collage.LaceMaterial;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.AdjustFilterMaterial;
import biz.renvania.ffplayerlibx.materials.FilterMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import com.google.gson.Gson;

import decor.MaskDecor;
import devserver.DevServer;
import filterres.AsyncIconResource;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.loader.DraftPosterTemplateLoader;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.materials.CutImage;
import mobi.alriro.collagequick.materials.EffectMaterial;
import mobi.alriro.collagequick.materials.MySpaceMaterial;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.resource.BlendMananger;
import mobi.alriro.collagequick.resource.EffectManager;
import mobi.alriro.collagequick.resource.FilterArtManager;
import mobi.alriro.collagequick.resource.FrameImageManager;
import mobi.alriro.collagequick.resource.MosaicItemManager;
import mobi.alriro.collagequick.resource.NewStickerMenuManger;
import mobi.alriro.collagequick.resource.OnLineFrameImageRes;
import mobi.alriro.collagequick.view.MyPlayView;
import mobi.alriro.collagequick.view.PlayViewSurface;
import mobi.alriro.collagequick.widget.BidirectionalSeekBar;
import mobi.alriro.collagequick.widget.BlendModelView;
import mobi.alriro.collagequick.widget.EffectView;
import mobi.alriro.collagequick.widget.FilterBarView;
import mobi.alriro.collagequick.widget.FrameBarView;
import mobi.alriro.collagequick.widget.LayoutRatioLayout;
import mobi.alriro.collagequick.widget.MagazineView;
import mobi.alriro.collagequick.widget.ShapeMosaicView;
import mobi.alriro.collagequick.widget.SinglePicBarView;
import mobi.alriro.collagequick.widget.SpaceShapeView;
import mobi.alriro.collagequick.widget.SpaceStrokeView;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.sysbackground.color.SysColors;
import mobi.alriro.lib.sysbackground.widget.colorgallery.TextColorGalleryView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import util.UnlockChecker;

/**
 * In the collage editor opened on two photos: the tool panels of the bottom bar, the edit
 * bar of one selected cell or sticker, and undo/redo over the draft's snapshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityXToolsTest {

    // One folder for the class: the photos stay while tests follow one another in the same sandbox.
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** A filter picked in the filter panel goes onto every cell; the adjust page adds an adjust filter to each. */
    @Test
    public void filterAndAdjustGoOntoEveryCell() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            cx.findViewById(R.id.btn_filter).performClick();
            FilterBarView bar = waitView(cx, FilterBarView.class);
            RecyclerView list = bar.findViewById(R.id.recycler_view);
            assertTrue(waitFor(() -> list.getAdapter() != null));
            click(list, 3);
            GPUFilterType type = ((AsyncIconResource) FilterArtManager.getSingletManager(cx).getRes(3)).getFilterType();
            assertEquals(type, cx.projectX.getFilterSelectedType());
            for (int i = 0; i < cx.layoutMaterial.getChildSize(); i++) {
                assertEquals(type, ((FilterMaterial) find(cx.layoutMaterial.getChild(i), FilterMaterial.class)).getFilterType());
            }
            // Adjust page: the first entry (sharpen) dragged to the right.
            bar.findViewById(R.id.tv_adjust).performClick();
            BidirectionalSeekBar seek = bar.findViewById(R.id.bs_current_progress);
            layout(seek, 400, 60);
            touch(seek, 200, 350);
            for (int i = 0; i < cx.layoutMaterial.getChildSize(); i++) {
                AdjustFilterMaterial adjust = (AdjustFilterMaterial) find(cx.layoutMaterial.getChild(i), AdjustFilterMaterial.class);
                assertTrue(adjust.getSharpenProgress() > 500);
            }
        }
    }

    /** A cell's own filter (from its edit bar) stays on that cell; a filter for the whole collage then replaces it. */
    @Test
    public void collageFilterReplacesACellsOwnFilter() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            FilterArtManager filters = FilterArtManager.getSingletManager(cx);
            MySpaceMaterial cell = (MySpaceMaterial) cx.layoutMaterial.getChild(0);
            select(cx, cell).findViewById(R.id.btn_filter).performClick();
            FilterBarView bar = waitView(cx, FilterBarView.class);
            RecyclerView list = bar.findViewById(R.id.recycler_view);
            assertTrue(waitFor(() -> list.getAdapter() != null));
            click(list, 2);
            GPUFilterType own = ((AsyncIconResource) filters.getRes(2)).getFilterType();
            assertEquals(own, cell.getFilterType());
            assertEquals(own, ((FilterMaterial) find(cell, FilterMaterial.class)).getFilterType());
            assertTrue(find(cx.layoutMaterial.getChild(1), FilterMaterial.class) == null);
            // Back closes the filter panel, then the cell's edit bar.
            back(cx);
            back(cx);
            cx.findViewById(R.id.btn_filter).performClick();
            FilterBarView all = waitView(cx, FilterBarView.class);
            RecyclerView allList = all.findViewById(R.id.recycler_view);
            assertTrue(waitFor(() -> allList.getAdapter() != null));
            click(allList, 4);
            GPUFilterType type = ((AsyncIconResource) filters.getRes(4)).getFilterType();
            assertEquals(null, cell.getFilterType());
            for (int i = 0; i < cx.layoutMaterial.getChildSize(); i++) {
                assertEquals(type, ((FilterMaterial) find(cx.layoutMaterial.getChild(i), FilterMaterial.class)).getFilterType());
            }
        }
    }

    /** An effect goes onto every cell; a drawn sticker takes the blend mode and opacity of its opacity panel (assets blend_model/). */
    @Test
    public void effectOnCellsAndBlendModeOfASticker() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            cx.findViewById(R.id.btn_effect).performClick();
            EffectView bar = waitView(cx, EffectView.class);
            click(bar.findViewById(R.id.recycler_view), 3);
            GPUFilterType type = EffectManager.getSingletManager(cx).getRes(3).getFilterType();
            assertEquals(type, cx.projectX.getEffectSelectedType());
            for (int i = 0; i < cx.layoutMaterial.getChildSize(); i++) {
                assertEquals(type, ((EffectMaterial) find(cx.layoutMaterial.getChild(i), EffectMaterial.class)).getFilterType());
            }
            back(cx);
            PipMaterial sticker = drawSticker(cx);
            SinglePicBarView edit = select(cx, sticker);
            edit.findViewById(R.id.btn_opacity).performClick();
            BlendModelView blend = waitView(cx, BlendModelView.class);
            click(blend.findViewById(R.id.recycler_view), 5);
            assertEquals(BlendMananger.getInstance(cx).getRes(5).getBlendMode(), sticker.getBlendMode());
            // The panel's bar is the sticker's opacity.
            ((SeekBar) blend.findViewById(R.id.seek_bar)).setProgress(40);
            assertEquals(0.4f, sticker.getAlpha(), 0.001f);
        }
    }

    /** A stroke drawn on the drawing canvas becomes an image sticker of the project. */
    @Test
    public void drawingBecomesASticker() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            int before = cx.projectX.getRootMaterial().getChildSize();
            PipMaterial sticker = drawSticker(cx);
            assertEquals(before + 1, cx.projectX.getRootMaterial().getChildSize());
            File png = new File(sticker.getMediaPart().getMediaPath().getPath());
            assertTrue(png.getName().startsWith("sticker_drawing_") && png.exists());
        }
    }

    /** A brush of the shape-mosaic panel puts a mosaic box with that brush over the picture; the next brush changes that box; once the panel is closed, a swap works. */
    @Test
    public void mosaicBrushAddsAMaskBox() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            cx.findViewById(R.id.btn_main_mosaic).performClick();
            ShapeMosaicView panel = waitView(cx, ShapeMosaicView.class);
            click((RecyclerView) find(panel, RecyclerView.class), 2);
            BaseMaterial root = cx.projectX.getRootMaterial();
            BaseMaterial[] box = new BaseMaterial[1];
            assertTrue(waitFor(() -> (box[0] = root.getChild(root.getChildSize() - 1)) instanceof MaskDecor));
            assertEquals(MosaicItemManager.getInstance(cx).getRes(2).getBrushType(), ((MaskDecor) box[0]).getMaskBrush().getBrushType());
            // The new box is selected for editing: the next brush changes it instead of adding one.
            int size = root.getChildSize();
            idle(3);
            click((RecyclerView) find(panel, RecyclerView.class), 4);
            assertTrue(waitFor(() -> ((MaskDecor) box[0]).getMaskBrush().getBrushType() == MosaicItemManager.getInstance(cx).getRes(4).getBrushType()));
            assertEquals(size, root.getChildSize());
            // Once the panel is closed the player takes touches again: a swap works.
            back(cx);
            swap(cx);
        }
    }

    /** The edit bar of a cell flips, mirrors and turns its picture, replaces it from the picker, swaps it with the other cell's and deletes the cell. */
    @Test
    public void editBarChangesTheSelectedCell() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            SpaceMaterial cell = (SpaceMaterial) cx.layoutMaterial.getChild(0);
            TextureMaterial picture = (TextureMaterial) cell.getChild(0);
            SinglePicBarView bar = select(cx, cell);
            // A photo cell's bar offers none of the sticker or video buttons.
            for (int id : new int[]{R.id.btn_opacity, R.id.btn_to_back, R.id.btn_forward, R.id.btn_backward,
                    R.id.btn_copy, R.id.btn_edit, R.id.btn_mosaic_edit, R.id.btn_touch_select, R.id.btn_mute}) {
                assertEquals(View.GONE, bar.findViewById(id).getVisibility());
            }
            bar.findViewById(R.id.btn_flip).performClick();
            bar.findViewById(R.id.btn_mirror).performClick();
            touch(bar.findViewById(R.id.btn_rotate), 1, 1);
            assertTrue(picture.isTextureFlip() && picture.isTextureMirror());
            assertEquals(90f, Math.abs(picture.getTransform().getRotation()), 0.01f);
            // Replace: the picker is asked for one picture (106) and its answer fills the cell.
            bar.findViewById(R.id.btn_replace).performClick();
            Intent asked = shadowOf(cx).getNextStartedActivityForResult().intent;
            assertEquals(MediaManageActivity.class.getName(), asked.getComponent().getClassName());
            String green = photo(tmp.getRoot(), "green.png", Color.GREEN);
            shadowOf(cx).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("path", green));
            assertTrue(waitFor(() -> cell.getChildSize() > 0 && cell.getChild(0) != picture));
            assertEquals(green, cell.getChild(0).getMediaPart().getMediaPath().getPath());
            swap(cx);
            // Delete takes the selected cell out of the layout.
            int cells = cx.layoutMaterial.getChildSize();
            bar = select(cx, cell);
            bar.findViewById(R.id.btn_del).performClick();
            assertTrue(waitFor(() -> cx.layoutMaterial.getChildSize() == cells - 1));
            assertEquals(-1, cx.layoutMaterial.getIndexOfChild(cell));
        }
    }

    /** The corners panel gives the cell a clip shape; the stroke panel's colour gives it a border. */
    @Test
    public void cornersAndStrokeOfTheSelectedCell() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            MySpaceMaterial cell = (MySpaceMaterial) cx.layoutMaterial.getChild(0);
            select(cx, cell).findViewById(R.id.btn_circular).performClick();
            SpaceShapeView shapes = waitView(cx, SpaceShapeView.class);
            // The shape list (the one beside the drawn-shapes list) fills on the editor's worker.
            RecyclerView shapeList = shapes.findViewById(R.id.recycler_view);
            assertTrue(waitFor(() -> shapeList.getAdapter().getItemCount() > 3));
            click(shapeList, 3);
            assertTrue(waitFor(() -> cell.getClipShapeName() != null));
            // The cell stays selected: its bar comes back by selecting the other cell, then it again.
            back(cx);
            select(cx, cx.layoutMaterial.getChild(1));
            select(cx, cell).findViewById(R.id.btn_stroke).performClick();
            SpaceStrokeView stroke = waitView(cx, SpaceStrokeView.class);
            Gallery colours = (Gallery) find(find(stroke, TextColorGalleryView.class), Gallery.class);
            // The colour strip reports the colour its selection settles on (after a layout), once
            // the editor's worker has given the panel its listeners (the width bar's among them).
            SeekBar width = stroke.findViewById(R.id.seek_bar);
            assertTrue(waitFor(() -> shadowOf(width).getOnSeekBarChangeListener() != null));
            colours.setSelection(5);
            layout(colours, 1080, 100);
            assertTrue(waitFor(() -> cell.getDecorate() instanceof ColorBorderDraw));
            assertEquals(SysColors.getColor(5), ((ColorBorderDraw) cell.getDecorate()).getBorderColor());
        }
    }

    /** A sticker moved one layer down or up jumps over the lace border (the layer the collage shows it through). */
    @Test
    public void stickerOrderSkipsTheLaceBorder() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            PipMaterial sticker = drawSticker(cx);
            BaseMaterial root = cx.projectX.getRootMaterial();
            int top = root.getIndexOfChild(sticker);
            assertTrue(root.getChild(top - 1).getMainMaterial() instanceof LaceMaterial);
            SinglePicBarView bar = select(cx, sticker);
            bar.findViewById(R.id.btn_backward).performClick();
            assertTrue(waitFor(() -> root.getIndexOfChild(sticker) == top - 2));
            bar.findViewById(R.id.btn_forward).performClick();
            assertTrue(waitFor(() -> root.getIndexOfChild(sticker) == top));
        }
    }

    /** A double tap on the sticker already above every other one keeps it on top. */
    @Test
    public void doubleTapKeepsTheTopStickerOnTop() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            drawSticker(cx);
            PipMaterial sticker = drawSticker(cx);
            BaseMaterial root = cx.projectX.getRootMaterial();
            int top = root.getIndexOfChild(sticker);
            cx.upASticker(sticker);
            assertEquals(top, root.getIndexOfChild(sticker));
        }
    }

    /** AI background removal on one cell (stand-in model from the file host's stand-in); a second tap goes back to the original. */
    @Test
    public void backgroundRemovalOnOneCell() throws Exception {
        DevServer.start();
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            CutImage cut = (CutImage) cx.layoutMaterial.getChild(0).getChild(0);
            CutImage other = (CutImage) cx.layoutMaterial.getChild(1).getChild(0);
            SinglePicBarView bar = select(cx, cx.layoutMaterial.getChild(0));
            bar.findViewById(R.id.btn_segment).performClick();
            assertTrue(waitFor(cut::isUseCutImage));
            // The picture shown is now the cut PNG of the editor's cache.
            String shown = cut.getMediaPart().getMediaPath().getPath();
            assertTrue(shown.contains("/.cut/") && new File(shown).exists());
            assertFalse(other.isExistCutPath());
            bar.findViewById(R.id.btn_segment).performClick();
            assertTrue(waitFor(() -> !cut.isUseCutImage()));
            assertTrue(cut.isExistCutPath());
        } finally {
            DevServer.stop();
        }
    }

    /** A CMS sticker group (the stand-in's emoji_faces) downloads on its page; a sticker tapped there joins the collage. */
    @Test
    public void cmsStickerJoinsTheCollage() throws Exception {
        DevServer.start();
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            BaseMaterial root = cx.projectX.getRootMaterial();
            int before = root.getChildSize();
            cx.findViewById(R.id.btn_sticker).performClick();
            StickerSelectGridFragment page = cmsStickerPage(cx, "emoji_faces");
            assertTrue(waitFor(() -> page.isStickerCanUse && !page.isDownloading));
            tap(page.getView().findViewById(R.id.recycler_view), 0, R.id.sticker_item);
            assertTrue(waitFor(() -> root.getChildSize() == before + 1));
            assertTrue(root.getChild(root.getChildSize() - 1) instanceof PipMaterial);
        } finally {
            DevServer.stop();
        }
    }

    /** An online frame of the frame bar downloads from the file host's stand-in and shows over the collage. */
    @Test
    public void onlineFrameApplies() throws Exception {
        DevServer.start();
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            cx.findViewById(R.id.btn_frame).performClick();
            FrameBarView bar = waitView(cx, FrameBarView.class);
            tap(bar.findViewById(R.id.recycler_view), 1, R.id.root_layout);
            assertTrue(waitFor(() -> cx.playView.getFrameImageViewRes() instanceof OnLineFrameImageRes));
            OnLineFrameImageRes frame = (OnLineFrameImageRes) cx.playView.getFrameImageViewRes();
            assertTrue(new File(frame.getOriginalPath(), "01.webp").exists());
            assertEquals(frame, FrameImageManager.getInstance(cx).getRes(1));
        } finally {
            DevServer.stop();
        }
    }

    /** An online frame whose download cannot connect leaves its loading state. */
    @Test
    public void failedFrameDownloadStopsLoading() throws Exception {
        System.setProperty(DevServer.PROPERTY, "http://127.0.0.1:1");
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            cx.findViewById(R.id.btn_frame).performClick();
            FrameBarView bar = waitView(cx, FrameBarView.class);
            OnLineFrameImageRes frame = (OnLineFrameImageRes) FrameImageManager.getInstance(cx).getRes(2);
            assertFalse(new File(frame.getOriginalPath(), "01.webp").exists());
            tap(bar.findViewById(R.id.recycler_view), 2, R.id.root_layout);
            assertTrue(waitFor(() -> !frame.isDownload()));
        } finally {
            System.clearProperty(DevServer.PROPERTY);
        }
    }

    /**
     * The layout panel's poster page lists the CMS posters for two pictures; the Draft Builder
     * one is downloaded and unpacked (TemplatePackageManager's shape) and applied by its loader,
     * the user's two photos taking the places of its placeholders.
     */
    @Test
    public void draftBuilderPosterAppliesThroughItsLoader() throws Exception {
        DevServer.start();
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            cx.findViewById(R.id.btn_layout).performClick();
            idle(2);
            cx.findViewById(R.id.rtl_magazine).performClick();
            RecyclerView posters = waitView(cx, MagazineView.class).findViewById(R.id.recycler_magazine);
            assertTrue(waitFor(() -> posters.getAdapter() != null && posters.getAdapter().getItemCount() == 4));
            // the oldest, last: the Draft Builder poster
            View card = tap(posters, 3, R.id.iv_home_poster_cover);
            assertEquals("Two frames", ((android.widget.TextView) card.findViewById(R.id.tv_home_poster_title)).getText().toString());
            // The editor takes the loader before the poster is applied over the old layout (whose
            // two cells are filled), then takes the restored project's layout.
            assertTrue(waitFor(() -> cx.getTemplateLoader() instanceof DraftPosterTemplateLoader
                    && ((DraftPosterTemplateLoader) cx.getTemplateLoader()).isApplied()
                    && cx.layoutMaterial == cx.projectX.getLayoutMaterial() && filled(cx) == 2));
            assertTrue(((DraftPosterTemplateLoader) cx.getTemplateLoader()).isApplied());
            assertTrue(cx.inputTemplatePath.endsWith("draft_builder_templates/poster_p4/src"));
            for (int i = 0; i < 2; i++) {
                String shown = cx.layoutMaterial.getChild(i).getChild(0).getMediaPart().getMediaPath().getPath();
                assertTrue(shown, shown.startsWith(tmp.getRoot().getPath()));
            }
        } finally {
            DevServer.stop();
        }
    }

    /** A ratio picked in the ratio panel is a draft step; undo brings the old ratio back, redo the new one. */
    @Test
    public void ratioUndoRedo() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            ProjectDraftX draft = ProjectDraftXHolder.GetProjectDraft();
            int steps = draft.getDraftCount();
            float ratio = cx.projectX.getAspectRatio();
            cx.findViewById(R.id.btn_ratio).performClick();
            List<View> items = new ArrayList<>();
            ratioItems(waitView(cx, LayoutRatioLayout.class), items);
            items.get(3).performClick();
            assertTrue(waitFor(() -> cx.projectX.getAspectRatio() != ratio));
            float picked = cx.projectX.getAspectRatio();
            // Closing the panel saves the step.
            back(cx);
            assertTrue(waitFor(() -> draft.getDraftCount() == steps + 1));
            cx.findViewById(R.id.btn_undo).performClick();
            assertTrue(waitFor(() -> cx.projectX.getAspectRatio() == ratio));
            // The buttons answer again once the restore has been announced.
            idle(8);
            cx.findViewById(R.id.btn_redo).performClick();
            assertTrue(waitFor(() -> cx.projectX.getAspectRatio() == picked));
        }
    }

    /** A flip from the edit bar is saved when the bar closes; undo restores the unflipped picture. */
    @Test
    public void undoAfterAnEditBarFlip() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            ProjectDraftX draft = ProjectDraftXHolder.GetProjectDraft();
            int steps = draft.getDraftCount();
            select(cx, cx.layoutMaterial.getChild(0)).findViewById(R.id.btn_flip).performClick();
            assertTrue(((TextureMaterial) cx.layoutMaterial.getChild(0).getChild(0)).isTextureFlip());
            back(cx);
            assertTrue(waitFor(() -> draft.getDraftCount() == steps + 1));
            cx.findViewById(R.id.btn_undo).performClick();
            // The restore builds the tree again from the snapshot.
            assertTrue(waitFor(() -> !((TextureMaterial) cx.layoutMaterial.getChild(0).getChild(0)).isTextureFlip()));
            assertEquals(steps, draft.getNowDraftIndex());
        }
    }

    // Draws one stroke on the drawing canvas and confirms it: the sticker it became.
    private static PipMaterial drawSticker(CollageActivityX cx) throws InterruptedException {
        BaseMaterial root = cx.projectX.getRootMaterial();
        int before = root.getChildSize();
        cx.findViewById(R.id.btn_main_drawing).performClick();
        Slate slate = waitView(cx, Slate.class);
        layout(slate, 400, 400);
        long t = SystemClock.uptimeMillis();
        slate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int i = 1; i < 10; i++) {
            slate.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50 + i * 20, 50 + i * 15, 0));
        }
        slate.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 250, 200, 0));
        idle(2);
        cx.findViewById(R.id.btn_done).performClick();
        assertTrue(waitFor(() -> root.getChildSize() == before + 1 && find(cx.getWindow().getDecorView(), Slate.class) == null));
        return (PipMaterial) root.getChild(root.getChildSize() - 1);
    }

    // Selects a material on the player, as a tap does, and returns its edit bar.
    private static SinglePicBarView select(CollageActivityX cx, BaseMaterial material) throws InterruptedException {
        cx.playView.selectMaterial(material);
        idle(3);
        return waitView(cx, SinglePicBarView.class);
    }

    // Swap from cell 0's edit bar: its picture is dragged onto cell 1, whose picture comes to cell 0.
    private static void swap(CollageActivityX cx) throws InterruptedException {
        SpaceMaterial cell = (SpaceMaterial) cx.layoutMaterial.getChild(0);
        SpaceMaterial other = (SpaceMaterial) cx.layoutMaterial.getChild(1);
        BaseMaterial otherPicture = other.getChild(0);
        select(cx, other);
        PointF to = cx.playView.getSelectSpacePanel().getCentScreenPoint();
        BaseMaterial mine = cell.getChild(0);
        SinglePicBarView bar = select(cx, cell);
        PointF from = cx.playView.getSelectSpacePanel().getCentScreenPoint();
        bar.findViewById(R.id.btn_swap).performClick();
        idle(2);
        View touch = cx.playView.getTouchView();
        long t = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (from.x + to.x) / 2, (from.y + to.y) / 2, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to.x, to.y, 0));
        idle(3);
        assertTrue(other.getChild(0) == mine && cell.getChild(0) == otherPicture);
    }

    // The back key.
    private static void back(CollageActivityX cx) throws InterruptedException {
        cx.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(5);
    }

    // A press at x0 moved to x1 and released.
    private static void touch(View v, float x0, float x1) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, 10, 0));
        idle(2);
    }

    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    // The first material of the given class among a material's own materials.
    private static BaseMaterial find(BaseMaterial m, Class<?> cls) {
        for (int i = 0; i < m.getMaterialSize(); i++) {
            if (cls.isInstance(m.getMaterial(i))) return m.getMaterial(i);
        }
        return null;
    }

    // Ratio items: the tappable views holding a ratio_bg.
    private static void ratioItems(View v, List<View> out) {
        if (v.hasOnClickListeners() && v.findViewById(R.id.ratio_bg) != null) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) ratioItems(((ViewGroup) v).getChildAt(i), out);
        }
    }

    // The first shown view of the given class in the editor, waited for.
    private static <T extends View> T waitView(CollageActivityX cx, Class<T> cls) throws InterruptedException {
        Object[] found = new Object[1];
        waitFor(() -> (found[0] = find(cx.getWindow().getDecorView(), cls)) != null);
        assertNotNull(cls.getSimpleName(), found[0]);
        return cls.cast(found[0]);
    }

    private static View find(View v, Class<?> cls) {
        List<View> out = new ArrayList<>();
        collect(v, cls, out);
        return out.isEmpty() ? null : out.get(0);
    }

    private static void collect(View v, Class<?> cls, List<View> out) {
        if (cls.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
        }
    }

    // Taps the list item at an adapter position, scrolling it into view first.
    private static void click(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        layout(list, 1080, 300);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, h);
        h.itemView.performClick();
        idle(2);
    }

    // The sticker panel's page of the named CMS group, with its download button tapped.
    static StickerSelectGridFragment cmsStickerPage(androidx.fragment.app.FragmentActivity host, String group) throws InterruptedException {
        NewStickerMenuManger menu = NewStickerMenuManger.getInstance(host);
        // The menu and the CMS client outlive a test: an earlier test of this sandbox may have made
        // them with no stand-in running or with the stand-in on another port. Once the editor's own
        // fetch has ended, the client is made again for this test's stand-in and the menu fetches.
        assertTrue(waitFor(() -> !menu.isLoadingRemote()));
        biz.renvania.directuslib.directus.Directus.resetInstance();
        menu.initData(host);
        assertTrue(waitFor(() -> !menu.isLoadingRemote() && menu.getRes(group) != null));
        int index = menu.getList().indexOf(menu.getRes(group));
        androidx.viewpager.widget.ViewPager pager = host.findViewById(R.id.sticker_pager_1);
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > index));
        pager.setCurrentItem(index, false);
        StickerSelectGridFragment[] page = new StickerSelectGridFragment[1];
        assertTrue(waitFor(() -> {
            for (androidx.fragment.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof StickerSelectGridFragment && ((StickerSelectGridFragment) f).groupPosition == index
                        && f.getView() != null) page[0] = (StickerSelectGridFragment) f;
            }
            return page[0] != null;
        }));
        page[0].getView().findViewById(R.id.btn_download).performClick();
        return page[0];
    }

    // Taps the view of the given id in the list item at an adapter position; the item's view.
    static View tap(RecyclerView list, int position, int id) throws InterruptedException {
        list.scrollToPosition(position);
        layout(list, 1080, 300);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, h);
        h.itemView.findViewById(id).performClick();
        idle(2);
        return h.itemView;
    }

    // Opens the editor with two photos, as the picker hands them over, and draws its first frames.
    private ActivityController<CollageActivityX> open() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // An editor closed by an earlier test of this sandbox may leave its projects cached.
        MultipleProjectManage.getMultipleCollage().destroy();
        UnlockChecker.putInt(app, "Tag", "gallery_video_info_number_key", 2);
        for (int i = 0; i < 2; i++) {
            ImageItemInfo item = new ImageItemInfo();
            item.setType(1);
            item.setPath(photo(tmp.getRoot(), "p" + i + ".png", i == 0 ? Color.RED : Color.BLUE));
            UnlockChecker.putString(app, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(item));
        }
        Intent intent = new Intent(app, CollageActivityX.class)
                .putExtra("image_Number", 2).putExtra("templateNumber", 0);
        ActivityController<CollageActivityX> c = Robolectric.buildActivity(CollageActivityX.class, intent).setup();
        CollageActivityX cx = c.get();
        assertTrue(waitFor(() -> filled(cx) == 2));
        // The player is shown once the project is built; its first frame then opens the bottom bar.
        assertTrue(waitFor(() -> cx.playView.getVisibility() == View.VISIBLE));
        PlayViewSurface.draw((MyPlayView) cx.playView.getMaterialPlayView(), 2);
        idle(10);
        return c;
    }

    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) idle(1);
        return done.getAsBoolean();
    }

    // Lets the editor's worker and main-thread queue run.
    static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }
}
