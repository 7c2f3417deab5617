/*
 * Turns an Order into the body of the "order.create" POST. It adds four things to the session
 * parameters: the payment method name, a products array, an options object and the terms
 * acceptance time. The products array always starts with the ordered product and gets a second
 * discount entry only when the order has a discount. The options object merges the payment method
 * parameters with the gift flag, the country code and the terms acceptance time.
 */
package net.cytenix.alphacomm.network.requests;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.UrlResponse;
import net.cytenix.alphacomm.utils.Utils;

public class CreateOrderRequest extends SessionRequest<UrlResponse> {
    public static final String JSON_PAYMENT = "payment";
    public static final String JSON_MSISDN = "msisdn";
    public static final String JSON_OPTIONS = "options";
    public static final String JSON_TERMS_TIMESTAMP = "termsDateTime";
    public static final String JSON_IS_GIFT = "isGift";
    public static final String JSON_COUNTRY_CODE = "countryCode";
    public static final String JSON_PRODUCT = "product";
    public static final String JSON_PRODUCTS = "products";
    public static final String JSON_DISCOUNT_PRODUCT = "discount";
    public static final String JSON_DISCOUNT_CODE = "discountCode";

    private final Order mOrder;
    /**
     * Passed through unchanged as "termsDateTime" in options; no unit conversion happens here.
     */
    private final long mTermsAcceptedTimestamp;

    public CreateOrderRequest(Order aOrder, long aTermsAcceptedTimestamp) {
        mOrder = aOrder;
        mTermsAcceptedTimestamp = aTermsAcceptedTimestamp;
    }

    @Override
    protected void fillParams(JsonObject jsonObject) {
        super.fillParams(jsonObject);
        jsonObject.addProperty(JSON_PAYMENT, mOrder.getPaymentMethod().getName());

        JsonObject productObject = new JsonObject();
        // This product entry is always the first element of the products array.
        productObject.addProperty(JSON_PRODUCT, mOrder.getProduct().getName());

        // The phone number is included only when the product requires it or Utils.isDirectOrder
        // accepts the order; otherwise the entry carries just "product".
        if (mOrder.getProduct().requiresMsisdn() || Utils.isDirectOrder(mOrder)) {
            productObject.addProperty(JSON_MSISDN, mOrder.getPhoneNumber());
        }

        JsonArray jsonArray = new JsonArray();
        jsonArray.add(productObject);

        // With a discount the array becomes, for example,
        // [{"product":"P"},{"product":"discount","discountCode":"C"}], with the literal "discount"
        // as the product name.
        if (mOrder.getDiscount() != null) {
            JsonObject discountObject = new JsonObject();
            discountObject.addProperty(JSON_PRODUCT, JSON_DISCOUNT_PRODUCT);
            discountObject.addProperty(JSON_DISCOUNT_CODE, mOrder.getDiscount().getDiscountCode());
            jsonArray.add(discountObject);
        }

        jsonObject.add(JSON_PRODUCTS, jsonArray);

        // The map must not be null, because the loop below iterates over it directly.
        Map<String, String> paymentMethodParams = mOrder.getPaymentMethodParams();

        JsonObject optionsObject = new JsonObject();
        // The payment parameters are copied first, so a parameter named isGift, countryCode or
        // termsDateTime is replaced by the fixed values added after it.
        for (Map.Entry<String, String> entry : paymentMethodParams.entrySet()) {
            optionsObject.addProperty(entry.getKey(), entry.getValue());
        }
        optionsObject.addProperty(JSON_IS_GIFT, mOrder.isGift());
        optionsObject.addProperty(JSON_COUNTRY_CODE, mOrder.getCountryCode());
        optionsObject.addProperty(JSON_TERMS_TIMESTAMP, mTermsAcceptedTimestamp);

        jsonObject.add(JSON_OPTIONS, optionsObject);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "order.create";
    }
}
