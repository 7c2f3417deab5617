package net.cytenix.alphacomm.settings.payment;

/**
 * Receives the id of the stored credit card chosen for a payment.
 */
public interface OnCreditCardSelectedListener {

    void onSelected(long creditCardInfoId);
}
