/*
 * Empty abstract base type in the rate dialog package, with no members.
 */
package mobi.alriro.lib.rate.dialog;

public abstract class RateDialogBase {
}
