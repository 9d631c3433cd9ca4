/*
 * Maps MyMovieSticker catalog records to sticker groups, each joined with its material and the
 * extensions for the material's icon and original types, and returns them in a versioned Snapshot.
 * Mapping goes record by record. A record that is null, lacks an id, cannot be resolved or reuses
 * a material is logged and left out, and the snapshot is then flagged incomplete. The repository
 * reads snapshots and the remote version from a Source, by default backed by MaterialService
 * catalogs. sync runs them through VersionedMaterialSync under VERSION_ID and rejects any snapshot
 * stamped with the wrong version.
 */
package biz.renvania.directuslib.directus.repository;

import biz.renvania.directuslib.directus.DirectusClient;
import biz.renvania.directuslib.directus.model.Material;
import biz.renvania.directuslib.directus.model.MaterialVersion;
import biz.renvania.directuslib.directus.model.MyMovieSticker;
import biz.renvania.directuslib.directus.model.MyMovieStickerGroup;
import biz.renvania.directuslib.directus.model.ResourceType;
import biz.renvania.directuslib.directus.service.MaterialService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public final class MyMovieStickerRepository {

    /**
     * Serves as the version key for MaterialService.getMaterialVersion and as the sync id given to
     * VersionedMaterialSync.
     */
    public static final String VERSION_ID = "MyMovieSticker";

    public static List<MyMovieStickerGroup> map(
            List<MyMovieSticker> stickers,
            List<Material> mediaList,
            List<ResourceType> resourceTypes) throws IOException {
        // Shortcut that maps at version 0 and returns only the groups, losing the completeness
        // flag; skipped records are visible only in the log.
        return mapSnapshot(0, stickers, mediaList, resourceTypes).getGroups();
    }

    public static Snapshot mapSnapshot(
            int version,
            List<MyMovieSticker> stickers,
            List<Material> mediaList,
            List<ResourceType> resourceTypes) throws IOException {
        // Any of the three lists being null fails the whole mapping at once, before any record is
        // looked at.
        if (stickers == null || mediaList == null || resourceTypes == null) {
            throw new IOException("Incomplete MyMovieStickers2 catalog");
        }
        MaterialGroupLookup lookup = new MaterialGroupLookup(mediaList, resourceTypes, true);
        List<MyMovieStickerGroup> groups = new ArrayList<>();
        // Guards against two stickers sharing one material. Example: stickers s1 and s2 both name
        // material m7, so s1 is mapped, s2 is logged as "Duplicate material association" and the
        // snapshot becomes incomplete.
        Set<String> materialIds = new HashSet<>();
        // Complete only when the lookup and every catalog parsed fully; a skipped record later
        // forces it to false.
        boolean complete = lookup.isComplete()
                && MaterialService.isCatalogParsingComplete(stickers)
                && MaterialService.isCatalogParsingComplete(mediaList)
                && MaterialService.isCatalogParsingComplete(resourceTypes);
        int index = 0;
        for (MyMovieSticker sticker : stickers) {
            // An IOException from any step here, lookups included, drops only the current sticker;
            // the loop continues with the next one.
            try {
                if (sticker == null) {
                    throw new IOException("Null record");
                }
                if (sticker.getId() == null || sticker.getId().trim().isEmpty()) {
                    throw new IOException("Missing record ID");
                }
                Material material = lookup.getMaterial(sticker.getMaterial());
                if (materialIds.contains(material.getId())) {
                    throw new IOException("Duplicate material association");
                }
                groups.add(new MyMovieStickerGroup(
                        sticker,
                        material,
                        lookup.getExtension(material.getItemIconType()),
                        lookup.getExtension(material.getOriginalType())
                ));
                // Added only once the group has been built, so a sticker that fails midway leaves
                // its material free for a later record.
                materialIds.add(material.getId());
            } catch (IOException error) {
                Logger.getLogger(MyMovieStickerRepository.class.getName())
                        .warning("Skipping MyMovieStickers2 index=" + index
                                + " id=" + (sticker == null ? null : sticker.getId())
                                + " material=" + (sticker == null ? null : sticker.getMaterial())
                                + ": " + error.getMessage());
                complete = false;
            }
            // Incremented on both paths, so the index in the warning matches the sticker's
            // position in the input list.
            index++;
        }
        return new Snapshot(version, groups, complete);
    }

    private final Source source;

    public MyMovieStickerRepository(DirectusClient client) {
        this(new MaterialService(client));
    }

    public MyMovieStickerRepository(MaterialService materialService) {
        // This Source overrides getSnapshot as well, so the interface default is bypassed and
        // getGroups simply maps at version 0.
        this(new Source() {
            @Override
            public List<MyMovieStickerGroup> getGroups() throws IOException {
                return getSnapshot(0).getGroups();
            }

            @Override
            public Snapshot getSnapshot(int currentVersion) throws IOException {
                // Each call pulls the sticker, material and resource-type catalogs again and tags
                // the mapped snapshot with the version that was asked for.
                return mapSnapshot(
                        currentVersion,
                        materialService.getMyMovieStickersCatalog(),
                        materialService.getMaterialsCatalog(),
                        materialService.getResourceTypesCatalog());
            }

            @Override
            public MaterialVersion getVersion() throws IOException {
                return materialService.getMaterialVersion(VERSION_ID);
            }
        });
    }

    public MyMovieStickerRepository(Source source) {
        this.source = source;
    }

    /**
     * Delegates to VersionedMaterialSync with this repository's Source as the provider of the
     * version and of fresh snapshots, passing previousSnapshot through unchanged.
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
                // Reading the field first avoids the NullPointerException that unboxing a null
                // version in getVersion would raise. A mismatch between the stamped and the
                // requested version fails the load.
                if (snapshot == null || snapshot.version == null || snapshot.getVersion() != currentVersion) {
                    throw new IOException("Invalid MyMovieSticker snapshot version");
                }
                return snapshot;
            }
        }, previousSnapshot);
    }

    public interface Source {

        /**
         * A Source that supplies only groups gets snapshots that always count as complete, since
         * this constructor defaults the flag to true.
         */
        default Snapshot getSnapshot(int version) throws IOException {
            return new Snapshot(version, getGroups());
        }

        List<MyMovieStickerGroup> getGroups() throws IOException;

        MaterialVersion getVersion() throws IOException;
    }

    public static final class Snapshot implements VersionedMaterialSync.Snapshot {

        /**
         * Boxed so absent values stay detectable: null version or null groups fail
         * validateForDelivery, and a null complete flag is read as complete.
         */
        private Integer version;
        private List<MyMovieStickerGroup> groups;
        private Boolean complete;

        public Snapshot(int version, List<MyMovieStickerGroup> groups) {
            this(version, groups, true);
        }

        public Snapshot(int version, List<MyMovieStickerGroup> groups, boolean complete) {
            this.version = version;
            this.groups = groups;
            this.complete = complete;
        }

        @Override
        public int getVersion() {
            return version;
        }

        public List<MyMovieStickerGroup> getGroups() {
            // Hands out a new list each time, so callers cannot add or remove entries in the
            // snapshot; the group objects are not copied.
            return new ArrayList<>(groups);
        }

        public boolean isComplete() {
            // True unless the flag is explicitly false, so null also counts as complete.
            return !Boolean.FALSE.equals(complete);
        }

        @Override
        public boolean isReusable() {
            return isComplete();
        }

        @Override
        public void validate() throws IOException {
            // Caching needs more than delivery does: the snapshot must also be complete before the
            // structural checks run.
            if (!isComplete()) {
                throw new IOException("Incomplete sticker snapshot cannot be cached");
            }
            validateForDelivery();
        }

        @Override
        public void validateForDelivery() throws IOException {
            if (version == null || groups == null) {
                throw new IOException("Missing cached sticker version or groups");
            }
            // Stops at the first null group or the first group whose own validate throws.
            for (MyMovieStickerGroup group : groups) {
                if (group == null) {
                    throw new IOException("Null cached sticker group");
                }
                group.validate();
            }
        }
    }
}
