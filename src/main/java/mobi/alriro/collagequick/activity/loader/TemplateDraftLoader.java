/*
 * Adapts a saved template to the current device and to the user's gallery picks, in two stages.
 * onHandleMemento works on the memento tree: it gathers the leaf media paths and the shape-space
 * mask JSON and rewrites any path that carries the poster assets folder marker so it points under
 * the input template's local "/assets" directory. onProjectLoaded works on the built project: it
 * reads the selected gallery items from stored preferences, registers them with the project and
 * turns each into a TextureMaterial. MaterialChangeActor then walks the material tree, rebinding
 * space border and bitmap textures to local files and swapping each placeholder texture inside a
 * space for the next selected material.
 */
package mobi.alriro.collagequick.activity.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.collage.BitmapSpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.ColorBorderDraw;
import biz.renvania.ffplayerlibx.collage.SpaceDrawDecorate;
import biz.renvania.ffplayerlibx.collage.SpaceMaterial;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialGroup;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.TextureMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.collage.ShapeSpaceStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXDecorMeo;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

import com.google.gson.Gson;

import util.UnlockChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.album.ImageItemInfo;
import mobi.alriro.collagequick.album.MediaItemInfo;
import mobi.alriro.collagequick.album.VideoItemInfo;
import mobi.alriro.collagequick.materials.MyColorBorderDraw;
import mobi.alriro.collagequick.materials.NoneMaterial;
import mobi.alriro.collagequick.mementos.tm.TemplateMaker;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateDraftLoader extends DraftLoader {

    @Override
    public void onHandleMemento(ProjectXMeo projectXMeo, CollageActivityX collageActivityX) {
        List<MediaPath> mediaPaths = new ArrayList<>();
        // Returns with nothing rewritten when there is no memento or no root material.
        if (projectXMeo == null || projectXMeo.getRootMaterialMeo() == null) {
            return;
        }
        String inputTemplatePath = collageActivityX.getInputTemplatePath();


        // Mask JSON is rewritten separately because shape masks are stored as strings inside style
        // mementos, not as MediaPath objects.
        collectLeafMediaPaths(projectXMeo.getRootMaterialMeo(), mediaPaths);

        rewriteShapeSpaceMaskPaths(projectXMeo.getRootMaterialMeo(), inputTemplatePath);

        // setPath is called on the MediaPath objects the memento getters returned during
        // collection, so no separate write-back step follows.
        for (MediaPath mediaPath : mediaPaths) {
            if (mediaPath != null) {
                String path = mediaPath.getPath();
                if (path != null && path.contains(TemplateMaker.PosterAssetsFolder)) {
                    // Only the text after the first occurrence of the folder marker is kept and
                    // the marker itself is dropped, appended straight after "/assets". For
                    // template path "/t" and a stored path made of any prefix, the marker and
                    // "/img/a.png", the result is "/t/assets/img/a.png".
                    String localPath = inputTemplatePath + "/assets" + path.substring(path.indexOf(TemplateMaker.PosterAssetsFolder) + TemplateMaker.PosterAssetsFolder.length());
                    mediaPath.setPath(localPath);
                    // These log calls and the directory listing below only report whether the
                    // rewritten file and its siblings exist; they do not change the result.
                    Log.d("TEST", localPath);
                    File file = new File(localPath);
                    Log.d("TEST", "exists="+file.exists());
                    Log.d("TEST", "isFile="+file.isFile());
                    Log.d("TEST", "parent="+file.getParent());
                    if (file.getParentFile() != null) {
                        File parentFile = file.getParentFile();
                        Log.d("TEST", "parent exists="+parentFile.exists());
                        // listFiles returns null when the parent is not a readable directory,
                        // hence the check before looping.
                        File[] files = parentFile.listFiles();
                        if (files != null) {
                            for (File f : files) {
                                Log.d("TEST", f.getName());
                            }
                        }
                    }
                }
                // This test uses the original path, not the rewritten one, so a path matching both
                // rules is set twice and this rule's result wins. Here the marker is kept and a
                // slash added: "/x/sticker_drawing_1.png" with template "/t" becomes
                // "/t/assets/sticker_drawing_1.png".
                if (path != null && path.contains("sticker_drawing_")) {
                    String localPath = inputTemplatePath + "/assets/" + path.substring(path.indexOf("sticker_drawing_"));
                    mediaPath.setPath(localPath);
                    File file = new File(localPath);
                    Log.i("MyData", "new Path " + localPath + " file " + file.exists());
                }
            }
        }
    }

    /**
     * Walks the memento depth-first: first the node's own media part, then its children, then its
     * material list. Paths are appended in that visiting order.
     */
    private void collectLeafMediaPaths(MaterialPartMeo materialPartMeo, List<MediaPath> outPaths) {
        if (materialPartMeo == null) {
            return;
        }

        // Peels any chain of wrapper or decor layers down to the wrapped content; only the content
        // is inspected, never the wrapper itself.
        MaterialPartMeo cur = materialPartMeo;
        while (cur != null) {
            if (cur instanceof MaterialWrapperMeo || cur instanceof MaterialDecorMeo) {
                if (cur instanceof MaterialWrapperMeo) {
                    cur = ((MaterialWrapperMeo) cur).getContentMeo();
                } else {
                    cur = ((MaterialDecorMeo) cur).getContentMeo();
                }
                continue;
            }
            break;
        }

        // A wrapper or decor whose content is null ends this branch with nothing collected.
        if (cur == null) {
            return;
        }

        MediaPartXMeo mediaPartXMeo = cur.getMediaPartXMeo();
        if (mediaPartXMeo != null) {
            collectLeafMediaPathsFromMediaPart(mediaPartXMeo, outPaths);
        }

        List<? extends MaterialPartMeo> materialPartMeoList = cur.getChildrenMeo();
        if (materialPartMeoList != null) {
            for (MaterialPartMeo m : materialPartMeoList) {
                collectLeafMediaPaths(m, outPaths);
            }
        }

        List<? extends MaterialPartMeo> childMaterialMeoList = cur.getMaterialMeo();
        if (childMaterialMeoList != null) {
            for (MaterialPartMeo m : childMaterialMeoList) {
                collectLeafMediaPaths(m, outPaths);
            }
        }
    }

    /**
     * Collects only leaf media paths: a composite part contributes its children's paths, never its
     * own.
     */
    private void collectLeafMediaPathsFromMediaPart(MediaPartXMeo mediaPartXMeo, List<MediaPath> outPaths) {
        if (mediaPartXMeo == null) {
            return;
        }

        MediaPartXMeo cur = mediaPartXMeo;
        // Decor layers are unwrapped until a non-decor part is reached; a null content in the
        // chain stops collection for this branch.
        while (cur instanceof MediaPartXDecorMeo) {
            MediaPartXDecorMeo decorMeo = (MediaPartXDecorMeo) cur;
            cur = decorMeo.getContentMeo();
            if (cur == null) {
                return;
            }
        }

        List<? extends MediaPartXMeo> children = cur.getChildrenMeo();
        // A null or empty child list makes the part a leaf, so its own MediaPath is taken instead.
        if (children != null && !children.isEmpty()) {
            for (MediaPartXMeo child : children) {
                collectLeafMediaPathsFromMediaPart(child, outPaths);
            }
            return;
        }

        MediaPath mediaPath = cur.getMediaPath();
        if (mediaPath != null) {
            outPaths.add(mediaPath);
        }
    }

    /**
     * Skipped entirely when the template path is empty, leaving mask paths unchanged.
     */
    private void rewriteShapeSpaceMaskPaths(MaterialPartMeo materialPartMeo, String inputTemplatePath) {
        if (materialPartMeo == null || TextUtils.isEmpty(inputTemplatePath)) {
            return;
        }

        List<ShapeSpaceStyleMeo> shapeSpaceStyleMeos = new ArrayList<>();
        collectShapeSpaceStyleMeos(materialPartMeo, shapeSpaceStyleMeos);
        for (ShapeSpaceStyleMeo styleMeo : shapeSpaceStyleMeos) {
            List<String> maskList = styleMeo.getShapesMaskList();
            if (maskList == null || maskList.isEmpty()) {
                continue;
            }
            // An index loop is used because each rewritten entry replaces the string at the same
            // position in the list.
            for (int i = 0; i < maskList.size(); i++) {
                String maskJson = maskList.get(i);
                if (TextUtils.isEmpty(maskJson)) {
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject(maskJson);
                    // Only the "pathString" key is touched; every other field of the mask JSON is
                    // kept as parsed.
                    String pathString = jsonObject.optString("pathString", "");
                    if (TextUtils.isEmpty(pathString) || !pathString.contains(TemplateMaker.PosterAssetsFolder)) {
                        continue;
                    }
                    int idx = pathString.indexOf(TemplateMaker.PosterAssetsFolder);
                    if (idx >= 0) {
                        String pathPart = pathString.substring(idx + TemplateMaker.PosterAssetsFolder.length());
                        // Same mapping as for media paths. A mask whose pathString is a prefix,
                        // the marker and "/m/heart.svg" becomes "/t/assets/m/heart.svg" for
                        // template "/t".
                        String localPath = inputTemplatePath + "/assets" + pathPart;
                        jsonObject.put("pathString", localPath);
                        maskList.set(i, jsonObject.toString());
                    }
                } catch (JSONException e) {
                    // A mask string that is not valid JSON is left untouched and the remaining
                    // masks are still processed.
                    Log.w("TemplateDraftLoader", "rewrite shape mask path failed", e);
                }
            }
            // The list is set back on the style even when no entry changed.
            styleMeo.setShapesMaskList(maskList);
        }
    }

    /**
     * Uses the same unwrapping and child and material recursion as collectLeafMediaPaths, but
     * gathers shape styles of space materials instead of media paths.
     */
    private void collectShapeSpaceStyleMeos(MaterialPartMeo materialPartMeo, List<ShapeSpaceStyleMeo> outList) {
        if (materialPartMeo == null) {
            return;
        }

        MaterialPartMeo cur = materialPartMeo;
        while (cur != null) {
            if (cur instanceof MaterialWrapperMeo || cur instanceof MaterialDecorMeo) {
                if (cur instanceof MaterialWrapperMeo) {
                    cur = ((MaterialWrapperMeo) cur).getContentMeo();
                } else {
                    cur = ((MaterialDecorMeo) cur).getContentMeo();
                }
                continue;
            }
            break;
        }

        if (cur == null) {
            return;
        }

        if (cur instanceof biz.renvania.ffplayerlibx.mementos.materials.collage.SpaceMaterialMeo) {
            biz.renvania.ffplayerlibx.mementos.materials.collage.SpaceMaterialMeo spaceMaterialMeo =
                    (biz.renvania.ffplayerlibx.mementos.materials.collage.SpaceMaterialMeo) cur;
            biz.renvania.ffplayerlibx.mementos.materials.collage.BaseSpaceStyleMeo styleMeo = spaceMaterialMeo.getSpaceStyleMeo();
            // Spaces with any other style kind have no mask list to rewrite and are skipped,
            // though their subtrees are still searched.
            if (styleMeo instanceof ShapeSpaceStyleMeo) {
                outList.add((ShapeSpaceStyleMeo) styleMeo);
            }
        }

        List<? extends MaterialPartMeo> materialPartMeoList = cur.getChildrenMeo();
        if (materialPartMeoList != null) {
            for (MaterialPartMeo m : materialPartMeoList) {
                collectShapeSpaceStyleMeos(m, outList);
            }
        }

        List<? extends MaterialPartMeo> childMaterialMeoList = cur.getMaterialMeo();
        if (childMaterialMeoList != null) {
            for (MaterialPartMeo m : childMaterialMeoList) {
                collectShapeSpaceStyleMeos(m, outList);
            }
        }
    }

    @Override
    public void onProjectLoaded(CollageActivityX collageActivity, MyProjectX myProjectX) {
        // The base loading runs first so the root material tree exists before it is visited below.
        super.onProjectLoaded(collageActivity, myProjectX);

        List<String> tempList = new ArrayList<>();
        List<TextureMaterial> textureMaterials = new ArrayList<>();

        // The selection count and the items are stored under indexed keys, so item idx is read
        // from the key with idx appended. With a count of 0 nothing is queued, and every
        // placeholder later becomes a NoneMaterial.
        int num = UnlockChecker.readInt(collageActivity, "Tag", "gallery_video_info_number_key");
        for (int idx = 0; idx < num; idx++) {
            String itemJson = UnlockChecker.readString(collageActivity, "Tag", "gallery_select_video_info_key" + idx);
            tempList.add(itemJson);
        }
        {
            Gson gson = new Gson();
            for (String itemJson : tempList) {
                // Flags reset for each item, so each resetRenderSize call reflects only the item
                // just parsed.
                int type = 0;
                boolean hasImage = false;
                boolean hasVideo = false;
                try {
                    JSONObject jsonObject = new JSONObject(itemJson);
                    // A missing or non-integer "type" throws JSONException, which skips both
                    // registration and material creation for this item.
                    type = jsonObject.getInt("type");
                    if (type == MediaItemInfo.PHOTO) {
                        ImageItemInfo itemInfo = gson.fromJson(itemJson, ImageItemInfo.class);
                        myProjectX.addSpaceImagePath("file://" + itemInfo.getPath());
                    } else if (type == MediaItemInfo.VIDEO) {
                        VideoItemInfo itemInfo = gson.fromJson(itemJson, VideoItemInfo.class);
                        myProjectX.addSpaceVideoPath(itemInfo.getPath());
                    }
                    hasImage = type == MediaItemInfo.PHOTO;
                    hasVideo = type == MediaItemInfo.VIDEO;
                    // createVideoFromGSON is called for photos and videos alike, and its result is
                    // queued in the same order as the stored items.
                    TextureMaterial videoMaterial = collageActivity.createVideoFromGSON(itemJson);
                    textureMaterials.add(videoMaterial);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a parse failure both flags are false and the call receives 0 and 0.
                myProjectX.resetRenderSize(hasVideo ? 1 : 0, hasImage ? 1 : 0);
            }
        }


        // The visitor consumes textureMaterials front-first, so stored selection order decides
        // which placeholder gets which item.
        MaterialVisitor visitor = new MaterialChangeActor(textureMaterials, collageActivity.getInputTemplatePath());
        MaterialGroup rootMaterial = myProjectX.getRootMaterial();
        visitor.setVisitTime(new PlayTime(-1));
        rootMaterial.acceptAction(visitor);
    }

    /**
     * Visitor that changes the tree as it walks it. The constructor receives the queue of
     * replacement materials and the local template path, used for both texture rewriting and
     * placeholder detection.
     */
    public class MaterialChangeActor extends MaterialVisitor {

        List<TextureMaterial> textureMaterials;
        String inputTemplatePath;

        /**
         * Holds the last queued material once the queue runs dry, so later placeholders receive
         * clones of it.
         */
        private TextureMaterial cachedTextureMaterial;

        public MaterialChangeActor(List<TextureMaterial> textureMaterials, String inputTemplatePath) {
            this.textureMaterials = textureMaterials;
            this.inputTemplatePath = inputTemplatePath;
        }

        @Override
        public void onSpaceMaterial(SpaceMaterial spaceMaterial) {
            // Texture paths are mapped with the same marker-to-"/assets" rule used for the
            // memento.
            super.onSpaceMaterial(spaceMaterial);

            if (spaceMaterial != null) {
                SpaceDrawDecorate decorate = spaceMaterial.getDecorate();
                if (decorate instanceof ColorBorderDraw) {
                    ColorBorderDraw colorBorderDraw = (ColorBorderDraw) decorate;
                    String borderTexture = colorBorderDraw.getBorderTexture();
                    // Each return here leaves the whole method, so the bitmap-decorate branch
                    // below is also skipped.
                    if (TextUtils.isEmpty(borderTexture) || TextUtils.isEmpty(inputTemplatePath)) {
                        return;
                    }
                    if (!borderTexture.contains(TemplateMaker.PosterAssetsFolder)) {
                        return;
                    }

                    int idx = borderTexture.indexOf(TemplateMaker.PosterAssetsFolder);
                    if (idx < 0) {
                        return;
                    }

                    String pathPart = borderTexture.substring(idx + TemplateMaker.PosterAssetsFolder.length());
                    String localPath = inputTemplatePath + "/assets" + pathPart;
                    // When the file cannot be decoded the border still gets the local texture
                    // name, without a bitmap.
                    Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                    if (bitmap != null) {
                        String name = MyColorBorderDraw.toLocalTextureName(localPath);
                        colorBorderDraw.setBorderTexture(name, bitmap);
                    } else {
                        colorBorderDraw.setBorderTexture(MyColorBorderDraw.toLocalTextureName(localPath));
                    }
                }
                if (decorate instanceof BitmapSpaceDrawDecorate) {
                    BitmapSpaceDrawDecorate bitmapSpaceDrawDecorate = (BitmapSpaceDrawDecorate) decorate;
                    String textureName = bitmapSpaceDrawDecorate.getTextureName();
                    if (TextUtils.isEmpty(textureName) || TextUtils.isEmpty(inputTemplatePath)) {
                        return;
                    }
                    if (!textureName.contains(TemplateMaker.PosterAssetsFolder)) {
                        return;
                    }
                    int idx = textureName.indexOf(TemplateMaker.PosterAssetsFolder);
                    if (idx < 0) {
                        return;
                    }
                    String pathPart = textureName.substring(idx + TemplateMaker.PosterAssetsFolder.length());
                    String localPath = inputTemplatePath + "/assets" + pathPart;
                    // Unlike the border branch, a bitmap decorate is only updated when decoding
                    // succeeds; otherwise its old texture name stays.
                    Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                    if (bitmap != null) {
                        String name = BitmapSpaceDrawDecorate.toLocalTextureName(localPath);
                        bitmapSpaceDrawDecorate.setBitmapTexture(name, bitmap);
                    }
                }
            }
        }

        @Override
        public void onTextureMaterial(TextureMaterial textureMaterial) {
            super.onTextureMaterial(textureMaterial);

            // Only textures directly inside a SpaceMaterial are treated as placeholders; all other
            // textures are left alone.
            if (textureMaterial == null || textureMaterial.getParent() == null) {
                return;
            }

            if (textureMaterial.getParent() instanceof SpaceMaterial) {
            } else {
                return;
            }

            MediaPart mediaPart = textureMaterial.getMediaPart();
            if (mediaPart != null) {
                MediaPath mediaPath = mediaPart.getMediaPath();
                // A texture already pointing into the template folder is bundled template content,
                // not a placeholder, so it is kept.
                if (mediaPath != null && mediaPath.getPath().contains(inputTemplatePath)) {
                    return;
                }
            }

            // Replace the template placeholder with the next selected material, moving its children and masks over
            BaseMaterial parent = textureMaterial.getParent();
            BaseMaterial replaceMaterial;
            // Example with 2 queued items and 3 placeholders: the first gets item 1, the second
            // gets item 2 and caches it because the queue is now empty, and the third gets a clone
            // of item 2.
            if (!textureMaterials.isEmpty()) {
                replaceMaterial = textureMaterials.get(0);
                textureMaterials.remove(0);
                if (textureMaterials.isEmpty()) {
                    if (replaceMaterial instanceof TextureMaterial) {
                        try {
                            cachedTextureMaterial = (TextureMaterial) replaceMaterial;
                        } catch (Exception e) {
                            cachedTextureMaterial = null;
                        }
                    }
                }
            } else {
                if (cachedTextureMaterial != null) {
                    try {
                        // A clone failure falls back to an empty NoneMaterial so the space still
                        // gets a child.
                        replaceMaterial = cachedTextureMaterial.clone();
                    } catch (Exception e) {
                        replaceMaterial = new NoneMaterial();
                    }
                } else {
                    replaceMaterial = new NoneMaterial();
                }
            }

            // Children are copied into a list before detaching, since deleting while indexing with
            // getChild would shift positions and skip entries.
            List<BaseMaterial> childMaterials = new ArrayList<>();
            for (int i = 0; i < textureMaterial.getChildSize(); i++) {
                BaseMaterial child = textureMaterial.getChild(i);
                childMaterials.add(child);
            }

            // Each child is removed from its current parent before being added to the replacement,
            // so it is never attached to two parents.
            for (BaseMaterial child : childMaterials) {
                if (child.getParent() != null) {
                    child.getParent().delChild(child);
                }
            }

            // Mask materials are moved the same way, through the separate material list and
            // delMaterial.
            List<BaseMaterial> childMaskMaterials = new ArrayList<>();
            for (int i = 0; i < textureMaterial.getMaterialSize(); i++) {
                BaseMaterial material = textureMaterial.getMaterial(i);
                childMaskMaterials.add(material);
            }

            for (BaseMaterial child : childMaskMaterials) {
                if (child.getParent() != null) {
                    child.getParent().delMaterial(child);
                }
            }

            // The placeholder leaves the space before the replacement, already holding the moved
            // children and masks, is added.
            parent.delChild(textureMaterial);
            for (BaseMaterial child : childMaterials) {
                replaceMaterial.addChild(child);
            }
            for (BaseMaterial child : childMaskMaterials) {
                replaceMaterial.addMaterial(child);
            }
            parent.addChild(replaceMaterial);
        }
    }
}
