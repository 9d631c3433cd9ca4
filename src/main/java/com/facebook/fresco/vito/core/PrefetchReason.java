package com.facebook.fresco.vito.core;

import n6.a_2;
import n6.b_2;

public enum PrefetchReason {
    ON_SCREEN,
    ON_TIMEOUT,
    ON_SCROLL,
    ON_TAP;

    private static final a_2 $ENTRIES = b_2.a(values());

    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
