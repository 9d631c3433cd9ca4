/*
 * Declares a one-argument callable that takes and returns plain Objects.
 */
package b8;

public interface l extends o7.c_2 {
    Object invoke(Object arg);
}
