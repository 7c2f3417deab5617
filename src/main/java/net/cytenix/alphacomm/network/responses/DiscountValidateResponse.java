package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to discount.validate.
 */
public class DiscountValidateResponse extends BaseResponse<DiscountValidationResultDto> {
}
