package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.VoucherDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to voucher.topup.
 */
public class VoucherResponse extends BaseResponse<VoucherDto> {
}
