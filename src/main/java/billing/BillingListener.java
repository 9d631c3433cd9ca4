package billing;

/**
 * Handed to a BillingManager through setListener by BillingLoader and BillingController.
 */
public interface BillingListener {

    void updateUI();

    void updatePrice();

    void startPayment();
}
