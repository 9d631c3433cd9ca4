/*
 * Removes one photo or video space from the collage and from the activity's bookkeeping lists,
 * then rebuilds. The media path read from the space's first child is the key for all later steps,
 * and without it the task does nothing. The path is dropped from the project's image and video
 * lists. Then either the space itself or every space cloned from its content is detached. Next
 * string_uris and inputMaterials are pruned, each trying delIndex first and falling back to a
 * search. Finally the template count is reset and the project is either notified or the template
 * is reloaded.
 */
package mobi.alriro.collagequick.activity;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;

import java.util.ArrayList;

class SpaceRemoveTask implements Runnable {
    final CollageActivityX activity;
    final BaseMaterial spaceMaterial;
    final int delIndex;

    SpaceRemoveTask(CollageActivityX activity, BaseMaterial materials, int index) {
        this.activity = activity;
        spaceMaterial = materials;
        delIndex = index;
    }

    @Override
    public void run() {
        BaseMaterial materials = spaceMaterial;
        // The space's first child carries the media whose path identifies it.
        BaseMaterial space = materials.getChild(0);
        String path = null;
        if (space != null) {
            MediaPart mediaClip = space.getMediaPart();
            if (mediaClip != null && mediaClip.getMediaPath() != null) {
                path = mediaClip.getMediaPath().getPath();
            }
        }
        if (path == null) {
            return;
        }

        activity.projectX.delSpaceImagePath(path);
        activity.projectX.delSpaceVideoPath(path);

        // An index inside inputMaterials marks an input space, and only that one space is
        // detached.
        if (delIndex < activity.inputMaterials.size()) {
            materials.getParent().delChild(materials);
        } else {
            // remove every space whose content was cloned from the deleted one
            ArrayList<BaseMaterial> delMaterials = new ArrayList<>();
            BaseMaterial background = materials.getParent();
            for (int i = 0; i < background.getChildSize(); i++) {
                BaseMaterial child = background.getChild(i);
                BaseMaterial img = child.getChild(0);
                if (img != null && img.getCloneFromId().equals(space.getId())) {
                    delMaterials.add(child);
                }
            }
            for (BaseMaterial material : delMaterials) {
                // Removal is deferred until after the scan so that indices in the background's
                // child list do not shift mid-loop.
                background.delChild(material);
            }
        }
        // Entries match by containment (path.contains(uri)), not equality. The entry at delIndex
        // is tried first, then the first containing entry; break stops the for-each right after
        // removing, avoiding ConcurrentModificationException.
        if (delIndex < activity.string_uris.size() && path.contains(activity.string_uris.get(delIndex))) {
            activity.string_uris.remove(delIndex);
        } else {
            for (String p : activity.string_uris) {
                if (path.contains(p)) {
                    activity.string_uris.remove(p);
                    break;
                }
            }
        }
        MediaPath mediaPath = null;
        if (delIndex < activity.inputMaterials.size()) {
            BaseMaterial indexed = activity.inputMaterials.get(delIndex);
            if (indexed != null && indexed.getMediaPart() != null) {
                mediaPath = indexed.getMediaPart().getMediaPath();
            }
        }
        // Same fast path then search, but here paths must be equal. The break again ends iteration
        // after the removal.
        if (mediaPath != null && path.equals(mediaPath.getPath())) {
            activity.inputMaterials.remove(delIndex);
        } else {
            for (BaseMaterial material : activity.inputMaterials) {
                if (material != null && material.getMediaPart() != null) {
                    MediaPath itemPath = material.getMediaPart().getMediaPath();
                    if (itemPath != null && path.equals(itemPath.getPath())) {
                        activity.inputMaterials.remove(material);
                        break;
                    }
                }
            }
        }

        // The template number goes to 0 and the image count to the remaining inputs. The scratch
        // loader only needs a change notification, while other loaders rebuild template 0 through
        // iniTemplate.
        activity.projectX.setTemplateNumber(0);
        activity.projectX.setImageNumber(activity.inputMaterials.size());
        if (activity.templateLoader == activity.scratchLoader) {
            activity.projectX.notifyProjectEvent(ProjectX.ProjectEventType.MATERIAL_CHANGE);
        } else {
            activity.iniTemplate(activity.projectX.getTemplateNumber());
        }
    }
}
