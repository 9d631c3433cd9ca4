/*
 * Wraps a Waiter in a separate holder object; toString prints it as WaiterEB(waiter).
 */
package channels;

import core.Waiter;

final class WaiterBox {
    public final Waiter waiter;

    public WaiterBox(Waiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + this.waiter + ')';
    }
}
