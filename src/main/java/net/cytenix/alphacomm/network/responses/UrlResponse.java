package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer carrying the URL of a payment provider page.
 */
public class UrlResponse extends BaseResponse<UrlDto> {
}
