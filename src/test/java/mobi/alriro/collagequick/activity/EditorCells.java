package mobi.alriro.collagequick.activity;

import android.graphics.Bitmap;

import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;

import java.io.File;
import java.io.FileOutputStream;

/** What the collage editor's tests share: a test photo on disk and the cells holding a picture. */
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
}
