package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to order.status: the order with its current status.
 */
public class GetOrderResponse extends BaseResponse<OrderDto> {
}
