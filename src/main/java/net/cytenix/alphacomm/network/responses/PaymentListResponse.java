package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to payment.list: every stored payment account.
 */
public class PaymentListResponse extends BaseResponse<PaymentListDto> {
}
