package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to auth.register.
 */
public class RegistrationResponse extends BaseResponse<RegistrationInfo> {
}
