/*
 * Carries the payload of a paypal.list answer; its getter returns the stored array itself, not a
 * copy.
 */
package net.cytenix.alphacomm.network.dto;

/**
 * The stored PayPal billing agreements.
 */
public class PayPalAgreementsDto {

    private PayPalAgreementDto[] mBillingAgreements;

    public PayPalAgreementDto[] getBillingAgreements() {
        return mBillingAgreements;
    }
}
