/*
 * Wraps the card array, which the getter returns as is, possibly null.
 */
package net.cytenix.alphacomm.network.dto;

public class CreditCardsDto {
    private CreditCardDto[] mCards;

    public CreditCardDto[] getCards() {
        return mCards;
    }
}
