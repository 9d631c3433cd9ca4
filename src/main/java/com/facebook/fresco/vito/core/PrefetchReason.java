/*
 * Four constants, also exposed as a Kotlin EnumEntries list that is built once from values() at
 * class initialization and returned by getEntries.
 */
package com.facebook.fresco.vito.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PrefetchReason {
    ON_SCREEN,
    ON_TIMEOUT,
    ON_SCROLL,
    ON_TAP;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
