/*
 * Shows one order in a scrolling layout, filled either before checkout (overview mode, with terms
 * checkbox, privacy and country rows, gift checkbox and an optional discount-code field) or from
 * an OrderDto from history (order id, status, date, receipt link and delivery result). setOrder
 * stores the order in mOrder, which recalculateValues, the gift checkbox listener and setDiscount
 * all read, so setOrderFromOverview or setOrderFromHistory must run before the user toggles the
 * gift box or types a discount code. The total is product price plus payment cost, minus any
 * discount (floored at zero), plus service cost. Typed discount codes are validated through the
 * REST API, and each outcome is passed to the OnDiscountSelected listener before the totals are
 * redrawn.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.data.ServiceCosts;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.dto.DeliveryResultDto;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.MimicsClickListener;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class OrderDetailsView extends ScrollView {

    /**
     * Discount-field states handled by setDiscountLoadingState; these four values are the only
     * members of DiscountLoadingState.
     */
    private static final int EMPTY = 0;
    private static final int LOADING = 1;
    private static final int VALID = 2;
    private static final int ERROR = 3;

    private TextViewDrawableSize mProductTitleText;
    private TextView mProductPriceText;
    private TextView mPaymentMethodName;
    private TextView mPaymentMethodPrice;
    private RelativeLayout mPhoneNumberContainer;
    private TextView mPhoneNumberText;
    private RelativeLayout mDeliveryTopupCodeContainer;
    private TextView mDeliveryTopupCodeText;
    private PercentRelativeLayout mDeliveryImageContainer;
    private ImageView mDeliveryImage;
    private TextView mSumText;
    private View mEditProduct;
    private View mEditPhoneNumber;
    private Button mNext;
    private TextView mTitle;
    private View mPrivacyContainer;
    private View mCountryContainer;
    private TextView mCountryName;
    private View mAdditionalInfoContainer;
    private TextView mOrderId;
    private TextView mStatus;
    private TextView mDate;
    private View mGetReceipt;
    private CheckBox mTermsAgree;
    private LinearLayout mSendAsGiftContainer;
    private TextView mSendAsGiftLabel;
    private CheckBox mSendAsGift;
    private Order mOrder;

    private EditText mDiscountCode;
    private View mDiscountCodeContainer;
    private ProgressBar mDiscountProgressBar;
    private ImageView mDiscountIcon;
    private View mDiscountNameContainer;
    private TextView mDiscountLabel;
    private TextView mDiscountName;
    private TextView mDiscountPrice;
    private OnDiscountSelected mOnDiscountSelectedListener;

    private View mServiceCostsContainer;
    private TextView mServiceCostsPrice;
    /**
     * Picasso holds its targets weakly, so the product image's target is kept here until it loads.
     */
    private Target mImageTarget;
    /**
     * UTC epoch milliseconds of the last time the terms box was checked, or 0 while it is
     * unchecked or has never been checked.
     */
    private long mTermsAcceptedTimestamp;

    /**
     * Both outcomes go through setDiscount, which notifies the listener and redraws the totals,
     * before the icon state is set. On failure the discount is cleared, so an earlier valid code
     * does not stay in the sum.
     */
    ResultListener<DiscountValidationResultDto> mDiscountValidationListener = new ResultListener<DiscountValidationResultDto>() {
        @Override
        public void onSuccess(DiscountValidationResultDto result) {
            setDiscount(result);
            setDiscountLoadingState(VALID);

        }

        @Override
        public void onFailure(ErrorInfo error) {
            setDiscount(null);
            setDiscountLoadingState(ERROR);
        }

        @Override
        public void onExecutionFinished() {

        }
    };

    public OrderDetailsView(Context context) {
        super(context);

        init();
    }

    public OrderDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public OrderDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public OrderDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * Every constructor ends here. The layout is inflated into this view before any child lookup.
     * The additional-info block stays hidden until setOrderFromHistory. The discount field starts
     * in EMPTY, with the spinner and icon hidden. The submit button's first state comes from the
     * privacy row's visibility as set in the layout.
     */
    private void init() {
        inflate(getContext(), R.layout.v_order_details, this);
        mProductTitleText = findViewById(R.id.product_title_text);
        mProductPriceText = findViewById(R.id.product_price);

        mPaymentMethodName = findViewById(R.id.payment_method_name);
        mPaymentMethodPrice = findViewById(R.id.payment_method_price);

        mPhoneNumberContainer = findViewById(R.id.phone_number_container);
        mPhoneNumberText = findViewById(R.id.phone_number);

        mDeliveryTopupCodeContainer = findViewById(R.id.delivery_topup_code_container);
        mDeliveryTopupCodeText = findViewById(R.id.topup_code_text);

        mDeliveryImageContainer = findViewById(R.id.delivery_image_container);
        mDeliveryImage = findViewById(R.id.delivery_image);

        mSumText = findViewById(R.id.sum);
        mEditProduct = findViewById(R.id.edit_product);
        mEditPhoneNumber = findViewById(R.id.edit_phone_number);
        mNext = findViewById(R.id.next);
        mTitle = findViewById(R.id.your_products_label);

        mPrivacyContainer = findViewById(R.id.privacy_container);
        mCountryContainer = findViewById(R.id.country_container);
        mCountryName = findViewById(R.id.country);

        mAdditionalInfoContainer = findViewById(R.id.additional_info_container);
        mOrderId = findViewById(R.id.order_id);
        mStatus = findViewById(R.id.status);
        mDate = findViewById(R.id.date);
        mGetReceipt = findViewById(R.id.get_receipt);

        mTermsAgree = findViewById(R.id.terms_of_use);

        mSendAsGiftContainer = findViewById(R.id.is_gift_container);
        mSendAsGiftLabel = findViewById(R.id.send_gift_label);
        mSendAsGift = findViewById(R.id.send_gift_checkbox);

        mDiscountCode = findViewById(R.id.discount_code);
        mDiscountCodeContainer = findViewById(R.id.discount_code_container);
        mDiscountProgressBar = findViewById(R.id.progress_bar);
        mDiscountIcon = findViewById(R.id.result_icon);
        mDiscountNameContainer = findViewById(R.id.discount_label_container);
        mDiscountLabel = findViewById(R.id.discount_label);
        mDiscountName = findViewById(R.id.discount_name);
        mDiscountPrice = findViewById(R.id.discount_price);

        mServiceCostsContainer = findViewById(R.id.service_costs_container);
        mServiceCostsPrice = findViewById(R.id.service_costs_price);

        mAdditionalInfoContainer.setVisibility(View.GONE);

        mPhoneNumberText.addTextChangedListener(new PhoneNumberTextWatcher(mPhoneNumberText));

        // Each change of the terms box re-evaluates the submit button and records or clears the
        // acceptance time.
        mTermsAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitButton();
                updateTermsTimestamp(isChecked);
            }
        });

        setDiscountLoadingState(EMPTY);

        setupGiftViews();

        updateSubmitButton();
    }

    /**
     * The checkbox writes straight into mOrder, so an order must be set before it can be toggled.
     * The label gets a MimicsClickListener built on the checkbox. The container starts visible;
     * setOrderFromHistory hides it.
     */
    protected void setupGiftViews() {
        final CompoundButton.OnCheckedChangeListener giftUiToDataListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull final CompoundButton buttonView, final boolean isChecked) {
                mOrder.setAsGift(isChecked);
            }
        };

        mSendAsGiftLabel.setOnClickListener(new MimicsClickListener(mSendAsGift));
        mSendAsGift.setOnCheckedChangeListener(giftUiToDataListener);
        mSendAsGiftContainer.setVisibility(View.VISIBLE);
    }

    /**
     * getTimeInMillis returns epoch milliseconds whatever the zone, so the UTC calendar only fixes
     * the zone the Calendar is built with.
     */
    protected void updateTermsTimestamp(final boolean termsAccepted) {
        if (termsAccepted) {
            mTermsAcceptedTimestamp = Calendar
                    .getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        } else {
            mTermsAcceptedTimestamp = 0;
        }
    }

    protected void updateSubmitButton() {
        mNext.setEnabled(isValid());
    }

    public void hideSubmit() {
        mNext.setVisibility(GONE);
    }

    /**
     * Overview mode shows the privacy and country rows, so the terms checkbox gates the submit
     * button.
     */
    public void setOrderFromOverview(@NonNull final Order order) {
        setOrder(order, true);
    }

    public void setCountryClickListener(final OnClickListener listener) {
        mCountryContainer.setOnClickListener(listener);
    }

    public void setPrivacyClickListener(final OnClickListener listener) {
        mPrivacyContainer.setOnClickListener(listener);
    }

    public void setCountryName(final String name) {
        mCountryName.setText(getContext().getString(R.string.frm_confirm_my_residence, name));
    }

    /**
     * The phone row is shown when the product needs an MSISDN or the order is direct. Direct
     * orders return early and leave the delivery rows untouched. Otherwise the product result is
     * cast to DeliveryResultDto. The top-up code row and the image row are each shown only when
     * the result is non-null and holds that kind of code.
     */
    public void setupResultViewsVisibility(@NonNull final Order order) {
        mPhoneNumberContainer.setVisibility(
                order.getProduct().requiresMsisdn() || Utils.isDirectOrder(order) ? VISIBLE : GONE);

        if (Utils.isDirectOrder(order)) return;

        final DeliveryResultDto result = (DeliveryResultDto) order.getProduct().getResult();

        mDeliveryTopupCodeContainer.setVisibility(result != null && result.hasTopUpCode() ? VISIBLE : GONE);
        mDeliveryImageContainer.setVisibility(result != null && result.hasImageCode() ? VISIBLE : GONE);
    }

    /**
     * mOrder is assigned first because recalculateValues reads the image, discount and service
     * costs from it. Privacy visibility is set before updateSubmitButton because isValid reads it.
     */
    private void setOrder(@NonNull final Order order, final boolean isOverview) {
        mOrder = order;

        setupResultViewsVisibility(order);
        recalculateValues(order);

        mPrivacyContainer.setVisibility(isOverview ? VISIBLE : GONE);
        mCountryContainer.setVisibility(isOverview ? VISIBLE : GONE);

        updateSubmitButton();
    }

    /**
     * Redraws the product, payment and price rows and recomputes the sum. Example: price 10.00,
     * payment cost 0.50, discount value 200, service cost 100. That gives 10.50, then minus 2.00
     * gives 8.50, then plus 1.00 gives a sum of 9.50, while the service-costs row shows 0.50 +
     * 1.00 = 1.50.
     */
    private void recalculateValues(@NonNull final Order order) {
        mProductTitleText.setText(order.getProduct().getTitle());
        final String imageUrl = mOrder.getProduct().getImage();
        // A null or empty URL falls back to the logo.
        if (!TextUtils.isEmpty(imageUrl)) {
            mImageTarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                    final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    mProductTitleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }

                @Override
                public void onBitmapFailed(final Exception e, final Drawable errorDrawable) {
                    setDefaultImage();
                }

                @Override
                public void onPrepareLoad(final Drawable placeHolderDrawable) {

                }
            };
            // The bitmap is resized to the title view's drawable size so it fits as that view's
            // left compound drawable.
            Picasso.get()
                    .load(imageUrl)
                    .resize(mProductTitleText.getDrawableWidth(), mProductTitleText.getDrawableHeight())
                    .into(mImageTarget);
        } else {
            setDefaultImage();
        }
        mProductPriceText.setText(formatMoney(order.getProduct().getPrice()));
        mPaymentMethodName.setText(PaymentMethodUtils.getPaymentMethodTitle(getContext(), order.getPaymentMethod()));
        // The payment method's own price cell is blanked; its cost appears in the service-costs
        // row instead.
        mPaymentMethodPrice.setText("");
        // The phone text is filled only when setupResultViewsVisibility has made that row visible.
        if (order.getProduct().requiresMsisdn() || Utils.isDirectOrder(order)) {
            mPhoneNumberText.setText(order.getPhoneNumber());
        }

        BigDecimal price = order.getProduct().getPrice();
        price = price.add(order.getPaymentMethod().getCost());

        final DiscountValidationResultDto discount = mOrder.getDiscount();
        if (discount != null) {
            // The discount value is divided by 100 to get the money amount, for example 250
            // becomes 2.50.
            final BigDecimal discountPrice = new BigDecimal(discount.getDiscountValue() / 100f);
            final String discountValue = "-" + ValuesFormatter.formatMoney(getContext(), discountPrice);
            mDiscountNameContainer.setVisibility(VISIBLE);
            // The code is preferred over the title. A title replaces the label text and hides the
            // name. If both are empty, the label and name keep whatever they showed before.
            if (!TextUtils.isEmpty(discount.getDiscountCode())) {
                mDiscountName.setVisibility(VISIBLE);
                mDiscountName.setText(discount.getDiscountCode());
            } else if (!TextUtils.isEmpty(discount.getTitle())) {
                mDiscountName.setVisibility(GONE);
                mDiscountLabel.setText(discount.getTitle());
            }
            mDiscountPrice.setText(discountValue);
            // Floored at zero, so a discount above the subtotal gives 0, for example 10.50 − 12.00
            // becomes 0.
            price = price.subtract(discountPrice).max(BigDecimal.ZERO);
        } else {
            mDiscountNameContainer.setVisibility(GONE);
        }

        final ServiceCosts serviceCosts = mOrder.getServiceCosts();
        // Service cost is divided by 100 like the discount; a missing ServiceCosts counts as 0.
        final double serviceCostValue = serviceCosts != null ? serviceCosts.getPrice() / 100f : 0;
        final BigDecimal serviceCostPrice = new BigDecimal(serviceCostValue);
        final BigDecimal paymentMethodCosts = order.getPaymentMethod().getCost();

        // The row appears if either cost is positive and shows their sum. Only the service cost is
        // added to the price here, because the payment cost was already added above.
        if (serviceCostPrice.compareTo(BigDecimal.ZERO) > 0
                || paymentMethodCosts.compareTo(BigDecimal.ZERO) > 0) {
            final CharSequence serviceCostsText = ValuesFormatter.formatMoney(getContext(), paymentMethodCosts.add(serviceCostPrice));
            mServiceCostsPrice.setText(serviceCostsText);
            mServiceCostsContainer.setVisibility(VISIBLE);
            price = price.add(serviceCostPrice).max(BigDecimal.ZERO);
        } else {
            mServiceCostsContainer.setVisibility(GONE);
        }

        mSumText.setText(formatMoney(price));
    }

    private void setDefaultImage() {
        mProductTitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.logo, 0, 0, 0);
    }

    /**
     * Builds an Order from the DTO and shows it in non-overview mode. Privacy and country rows are
     * hidden, so the submit button is always enabled. The gift box is hidden and the order id,
     * status and date are shown. A null receipt listener hides the receipt button.
     */
    public void setOrderFromHistory(final Context context, final OrderDto orderDto, final OnClickListener receiptClickListener) {
        final Order order = new Order(context, orderDto);
        setOrder(order, false);
        mSendAsGiftContainer.setVisibility(View.GONE);
        mAdditionalInfoContainer.setVisibility(View.VISIBLE);

        mOrderId.setText(Long.toString(orderDto.getOrderId()));
        mStatus.setText(orderDto.getStatus().getDisplayName());
        mDate.setText(ValuesFormatter.formatDateTime(getContext(), orderDto.getDate()));
        if (receiptClickListener == null) {
            mGetReceipt.setVisibility(View.GONE);
        } else {
            mGetReceipt.setOnClickListener(receiptClickListener);
        }

        if (Utils.isDirectOrder(order)) {
            mPhoneNumberText.setText(order.getPhoneNumber());
            return;
        }

        // A top-up code takes priority over an image. The image is decoded from the result's
        // Base64 file content.
        DeliveryResultDto result = (DeliveryResultDto) order.getProduct().getResult();
        if (result != null && result.hasTopUpCode()) {
            mDeliveryTopupCodeText.setText(result.getValue());
        } else if (result != null && result.hasImageCode()) {
            mDeliveryImage.setImageBitmap(Utils.decodeBase64ToBitmap(result.getFileContent()));
        }
    }

    /**
     * Each edit of the code field cancels the previous in-flight validation by its UUID and clears
     * the current discount. It then either starts a new validation (LOADING) or, for an empty
     * field, returns to EMPTY.
     */
    public void showDiscountField(final IRestApi restApi, final OnDiscountSelected listener) {
        mOnDiscountSelectedListener = listener;
        mDiscountCodeContainer.setVisibility(VISIBLE);
        mDiscountCode.addTextChangedListener(new TextWatcherStub() {
            // UUID of the latest validation request, kept so the next edit can cancel it.
            private UUID previousRequestUuid;

            @Override
            public void afterTextChanged(@Nullable final Editable s) {
                if (previousRequestUuid != null) {
                    restApi.cancel(previousRequestUuid);
                }
                // Clearing first means the sum never shows a discount for a code that no longer
                // matches the field.
                setDiscount(null);
                if (!TextUtils.isEmpty(s)) {
                    setDiscountLoadingState(LOADING);
                    previousRequestUuid = Singletons.getRestApi().discountValidate(s.toString(), mDiscountValidationListener);
                } else {
                    setDiscountLoadingState(EMPTY);
                }
            }
        });
    }

    public void setSubmit(int textResId, @NonNull final OnClickListener listener) {
        mNext.setText(textResId);
        mNext.setOnClickListener(listener);
    }

    public void setUiControlsEnabled(boolean enabled) {
        UiUtils.setEnabled(enabled, mEditProduct, mEditPhoneNumber, mNext);
    }

    private CharSequence formatMoney(Object object) {
        return ValuesFormatter.formatMoney(getContext(), object);
    }

    public void setTitle(@Nullable final String title) {
        mTitle.setText(title);
    }

    /**
     * True when the privacy row is hidden, as in history mode, or when the terms box is checked.
     */
    public boolean isValid() {
        return mPrivacyContainer.getVisibility() != VISIBLE || mTermsAgree.isChecked();
    }

    public long getTermsAcceptedTimestamp() {
        return mTermsAcceptedTimestamp;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({EMPTY, LOADING, VALID, ERROR})
    public @interface DiscountLoadingState {
    }

    /**
     * Only ERROR makes the icon clickable; VALID removes that click listener again.
     */
    protected void setDiscountLoadingState(@DiscountLoadingState int state) {
        switch (state) {
            case EMPTY:
                mDiscountProgressBar.setVisibility(GONE);
                mDiscountIcon.setVisibility(GONE);
                break;
            case LOADING:
                mDiscountProgressBar.setVisibility(VISIBLE);
                mDiscountIcon.setVisibility(GONE);
                break;
            case VALID:
                mDiscountProgressBar.setVisibility(GONE);
                mDiscountIcon.setVisibility(VISIBLE);
                mDiscountIcon.setImageResource(R.drawable.ic_done);
                mDiscountIcon.setOnClickListener(null);
                break;
            case ERROR:
                mDiscountProgressBar.setVisibility(GONE);
                mDiscountIcon.setVisibility(VISIBLE);
                mDiscountIcon.setImageResource(R.drawable.ic_failed);
                mDiscountIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // With the watcher from showDiscountField in place, emptying the text
                        // cancels any request, clears the discount and returns the field to EMPTY.
                        mDiscountCode.setText("");
                        UiUtils.hideKeyboard(mDiscountCode);
                    }
                });
                break;
            default:
                // Reachable only if an int outside DiscountLoadingState slips past the lint check.
                throw new IllegalStateException("Non existing state selected");
        }
    }

    /**
     * The listener from showDiscountField is called first. recalculateValues then reads the
     * discount from mOrder, not from the argument, so the sum changes only if the listener has
     * stored the discount on the order.
     */
    protected void setDiscount(final DiscountValidationResultDto discount) {
        mOnDiscountSelectedListener.onSelected(discount);
        recalculateValues(mOrder);
    }

    public interface OnDiscountSelected {
        void onSelected(@Nullable DiscountValidationResultDto discount);
    }
}
