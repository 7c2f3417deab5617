// Stand-in for the app's backend (not the real server): a JSON-RPC error answer.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Ends a JSON-RPC call with {"code", "message", "data"}; the codes are those of the app's
 * ErrorCodes.
 */
class RpcError extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mCode;
    private final JsonElement mData;

    RpcError(int code, String message) {
        this(code, message, null);
    }

    RpcError(int code, String message, JsonElement data) {
        super(message);
        mCode = code;
        mData = data;
    }

    int getCode() {
        return mCode;
    }

    JsonObject toJson() {
        JsonObject error = new JsonObject();
        error.addProperty("code", mCode);
        error.addProperty("message", getMessage());
        if (mData != null) {
            error.add("data", mData);
        }
        return error;
    }
}
