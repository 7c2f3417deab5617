/*
 * Groups stored payment methods into three arrays by kind: credit cards, PayPal agreements and
 * SEPA direct debits. The getters return the arrays themselves, which are null when unset.
 */
package net.cytenix.alphacomm.network.dto;

public class PaymentListDto {

    private CreditCardDto[] mCreditcard;

    private PayPalAgreementDto[] mPaypal;

    private SepaDto[] mSepaDirectDebit;

    public CreditCardDto[] getCreditcard() {
        return mCreditcard;
    }

    public PayPalAgreementDto[] getPaypal() {
        return mPaypal;
    }

    public SepaDto[] getSepaDirectDebit() {
        return mSepaDirectDebit;
    }

}
