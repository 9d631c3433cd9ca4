/*
 * Declares no members of its own; it only extends o7.c_2.
 */
package b8;

public interface i extends o7.c_2 {
}
