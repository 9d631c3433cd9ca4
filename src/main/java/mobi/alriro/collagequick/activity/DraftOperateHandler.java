/*
 * Turns a finished draft operation into template data and offers it for upload. The data holds the
 * current draft, the image count, the video flag, the page count, the size and the scale. A
 * MaterialVisitor then walks the project's material tree and collects asset paths that contain the
 * poster assets folder or sticker_drawing_. The data is pushed to TemplateMaker first, and the
 * upload dialog is then opened on the UI thread with that same object.
 */
package mobi.alriro.collagequick.activity;

import android.net.Uri;
import android.text.TextUtils;

import biz.renvania.ffplayerlibx.collage.BitmapSpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.ColorBorderDraw;
import biz.renvania.ffplayerlibx.collage.ShapeSpace;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.core.ShapeMaskHolder;

import mobi.alriro.collagequick.materials.MyColorBorderDraw;
import mobi.alriro.collagequick.mementos.ProjectDraftXHolder;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;

class DraftOperateHandler implements ProjectDraftXHolder.DraftOperateListener {

    final CollageActivityX owner;

    DraftOperateHandler(CollageActivityX owner) {
        this.owner = owner;
    }

    @Override
    public void draftOperateFinish() {
        TemplateMaker.TemplateData data = new TemplateMaker.TemplateData();

        data.draftX = ProjectDraftXHolder.GetProjectDraft();

        // The image count comes from owner.inputMaterials, not from the material tree walked
        // below.
        int imageNum = TemplateMaker.GetImageCountFromInputs(owner.inputMaterials);
        boolean isVideo = owner.projectX.isOutVideoProject();

        data.imageCount = imageNum;
        data.isVideo = isVideo;

        // In scratch mode the longer side is fixed at 2000. Scale 1.5 gives 2000 x 1333, scale
        // 0.75 gives 1500 x 2000, and scale 1.0 takes the else branch, giving 2000 x 2000.
        if (owner.collageUse.isScratchMode) {
            data.pages = owner.scratchLoader.getOutCount();
            float scale = owner.collageUse.scaleType.scale;
            data.scale = scale;
            if (scale > 1.0f) {
                data.width = 2000;
                data.height = Math.round(2000 / scale);
            } else {
                data.width = Math.round(2000 * scale);
                data.height = 2000;
            }
        } else {
            // Non-scratch projects are a single page. Width and height are the root material's
            // shape size rounded to whole numbers, and the scale is the project aspect ratio.
            data.pages = 1;
            data.width = Math.round(owner.projectX.getRootMaterial().getShapeWidth());
            data.height = Math.round(owner.projectX.getRootMaterial().getShapeHeight());
            data.scale = owner.projectX.getAspectRatio();
        }

        // collect the asset paths used by the project
        final ArrayList<String> list = new ArrayList<>();
        // All visitor callbacks add to one shared list, and nothing removes duplicates. An asset
        // used by two spaces is listed twice.
        owner.projectX.getRootMaterial().acceptAction(new MaterialVisitor() {
            @Override
            public void onSpaceMaterial(SpaceMaterial spaceMaterial) {
                super.onSpaceMaterial(spaceMaterial);
                if (spaceMaterial == null) {
                    return;
                }
                // Only a ShapeSpace style carries shape masks. Null entries, and paths that are
                // empty or lie outside the poster assets folder, are skipped.
                if (spaceMaterial.getSpaceStyle() instanceof ShapeSpace) {
                    // shapes taken from the poster assets folder
                    List<ShapeMaskHolder> shapeList = ((ShapeSpace) spaceMaterial.getSpaceStyle()).getShapes();
                    if (shapeList != null) {
                        for (ShapeMaskHolder figure : shapeList) {
                            if (figure == null) {
                                continue;
                            }
                            String path = figure.getFilePath();
                            if (!TextUtils.isEmpty(path) && path.contains(TemplateMaker.PosterAssetsFolder)) {
                                list.add(path);
                            }
                        }
                    }
                }

                SpaceDrawDecorate decorate = spaceMaterial.getDecorate();
                if (decorate instanceof ColorBorderDraw) {
                    String border = ((ColorBorderDraw) decorate).getBorderTexture();
                    // An empty texture name returns from the whole callback for this space, so the
                    // BitmapSpaceDrawDecorate check below does not run for it.
                    if (TextUtils.isEmpty(border)) {
                        return;
                    }
                    if (border.contains(TemplateMaker.PosterAssetsFolder)) {
                        // The stored texture name goes through parseLocalTexturePath before being
                        // listed, unlike shape paths, which are added unchanged.
                        list.add(MyColorBorderDraw.parseLocalTexturePath(border));
                    }
                }

                if (decorate instanceof BitmapSpaceDrawDecorate) {
                    String border = ((BitmapSpaceDrawDecorate) decorate).getTextureName();
                    if (!TextUtils.isEmpty(border) && border.contains(TemplateMaker.PosterAssetsFolder)) {
                        list.add(BitmapSpaceDrawDecorate.parseLocalTexturePath(border));
                    }
                }
            }

            @Override
            public void onTextureMaterial(TextureMaterial textureMaterial) {
                super.onTextureMaterial(textureMaterial);
                MediaPart mediaPart = textureMaterial.getMediaPart();
                if (mediaPart == null || mediaPart.getMediaPath() == null) {
                    return;
                }

                // The media path is parsed as a URI. A file URI reduces to its path, a content URI
                // is resolved through FileUtils.getPath, and any other or missing scheme keeps the
                // full URI string.
                Uri uri = Uri.parse(mediaPart.getMediaPath().getPath());
                String scheme = uri.getScheme();
                String path = uri.toString();
                if (scheme != null) {
                    if (scheme.equalsIgnoreCase("file")) {
                        path = uri.getPath();
                    } else if (scheme.equalsIgnoreCase("content")) {
                        path = mobi.alriro.collagequick.album.FileUtils.getPath(mobi.alriro.ffplayerlib.player.AppContext.context, uri);
                    }
                }

                // A path that is null after resolution is skipped. Otherwise it is kept only if it
                // contains the poster assets folder or sticker_drawing_.
                if (path != null && (path.contains(TemplateMaker.PosterAssetsFolder) ||
                        path.contains("sticker_drawing_"))) {
                    list.add(path);
                }
            }
        });

        data.assets = list;
        TemplateMaker.pushTemplateData(data);

        // runOnUiThread makes sure the dialog is shown on the UI thread, whichever thread calls
        // draftOperateFinish.
        owner.runOnUiThread(() -> owner.showDraftBuilderUploadDialog(data));
    }
}
