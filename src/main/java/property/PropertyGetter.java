package property;

import reflect.PropertyMetadata;

/**
 * Reads the property described by prop from bean.
 */
public interface PropertyGetter {
    Object getValue(Object bean, PropertyMetadata prop);
}
