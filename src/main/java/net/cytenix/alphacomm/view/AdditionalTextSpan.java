package net.cytenix.alphacomm.view;

/**
 * Additional text shown beside an amount, such as the currency symbol.
 */
public final class AdditionalTextSpan {

    private AdditionalTextSpan() {
        // no instantiation
    }

    /**
     * The side of the amount the additional text stands on.
     */
    public enum Position {
        LEFT,
        RIGHT
    }
}
