/*
 * Indexes Material records by id and ResourceType records by id to an extension, then answers
 * lookups against those indexes. In strict mode, used by the two-argument constructor, any null
 * record, missing id or duplicate id aborts construction with IOException. In tolerant mode such
 * records are logged and skipped or recorded, complete turns false, and lookups later raise
 * IOException only for the ids that were duplicated or missing. Both maps are filled once in the
 * constructor and never changed afterwards.
 */
package biz.renvania.directuslib.directus.repository;

import biz.renvania.directuslib.directus.model.Material;
import biz.renvania.directuslib.directus.model.MaterialGroupResources;
import biz.renvania.directuslib.directus.model.ResourceType;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

final class MaterialGroupLookup {
    private final Map<String, Material> materials = new HashMap<>();
    private final Map<Integer, String> extensions = new HashMap<>();
    private final Set<String> duplicateMaterials = new HashSet<>();
    private final Set<Integer> duplicateTypes = new HashSet<>();
    private final boolean tolerant;
    /**
     * Turns false once any record was skipped or duplicated; that can only happen in tolerant
     * mode, because strict mode throws instead.
     */
    private boolean complete = true;

    MaterialGroupLookup(List<Material> materialRecords,
                        List<ResourceType> typeRecords) throws IOException { this(materialRecords, typeRecords, false); }

    MaterialGroupLookup(List<Material> materialRecords,
                        List<ResourceType> typeRecords,
                        boolean tolerant) throws IOException {
        this.tolerant = tolerant;
        if (materialRecords == null || typeRecords == null) {
            throw new IOException("Incomplete Material group dictionaries");
        }
        int materialIndex = 0;
        for (Material material : materialRecords) {
            materialIndex++;
            // A blank id is rejected only in tolerant mode; strict mode accepts it as a key.
            if (material == null || material.getId() == null
                    || (tolerant && material.getId().trim().isEmpty())) {
                if (!tolerant) throw new IOException("Invalid or duplicate Materials record");
                complete = false;
                Logger.getLogger(MaterialGroupLookup.class.getName())
                        .warning("Ignoring Materials record without ID index=" + (materialIndex - 1));
                continue;
            }
            // put returns the earlier record for a repeated id. The later record replaces it, but
            // the id is remembered so that getMaterial refuses it.
            if (materials.put(material.getId(), material) != null) {
                if (!tolerant) throw new IOException("Invalid or duplicate Materials record");
                duplicateMaterials.add(material.getId());
                complete = false;
                Logger.getLogger(MaterialGroupLookup.class.getName())
                        .warning("Duplicate Materials id=" + material.getId());
            }
        }
        int typeIndex = 0;
        for (ResourceType type : typeRecords) {
            typeIndex++;
            if (type == null || type.getId() == null) {
                if (!tolerant) throw new IOException("Invalid ResourceTypes record");
                complete = false;
                Logger.getLogger(MaterialGroupLookup.class.getName())
                        .warning("Ignoring ResourceTypes record without ID index=" + (typeIndex - 1));
                continue;
            }
            String extension = type.getExtension();
            // A blank extension falls back to the key, which may itself be blank;
            // requireOriginalExtension judges that at lookup time.
            if (extension == null || extension.trim().isEmpty()) extension = type.getKey();
            if (extensions.containsKey(type.getId())) {
                if (!tolerant) throw new IOException("Duplicate ResourceTypes ID");
                duplicateTypes.add(type.getId());
                complete = false;
                Logger.getLogger(MaterialGroupLookup.class.getName())
                        .warning("Duplicate ResourceTypes id=" + type.getId());
            }
            // In tolerant mode a duplicate still overwrites the entry, yet getExtension refuses
            // that id.
            extensions.put(type.getId(), extension);
        }
    }

    /**
     * In strict mode an unknown type id reaches requireOriginalExtension as null; in tolerant mode
     * it is rejected here first.
     */
    String getExtension(Integer originalType) throws IOException {
        if (duplicateTypes.contains(originalType)) throw new IOException("Duplicate ResourceTypes ID: " + originalType);
        if (tolerant && !extensions.containsKey(originalType)) throw new IOException("Missing ResourceTypes ID: " + originalType);
        return MaterialGroupResources.requireOriginalExtension(extensions.get(originalType));
    }

    Material getMaterial(String materialId) throws IOException {
        if (duplicateMaterials.contains(materialId)) throw new IOException("Duplicate Materials ID: " + materialId);
        Material material = materials.get(materialId);
        if (material == null) throw new IOException("Missing linked Material: " + materialId);
        return material;
    }

    boolean isComplete() { return complete; }
}
