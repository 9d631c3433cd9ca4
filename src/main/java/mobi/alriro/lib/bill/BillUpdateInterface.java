/*
 * Callbacks handed to a billing backend through setListener.
 */
package mobi.alriro.lib.bill;

public interface BillUpdateInterface {
    void updateUI();
    void updatePrice();
    void startPayment();
}
