package net.cytenix.alphacomm.network.dto;

/**
 * The payment methods the server offers.
 */
public class PaymentMethods {

    private PaymentMethodDto[] mMethods;

    /**
     * Returns the held array without copying; it may be null.
     */
    public PaymentMethodDto[] getMethods() {
        return mMethods;
    }
}
