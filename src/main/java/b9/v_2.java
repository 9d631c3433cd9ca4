/*
 * Holds one shared zero-length x8.b_2 array, returned by f_2's helper.
 */
package b9;

public abstract class v_2 {
    public static final x8.b_2[] a = new x8.b_2[0];
}
