package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * A response whose result is an object wrapping a string, e.g. {"id":1,"result":{"result":"ok"}}.
 */
public class StringWrappedResponse extends BaseResponse<WrappedResultDto<String>> {
}
