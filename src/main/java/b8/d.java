/*
 * Adds no methods of its own; it only extends kotlin.Function.
 */
package b8;

public interface d extends kotlin.Function {
}
