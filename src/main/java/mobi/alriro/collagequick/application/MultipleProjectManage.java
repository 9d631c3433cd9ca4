package mobi.alriro.collagequick.application;

import java.util.ArrayList;

import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import mobi.alriro.collagequick.activity.CollageActivityX;
import mobi.alriro.collagequick.activity.MyProjectX;
import mobi.alriro.collagequick.activity.loader.LayoutTemplateLoader;

/**
 * The projects open together in the collage editor's batch mode, one entry per project, in the
 * order they were added. One list for the whole process, so the editor, its loaders, the project
 * strip and the batch export all see the same projects.
 */
public class MultipleProjectManage {

    private static final MultipleProjectManage multipleCollage = new MultipleProjectManage();

    /** The open projects; the project strip shows this same list. */
    public final ArrayList<ProjectEditorData> projects = new ArrayList<>();

    /** The one list of the process. */
    public static MultipleProjectManage getMultipleCollage() {
        return multipleCollage;
    }

    /** Adds one project at the end of the list. */
    public void addAProjectEditor(ProjectEditorData data) {
        if (data != null) {
            projects.add(data);
        }
    }

    /** Forgets every project, so the next batch or editor session starts with none cached. */
    public void destroy() {
        projects.clear();
    }

    /**
     * Everything the editor swaps in when it switches to a project: the project, its input media,
     * their paths, its mode settings and the template loader that builds its layout.
     */
    public static class ProjectEditorData {
        public MyProjectX projectX;
        public ArrayList<BaseMaterial> inputMaterials;
        public ArrayList<String> string_uris;
        public CollageActivityX.CollageUse collageUse;
        public LayoutTemplateLoader templateLoader;
    }
}
