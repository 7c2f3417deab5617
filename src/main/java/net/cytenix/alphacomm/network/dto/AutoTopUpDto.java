/*
 * Holds auto top-up settings (payment, payment alias, amount, events and balance); of its getters,
 * only the balance getter computes anything.
 */
package net.cytenix.alphacomm.network.dto;

import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

public class AutoTopUpDto {
    private String mPayment;
    private long mPaymentAlias;
    private BigDecimal mAmount;
    private AutopopupEventsDto mEvents;
    private BigDecimal mBalance;

    public String getPayment() {
        return mPayment;
    }

    public long getPaymentAlias() {
        return mPaymentAlias;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public BigDecimal getBalance() {
        // A null balance is stored as zero, so Utils.amountToPrice never receives null and later
        // calls reuse the stored zero.
        if (mBalance == null) {
            mBalance = BigDecimal.ZERO;
        }
        return Utils.amountToPrice(mBalance);
    }

    public AutopopupEventsDto getEvents() {
        return mEvents;
    }
}
