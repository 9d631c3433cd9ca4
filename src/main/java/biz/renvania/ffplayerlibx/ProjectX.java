package biz.renvania.ffplayerlibx;

import biz.renvania.ffplayerlibx.materials.RootMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart;
import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * An editor project: the root of the materials tree, its aspect ratio, and the listeners told
 * about changes. Its mementos are whole-project snapshots used for undo/redo and drafts.
 */
public abstract class ProjectX implements ObjectOriginator {

    /**
     * Project events. A tag may ride along with one dispatch (for example to tell the draft saver
     * to skip it) and a listener may cancel the rest of the dispatch; both are the calling
     * thread's own and reset afterwards.
     */
    public enum ProjectEvent implements ProjectEventType {
        MATERIAL_CHANGE,
        REQUEST_RENDER,
        RESOURCE_DESTROYED,
        SAVE_TO_DRAFT,
        ASPECT_RATIO_CHANGE;

        private final ThreadLocal<Object> tag = new ThreadLocal<>();
        private final ThreadLocal<Boolean> cancelled = ThreadLocal.withInitial(() -> false);
        // The tag of the dispatch whose listener is running, for a dispatch it starts to put back.
        private final ThreadLocal<Object> outerTag = new ThreadLocal<>();

        public ProjectEvent setTag(Object tag) {
            this.tag.set(tag);
            return this;
        }

        public ProjectEvent withTag(Object tag) {
            return setTag(tag);
        }

        public Object getTag() {
            return tag.get();
        }

        // Stops delivering this dispatch to the listeners after the current one.
        public void cancel() {
            cancelled.set(true);
        }

        public boolean isCancelled() {
            return cancelled.get();
        }
    }

    /**
     * The event kinds under the name listeners of the older form receive them.
     */
    public interface ProjectEventType {
        ProjectEvent MATERIAL_CHANGE = ProjectEvent.MATERIAL_CHANGE;
        ProjectEvent REQUEST_RENDER = ProjectEvent.REQUEST_RENDER;
        ProjectEvent RESOURCE_DESTROYED = ProjectEvent.RESOURCE_DESTROYED;
        ProjectEvent SAVE_TO_DRAFT = ProjectEvent.SAVE_TO_DRAFT;
        ProjectEvent ASPECT_RATIO_CHANGE = ProjectEvent.ASPECT_RATIO_CHANGE;
    }

    /**
     * Same events, another name some callers use.
     */
    public interface ProjectXEvent {
        ProjectEvent MATERIAL_CHANGE = ProjectEvent.MATERIAL_CHANGE;
    }

    public interface ProjectEventListener {
        void onUpdate(ProjectX project, ProjectEventType eventType);
    }

    /**
     * Listener that receives the event itself (with its tag).
     */
    public interface ProjectObserver extends ProjectEventListener {
        void onUpdate(ProjectX project, ProjectEvent event);

        @Override
        default void onUpdate(ProjectX project, ProjectEventType eventType) {
            onUpdate(project, (ProjectEvent) eventType);
        }
    }

    // Wraps a plain listener so every listener sits in one list.
    private static class ListenerAdapter implements ProjectObserver {
        final ProjectEventListener listener;

        ListenerAdapter(ProjectEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void onUpdate(ProjectX project, ProjectEvent event) {
            listener.onUpdate(project, event);
        }
    }

    protected RootMaterial rootMaterial;
    // The project's silent track: the root's media part, which spans the project duration.
    protected MediaPart trackAudioPart;
    protected float aspectRatio = 1f;
    protected final List<ProjectObserver> listeners = new ArrayList<>();
    protected long originatorMark = hashCode();

    public ProjectX() {
        setRootMaterial(new RootMaterial());
    }

    public RootMaterial getRootMaterial() {
        return rootMaterial;
    }

    public void setRootMaterial(RootMaterial rootMaterial) {
        this.rootMaterial = rootMaterial;
        trackAudioPart = rootMaterial.getMediaPart();
        aspectRatio = rootMaterial.getShape().getAspectRatio();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    // Resizes the root canvas to the ratio (long side 2000) and tells the listeners.
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (rootMaterial != null) {
            float w = aspectRatio >= 1 ? 2000 : 2000 * aspectRatio;
            float h = aspectRatio >= 1 ? 2000 / aspectRatio : 2000;
            rootMaterial.getShape().setSize(w, h);
            rootMaterial.notifyUpdateShape();
        }
        notifyProjectEvent(ProjectEvent.ASPECT_RATIO_CHANGE);
    }

    // Length of the project in ms: the root material's time span.
    public long getDuration() {
        return rootMaterial == null ? 0 : rootMaterial.getDuration();
    }

    public void addProjectEventListener(ProjectObserver listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    public void addProjectEventListener(ProjectEventListener listener) {
        if (listener instanceof ProjectObserver) {
            addProjectEventListener((ProjectObserver) listener);
            return;
        }
        addProjectEventListener(new ListenerAdapter(listener));
    }

    public void delProjectEventListener(ProjectEventListener listener) {
        synchronized (listeners) {
            listeners.removeIf(l -> l == listener || (l instanceof ListenerAdapter && ((ListenerAdapter) l).listener == listener));
        }
    }

    public void removeProjectEventListener(ProjectEventListener listener) {
        delProjectEventListener(listener);
    }

    // Tells every listener (in order, on a copy of the list) until one cancels; tag and cancel
    // flag are cleared afterwards, or, for a dispatch that a listener started, set back to those
    // of the dispatch it was called from.
    public void notifyProjectEvent(ProjectEvent event) {
        List<ProjectObserver> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        Object outerTag = event.outerTag.get();
        boolean outerCancelled = event.isCancelled();
        event.cancelled.set(false);
        try {
            for (ProjectObserver l : copy) {
                if (event.isCancelled()) break;
                event.outerTag.set(event.getTag());
                l.onUpdate(this, event);
            }
        } finally {
            event.outerTag.set(outerTag);
            event.tag.set(outerTag);
            event.cancelled.set(outerCancelled);
        }
    }

    public void notifyProjectEvent(ProjectEventType eventType) {
        notifyProjectEvent((ProjectEvent) eventType);
    }

    public abstract void disableAutoNotifyChange();

    public abstract void enableAutoNotifyChange();

    // Releases the materials tree and tells the listeners the resources are gone.
    public void destroy() {
        onDestroy();
        if (rootMaterial != null) rootMaterial.release();
        notifyProjectEvent(ProjectEvent.RESOURCE_DESTROYED);
    }

    protected void onDestroy() {
    }

    // The subclass's own memento; the root material's memento is added to it here.
    protected abstract ProjectXMeo onCreateMemento();

    protected abstract void onRestoreFromMemento(ProjectXMeo meo);

    @Override
    public ProjectXMeo createMemento() {
        ProjectXMeo meo = onCreateMemento();
        if (meo == null) return null;
        meo.setOriginatorMark(originatorMark);
        meo.setAspectRatio(aspectRatio);
        meo.setRootMaterialMeo(rootMaterial.createMemento());
        return meo;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof ProjectXMeo)) return;
        ProjectXMeo meo = (ProjectXMeo) memento;
        if (meo.getRootMaterialMeo() != null) {
            rootMaterial.restoreFromMemento(meo.getRootMaterialMeo());
        }
        if (meo.getAspectRatio() > 0) aspectRatio = meo.getAspectRatio();
        onRestoreFromMemento(meo);
        notifyProjectEvent(ProjectEvent.MATERIAL_CHANGE);
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }
}
