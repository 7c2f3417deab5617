package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.MsisdnsResponse;

/**
 * Fetches the phone numbers that have an auto top-up. Sends only the session parameters; the
 * details of each number come from GetAutoTopUpRequest.
 */
public class GetAutoTopUpListRequest extends SessionRequest<MsisdnsResponse> {

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "autotopup.list";
    }
}
