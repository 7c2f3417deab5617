/*
 * Shows the payment failure screen and lets the user retry the same order with another payment
 * method or give up. The Order comes through the arguments; the payment methods come from the
 * order itself or, when it has none, from a REST call that keeps retry disabled until it answers.
 * Retrying writes the chosen method into the order and passes it to PaymentMethodUtils. Home and
 * back both track a cancel event and end the flow.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.PaymentResultEvent;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Payment error screen
 */
public class PaymentFailureFragment extends DeliveryFragment {

    // region Views

    private Spinner mPaymentMethodsSpinner;
    private View mTryAgain;

    //endregion

    public static PaymentFailureFragment newInstance(Order order) {
        PaymentFailureFragment fragment = new PaymentFailureFragment();

        Bundle args = new Bundle();
        args.putSerializable("order", order);
        fragment.setArguments(args);

        return fragment;
    }

    // region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOrder = (Order) getArguments().getSerializable("order");

        // Runs in onCreate, so a failed-payment result is tracked each time the fragment is
        // created.
        trackEvent(new PaymentResultEvent(false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPaymentMethodsSpinner = view.findViewById(R.id.payment_methods);
        mTryAgain = view.findViewById(R.id.try_again);

        initViews(view);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_delivery_error_page";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_failure;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed here and handled like the home button, so the user leaves the flow
        // rather than returning to the failed payment step.
        cancelFailedOrder();
        return true;
    }
    // endregion

    //region Process

    protected void initViews(View view) {
        view.findViewById(R.id.go_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFailedOrder();
            }
        });

        // Without a phone number or product the order can't be sent again, so the retry controls
        // are hidden and only the home action remains.
        if (!isOrderCorrect(mOrder)) {
            mTryAgain.setVisibility(View.GONE);
            mPaymentMethodsSpinner.setVisibility(View.GONE);
            return;
        }

        final PaymentMethodDto[] allPaymentMethods = mOrder.getAllPaymentMethods();
        if (allPaymentMethods != null && allPaymentMethods.length > 0) {
            initTryAgainContainer(allPaymentMethods);
        } else {
            // Retry stays disabled until the methods arrive; if the call never succeeds it stays
            // disabled.
            mTryAgain.setEnabled(false);
            Singletons.getRestApi().getPaymentMethods(new FragmentResultListener<PaymentMethods>(this) {
                @Override
                public void onSuccess(PaymentMethods paymentMethods) {
                    if (!isAdded()) return;

                    mTryAgain.setEnabled(true);
                    initTryAgainContainer(paymentMethods.getMethods());
                }
            });
        }
    }

    private boolean isOrderCorrect(Order order) {
        return order.getPhoneNumber() != null && order.getProduct() != null;
    }

    protected void initTryAgainContainer(final PaymentMethodDto[] methods) {
        PaymentMethodsAdapter adapter = new PaymentMethodsAdapter(getActivity(), methods);
        mPaymentMethodsSpinner.setAdapter(adapter);

        // The spinner starts on the order's current method, matched by name, and falls back to the
        // first entry; with methods A, B, C and an order paid by B, index 1 is selected.
        int initialMethodNumber = 0;
        PaymentMethodDto orderPaymentMethod = mOrder.getPaymentMethod();
        if (orderPaymentMethod != null) {
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(mOrder.getPaymentMethod().getName())) {
                    initialMethodNumber = i;
                    break;
                }
            }
        }

        mPaymentMethodsSpinner.setSelection(initialMethodNumber);

        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int selectedItemPosition = mPaymentMethodsSpinner.getSelectedItemPosition();

                // The adapter is built from the same methods array, so the spinner position
                // indexes that array directly.
                PaymentMethodDto selectedMethod = methods[selectedItemPosition];
                mOrder.setPaymentMethod(selectedMethod);
                trackEvent("try_again_failed_order");

                // The same order, now carrying the newly chosen method, is handed on to continue
                // the payment flow from this fragment.
                PaymentMethodUtils.paymentMethodSelected(PaymentFailureFragment.this, mOrder);
            }
        });
    }

    protected void cancelFailedOrder() {
        trackEvent("cancel_failed_order");
        finishPaymentFlow();
    }

    //endregion
}
