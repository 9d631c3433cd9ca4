/*
 * Declares no members of its own; it only extends kotlin.Function.
 */
package b8;

public interface i extends kotlin.Function {
}
