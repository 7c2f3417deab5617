package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to creditcard.list.
 */
public class CreditCardsResponse extends BaseResponse<CreditCardsDto> {
}
