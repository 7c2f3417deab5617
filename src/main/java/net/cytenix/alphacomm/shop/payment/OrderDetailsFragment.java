/*
 * Shows the order summary, collects the country, terms acceptance and an optional discount, then
 * creates the order on the server. The Order comes in through the arguments and is changed in
 * place by the country, discount and payment steps before it is sent. The country starts from the
 * value stored under "locale" in SharedPreferences and can be changed through
 * ChooseCountryFragment, whose result is written back to the same key. After the order is created,
 * iDeal payments open an external browser with deep-link callbacks, and all other methods continue
 * in an in-app PaymentFragment.
 */
package net.cytenix.alphacomm.shop.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.GoToPaymentProviderEvent;
import net.cytenix.alphacomm.analytics.events.ShowProductOverviewEvent;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.data.ServiceCosts;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.OrderDetailsView;

/**
 * Screen with order details - data that user input and product info
 */
public class OrderDetailsFragment extends BaseFragment {

    //region Params

    private Order mOrder;

    private DiscountValidationResultDto mDiscountValidationResultDto;

    private OrderDetailsView mOrderDetailsView;
    private Locale mLocale;

    //endregion

    // region Factory methods

    public static OrderDetailsFragment newInstance(Order order) {
        // Rejects an order that has no payment method, product or payment method params, or that
        // lacks a phone number when the product requires an MSISDN; the message lists all four
        // values whichever one failed.
        if (order.getPaymentMethod() == null
                || (order.getProduct() == null)
                || (order.getProduct().requiresMsisdn() && order.getPhoneNumber() == null)
                || (order.getPaymentMethodParams() == null)) {
            throw new IllegalArgumentException("Payment method(" + order.getPaymentMethod()
                    + "), paymentMethodParams(" + order.getPaymentMethodParams()
                    + "), phoneNumber(" + order.getPhoneNumber()
                    + ") and product(" + order.getProduct() + " should be non null");
        }

        OrderDetailsFragment fragment = new OrderDetailsFragment();

        Bundle args = new Bundle();
        args.putSerializable("order", order);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region Lifecycle

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_order_overview";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_order_details;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.order_details);
    }

    @Override
    public void startLoading() {
        super.startLoading();

        mOrderDetailsView.setUiControlsEnabled(false);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();

        mOrderDetailsView.setUiControlsEnabled(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOrder = (Order) getArguments().getSerializable("order");

        ServiceCosts serviceCosts = mOrder.getServiceCosts();
        // Without service costs the tracked price is 0; otherwise the stored price is divided by
        // 100, so 1250 is tracked as 12.5.
        float originPrice = serviceCosts != null ? serviceCosts.getPrice() / 100F : 0;
        trackEvent(new ShowProductOverviewEvent(originPrice));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mOrderDetailsView = view.findViewById(R.id.order_details);

        initViews();
    }

    private void initViews() {
        mOrderDetailsView.setOrderFromOverview(mOrder);

        mOrderDetailsView.setSubmit(R.string.submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(new GoToPaymentProviderEvent());

                // mLocale is set further down in initViews before any click can happen, and it
                // reflects the latest country picked, so the order carries the country shown on
                // screen.
                mOrder.setCountryCode(mLocale.getCountry());
                final long termsAcceptTimestamp = mOrderDetailsView.getTermsAcceptedTimestamp();
                executeRequest().createOrder(mOrder, termsAcceptTimestamp, mCreateOrderListener);
            }
        });

