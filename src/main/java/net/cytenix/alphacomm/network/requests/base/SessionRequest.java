/*
 * Adds the auth manager's current session under "session" in each request's params; a subclass
 * that overrides fillParams must call super to keep it.
 */
package net.cytenix.alphacomm.network.requests.base;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Basic Request with session parameter in it.
 */
abstract public class SessionRequest<E extends IResponse<?>> extends BaseRequest<E> {

    public static final String JSON_SESSION = "session";

    @Override
    protected void fillParams(JsonObject params) {
        params.addProperty(SessionRequest.JSON_SESSION, Singletons.getAuthManager().getSession());
    }
}
