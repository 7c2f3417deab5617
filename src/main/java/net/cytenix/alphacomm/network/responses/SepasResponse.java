package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to sepadirectdebit.list.
 */
public class SepasResponse extends BaseResponse<SepasDto> {
}
