/*
 * Shares GLFrameBuffer objects by size through reference counts kept in one shared pool.
 * getGLFrameBuffer hands out an unheld buffer of the asked size or makes one, and freeFrameBuffer
 * gives it back. clearInvalidFrameBuffer, also reached through recycle and update, releases every
 * buffer nobody holds. clearPool forgets all entries but releases GL objects only on the thread
 * named by setGlThreadName.
 */
package biz.renvania.ffplayerlibx.graphics.gltexture;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrameBufferPool {
    private static final String LOG_TAG = "FrameBufferPool";

    private static FrameBufferPool pool;

    private FrameBufferPool() {
    }

    /**
     * Made on the first call; getInstance returns this same object.
     */
    public static FrameBufferPool getPool() {
        if (pool == null) {
            pool = new FrameBufferPool();
        }
        return pool;
    }

    private static class FrameBufferReference {

        GLFrameBuffer frameBuffer;
        int referenceCount;
        String simpleName;
        int width, height;

        public FrameBufferReference(int width, int height, String simpleName) {
            this.width = width;
            this.height = height;
            this.simpleName = simpleName;
        }

        public int addReferenceCount() {
            referenceCount++;
            return referenceCount;
        }

        public int cutDownReferenceCount() {
            referenceCount--;
            return referenceCount;
        }

        public boolean match(FrameBufferReference frameBufferReference) {
            // In the shown code simpleName always holds GLFrameBuffer's class name, so a match
            // comes down to equal width and height.
            return (frameBufferReference.width == width) && (frameBufferReference.height == height) && (simpleName.equals(frameBufferReference.simpleName));
        }

        @Override
        public String toString() {
            return "{" +
                    "frameBuffer=" + frameBuffer +
                    ", referenceCount=" + referenceCount +
                    ", simpleName='" + simpleName + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * Copy-on-write lets the for-each loops walk a snapshot of the list.
     */
    private final List<FrameBufferReference> references = new CopyOnWriteArrayList<>();
    boolean isLogFlag = false;
    private String glThreadName;

    public void setGlThreadName(String glThreadName) {
        this.glThreadName = glThreadName;
    }

    public synchronized GLFrameBuffer getGLFrameBuffer(int width, int height) {
        if (isLogFlag) {
            Log.i(LOG_TAG, " getGLFrameBuffer " + width + "x" + height + " pool size " + references.size());
        }
        boolean flag = false;
        GLFrameBuffer frameBuffer = null;
        synchronized (references) {
            // This probe becomes the new entry when nothing can be reused. Example: two 720x1280
            // requests with no free between them give two buffers; after one is freed, a third
            // request gets it back.
            FrameBufferReference frameBufferReference = new FrameBufferReference(width, height, GLFrameBuffer.class.getName());
            for (FrameBufferReference reference : references) {
                // Only entries with a count of 0 are reused, so through this method a buffer has
                // at most one holder at a time.
                if (reference.match(frameBufferReference) && reference.referenceCount == 0) {
                    frameBuffer = reference.frameBuffer;
                    flag = true;
                    reference.addReferenceCount();
                    if (isLogFlag) {
                        Log.i(LOG_TAG, " return " + reference);
                    }
                    break;
                }
            }
            if (!flag) {
                frameBuffer = new GLFrameBuffer(width, height);
                frameBufferReference.frameBuffer = frameBuffer;
                references.add(frameBufferReference);
                frameBufferReference.addReferenceCount();
                if (isLogFlag) {
                    Log.i(LOG_TAG, "### new " + frameBufferReference + " thread name:" + Thread.currentThread().getName());
                }
            }
        }
        return frameBuffer;
    }

    public synchronized void freeFrameBuffer(GLFrameBuffer frameBuffer) {
        synchronized (references) {
            for (int i = 0; i < references.size(); i++) {
                FrameBufferReference reference = references.get(i);
                // Matched by identity, and a buffer not from the pool is ignored. Freeing twice
                // drives the count below zero, which clearInvalidFrameBuffer still treats as free.
                if (reference.frameBuffer == frameBuffer) {
                    reference.cutDownReferenceCount();
                    if (isLogFlag) {
                        Log.i(LOG_TAG, "in freeFrameBuffer " + reference);
                    }
                    break;
                }
            }
        }
    }

    public synchronized void clearInvalidFrameBuffer() {
        synchronized (references) {
            List<FrameBufferReference> removeList = new ArrayList<>();
            for (FrameBufferReference reference : references) {
                if (reference.referenceCount <= 0) {
                    removeList.add(reference);
                }
            }
            // Entries leave the list first; then each one releases its framebuffer and texture,
            // which needs the GL context current.
            references.removeAll(removeList);
            for (FrameBufferReference reference : removeList) {
                reference.frameBuffer.release();
            }
        }
    }


    public synchronized void clearPool() {
        synchronized (references) {
            List<FrameBufferReference> copyReferences = new ArrayList<>(references);
            references.clear();
            for (FrameBufferReference reference : copyReferences) {
                // GL objects are released only when glThreadName equals the current thread's name.
                // On any other thread, or with no name set, the entries are just forgotten.
                if (Thread.currentThread().getName().equals(this.glThreadName)) {
                    reference.frameBuffer.release();
                }
            }
        }
    }

    // The names the material renderer uses for the shared pool.
    public static FrameBufferPool getInstance() {
        return getPool();
    }

    public void recycle() {
        clearInvalidFrameBuffer();
    }

    // Once per frame; buffers without a reference are dropped.
    public void update() {
        // Run per frame, this frees every buffer not held at that moment, so a buffer lasts
        // between frames only while someone holds it.
        clearInvalidFrameBuffer();
    }

    public void releaseAll() {
        clearPool();
    }
}
