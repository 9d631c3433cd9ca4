/*
 * Adds no methods of its own; it only extends o7.c_2.
 */
package b8;

public interface d extends o7.c_2 {
}
