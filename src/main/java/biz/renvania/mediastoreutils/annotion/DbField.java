/*
 * Runtime-retained marker for fields, carrying one required string readable through reflection.
 */
package biz.renvania.mediastoreutils.annotion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DbField {
    String value();
}
