package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to get.requiredfields.
 */
public class GetFieldsForPaymentMethodResponse extends BaseResponse<PaymentMethodFields> {
}
