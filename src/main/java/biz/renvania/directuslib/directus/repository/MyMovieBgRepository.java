/*
 * Turns MyMovieBG catalog records into background groups and wraps them in a versioned Snapshot.
 * Each group pairs a record with its material and the file extensions of that material's icon and
 * original types. Records are checked one at a time. A bad record is logged and dropped while the
 * rest still map, and any dropped record or incomplete catalog parse marks the snapshot
 * incomplete. A Source supplies snapshots and the remote version, by default from MaterialService
 * catalogs. sync passes both to VersionedMaterialSync under VERSION_ID and checks that each loaded
 * snapshot carries the version that was asked for.
 */
package biz.renvania.directuslib.directus.repository;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.model.Material;
import biz.renvania.directuslib.directus.model.MaterialVersion;
import biz.renvania.directuslib.directus.model.MyMovieBg;
import biz.renvania.directuslib.directus.model.MyMovieBgGroup;
import biz.renvania.directuslib.directus.model.ResourceType;
import biz.renvania.directuslib.directus.service.MaterialService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public final class MyMovieBgRepository {

    /**
     * The same key is used for MaterialService.getMaterialVersion and for
     * VersionedMaterialSync.sync, so both refer to one version record.
     */
    public static final String VERSION_ID = "MyMovieBG";

    public static List<MyMovieBgGroup> map(
            List<MyMovieBg> bgs,
            List<Material> mediaList,
            List<ResourceType> resourceTypes) throws IOException {
        // For callers that need only the groups: version 0 is used and the completeness flag is
        // dropped, so skipped records show up only in the log.
        return mapSnapshot(0, bgs, mediaList, resourceTypes).getGroups();
    }

    public static Snapshot mapSnapshot(
            int version,
            List<MyMovieBg> bgs,
            List<Material> mediaList,
            List<ResourceType> resourceTypes) throws IOException {
        // Only a missing background list is fatal here; the material and resource-type lists go
        // straight to MaterialGroupLookup.
        if (bgs == null) {
            throw new IOException("Missing MyMovieBG catalog");
        }
        MaterialGroupLookup lookup = new MaterialGroupLookup(mediaList, resourceTypes, true);
        List<MyMovieBgGroup> groups = new ArrayList<>();
        // Holds material ids already claimed by earlier records, so the first record naming a
        // material wins. Example: records A and B both point at material m1, so A gets a group, B
        // is skipped with "Duplicate material association" and complete becomes false.
        Set<String> materialIds = new HashSet<>();
        // The snapshot starts complete only if the lookup and all three catalogs report full
        // parsing; the loop below can only lower this flag, never raise it.
        boolean complete = lookup.isComplete()
                && MaterialService.isCatalogParsingComplete(bgs)
                && MaterialService.isCatalogParsingComplete(mediaList)
                && MaterialService.isCatalogParsingComplete(resourceTypes);
        int index = 0;
        for (MyMovieBg bg : bgs) {
            // Any IOException in this block, including one from the lookup calls, skips just this
            // record instead of failing the whole mapping.
            try {
                if (bg == null) {
                    throw new IOException("Null record");
                }
                if (bg.getId() == null || bg.getId().trim().isEmpty()) {
                    throw new IOException("Missing record ID");
                }
                Material material = lookup.getMaterial(bg.getMaterial());
                if (materialIds.contains(material.getId())) {
                    throw new IOException("Duplicate material association");
                }
                groups.add(new MyMovieBgGroup(
                        bg,
                        material,
                        lookup.getExtension(material.getItemIconType()),
                        lookup.getExtension(material.getOriginalType())
                ));
                // Recorded only after the group is built, so a record that fails an extension
                // lookup does not claim its material.
                materialIds.add(material.getId());
            } catch (IOException error) {
                Logger.getLogger(MyMovieBgRepository.class.getName())
                        .warning("Skipping MyMovieBG index=" + index
                                + " id=" + (bg == null ? null : bg.getId())
                                + " material=" + (bg == null ? null : bg.getMaterial())
                                + ": " + error.getMessage());
                complete = false;
            }
            // The index advances for every record, skipped or not, so the logged index is the
            // position in the input list.
            index++;
        }
        return new Snapshot(version, groups, complete);
    }

    private final Source source;

    public MyMovieBgRepository(DirectusClient client) {
        this(new MaterialService(client));
    }

    public MyMovieBgRepository(MaterialService materialService) {
        // Both getGroups and getSnapshot are overridden here, so getGroups goes through
        // mapSnapshot at version 0 and the interface default is never used.
        this(new Source() {
            @Override
            public List<MyMovieBgGroup> getGroups() throws IOException {
                return getSnapshot(0).getGroups();
            }

            @Override
            public Snapshot getSnapshot(int currentVersion) throws IOException {
                // Fetches all three catalogs again on every call and stamps the result with the
                // version that was asked for.
                return mapSnapshot(
                        currentVersion,
                        materialService.getMyMovieBgsCatalog(),
                        materialService.getMaterialsCatalog(),
                        materialService.getResourceTypesCatalog());
            }

            @Override
            public MaterialVersion getVersion() throws IOException {
                return materialService.getMaterialVersion(VERSION_ID);
            }
        });
    }

    public MyMovieBgRepository(Source source) {
        this.source = source;
    }

    /**
     * Hands previousSnapshot and VERSION_ID to VersionedMaterialSync, with version lookup and
     * loading routed through this repository's Source.
     */
    public Snapshot sync(Snapshot previousSnapshot) throws IOException {
        return VersionedMaterialSync.sync(VERSION_ID, new VersionedMaterialSync.Source<Snapshot>() {
            @Override
            public MaterialVersion getVersion() throws IOException {
                return source.getVersion();
            }

            @Override
            public Snapshot load(int currentVersion) throws IOException {
                Snapshot snapshot = source.getSnapshot(currentVersion);
                // The field is tested for null before getVersion unboxes it, which would otherwise
                // throw NullPointerException. A snapshot stamped with any version other than the
                // one asked for is rejected.
                if (snapshot == null || snapshot.version == null || snapshot.getVersion() != currentVersion) {
                    throw new IOException("Invalid MyMovieBG snapshot version");
                }
                return snapshot;
            }
        }, previousSnapshot);
    }

    public interface Source {

        /**
         * Implementations that provide only getGroups get a snapshot that is always marked
         * complete.
         */
        default Snapshot getSnapshot(int version) throws IOException {
            return new Snapshot(version, getGroups());
        }

        List<MyMovieBgGroup> getGroups() throws IOException;

        MaterialVersion getVersion() throws IOException;
    }

    public static final class Snapshot implements VersionedMaterialSync.Snapshot {

        /**
         * The fields are boxed so that missing values can be seen: validateForDelivery rejects a
         * null version or null groups, and a null complete counts as complete.
         */
        private Integer version;
        private List<MyMovieBgGroup> groups;
        private Boolean complete;

        public Snapshot(int version, List<MyMovieBgGroup> groups) {
            this(version, groups, true);
        }

        public Snapshot(int version, List<MyMovieBgGroup> groups, boolean complete) {
            this.version = version;
            this.groups = groups;
            this.complete = complete;
        }

        @Override
        public int getVersion() {
            return version;
        }

        public List<MyMovieBgGroup> getGroups() {
            // Returns a copy so callers cannot change the snapshot's list; the group objects
            // themselves are shared.
            return new ArrayList<>(groups);
        }

        public boolean isComplete() {
            // Only an explicit false means incomplete; null is read as complete.
            return !Boolean.FALSE.equals(complete);
        }

        @Override
        public boolean isReusable() {
            return isComplete();
        }

        @Override
        public void validate() throws IOException {
            if (!isComplete()) {
                throw new IOException("Incomplete background snapshot cannot be cached");
            }
            validateForDelivery();
        }

        @Override
        public void validateForDelivery() throws IOException {
            if (version == null || groups == null) {
                throw new IOException("Missing cached background version or groups");
            }
            // Every group must be non-null and pass its own validate; the first failure throws and
            // stops the check.
            for (MyMovieBgGroup group : groups) {
                if (group == null) {
                    throw new IOException("Null cached background group");
                }
                group.validate();
            }
        }
    }
}
