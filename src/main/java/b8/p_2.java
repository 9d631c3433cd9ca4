/*
 * Declares a two-argument callable that takes and returns plain Objects.
 */
package b8;

public interface p_2 extends kotlin.Function {
    Object invoke(Object arg1, Object arg2);
}
