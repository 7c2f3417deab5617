package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to get.orders: one page of the order history.
 */
public class GetOrdersResponse extends BaseResponse<OrdersDto> {
}
