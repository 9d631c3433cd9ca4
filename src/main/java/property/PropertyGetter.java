/*
 * Reads the value of a Kotlin KProperty for a given bean object.
 */
package property;

import kotlin.reflect.KProperty;

public interface PropertyGetter {
    Object getValue(Object bean, KProperty prop);
}
