/*
 * Keeps one process-wide OnLinePuzzleRes that any code can set, read, test or clear through static
 * calls.
 */
package mobi.alriro.collagequick.resource;

public class CurrentPuzzleResHolder {
    /**
     * Volatile, so a value set on one thread is seen by reads on other threads.
     */
    private static volatile OnLinePuzzleRes currentPuzzleRes;

    public static void set(OnLinePuzzleRes res) {
        currentPuzzleRes = res;
    }

    public static OnLinePuzzleRes get() {
        return currentPuzzleRes;
    }

    public static void clear() {
        currentPuzzleRes = null;
    }

    public static boolean hasRes() {
        return currentPuzzleRes != null;
    }
}
