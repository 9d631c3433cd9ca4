/*
 * Decides whether a cached snapshot of a versioned material can be returned or a fresh one must be
 * loaded. The remote version is read first. A reusable cache is validated and kept if its version
 * matches. Otherwise the snapshot for that version is loaded and the version is read again, so
 * content fetched across a version change is rejected rather than delivered.
 */
package biz.renvania.directuslib.directus.repository;

import biz.renvania.directuslib.directus.model.MaterialVersion;

import java.io.IOException;

final class VersionedMaterialSync {

    interface Snapshot {
        int getVersion();
        default boolean isReusable() {
            return true;
        }
        void validate() throws IOException;
        default void validateForDelivery() throws IOException {
            validate();
        }
    }

    interface Source<T extends Snapshot> {
        MaterialVersion getVersion() throws IOException;
        T load(int version) throws IOException;
    }

    static <T extends Snapshot> T sync(
            String materialId,
            Source<T> source,
            T currentCache
    ) throws IOException {
        int firstRemote = requireVersion(materialId, source.getVersion());
        if (currentCache != null && currentCache.isReusable()) {
            // A reusable cache that fails validation throws here and is not replaced by a fresh
            // load.
            currentCache.validate();
            if (currentCache.getVersion() == firstRemote) {
                return currentCache;
            }
        }

        T fresh = source.load(firstRemote);
        // Example: version 5 is read and load(5) runs, but the server now reports 6, so an
        // IOException asks the caller to retry.
        int currentRemote = requireVersion(materialId, source.getVersion());
        if (currentRemote != firstRemote) {
            throw new IOException(materialId + " version changed during download; retry synchronization");
        }
        fresh.validateForDelivery();
        return fresh;
    }

    private static int requireVersion(
            String materialId,
            MaterialVersion material
    ) throws IOException {
        if (material == null
                || !materialId.equals(material.getId())
                || material.getVersion() == null) {
            throw new IOException("Material_Versions must contain " + materialId
                    + " with a non-null Version");
        }
        return material.getVersion();
    }
}
