package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to feedback.rating.
 */
public class SendFeedbackResponse extends BaseResponse<WrappedResultDto<Boolean>> {
}
