/*
 * Declares a callable that takes no arguments and returns an Object.
 */
package b8;

public interface a_2 extends kotlin.Function {
    Object invoke();
}
