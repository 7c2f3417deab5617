/*
 * Builds the feedback.rating POST request sending a rating and message together with a session
 * value. The session is passed in by the caller as a plain field rather than supplied through
 * SessionRequest.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.SendFeedbackResponse;

public class SendFeedbackRequest extends BaseRequest<SendFeedbackResponse> {

    public static final String JSON_FEEDBACK_SESSION = "session";
    public static final String JSON_FEEDBACK_RATING = "rating";
    public static final String JSON_FEEDBACK_MESSAGE = "message";

    private final String mSession;
    private final int mRating;
    private final String mMessage;

    /**
     * rating has no range check.
     */
    public SendFeedbackRequest(String session, int rating, String message) {
        mSession = session;
        mRating = rating;
        mMessage = message;
    }

    @Override
    protected String getMethodName() {
        return "feedback.rating";
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(JsonObject paramsObject) {
        paramsObject.addProperty(JSON_FEEDBACK_SESSION, mSession);
        // The rating goes out as a JSON string, not a number: a rating of 4 is sent as "4".
        // Session and message are written as given.
        paramsObject.addProperty(JSON_FEEDBACK_RATING, String.valueOf(mRating));
        paramsObject.addProperty(JSON_FEEDBACK_MESSAGE, mMessage);
    }
}
