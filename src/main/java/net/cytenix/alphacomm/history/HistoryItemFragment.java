/*
 * Shows one past order from the history list, with actions to request its receipt or repeat it.
 * The order arrives as a serializable argument, is read back in onCreate, and is rendered into the
 * order-details view once onViewCreated has found that view. initViews decides from status and
 * payment method whether the details view gets a receipt-request listener. Unless the wrapped
 * Order is an auto top-up, it also wires a submit button that tracks analytics and moves on to
 * payment methods. startLoading and stopLoading toggle the details view's controls, so they rely
 * on onViewCreated having assigned mOrderDetailsView first.
 */
package net.cytenix.alphacomm.history;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.math.RoundingMode;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.RepeatOrderEvent;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.view.OrderDetailsView;

public class HistoryItemFragment extends BaseFragment {
    private OrderDetailsView mOrderDetailsView;
    private OrderDto mOrder;

    /**
     * Orders without a payment method or products are rejected here, because initViews reads the
     * payment method's id without a null check.
     */
    public static HistoryItemFragment newInstance(final OrderDto order)
    {
        if(order.getPaymentMethod()==null || order.getProducts()==null){
            throw new IllegalArgumentException("Payment method and products should be non null");
        }
        final HistoryItemFragment fragment = new HistoryItemFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("order", order);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getActionBarTitle()
    {
        return getString(R.string.order_details);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments survive fragment recreation, so after a configuration change mOrder is
        // restored from the same serialized order.
        mOrder = (OrderDto) getArguments().getSerializable("order");
    }

    @Override
    public void startLoading()
    {
        super.startLoading();
        // Assumes the view already exists, since mOrderDetailsView is only assigned in
        // onViewCreated.
        mOrderDetailsView.setUiControlsEnabled(false);
    }

    @Override
    public void stopLoading()
    {
        super.stopLoading();
        mOrderDetailsView.setUiControlsEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOrderDetailsView = view.findViewById(R.id.order_details);

        initViews();
    }

    private void initViews() {
        final String subtitle = getString(R.string.order_details_subtitle);
        final Context context = getActivity().getApplicationContext();
        // The wrapped Order supplies isAutoTopUp and the product used by the repeat-order button;
        // the details view itself is fed the raw DTO.
        final Order order = new Order(context, mOrder);

        // Receipts can only be requested for paid orders not made by SEPA direct debit
        final View.OnClickListener requestReceiptListener;
        // The constant is the receiver of equals, so a null payment method id counts as non-SEPA.
        // For example, a PAID order with id "sepa-direct-debit" gets a null listener, and the
        // details view is handed no receipt action.
        requestReceiptListener = mOrder.getStatus()== OrderStatus.PAID&& !"sepa-direct-debit".equals(mOrder.getPaymentMethod().getId()) ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeRequest().getReceipt(mOrder.getOrderId(), new FragmentResultListener<WrappedResultDto<String>>(HistoryItemFragment.this) {
                    @Override
                    public void onSuccess(WrappedResultDto<String> result) {
                        // The response can arrive after the fragment has been detached; returning
                        // early avoids tracking and showing a toast with no activity.
                        if (!isAdded()) {
                            return;
                        }
                        trackEvent("request_invoice", "orderId_"+mOrder.getOrderId());
                        Dialogs.showToast(getActivity(), R.string.receipt_was_successfully_sent);
                    }
                });
            }
        } : null;

        mOrderDetailsView.setOrderFromHistory(context, mOrder, requestReceiptListener);
        mOrderDetailsView.setTitle(subtitle);
        if(order.isAutoTopUp()){
            mOrderDetailsView.hideSubmit();
        }else {
            mOrderDetailsView.setSubmit(R.string.send_again, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackEvent("send_again");
                    trackEvent(new RepeatOrderEvent());
                    // The price is rounded up to two decimals before the float conversion, so
                    // 9.991 becomes 10.00 and 9.99 stays 9.99. A bare RepeatOrderEvent is tracked
                    // first, then one carrying the product details.
                    trackEvent(new RepeatOrderEvent(order.getProduct().getName(), order.getProduct().getTitle(), order.getProduct().getPrice().setScale(2, RoundingMode.CEILING).floatValue()));
                    // The wrapped Order is passed on, not the DTO.
                    navigateToPaymentMethods(order);
                }
            });
        }
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "screen_order_overview_history";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_order_details;
    }
}
