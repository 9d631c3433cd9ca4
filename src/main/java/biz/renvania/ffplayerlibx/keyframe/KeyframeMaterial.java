/*
 * Holds one keyframe: a key time and a map from material id to the StateStore captured for that
 * material at that time. The material spans a single instant, because the constructor sets both
 * start and end to the key time. Clones and mementos copy the map but share the StateStore
 * objects. Restoring replaces the map with a copy of the saved one.
 */
package biz.renvania.ffplayerlibx.keyframe;

import java.util.HashMap;
import java.util.Map;

import biz.renvania.ffplayerlibx.PlayTime;
import biz.renvania.ffplayerlibx.materials.base.BaseMaterial;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * One keyframe of a keyframe layer: its key time and, for each material of the animated subject
 * (by material id), the state that material had at that time.
 */
public class KeyframeMaterial extends BaseMaterial {

    private long keyTimestamp;
    private Map<String, StateStore> stateStores;

    public KeyframeMaterial(long keyTimestamp) {
        super();
        this.keyTimestamp = keyTimestamp;
        setStartTime(keyTimestamp);
        setEndTime(keyTimestamp);
    }

    @Override
    protected void onIniMaterial() {
        stateStores = new HashMap<>();
    }

    public long getKeyTimestamp() {
        return keyTimestamp;
    }

    /**
     * Changes only the key time; the start and end times set by the constructor stay as they were.
     */
    public void setKeyTimestamp(long keyTimestamp) {
        this.keyTimestamp = keyTimestamp;
    }

    /**
     * A second store for the same material id replaces the first.
     */
    public void addStateStore(String materialId, StateStore stateStore) {
        stateStores.put(materialId, stateStore);
    }

    public StateStore getStateStore(String materialId) {
        return stateStores.get(materialId);
    }

    public StateStore delStateStore(String materialId) {
        return stateStores.remove(materialId);
    }

    @Override
    protected void onAcceptAction(MaterialVisitor2 visitor) {
    }

    @Override
    protected void onUpdatePlayTime(PlayTime playTime) {
    }

    @Override
    protected void onRelease() {
        // After release the map is empty, so getStateStore returns null for every id.
        stateStores.clear();
    }

    @Override
    protected BaseMaterial instanceCloneMaterial() {
        KeyframeMaterial copy = new KeyframeMaterial(keyTimestamp);
        // Shallow copy: both keyframes hold the same StateStore objects. putAll needs the copy's
        // map, which onIniMaterial creates.
        copy.stateStores.putAll(stateStores);
        return copy;
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        KeyframeMaterialMeo meo = new KeyframeMaterialMeo();
        meo.keyTimestamp = keyTimestamp;
        meo.stateStores = new HashMap<>(stateStores);
        return meo;
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo meo) {
        super.onRestoreFromMemento(meo);
        // Only a KeyframeMaterialMeo carries the key time and states; any other memento gets just
        // the base restore.
        if (meo instanceof KeyframeMaterialMeo) {
            keyTimestamp = ((KeyframeMaterialMeo) meo).keyTimestamp;
            stateStores = new HashMap<>(((KeyframeMaterialMeo) meo).stateStores);
        }
    }

    /**
     * Saved keyframe: its key time and the states it holds (states are never changed in place, so
     * the snapshot shares them).
     */
    public static class KeyframeMaterialMeo extends MaterialPartMeo {
        private static final long serialVersionUID = 1L;
        private long keyTimestamp;
        private HashMap<String, StateStore> stateStores;

        @Override
        public BaseMaterial instanceMaterialObject() {
            return new KeyframeMaterial(keyTimestamp);
        }
    }
}
