/*
 * An empty abstract base class with no members.
 */
package mobi.alriro.collagequick.mementos.ui;

public abstract class UndoUiBase {
}
