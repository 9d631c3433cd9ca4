/*
 * Builds a Pair from two values, first then second.
 */
package util;

import kotlin.Pair;

public abstract class TuplesKt {
    public static final Pair to(Object A, Object B) {
        return new Pair(A, B);
    }
}
