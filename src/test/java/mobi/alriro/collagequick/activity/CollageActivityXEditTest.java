package mobi.alriro.collagequick.activity;

import static mobi.alriro.collagequick.activity.EditorCells.filled;
import static mobi.alriro.collagequick.activity.EditorCells.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import com.google.gson.Gson;

import androidx.recyclerview.widget.RecyclerView;

import app.material.BgMaterial;

import biz.renvania.ffplayerlibx.materials.ColorMaterial;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.activity.adapter.BgExpandableAdapter;
import mobi.alriro.collagequick.resource.BgColorImageRes;
import mobi.alriro.collagequick.resource.BgIconManager;
import mobi.alriro.collagequick.resource.BgImageRes;
import mobi.alriro.collagequick.resource.BgResType;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.application.MultipleProjectManage;
import mobi.alriro.collagequick.mementos.ProjectDraftX;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.view.GridExitDialog;
import mobi.alriro.collagequick.view.PlayViewSurface;
import mobi.alriro.collagequick.view.MyPlayView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import util.DensityUtil;
import util.UnlockChecker;

/**
 * In the collage editor, the player's first drawn frame opens the bottom bar, whose panels
 * then edit the project.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityXEditTest {

    // One folder for the class: the photos stay while tests follow one another in the same sandbox.
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The picture area fills the screen above the bottom bar; the first frame drawn makes the bottom
     * bar answer: its background button slides the panel up at its height over the bottom bar, and
     * the picture area shrinks to stay above it.
     */
    @Test
    public void firstFrameOpensTheBottomBar() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            View bar = cx.findViewById(R.id.tool_layout);
            View picture = cx.playView.getMaterialPlayView();
            assertTrue(cx.playView.getHeight() > bar.getHeight() && picture.getWidth() > 0 && picture.getHeight() > 0);
            assertTrue(top(cx.playView) + cx.playView.getHeight() <= top(bar));
            cx.findViewById(R.id.btn_blur).performClick();
            idle(5);
            View panel = cx.findViewById(R.id.recycler_bg_icon);
            assertNotNull(panel);
            ViewGroup host = cx.findViewById(R.id.content_layout);
            View sheet = host.getChildAt(0);
            assertEquals(DensityUtil.dip2px(cx, 184f), top(host) + host.getHeight() - top(sheet));
            assertTrue(panel.getHeight() > 0 && top(cx.playView) + cx.playView.getHeight() <= top(sheet));
        }
    }

    // A view's top in the window.
    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    /** A colour from the background panel becomes the project's colour background. */
    @Test
    public void backgroundColourGoesIntoTheProject() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            cx.findViewById(R.id.btn_blur).performClick();
            idle(3);
            RecyclerView list = cx.findViewById(R.id.recycler_bg_icon);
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
            click(list, adapter.getPositionForGroupHeader(group) + 1 + n - 1);
            idle(3);
            ColorMaterial bg = null;
            BaseMaterial root = cx.projectX.getRootMaterial();
            for (int i = 0; i < root.getMaterialSize(); i++) {
                if (root.getMaterial(i) instanceof BgMaterial
                        && ((BgMaterial) root.getMaterial(i)).getBaseMaterial() instanceof ColorMaterial) {
                    bg = (ColorMaterial) ((BgMaterial) root.getMaterial(i)).getBaseMaterial();
                }
            }
            assertNotNull(bg);
            assertEquals(colour.getColor() & 0xFFFFFF, Color.rgb(Math.round(bg.getFRed() * 255), Math.round(bg.getFGreen() * 255), Math.round(bg.getFBlur() * 255)) & 0xFFFFFF);
        }
    }

    /** The blurred photo of a cell, picked in the background menu, becomes the project's background. */
    @Test
    public void blurBackgroundGoesIntoTheProject() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            cx.findViewById(R.id.btn_blur).performClick();
            idle(3);
            RecyclerView list = cx.findViewById(R.id.recycler_bg_icon);
            BgExpandableAdapter adapter = (BgExpandableAdapter) list.getAdapter();
            // The blur group of the background menu; the gallery slot comes first.
            BgIconManager menu = BgIconManager.getInstance(cx);
            int group = -1;
            for (int i = 0; i < menu.getCount(); i++) {
                if (((BgImageRes) menu.getRes(i)).getBgType() == BgResType.BLUR) {
                    group = i + adapter.getGroupCount() - menu.getCount();
                }
            }
            if (!adapter.isExpand(group)) click(list, adapter.getPositionForGroupHeader(group));
            assertEquals(2, adapter.getChildrenCount(group));
            assertEquals(null, bgPicture(cx));
            click(list, adapter.getPositionForGroupHeader(group) + 1);
            // The blurred picture is made on the editor's worker.
            for (int i = 0; i < 50 && bgPicture(cx) == null; i++) idle(1);
            assertTrue(bgPicture(cx) != null);
        }
    }

    /** Leaving with the exit dialog's "yes" saves the project as a new draft step and closes. */
    @Test
    public void leavingSavesTheDraft() throws Exception {
        try (ActivityController<CollageActivityX> c = open()) {
            CollageActivityX cx = c.get();
            ProjectDraftX draft = ProjectDraftXHolder.GetProjectDraft();
            // the editor's opening snapshot may still be on its way: count once it has settled
            int steps = -1;
            for (int i = 0; i < 20 && steps != draft.getDraftCount(); i++) {
                steps = draft.getDraftCount();
                idle(3);
            }
            cx.findViewById(R.id.btn_back).performClick();
            idle(2);
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit instanceof GridExitDialog && exit.isShowing());
            exit.findViewById(R.id.btn_exit_cancel).performClick();
            // The draft's icon is read from the next frame the player draws.
            PlayViewSurface.draw((MyPlayView) cx.playView.getMaterialPlayView(), 1);
            for (int i = 0; i < 50 && !cx.isFinishing(); i++) idle(1);
            // (the editor closes from the save's callback; a change the drawn frame reports may
            // save a step of its own when it comes more than 10 ms apart from the exit's)
            assertTrue(cx.isFinishing());
            assertTrue(draft.getDraftCount() > steps);
        }
    }

    // The root's picture background (a BgMaterial not holding a colour), or null.
    private static BgMaterial bgPicture(CollageActivityX cx) {
        BaseMaterial root = cx.projectX.getRootMaterial();
        for (int i = 0; i < root.getMaterialSize(); i++) {
            if (root.getMaterial(i) instanceof BgMaterial
                    && !(((BgMaterial) root.getMaterial(i)).getBaseMaterial() instanceof ColorMaterial)) {
                return (BgMaterial) root.getMaterial(i);
            }
        }
        return null;
    }

    // Taps the list item at an adapter position, scrolling it into view first.
    private static void click(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, h);
        h.itemView.performClick();
        idle(2);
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
        for (int i = 0; i < 50 && filled(cx) < 2; i++) idle(1);
        assertEquals(2, filled(cx));
        // The player is shown once it is set up, after the cells are filled: frames drawn before
        // draw nothing and leave its first-draw callback, which opens the bottom bar, waiting.
        for (int i = 0; i < 50 && cx.playView.getVisibility() != View.VISIBLE; i++) idle(1);
        assertEquals(View.VISIBLE, cx.playView.getVisibility());
        PlayViewSurface.draw((MyPlayView) cx.playView.getMaterialPlayView(), 2);
        idle(10);
        return c;
    }

    // Lets the editor's worker and main-thread queue run.
    private static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }
}
