/*
 * Lazy value fixed at construction. getValue returns it directly, isInitialized is always true,
 * and toString shows the value or "null".
 */
package util;

import java.io.Serializable;

import kotlin.Lazy;

public final class InitializedValue implements Lazy, Serializable {
    private final Object value;

    public InitializedValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
