/*
 * Color border decorate that loads textures on restore and switches the border paint between fill
 * and stroke. When a restore changes the texture name, the bitmap is looked up first by name in
 * the bundled texture manager, then as a local file path. A local file's texture name is the
 * prefix plus the absolute path; toLocalTextureName builds it and parseLocalTexturePath reads it
 * back.
 */
package mobi.alriro.collagequick.materials;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;

import biz.renvania.ffplayerlibx.collage.ColorBorderDraw;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.collage.SpaceDrawDecorateMeo;

import mobi.alriro.ffplayerlib.player.AppContext;

import java.io.File;

import mobi.alriro.collagequick.mementos.MyColorSpaceDecorateMeo;
import mobi.alriro.lib.instatextview.resource.TextureRes;
import mobi.alriro.lib.instatextview.resource.manager.BgTextureManager;
import mobi.alriro.lib.resource.WBRes;

public class MyColorBorderDraw extends ColorBorderDraw {

    public static final String LOCAL_TEXTURE_PREFIX = "local_border_texture://";

    @Override
    protected SpaceDrawDecorateMeo instanceCreateMemento() {
        return new MyColorSpaceDecorateMeo();
    }

    @Override
    public SpaceDrawDecorate onClone() {
        return new MyColorBorderDraw();
    }

    @Override
    protected void onRestoreFromMemento(SpaceDrawDecorateMeo memento) {
        // The name before the restore is kept, so a reload happens only when the restored name is
        // non-null and differs from it.
        String lastBorderTextur = borderTexture;
        super.onRestoreFromMemento(memento);
        //边框纹理变化时重新加载纹理图片
        if (borderTexture != null && ! borderTexture.equals(lastBorderTextur)) {
            BgTextureManager bgTextureManager = BgTextureManager.getInstance(AppContext.context);
            Bitmap bitmap = null;
            // Linear scan; the first resource that both matches by name and is a TextureRes wins.
            for (int i = 0; i < bgTextureManager.getCount(); i++) {
                WBRes wbRes = bgTextureManager.getRes(i);
                if (wbRes.getName().equals(borderTexture) && wbRes instanceof TextureRes) {
                    bitmap = ((TextureRes) wbRes).getLocalImageBitmap();
                    break;
                }
            }
            if (bitmap == null) {
                String localPath = parseLocalTexturePath(borderTexture);
                if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                    bitmap = BitmapFactory.decodeFile(localPath);
                }
            }
            // When neither source yields a bitmap, the texture is not set again.
            if (bitmap != null) {
                setBorderTexture(borderTexture, bitmap);
            }
        }

    }

    public static String parseLocalTexturePath(String borderTexture) {
        if (TextUtils.isEmpty(borderTexture)) {
            return null;
        }
        if (borderTexture.startsWith(LOCAL_TEXTURE_PREFIX)) {
            return borderTexture.substring(LOCAL_TEXTURE_PREFIX.length());
        } else if (borderTexture.startsWith("/")) {
            return borderTexture;
        }
        return null;
    }

    public static String toLocalTextureName(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        return LOCAL_TEXTURE_PREFIX + localPath;
    }

    /**
     * After the base frame push, fill is used only when child 0's main material is a CutImage
     * showing its cut image; in every other case stroke is used. With no space material, the style
     * is left untouched.
     */
    @Override
    public void pushFrame() {
        super.pushFrame();
        if (spaceMaterial != null) {
            BaseMaterial bottomMaterial = spaceMaterial.getChild(0);
            if (bottomMaterial != null && bottomMaterial.getMainMaterial() instanceof CutImage) {
                CutImage cutImage = (CutImage) bottomMaterial.getMainMaterial();
                if (cutImage.isUseCutImage()) {
                    borderPaint.setStyle(Paint.Style.FILL); //填充边框
                } else {
                    borderPaint.setStyle(Paint.Style.STROKE); //描边
                }
                return;
            }
            borderPaint.setStyle(Paint.Style.STROKE); //描边
        }
    }
}
