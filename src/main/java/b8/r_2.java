/*
 * Declares a four-argument callable that takes and returns plain Objects.
 */
package b8;

public interface r_2 extends kotlin.Function {
    Object invoke(Object arg1, Object arg2, Object arg3, Object arg4);
}
