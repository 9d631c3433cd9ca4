package billing;

import mobi.alriro.lib.bill.BillUpdateInterface;

/**
 * Handed to a BillingManager through setListener by BillingLoader and BillingController. It is the
 * billing library's BillUpdateInterface, so the Google backend takes either.
 */
public interface BillingListener extends BillUpdateInterface {

    void updateUI();

    void updatePrice();

    void startPayment();
}
