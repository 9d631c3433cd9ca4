/*
 * Lists the mask kinds, with NONE meaning no mask.
 */
package mobi.alriro.collagequick.materials.mask;

public enum MaskType {
    NONE, LINEAR, MIRROR, EXPAND, RECTANGLE, ROUND, PUZZLE
}
