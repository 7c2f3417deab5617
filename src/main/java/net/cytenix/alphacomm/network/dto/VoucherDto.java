/*
 * Carries the outcome of a voucher top-up: a status string, a balance and mMsisdn as given.
 * getResultMessage turns the status into a string resource id for display, and getBalance and
 * getPrice never see a null balance because a missing one reads as zero.
 */
package net.cytenix.alphacomm.network.dto;

import android.text.TextUtils;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.Utils;

public class VoucherDto {

    private static final String RESULT_LIMIT_EXCEEDED = "limit_exceeded";

    private static final String RESULT_SUCCESS = "success";

    private static final String RESULT_INVALID_VOUCHER = "invalid_voucher";

    private static final String RESULT_INVALID_MSISDN = "invalid_msisdn";

    private static final String RESULT_FAILURE = "failure";

    private String mMsisdn;

    private String mStatus;

    private BigDecimal mBalance;

    public String getMsisdn() {
        return mMsisdn;
    }

    public String getStatus() {
        return mStatus;
    }

    public BigDecimal getBalance() {
        // A missing balance reads as zero, but toString still prints the raw field, which may be
        // null.
        return mBalance == null ? BigDecimal.ZERO : mBalance;
    }

    public BigDecimal getPrice() {
        return Utils.amountToPrice(getBalance());
    }

    public boolean isTransactionSuccessful() {
        // equals is called on the constant, so a null status yields false instead of throwing.
        return RESULT_SUCCESS.equals(mStatus);
    }

    public int getResultMessage() {
        // Callers must have a non-empty status: null or empty throws IllegalStateException, as
        // does any string outside the five known ones.
        if (TextUtils.isEmpty(mStatus)) {
            throw new IllegalStateException();
        }

        switch (mStatus) {
            case RESULT_SUCCESS:
                return R.string.code_input_voucher_topup_success;
            case RESULT_INVALID_MSISDN:
                return R.string.code_input_voucher_topup_invalid_msisdn;
            case RESULT_INVALID_VOUCHER:
                return R.string.code_input_voucher_topup_invalid_voucher;
            case RESULT_LIMIT_EXCEEDED:
                return R.string.code_input_voucher_topup_limit_exceeded;
            case RESULT_FAILURE:
                return R.string.code_input_voucher_topup_failure;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public String toString() {
        return "VoucherDto{" +
            "mMsisdn='" + mMsisdn + '\'' +
            ", mStatus='" + mStatus + '\'' +
            ", mBalance=" + mBalance +
            '}';
    }
}
