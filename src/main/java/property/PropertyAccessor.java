/*
 * Read-write form of PropertyGetter; setValue takes the bean, the KProperty and the new value.
 */
package property;

import kotlin.reflect.KProperty;

public interface PropertyAccessor extends PropertyGetter {

    @Override
    Object getValue(Object bean, KProperty prop);

    void setValue(Object bean, KProperty prop, Object value);

}
