package net.cytenix.alphacomm.settings.payment;

/**
 * Receives the id of the PayPal billing agreement chosen for a payment.
 */
public interface OnPayPalSelectedListener {

    void onSelected(long paypalInfoId);
}
