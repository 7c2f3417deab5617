package net.cytenix.alphacomm.settings.payment;

/**
 * Receives the id of the SEPA direct debit account chosen for a payment.
 */
public interface OnSepaSelectedListener {

    void onSelected(long sepaInfoId);
}
