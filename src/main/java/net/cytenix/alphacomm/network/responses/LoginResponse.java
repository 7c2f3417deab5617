package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

/**
 * Answer to auth.login and auth.token: the session and, for long logins, the token.
 */
public class LoginResponse extends BaseResponse<LoginResult> {
}
