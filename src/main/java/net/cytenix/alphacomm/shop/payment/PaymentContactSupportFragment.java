/*
 * Shows the delivery screen offered when the user should contact support, with one action that
 * returns home and one that opens the customer service web page. The Order is passed through the
 * arguments and stored in the inherited mOrder field. The home button and the back button both end
 * the flow through finishPaymentFlow from DeliveryFragment.
 */
package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.utils.Constants;

public class PaymentContactSupportFragment extends DeliveryFragment {

    //region View holders

    private View mContactSupport;
    private View mHome;

    //endregion

    //region Factory methods

    public static PaymentContactSupportFragment getInstance(Order order) {
        PaymentContactSupportFragment fragment = new PaymentContactSupportFragment();

        Bundle args = new Bundle();
        args.putSerializable("order", order);
        fragment.setArguments(args);

        return fragment;
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mOrder is declared in DeliveryFragment and left to subclasses to fill, so it is set here
        // from the argument written by getInstance.
        mOrder = (Order) getArguments().getSerializable("order");
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_delivery_contact_support_page";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_contact_support;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHome = view.findViewById(R.id.go_to_home);
        mContactSupport = view.findViewById(R.id.contact_support);

        initViews();
    }

    private void initViews() {
        mHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishPaymentFlow does nothing when the fragment is not added; otherwise it
                // clears the back stack.
                finishPaymentFlow();
            }
        });

        mContactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page opens in-app in a WebViewFragment, titled with the customer service
                // string.
                WebViewFragment fragment = new WebViewFragment.Builder("https://app.example/" + Constants.CUSTOMER_SERVICE_URL)
                        .title(getString(R.string.customer_service))
                        .noHistory()
                        .build();
                showFragmentIfPossible(fragment);
            }
        });
    }

    //endregion
}
