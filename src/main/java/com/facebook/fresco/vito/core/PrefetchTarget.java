/*
 * Three constants, also exposed as a Kotlin EnumEntries list that is built once from values() at
 * class initialization and returned by getEntries.
 */
package com.facebook.fresco.vito.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PrefetchTarget {
    MEMORY_DECODED,
    MEMORY_ENCODED,
    DISK;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
