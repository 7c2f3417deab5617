package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.BanksDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to get.idealbanks.
 */
public class BanksResponse extends BaseResponse<BanksDto> {
}
