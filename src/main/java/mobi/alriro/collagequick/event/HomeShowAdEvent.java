/*
 * Immutable event carrying one boolean flag fixed at construction.
 */
package mobi.alriro.collagequick.event;

public class HomeShowAdEvent {

    public final boolean flag;

    public HomeShowAdEvent(boolean flag) {
        this.flag = flag;
    }

}
