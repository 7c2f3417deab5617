package net.cytenix.alphacomm.settings.payment;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CreditCardDto;
import net.cytenix.alphacomm.network.dto.PayPalAgreementDto;
import net.cytenix.alphacomm.network.dto.SepaDto;

/**
 * One row of the payment settings list: a stored payment account, or the place to add one when
 * none exists. Rows are compared by identity, so the adapter can key its click listeners by row.
 */
public class PaymentSettingsField {

    /**
     * Kind of payment account, with the texts and icon its row shows.
     */
    public enum Type {
        CREDIT_CARD(R.string.payment_method_creditcard, R.string.add_credit_card, R.drawable.payment_creditcard),
        PAY_PAL(R.string.payment_method_paypal, R.string.add_paypal, R.drawable.payment_paypal),
        SEPA(R.string.payment_method_sepa, R.string.add_sepa, R.drawable.payment_sepa);

        private final int mTextResId;
        private final int mAddTextResId;
        private final int mIconResId;

        Type(int textResId, int addTextResId, int iconResId) {
            mTextResId = textResId;
            mAddTextResId = addTextResId;
            mIconResId = iconResId;
        }

        public int getAddTextResId() {
            return mAddTextResId;
        }

        public int getIconResId() {
            return mIconResId;
        }
    }

    private final Type mType;

    /**
     * Server id of the stored account; 0 for a row without an account.
     */
    private final long mId;

    /**
     * Builds the expanded detail view; null for a row without an account.
     */
    private final IPaymentMethodInfoInflater mInfoInflater;

    private boolean mIsExist;

    private boolean mIsExecuting;

    private PaymentSettingsField(Type type, long id, IPaymentMethodInfoInflater infoInflater, boolean isExist) {
        mType = type;
        mId = id;
        mInfoInflater = infoInflater;
        mIsExist = isExist;
    }

    /**
     * One row per stored card, in the order given.
     */
    public static PaymentSettingsField[] newCreditCards(CreditCardDto[] cards) {
        PaymentSettingsField[] fields = new PaymentSettingsField[cards.length];
        for (int i = 0; i < cards.length; i++) {
            fields[i] = new PaymentSettingsField(Type.CREDIT_CARD, cards[i].getCardId(),
                    new CreditCardInfoInflater(cards[i]), true);
        }
        return fields;
    }

    /**
     * A single row offering to add a credit card.
     */
    public static PaymentSettingsField[] newCreditCards() {
        return new PaymentSettingsField[]{new PaymentSettingsField(Type.CREDIT_CARD, 0, null, false)};
    }

    /**
     * One row per billing agreement, in the order given.
     */
    public static PaymentSettingsField[] newPayPals(PayPalAgreementDto[] agreements) {
        PaymentSettingsField[] fields = new PaymentSettingsField[agreements.length];
        for (int i = 0; i < agreements.length; i++) {
            fields[i] = new PaymentSettingsField(Type.PAY_PAL, agreements[i].getPaypalId(),
                    new PayPalInfoInflater(agreements[i]), true);
        }
        return fields;
    }

    /**
     * A single row offering to add a PayPal account.
     */
    public static PaymentSettingsField[] newPayPal() {
        return new PaymentSettingsField[]{new PaymentSettingsField(Type.PAY_PAL, 0, null, false)};
    }

    /**
     * One row per SEPA direct debit account, in the order given.
     */
    public static PaymentSettingsField[] newSepas(SepaDto[] sepas) {
        PaymentSettingsField[] fields = new PaymentSettingsField[sepas.length];
        for (int i = 0; i < sepas.length; i++) {
            fields[i] = new PaymentSettingsField(Type.SEPA, sepas[i].getSepaId(),
                    new SepaInfoInflater(sepas[i]), true);
        }
        return fields;
    }

    /**
     * A single row offering to add a SEPA direct debit account.
     */
    public static PaymentSettingsField[] newSepa() {
        return new PaymentSettingsField[]{new PaymentSettingsField(Type.SEPA, 0, null, false)};
    }

    public Type getType() {
        return mType;
    }

    public long getId() {
        return mId;
    }

    /**
     * String resource naming the payment method, e.g. "Kreditkarte".
     */
    public int getTextResId() {
        return mType.mTextResId;
    }

    public IPaymentMethodInfoInflater getInfoInflater() {
        return mInfoInflater;
    }

    /**
     * False once the account was deleted or when there never was one.
     */
    public boolean isExist() {
        return mIsExist;
    }

    public void setIsExist(boolean isExist) {
        mIsExist = isExist;
    }

    /**
     * True while a request on this account (a delete) is running.
     */
    public boolean isExecuting() {
        return mIsExecuting;
    }

    public void setIsExecuting(boolean isExecuting) {
        mIsExecuting = isExecuting;
    }
}
