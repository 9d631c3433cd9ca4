/*
 * Holds one shared zero-length kotlinx.serialization.KSerializer array, returned by f_2's helper.
 */
package b9;

public abstract class v_2 {
    public static final kotlinx.serialization.KSerializer[] a = new kotlinx.serialization.KSerializer[0];
}
