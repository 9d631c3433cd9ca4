/*
 * A Runnable that also accepts an exit flag through setExit.
 */
package mobi.alriro.collagequick.album;

public interface MyRunnable extends Runnable {

    void setExit(boolean isExit);

}
