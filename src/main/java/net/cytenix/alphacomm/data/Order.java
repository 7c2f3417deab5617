/*
 * Carries one purchase through the app: product, provider, payment method, phone number, delivery
 * type, discount and service costs. It is set piece by piece after construction from a product and
 * provider, or copied from a server OrderDto by fillWith. save writes the whole object under the
 * single preferences key "order" and returns a suffix of the form id_length that goes on the end
 * of a deeplink. restoreFromDeeplink later parses that suffix through getOrderInfoFromDeepLink and
 * returns the stored order only if the ids match. Because one key is used, saving another order
 * replaces the previous one.
 */
package net.cytenix.alphacomm.data;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.IAnalyticsTracker;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderProductDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Utils;

/**
 * This class represents current order data.
 * Use {@link #Order(ProductDto, ProviderDto)} to create it from a product and its provider.
 *
 * Use {@link #Order(Context, OrderDto)} to create it from an order,
 * using {@link #fillWith(Context, OrderDto)} function to fill all necessary fields.
 */
public class Order implements Serializable {

  private static final String TAG = Order.class.getSimpleName();

  // Separates the order id from its length at the end of a deeplink.
  private static final String ID_LENGTH_SEPARATOR_SYMBOL = "_";

  private static final String DISCOUNT_PRODUCT_NAME = "discount";
  private static final String SERVICE_COSTS_PRODUCT_NAME = "service";
  /**
   * Zero means not yet saved; save then assigns the current time in milliseconds as the id.
   */
  private long mId;
  private PaymentMethodDto mPaymentMethod;
  private PaymentMethodDto[] mAllPaymentMethod;
  private ProductDto mProduct;
  private ProviderDto mProviderDto;
  private String mPhoneNumber;
  private HashMap<String, String> mPaymentMethodParams;
  private boolean mIsGift;
  private String mCountryCode;
  /**
   * Set in fillWith to whether the core product's delivery equals the DIRECT delivery value.
   */
  private boolean mIsAutoTopUp;
  private String mDelivery;
  private DiscountValidationResultDto mDiscount;
  private ServiceCosts mServiceCosts;
  private boolean mIsDeliveryScreenShown;

  public Order(ProductDto product, ProviderDto providerDto) {
    mProduct = product;
    mProviderDto = providerDto;
  }

  public Order(Context context, OrderDto orderDto) {
    fillWith(context, orderDto);
  }

  public PaymentMethodDto getPaymentMethod() {
    return mPaymentMethod;
  }

  public void setPaymentMethod(PaymentMethodDto paymentMethod) {
    mPaymentMethod = paymentMethod;
  }

  public ProductDto getProduct() {
    return mProduct;
  }

  public void setProduct(ProductDto product) {
    mProduct = product;
  }

  public ProviderDto getProviderDto() {
    return mProviderDto;
  }

  public String getPhoneNumber() {
    return mPhoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    mPhoneNumber = phoneNumber;
  }

  public boolean isGift() {
    return mIsGift;
  }

  public void setAsGift(boolean gift) {
    mIsGift = gift;
  }

  public Map<String, String> getPaymentMethodParams() {
    return mPaymentMethodParams;
  }

  /**
   * Copies the given map into a new HashMap, so later changes to the caller's map do not reach the
   * order. A null argument throws.
   */
  public void setPaymentMethodParams(Map<String, String> paymentMethodParams) {
    mPaymentMethodParams = new HashMap<>(paymentMethodParams);
  }

  public PaymentMethodDto[] getAllPaymentMethods() {
    return mAllPaymentMethod;
  }

  public void setAllPaymentMethods(PaymentMethodDto[] allPaymentMethods) {
    mAllPaymentMethod = allPaymentMethods;
  }

  public void setCountryCode(String countryCode) {
    mCountryCode = countryCode;
  }

  public String getCountryCode() {
    return mCountryCode;
  }

  public boolean isAutoTopUp() {
    return mIsAutoTopUp;
  }

  /**
   * @see OrderProductDto.Delivery
   */
  public String getDelivery() {
    return mDelivery;
  }

  public void setDelivery(String delivery) {
    mDelivery = delivery;
  }

  public void setDiscount(DiscountValidationResultDto discount) {
    mDiscount = discount;
  }

  public DiscountValidationResultDto getDiscount() {
    return mDiscount;
  }

