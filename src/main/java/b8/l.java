/*
 * Declares a one-argument callable that takes and returns plain Objects.
 */
package b8;

public interface l extends kotlin.Function {
    Object invoke(Object arg);
}
