/*
 * Declares an empty abstract class with no fields or methods.
 */
package mobi.alriro.collagequick.activity;

public abstract class AbstractActivityHelper {
}
