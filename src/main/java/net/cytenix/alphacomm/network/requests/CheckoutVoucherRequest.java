/*
 * Redeems a voucher PIN for a phone number through a "voucher.topup" POST. It extends BaseRequest,
 * not SessionRequest, so it needs no login.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.VoucherResponse;

/**
 * This class is for checking out voucher
 */
public class CheckoutVoucherRequest extends BaseRequest<VoucherResponse> {
   public static final String MSISDN = "msisdn";
   public static final String PIN = "pin";

    private final String mMsisdn;
    private final String mPin;

    public CheckoutVoucherRequest(String aMsisdn, String aPin) {
        mMsisdn = aMsisdn;
        mPin = aPin;
    }

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected void fillParams(final JsonObject jsonObject) {
        // There is no super.fillParams call, so the body holds exactly these two keys.
        jsonObject.addProperty(MSISDN, mMsisdn);
        jsonObject.addProperty(PIN, mPin);
    }

    @Override
    protected String getMethodName() {
        return "voucher.topup";
    }
}
