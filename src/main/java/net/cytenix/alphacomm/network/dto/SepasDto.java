package net.cytenix.alphacomm.network.dto;

/**
 * The stored SEPA direct debit agreements.
 */
public class SepasDto {

    private SepaDto[] mSepaDirectDebits;

    /**
     * Returns the held array without copying; it may be null.
     */
    public SepaDto[] getSepaDirectDebits() {
        return mSepaDirectDebits;
    }
}
