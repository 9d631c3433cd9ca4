/*
 * Lists three mode constants: NONE, ALL_JSON_OBJECTS and POLYMORPHIC.
 */
package json;

public enum PolymorphicMode {
    NONE,
    ALL_JSON_OBJECTS,
    POLYMORPHIC
}
