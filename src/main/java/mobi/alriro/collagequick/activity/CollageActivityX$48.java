/*
 * Deletes one collage cell's media and keeps the activity's lists in step with it. It reads the
 * path from the cell's first child and removes that path from the project's image and video path
 * lists. It then deletes the cell, or every cell cloned from it, and drops one matching entry from
 * string_uris and one from inputMaterials. Finally it resets the template number and image count,
 * then either fires MATERIAL_CHANGE (scratch mode) or rebuilds the template. If the cell has no
 * child, media part or media path, nothing is changed.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import java.util.ArrayList;
import java.util.Iterator;

class CollageActivityX$48 implements Runnable {
    final CollageActivityX collage;
    final BaseMaterial spaceMaterial;
    final int delIndex;

    CollageActivityX$48(CollageActivityX collageActivityX, BaseMaterial baseMaterial, int i) {
        this.collage = collageActivityX;
        this.spaceMaterial = baseMaterial;
        this.delIndex = i;
    }

    @Override
    public void run() {
        MediaPart mediaPart;
        String path;
        // The path of the cell's content is the key used by every removal below.
        BaseMaterial baseMaterial = spaceMaterial.getChild(0);
        if (baseMaterial != null && (mediaPart = baseMaterial.getMediaPart()) != null && mediaPart.getMediaPath() != null) {
            path = mediaPart.getMediaPath().getPath();
        } else {
            path = null;
        }
        if (path != null) {
            collage.projectX.delSpaceImagePath(path);
            collage.projectX.delSpaceVideoPath(path);
            // An index below inputMaterials.size() means the cell holds one of the input media, so
            // only that cell is removed. Otherwise every sibling whose first child's clone-from id
            // equals this media's id is removed.
            if (delIndex < collage.inputMaterials.size()) {
                spaceMaterial.getParent().delChild(spaceMaterial);
            } else {
                // Remove every cell whose content was cloned from the deleted media
                ArrayList arrayList = new ArrayList();
                BaseMaterial parent = spaceMaterial.getParent();
                for (int i = 0; i < parent.getChildSize(); i++) {
                    BaseMaterial baseMaterial2 = parent.getChild(i);
                    BaseMaterial baseMaterial3 = baseMaterial2.getChild(0);
                    // Matches are collected first and deleted after the loop, so deleting does not
                    // shift the indices that the loop walks.
                    if (baseMaterial3 != null && baseMaterial3.getCloneFromId().equals(baseMaterial.getId())) {
                        arrayList.add(baseMaterial2);
                    }
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    parent.delChild((BaseMaterial) it.next());
                }
            }
            // Fast path: the entry at delIndex is removed if its string is contained in the path.
            // Otherwise the first entry contained anywhere in the path is removed. For example,
            // the entry "a.jpg" matches the path "/dir/a.jpg". At most one entry is removed.
            if (delIndex < collage.string_uris.size() && path.contains((String) collage.string_uris.get(delIndex))) {
                collage.string_uris.remove(delIndex);
            } else {
                Iterator it2 = collage.string_uris.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    } else if (path.contains((String) it2.next())) {
                        it2.remove();
                        break;
                    }
                }
            }
            BaseMaterial baseMaterial4 = null;
            if (delIndex < collage.inputMaterials.size()) {
                baseMaterial4 = (BaseMaterial) collage.inputMaterials.get(delIndex);
            }
            MediaPath mediaPath2 = null;
            if (baseMaterial4 != null && baseMaterial4.getMediaPart() != null) {
                mediaPath2 = baseMaterial4.getMediaPart().getMediaPath();
            }
            // Same two-step lookup as above, but here the match requires exact path equality, and
            // at most one input is removed.
            if (mediaPath2 != null && path.equals(mediaPath2.getPath())) {
                collage.inputMaterials.remove(delIndex);
            } else {
                Iterator it3 = collage.inputMaterials.iterator();
                while (it3.hasNext()) {
                    BaseMaterial baseMaterial5 = (BaseMaterial) it3.next();
                    if (baseMaterial5 != null && baseMaterial5.getMediaPart() != null) {
                        MediaPath mediaPath3 = baseMaterial5.getMediaPart().getMediaPath();
                        if (mediaPath3 != null && path.equals(mediaPath3.getPath())) {
                            it3.remove();
                            break;
                        }
                    }
                }
            }
            // The image count becomes the remaining number of inputs. In scratch mode only the
            // change event is fired. Otherwise the template is rebuilt from getTemplateNumber(),
            // which was just set to 0.
            collage.projectX.setTemplateNumber(0);
            collage.projectX.setImageNumber(collage.inputMaterials.size());
            if (collage.templateLoader == collage.scratchLoader) {
                collage.projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
                return;
            }
            collage.iniTemplate(collage.projectX.getTemplateNumber());
        }
    }
}
