package net.cytenix.alphacomm.network.dto;

/**
 * Ids of the fields a payment method requires, as listed in FieldsIds.
 */
public class PaymentMethodFields {

    private String[] mFields;

    /**
     * Returns the held array without copying; it may be null.
     */
    public String[] getFields() {
        return mFields;
    }
}
