package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to autotopup.get: one auto top-up with its balance.
 */
public class AutoTopUpResponse extends BaseResponse<AutoTopUpDto> {
}
