package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to autotopup.list: the numbers that have an auto top-up.
 */
public class MsisdnsResponse extends BaseResponse<Msisdns> {
}
