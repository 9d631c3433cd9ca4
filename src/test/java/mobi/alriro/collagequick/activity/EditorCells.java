package mobi.alriro.collagequick.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import mobi.alriro.collagequick.R;
import mobi.alriro.collagequick.album.MediaManageActivity;
import mobi.alriro.collagequick.album.MediaManageActivityTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * What the collage editor's tests share: a test photo on disk, the cells holding a picture, and the
 * way from the home's buttons through the media picker to the editor.
 */
final class EditorCells {

    private EditorCells() {
    }

    // Cells of the layout that hold a picture.
    static int filled(CollageActivityX cx) {
        int n = 0;
        if (cx.layoutMaterial == null) return 0;
        for (int i = 0; i < cx.layoutMaterial.getChildSize(); i++) {
            BaseMaterial child = cx.layoutMaterial.getChild(i);
            if (child instanceof SpaceMaterial && child.getChildSize() > 0) n++;
        }
        return n;
    }

    // A 64x48 PNG of one colour in the folder; its path.
    static String photo(File folder, String name, int color) throws Exception {
        File f = new File(folder, name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    // The intent the home's button starts.
    static Intent home(int button) {
        try (ActivityController<HomeActivity> h = Robolectric.buildActivity(HomeActivity.class).setup()) {
            h.get().findViewById(button).performClick();
            return shadowOf(h.get()).getNextStartedActivity();
        }
    }

    // The media picker so started lists the photos (MediaManageActivityTest's media store); each is
    // tapped, then the picker's views `taps` in turn: the intent the picker opens the editor with.
    static Intent picked(Intent picker, List<String> photos, int... taps) throws Exception {
        MediaManageActivityTest.PHOTOS.clear();
        MediaManageActivityTest.PHOTOS.addAll(photos);
        Robolectric.setupContentProvider(MediaManageActivityTest.Media.class, MediaStore.AUTHORITY);
        MediaManageActivity activity = Robolectric.buildActivity(MediaManageActivity.class, picker).setup().visible().get();
        RecyclerView grid = null;
        for (int i = 0; i < 100 && (grid == null || grid.getChildCount() < photos.size()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (grid == null || grid.getChildCount() < photos.size()) grid = f.getView().findViewById(R.id.recycler_view);
            }
        }
        // the photos are the grid's last cells
        for (int i = grid.getChildCount() - photos.size(); i < grid.getChildCount(); i++) {
            grid.getChildAt(i).findViewById(R.id.img_studio_icon).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int id : taps) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // what the editor saves is recorded again (the stand-in media store keeps nothing)
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