  public ServiceCosts getServiceCosts() {
    return mServiceCosts;
  }

  public void setServiceCosts(ServiceCosts serviceCosts) {
    mServiceCosts = serviceCosts;
  }

  public long getId() {
    return mId;
  }

  public void setId(long id) {
    mId = id;
  }

  public boolean isDeliveryScreenShown() {
    return mIsDeliveryScreenShown;
  }

  public void setIsDeliveryScreenShown(boolean isDeliveryScreenShown) {
    mIsDeliveryScreenShown = isDeliveryScreenShown;
  }

  /**
   * An existing id is kept, so saving again yields the same suffix. Example: id 12345 has 5
   * digits, so the method returns "12345_5". The caller appends this to a deeplink for
   * restoreFromDeeplink to check.
   */
  public String save(Context context) {
    if (getId() == 0) {
      setId(System.currentTimeMillis());
    }
    SharedPreferenceHelper prefs = new SharedPreferenceHelper(context);
    prefs.write("order", this);
    String idStr = Long.toString(getId());
    return idStr + ID_LENGTH_SEPARATOR_SYMBOL + idStr.length();
  }

  /**
   * @param deepLinkWithOrderInfo valid deeplink, that contains info about order in this format:
   * "...order_id_length".
   * @return deeplink without trailing order info ("order_id_length"), or null if there is none
   */
  public static String removeOrderInfoFromDeeplink(String deepLinkWithOrderInfo) {
    // Returns null both for links with no parsable suffix and for an empty id.
    String strOrderId = getOrderInfoFromDeepLink(deepLinkWithOrderInfo);
    if (TextUtils.isEmpty(strOrderId)) {
      return null;
    }
    // Cuts at the last occurrence of the id, keeping everything before it, including the separator
    // in front of it. Example: "abc_12345_5" yields id "12345" at index 4, so the result is
    // "abc_".
    int indexOfIdStart = deepLinkWithOrderInfo.lastIndexOf(strOrderId);
    return deepLinkWithOrderInfo.substring(0, indexOfIdStart);
  }

  /**
   * @param analyticsManager {@link IAnalyticsTracker}
   * @param deepLinkWithOrderInfo valid deeplink(see {@link #save(Context)})
   * @return restored order, or null if impossible to restore
   */
  public static Order restoreFromDeeplink(Context context,
                                          IAnalyticsTracker analyticsManager,
                                          String deepLinkWithOrderInfo) {
    SharedPreferenceHelper prefs = new SharedPreferenceHelper(context);
    // Only one order is ever stored. If none is stored, the failure is logged and reported to
    // analytics.
    Order savedOrder = prefs.get("order", Order.class);
    if (savedOrder == null) {
      CLogger.e(TAG, "Trying to restore order, but it wasn't saved: " + deepLinkWithOrderInfo);
      analyticsManager.trackEvent("in_app_error_order_not_saved", deepLinkWithOrderInfo);
      return null;
    }
    // Valid orderId.
    String strOrderId = getOrderInfoFromDeepLink(deepLinkWithOrderInfo);
    if (strOrderId == null) {
      CLogger.e(TAG, "Impossible to get order info from deepLink: " + deepLinkWithOrderInfo);
      analyticsManager.trackEvent("in_app_error_invalid_order_deeplink", deepLinkWithOrderInfo);
      return null;
    }
    // Cannot throw here, because getOrderInfoFromDeepLink already checked that the id parses as a
    // long.
    long actualOrderId = Long.parseLong(strOrderId);
    // A mismatch means the link was made for an order other than the one now stored, so nothing is
    // restored.
    boolean orderIdMatches = actualOrderId == savedOrder.getId();
    if (!orderIdMatches) {
      CLogger.w(TAG, "Order id is incorrect in deeplink: "
          + "actual=" + actualOrderId
          + ", expected(saved)=" + savedOrder.getId() + ". Deeplink:" + deepLinkWithOrderInfo);
      analyticsManager.trackEvent("in_app_error_invalid_order_id",
          "expected(saved)=" + savedOrder.getId() + ". Deeplink:" + deepLinkWithOrderInfo);
      return null;
    }
    return savedOrder;
  }

