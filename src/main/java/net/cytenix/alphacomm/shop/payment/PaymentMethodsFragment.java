package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.view.NoInternetView;

/**
 * The shop's payment method chooser. The loaded methods are kept on the order, so later screens
 * (e.g. the payment failure screen) offer the same list; a chosen method goes on through
 * {@link PaymentMethodUtils#paymentMethodSelected(BaseFragment, Order)}.
 */
public class PaymentMethodsFragment extends BaseFragment {

    //region Params

    private Order mOrder;

    private ListView mPaymentMethodsListView;
    private NoInternetView mNoInternetView;

    //endregion

    //region Factory methods

    public static PaymentMethodsFragment newInstance(Order order) {
        PaymentMethodsFragment fragment = new PaymentMethodsFragment();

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

        mOrder = (Order) getArguments().getSerializable("order");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_methods;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment_methods);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_payment_methods";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPaymentMethodsListView = view.findViewById(android.R.id.list);
        mNoInternetView = view.findViewById(R.id.no_internet_container);

        initViews();

        // Methods already on the order (e.g. when coming back to this screen) are shown without a
        // new request.
        PaymentMethodDto[] paymentMethods = mOrder.getAllPaymentMethods();
        if (paymentMethods != null && paymentMethods.length > 0) {
            showPaymentMethods(paymentMethods);
        } else {
            loadScreenData();
        }
    }

    //endregion

    //region Process

    private void initViews() {
        // Stays hidden until the methods arrive.
        mPaymentMethodsListView.setVisibility(View.GONE);
        mPaymentMethodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap while the first choice is still loading is ignored.
                if (isLoading()) {
                    return;
                }

                mOrder.setPaymentMethod(mOrder.getAllPaymentMethods()[position]);
                PaymentMethodUtils.paymentMethodSelected(PaymentMethodsFragment.this, mOrder);
            }
        });

        mNoInternetView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenData();
            }
        });
    }

    protected void loadScreenData() {
        mNoInternetView.onDataLoadingStarted();

        executeRequest().getPaymentMethods(mPaymentMethodsListener);
    }

    /**
     * The list rows line up with the order's methods, as the adapter is built from the same array.
     */
    protected void showPaymentMethods(PaymentMethodDto[] methods) {
        mOrder.setAllPaymentMethods(methods);

        mPaymentMethodsListView.setVisibility(View.VISIBLE);
        mPaymentMethodsListView.setAdapter(new PaymentMethodsAdapter(getActivity(), methods));
    }

    //endregion

    //region Callbacks

    private ResultListener<PaymentMethods> mPaymentMethodsListener = new FragmentResultListener<PaymentMethods>(this) {
        @Override
        public void onSuccess(PaymentMethods paymentMethods) {
            if (!isAdded()) {
                return;
            }

            showPaymentMethods(paymentMethods.getMethods());
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            if (!isAdded()) {
                return;
            }

            super.onFailure(errorInfo);
            mNoInternetView.onDataLoadingFailed(errorInfo);
        }
    };

    //endregion
}
