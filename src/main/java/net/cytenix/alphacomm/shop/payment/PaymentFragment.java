package net.cytenix.alphacomm.shop.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.fragment.app.Fragment;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.requests.OrderStatusRequest;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.Utils;

/**
 * The payment provider's page for an order. The provider ends on one of the checkout deep links;
 * the page then closes itself (see {@link WebViewFragment}) and the payment result is shown by
 * the tab that hosted it.
 */
public class PaymentFragment extends WebViewFragment {

    //region Params

    private Order mOrder;

    //endregion

    //region Factory methods

    public static PaymentFragment newInstance(String url, Order order) {
        // The web view arguments come from WebViewFragment's Builder, so their keys stay its own.
        Bundle args = new WebViewFragment.Builder(url)
                .successfulUrl(Constants.SUCCESS_DEEPLINK_URL)
                .failureUrl(Constants.FAILURE_DEEPLINK_URL)
                .analyticsName("screen_payment_provider")
                .build()
                .getArguments();
        args.putSerializable("order", order);

        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOrder = (Order) getArguments().getSerializable("order");

        // This page is popped before its result arrives, so the result goes to the tab root that
        // shows it, which stays. The receiver is made here for that, not passed in the arguments.
        final Fragment parent = getParentFragment();
        if (parent instanceof BaseFragment) {
            final BaseFragment host = (BaseFragment) parent;
            mResultReceiver = new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);

                    showPaymentResult(host, mOrder, resultData.getString("data"),
                            resultCode == Activity.RESULT_OK);
                }
            };
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment_title);
    }

    //endregion

    //region Process

    /**
     * Shows the result of a finished payment from the screen host. A failure goes straight to
     * {@link PaymentFailureFragment}. On success the order's status is asked first (the id is
     * taken from the result URL's orderId parameter; without one the session's latest order is
     * asked): paid shows the delivery, failed the failure screen, anything else the way to the
     * customer service, since the payment may still complete.
     */
    public static void showPaymentResult(final BaseFragment host, final Order order,
                                         String resultUrl, boolean isSuccessful) {
        if (!isSuccessful) {
            host.showFragmentIfPossible(PaymentFailureFragment.newInstance(order));
            return;
        }

        Long orderId = resultUrl != null
                ? Utils.getUrlParameterLong(resultUrl, OrderStatusRequest.ORDER_ID) : null;
        host.executeRequest().getOrderStatus(orderId != null ? orderId : 0,
                new FragmentResultListener<OrderDto>(host) {
            @Override
            public void onSuccess(OrderDto orderDto) {
                if (!host.isAdded()) return;

                OrderStatus status = orderDto.getStatus();
                if (status == OrderStatus.PAID) {
                    // The paid order brings the delivered product with its code or image. Only
                    // here, as a retry after a failure needs the order as it was chosen.
                    order.fillWith(host.getActivity(), orderDto);
                    host.showFragmentIfPossible(PaymentSuccessFragment.newInstance(order));
                } else if (status == OrderStatus.FAILED) {
                    host.showFragmentIfPossible(PaymentFailureFragment.newInstance(order));
                } else {
                    host.showFragmentIfPossible(PaymentContactSupportFragment.getInstance(order));
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (!host.isAdded()) return;

                // The payment went through the provider, but its outcome is not known here.
                super.onFailure(errorInfo);
                host.showFragmentIfPossible(PaymentContactSupportFragment.getInstance(order));
            }
        });
    }

    //endregion
}
