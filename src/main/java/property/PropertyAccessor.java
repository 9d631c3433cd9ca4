package property;

import reflect.PropertyMetadata;

/**
 * Adds writing to the getter; getValue is redeclared unchanged.
 */
public interface PropertyAccessor extends PropertyGetter {

    @Override
    Object getValue(Object bean, PropertyMetadata prop);

    void setValue(Object bean, PropertyMetadata prop, Object value);

}
