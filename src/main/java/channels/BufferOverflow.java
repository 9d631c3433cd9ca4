/*
 * Overflow policies that createChannel uses to choose a buffered or conflated channel.
 */
package channels;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BufferOverflow {
    SUSPEND,
    DROP_OLDEST,
    DROP_LATEST;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
