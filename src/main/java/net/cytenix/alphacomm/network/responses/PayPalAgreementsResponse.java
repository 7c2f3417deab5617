package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to paypal.list.
 */
public class PayPalAgreementsResponse extends BaseResponse<PayPalAgreementsDto> {
}
