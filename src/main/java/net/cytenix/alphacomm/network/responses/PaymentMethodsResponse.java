package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to get.paymentmethods and autotopup.paymentmethods.
 */
public class PaymentMethodsResponse extends BaseResponse<PaymentMethods> {
}