  /**
   * @param deepLinkWithOrderInfo
   * @return Null if impossible to parse order info.
   */
  private static String getOrderInfoFromDeepLink(String deepLinkWithOrderInfo) {
    // The last piece after splitting on "_" is the digit count written by save. At least one
    // separator is required.
    String[] orderInfo = deepLinkWithOrderInfo.split(ID_LENGTH_SEPARATOR_SYMBOL);
    if (orderInfo.length < 2) {
      return null;
    }
    String orderIdLength = orderInfo[orderInfo.length - 1];
    // Both parse steps throw NumberFormatException on non-digits, and the id parse also throws on
    // an empty id when the length is zero. The catch turns either case into null.
    try {
      int intOrderIdLength = Integer.parseInt(orderIdLength);
      // The id starts at the total length minus the id length, minus one for the separator, minus
      // the digits of the length itself. Example: "abc_12345_5" has length 11, so the start is 11
      // - 5 - 1 - 1 = 4 and the id is characters 4 to 8, "12345". Negative lengths, or starts
      // before zero, give null.
      if (intOrderIdLength < 0
          || deepLinkWithOrderInfo.length() - intOrderIdLength - 1 - orderIdLength.length() < 0) {
        return null;
      }
      String id = deepLinkWithOrderInfo.substring(
          deepLinkWithOrderInfo.length() - intOrderIdLength - 1 - orderIdLength.length(),
          deepLinkWithOrderInfo.length() - intOrderIdLength - 1 - orderIdLength.length()
              + intOrderIdLength);
      // Check id format, because orderIdLength may be equal last code symbols.
      Long.parseLong(id);
      return id;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * The payment method and gift flag are always replaced. Product, auto top-up flag, delivery,
   * phone number and service costs change only when the DTO has a core product; otherwise they
   * keep their earlier values. The provider is never set here, so an order built from an OrderDto
   * has a null provider.
   */
  public void fillWith(Context context, OrderDto orderDto) {
    CLogger.v(TAG, "Order: " + this + ", will be filled with: " + orderDto);
    mPaymentMethod = new PaymentMethodDto(orderDto.getPaymentMethod());
    mIsGift = orderDto.isGift();
    if (orderDto.getCoreProduct() != null) {
      mProduct = new ProductDto(orderDto.getCoreProduct());
      mIsAutoTopUp = orderDto.getCoreProduct().getDelivery().equals(OrderProductDto.Delivery.DIRECT.getValue());
      // Assigned before the isDirectOrder check below, which is given this partly filled order.
      mDelivery = orderDto.getCoreProduct().getDelivery();
      // For direct orders the product result overrides "msisdn" from OrderDto.
      if (Utils.isDirectOrder(this) && getProduct().getResult() != null
          && !TextUtils.isEmpty(getProduct().getResult().getValue())) {
        mPhoneNumber = getProduct().getResult().getValue();
      } else {
        mPhoneNumber = orderDto.getMsisdn();
      }
      // Service costs are created only for a positive service amount, which is passed on through
      // intValue. A zero amount leaves any earlier mServiceCosts in place.
      if (mProduct.getServiceAmount().compareTo(BigDecimal.ZERO) > 0) {
        mServiceCosts = new ServiceCosts(context.getString(R.string.service_cost_title),
            mProduct.getServiceAmount().intValue());
      }
    }

    CLogger.v(TAG, "Order was successfully filled with data. Result: " + this);
  }

  @Override
  public String toString() {
    // Used by the verbose logs in fillWith. The payment method array is printed element by element
    // through Arrays.toString.
    return getClass().getSimpleName() + "{" +
        "mId=" + mId +
        ", mPaymentMethod=" + mPaymentMethod +
        ", mAllPaymentMethod=" + Arrays.toString(mAllPaymentMethod) +
        ", mProduct=" + mProduct +
        ", mProviderDto=" + mProviderDto +
        ", mPhoneNumber='" + mPhoneNumber + '\'' +
        ", mPaymentMethodParams=" + mPaymentMethodParams +
        ", mIsGift=" + mIsGift +
        ", mCountryCode='" + mCountryCode + '\'' +
        ", mIsAutoTopUp=" + mIsAutoTopUp +
        ", mDelivery='" + mDelivery + '\'' +
        ", mDiscount=" + mDiscount +
        ", mServiceCosts=" + mServiceCosts +
        ", mIsDeliveryScreenShown=" + mIsDeliveryScreenShown +
        '}';
  }
}