        SharedPreferenceHelper helper = new SharedPreferenceHelper(getActivity());
        // The same "locale" key is written when a country is chosen, so the choice survives later
        // visits; with nothing stored, the device default locale is used.
        mLocale = helper.get("locale", Locale.class, Locale.getDefault());
        setCountryName(mLocale);
        mOrderDetailsView.setPrivacyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragment fragment = new WebViewFragment.Builder("https://app.example/" + Constants.TERMS_OF_USE_URL)
                        .title(getString(R.string.terms_of_use))
                        .build();
                showFragmentIfPossible(fragment);
            }
        });
        mOrderDetailsView.setCountryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCountryFragment fragment = ChooseCountryFragment
                        .newInstance(mLocale, new ResultReceiver(new Handler()) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                super.onReceiveResult(resultCode, resultData);
                                if (resultCode == Activity.RESULT_OK) {
                                    // The "locale" key matches the key ChooseCountryFragment uses
                                    // when it sends its result; any other result code leaves the
                                    // current country unchanged.
                                    mLocale = (Locale) resultData.getSerializable("locale");
                                    helper.write("locale", mLocale);
                                    setCountryName(mLocale);
                                }
                            }
                        });
                showFragmentIfPossible(fragment);
            }
        });

        mOrderDetailsView.showDiscountField(Singletons.getRestApi(), new OrderDetailsView.OnDiscountSelected() {
            @Override
            public void onSelected(DiscountValidationResultDto discountValidationResultDto) {
                // A discount result can arrive after the fragment is detached; the isAdded check
                // drops it then, so the order is not changed.
                if (!isAdded()) return;

                mOrder.setDiscount(discountValidationResultDto);
            }
        });
    }

    private void setCountryName(Locale locale) {
        mOrderDetailsView.setCountryName(getCountryName(locale));
    }
    //endregion

    //region Actions

    protected static String getCountryName(Locale locale) {
        // The name comes from the device's default display locale, not from the locale being
        // shown.
        return locale.getDisplayCountry();
    }

    protected void openOuterIdealUrl(String fullUrlPath) {
        Uri uri = Uri.parse(fullUrlPath);
        startBrowserIntent(uri);
    }

    protected void startBrowserIntent(Uri uri) {
        // ACTION_VIEW hands the URI to whichever installed app handles it, usually a browser, so
        // the iDeal page opens outside the app.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    //endregion

    //region Callbacks

    ResultListener<UrlDto> mCreateOrderListener = new FragmentResultListener<UrlDto>(this) {
        @Override
        public void onSuccess(UrlDto result) {
            // The request can finish after the fragment has left the screen; in that case nothing
            // is opened or tracked.
            if (!isAdded()) return;

            String paymentMethodName;
            // For iDeal, the saved order and the encrypted auth info are appended to both the
            // success and the error deep links, so the app can rebuild the order when the browser
            // hands control back.
            if (mOrder.getPaymentMethod().getName().equals(PaymentMethodUtils.IDEAL)) {
                String serializedOrder = mOrder.save(getActivity());
                String authInfo = Singletons.getAuthManager().getAuthInfo().encrypt();

                try {
                    // Encoding keeps the encrypted auth info usable inside the callback URL; if
                    // the charset is unsupported, the unencoded value is kept and the flow goes
                    // on.
                    authInfo = URLEncoder.encode(authInfo, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String successCallback = "&success=net.cytenix.alphacomm.aufladen://checkout/success/"
                        + authInfo + serializedOrder;
                String failureCallback = "&error=net.cytenix.alphacomm.aufladen://checkout/error/"
                        + authInfo + serializedOrder;

                // The callbacks are joined onto the provider URL as plain text, for example a URL
                // U becomes U&success=...&error=..., each ending in the auth info followed by the
                // serialized order.
                String fullUrlPath = Uri.parse(result.getUrl()) + successCallback + failureCallback;

                // the callbacks carry the auth info, so only the provider url is logged
                CLogger.logRemote(Log.INFO, tag, "Creating iDeal payment, url: " + result.getUrl());
                openOuterIdealUrl(fullUrlPath);

                paymentMethodName = mOrder.getPaymentMethod().getName();
            } else {
                PaymentFragment fragment = PaymentFragment.newInstance(result.getUrl(), mOrder);
                showFragmentIfPossible(fragment);
                paymentMethodName = mOrder.getPaymentMethod().getName();
            }

            // The three events fire for both branches, after the payment screen or the browser has
            // been started.
            trackEvent("create_new_order", paymentMethodName);
            trackEvent(mOrder.isGift() ? "order_is_gift" : "order_is_not_gift");
            trackEvent(mOrder.getDiscount() != null ? "discount_code_on" : "discount_code_off");
        }
    };

    //endregion
}
