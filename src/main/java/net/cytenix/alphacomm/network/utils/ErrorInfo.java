/*
 * Error details: a server code, a message and extra JSON data, plus a status code fixed at
 * construction. Nothing here assigns the other three, so factory-made instances keep code 0 and
 * null message and data.
 */
package net.cytenix.alphacomm.network.utils;

import com.google.gson.JsonElement;

@SuppressWarnings("UnusedDeclaration")
public class ErrorInfo {

    private int mCode;

    private String mMessage;

    private JsonElement mData;

    private final int mStatusCode;

    public ErrorInfo(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Each factory sets a local pseudo status code; code 0 has no server mapping, so the status
     * picks the text.
     */
    public static ErrorInfo noInternetConnection() {
        return new ErrorInfo(ErrorCodes.NO_INTERNET_CONNECTION);
    }

    public static ErrorInfo unableToAddPaymentAccount() {
        return new ErrorInfo(ErrorCodes.UNABLE_TO_ADD_PAYMENT_ACCOUNT);
    }

    public static ErrorInfo unableToConnectToServer() {
        return new ErrorInfo(ErrorCodes.UNABLE_TO_CONNECT_TO_SERVER);
    }

    public JsonElement getData() {
        return mData;
    }
}
