// Stand-in for the app's backend (not the real server): its reference data, read from JSON files.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Products, banners, payment methods with their required fields, iDEAL banks, discount codes,
 * vouchers and the accounts the provider pages "enter", read once from a data directory. Amounts
 * are in cents, as the app reads them. The text "${BASE_URL}" in a file stands for the server's
 * own address and is filled in per request.
 */
class ReferenceData {

    static final String BASE_URL_PLACEHOLDER = "${BASE_URL}";

    private final String mProductList;
    private final String mBanners;
    private final JsonObject mPaymentMethods;
    private final JsonObject mBanks;
    private final JsonArray mDiscounts;
    private final JsonArray mVouchers;
    private final JsonObject mProviderAccounts;

    ReferenceData(Path directory) throws IOException {
        mProductList = read(directory, "product-list.json");
        mBanners = read(directory, "banners.json");
        mPaymentMethods = parse(read(directory, "payment-methods.json"));
        mBanks = parse(read(directory, "ideal-banks.json"));
        mDiscounts = parse(read(directory, "discounts.json")).getAsJsonArray("discounts");
        mVouchers = parse(read(directory, "vouchers.json")).getAsJsonArray("vouchers");
        mProviderAccounts = parse(read(directory, "provider-accounts.json"));
    }

    /**
     * The body of product-list/&lt;app id&gt;.json: top-level "providers".
     */
    String productList(String baseUrl) {
        return mProductList.replace(BASE_URL_PLACEHOLDER, baseUrl);
    }

    /**
     * The body of banners/&lt;app id&gt;.json: top-level "banners".
     */
    String banners(String baseUrl) {
        return mBanners.replace(BASE_URL_PLACEHOLDER, baseUrl);
    }

    JsonArray paymentMethods(String baseUrl) {
        return withBaseUrl(mPaymentMethods.getAsJsonArray("methods"), baseUrl);
    }

    JsonArray autoTopUpPaymentMethods(String baseUrl) {
        return withBaseUrl(mPaymentMethods.getAsJsonArray("autoTopUpMethods"), baseUrl);
    }

    /**
     * The shop's payment method of that name, or null.
     */
    JsonObject paymentMethod(String name) {
        for (JsonElement method : mPaymentMethods.getAsJsonArray("methods")) {
            if (method.getAsJsonObject().get("name").getAsString().equals(name)) {
                return method.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The fields a payment method needs, or null for an unknown method.
     */
    JsonArray requiredFields(String paymentMethod) {
        JsonObject fields = mPaymentMethods.getAsJsonObject("requiredFields");
        return paymentMethod != null && fields.has(paymentMethod) ? fields.getAsJsonArray(paymentMethod) : null;
    }

    /**
     * iDEAL banks as {"banks": {id: name}}.
     */
    JsonObject banks() {
        return mBanks.deepCopy();
    }

    /**
     * The discount with that code ({discountCode, discountValue, title}), or null.
     */
    JsonObject discount(String code) {
        return find(mDiscounts, "discountCode", code);
    }

    /**
     * The voucher with that PIN ({pin, balance}), or null.
     */
    JsonObject voucher(String pin) {
        return find(mVouchers, "pin", pin);
    }

    /**
     * The account a provider page stores for kind "creditcard", "paypal" or "sepa".
     */
    JsonObject providerAccount(String kind) {
        return mProviderAccounts.getAsJsonObject(kind).deepCopy();
    }

    /**
     * The product an order names, as {name, title, amount, serviceAmount, image, requestType}, or
     * null. Besides the listed products, a category's products-range yields products named
     * id_prefix + whole amount (e.g. "aufladen-15" for 15.00) between its min and max.
     */
    JsonObject product(String name, String baseUrl) {
        if (name == null) {
            return null;
        }
        JsonObject list = JsonParser.parseString(productList(baseUrl)).getAsJsonObject();
        for (JsonElement providerElement : list.getAsJsonArray("providers")) {
            JsonObject provider = providerElement.getAsJsonObject();
            for (JsonElement categoryElement : provider.getAsJsonArray("categories")) {
                JsonObject category = categoryElement.getAsJsonObject();
                JsonObject product = category.has("products") ? find(category.getAsJsonArray("products"), "name", name) : null;
                if (product == null) {
                    product = rangeProduct(category, name);
                }
                if (product != null) {
                    if (!product.has("image") || product.get("image").getAsString().isEmpty()) {
                        product.addProperty("image", provider.get("image").getAsString());
                    }
                    return product;
                }
            }
        }
        return null;
    }

    private static JsonObject rangeProduct(JsonObject category, String name) {
        if (!category.has("products-range")) {
            return null;
        }
        JsonObject range = category.getAsJsonObject("products-range");
        String prefix = range.get("id_prefix").getAsString();
        if (!name.startsWith(prefix)) {
            return null;
        }
        long cents;
        try {
            cents = new BigDecimal(name.substring(prefix.length())).movePointRight(2).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
        if (cents < range.get("min").getAsLong() || cents > range.get("max").getAsLong()) {
            return null;
        }
        JsonObject product = new JsonObject();
        product.addProperty("name", name);
        product.addProperty("title", category.get("title").getAsString()
                .replace(":price", new BigDecimal(cents).movePointLeft(2).stripTrailingZeros().toPlainString() + " €"));
        product.addProperty("amount", cents);
        product.addProperty("serviceAmount", 0);
        product.addProperty("image", category.has("image") ? category.get("image").getAsString() : "");
        product.addProperty("requestType", range.get("requestType").getAsString());
        return product;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(key) && object.get(key).getAsString().equals(value)) {
                return object.deepCopy();
            }
        }
        return null;
    }

    private static JsonArray withBaseUrl(JsonArray array, String baseUrl) {
        return JsonParser.parseString(array.toString().replace(BASE_URL_PLACEHOLDER, baseUrl)).getAsJsonArray();
    }

    private static String read(Path directory, String file) throws IOException {
        return new String(Files.readAllBytes(directory.resolve(file)), StandardCharsets.UTF_8);
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
