/*
 * Works as a MaterialVisitor that acceptAction sends through the project's material tree. It adds
 * paths to a list that the caller owns. For each space material it checks three sources: the shape
 * files, a color-border texture and a bitmap background texture. For each texture material it
 * turns the media source URI into a file path. A path is kept only if it contains
 * TemplateMaker.PosterAssetsFolder, and texture paths are also kept if they contain
 * "sticker_drawing_". Paths are added in visit order, and duplicates are not removed.
 */
package mobi.alriro.collagequick.activity;

import android.net.Uri;
import android.text.TextUtils;

import mobi.alriro.ffplayerlib.player.AppContext;
import biz.renvania.ffplayerlibx.collage.BitmapSpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.ColorBorderDraw;
import biz.renvania.ffplayerlibx.collage.ShapeSpace;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import java.util.List;

import mobi.alriro.collagequick.materials.MyColorBorderDraw;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;

import bitmap.BitmapUtils;
import mobi.alriro.lib.collage.core.ShapeMaskHolder;

/**
 * Collects the local poster asset paths referenced by the project's materials.
 */
class TemplateAssetCollector extends MaterialVisitor {
    private final DraftOperateCallback owner;
    /**
     * A raw List shared with the caller. Every match found during the walk is appended here.
     */
    private final List materialPaths;

    TemplateAssetCollector(DraftOperateCallback owner, List list) {
        this.owner = owner;
        this.materialPaths = list;
    }

    @Override
    public void onSpaceMaterial(SpaceMaterial spaceMaterial) {
        // The base visitor runs first, then the asset checks.
        super.onSpaceMaterial(spaceMaterial);

        if (spaceMaterial != null) {
            if (spaceMaterial.getSpaceStyle() instanceof ShapeSpace) {
                ShapeSpace shapeSpace = (ShapeSpace) spaceMaterial.getSpaceStyle();
                List<ShapeMaskHolder> shapes = shapeSpace.getShapes();
                if (shapes != null) {
                    for (ShapeMaskHolder shape : shapes) {
                        if (shape == null) continue;
                        String shapeFile = shape.getFilePath();
                        // Null or empty shape paths are skipped, and only files inside the poster
                        // asset folder count.
                        if (!TextUtils.isEmpty(shapeFile) && shapeFile.contains(TemplateMaker.PosterAssetsFolder)) {
                            materialPaths.add(shapeFile);
                        }
                    }
                }
            }

            SpaceDrawDecorate drawDecorate = spaceMaterial.getDecorate();
            if (drawDecorate instanceof ColorBorderDraw) {
                ColorBorderDraw colorBorderDraw = (ColorBorderDraw) drawDecorate;
                String overlayFile = colorBorderDraw.getBorderTexture();
                // An empty border texture returns from the whole method. For this material, the
                // background-texture check below is then also skipped.
                if (TextUtils.isEmpty(overlayFile)) return;
                if (overlayFile.contains(TemplateMaker.PosterAssetsFolder)) {
                    // The containment test uses the stored texture name, but the value added is
                    // the path that MyColorBorderDraw.parseLocalTexturePath derives from it.
                    String overlay_file = MyColorBorderDraw.parseLocalTexturePath(overlayFile);
                    materialPaths.add(overlay_file);
                }
            }

            if (drawDecorate instanceof BitmapSpaceDrawDecorate) {
                BitmapSpaceDrawDecorate bitmapSpaceDrawDecorate = (BitmapSpaceDrawDecorate) drawDecorate;
                String bgFile = bitmapSpaceDrawDecorate.getTextureName();
                if (!TextUtils.isEmpty(bgFile) && bgFile.contains(TemplateMaker.PosterAssetsFolder)) {
                    // Like the border texture, the raw name is tested and the parsed local path is
                    // what gets collected.
                    String bg_file = BitmapSpaceDrawDecorate.parseLocalTexturePath(bgFile);
                    materialPaths.add(bg_file);
                }
            }
        }
    }

    @Override
    public void onTextureMaterial(TextureMaterial texturePart) {
        super.onTextureMaterial(texturePart);

        MediaPart mediaPart = texturePart.getMediaPart();
        if (mediaPart != null) {
            if (mediaPart.getMediaSource() != null) {
                Uri uriRes = Uri.parse(mediaPart.getMediaSource().getPath());
                String scheme = uriRes.getScheme();
                String path = uriRes.toString();
                if (scheme != null) {
                    if (scheme.equalsIgnoreCase("file")) {
                        path = uriRes.getPath();
                    } else if (scheme.equalsIgnoreCase("content")) {
                        path = BitmapUtils.getPathFromUri(AppContext.context, uriRes);
                    }
                }
                // The path can be null when content resolution fails, so it is checked before the
                // folder or sticker tests.
                if (path != null && (path.contains(TemplateMaker.PosterAssetsFolder) || path.contains("sticker_drawing_"))) {
                    materialPaths.add(path);
                }
            }
        }
    }

}
