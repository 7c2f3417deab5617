/*
 * Lets the user pick a payment method for an automatic top-up and then submits that top-up. The
 * top-up arrives through the arguments. Once the view exists, the payment methods are requested
 * from the server, and the list is shown when they arrive. A tap on a method stores its name in
 * the top-up. It then has the user pick or create an account for that method, puts the returned id
 * into the top-up's options and submits it. A successful submit opens the details screen. A failed
 * load shows the error view, whose try-again button repeats the request.
 */
package net.cytenix.alphacomm.autopopup;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.dto.AutopopupOptionsDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.settings.payment.OnCreditCardSelectedListener;
import net.cytenix.alphacomm.settings.payment.OnPayPalSelectedListener;
import net.cytenix.alphacomm.settings.payment.OnSepaSelectedListener;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsUtils;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsAdapter;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.view.NoInternetView;

public class AutoTopUpPaymentChooserFragment extends BaseFragment {

    /**
     * Top-up passed in through newInstance. The click handling writes the chosen payment name and
     * options into this same object before createAutoTopUp sends it.
     */
    private AutoTopUp mAutoTopUp;

    private ListView mPaymentMethodsListView;
    private NoInternetView mNoInternetView;

    /**
     * Holds the array from the last successful load. List positions index into it because the
     * adapter is built from this same array. It stays null until the first load succeeds.
     */
    private PaymentMethodDto[] mPaymentMethods;

    /**
     * Stores the top-up under the "auto_popup" key, which onCreate reads back. The key strings in
     * both places must match.
     */
    public static AutoTopUpPaymentChooserFragment newInstance(AutoTopUp autoTopUp) {
        AutoTopUpPaymentChooserFragment fragment = new AutoTopUpPaymentChooserFragment();
        Bundle args = new Bundle();
        args.putSerializable("auto_popup", autoTopUp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_methods;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAutoTopUp = (AutoTopUp) getArguments().getSerializable("auto_popup");
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment_methods);
    }

    /**
     * Puts the error view into its loading state and asks for the methods. The reply arrives in
     * mPaymentMethodsListener. This runs on view creation and again from the try-again button, so
     * mNoInternetView must already be bound.
     */
    protected void loadScreenData() {
        mNoInternetView.onDataLoadingStarted();

        executeRequest().getAutoTopUpPaymentMethods(mPaymentMethodsListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPaymentMethodsListView = view.findViewById(android.R.id.list);
        mNoInternetView = view.findViewById(R.id.no_internet_container);
        // The views must be bound and set up before loadScreenData, which uses mNoInternetView
        // right away.
        initViews();

        loadScreenData();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_auto_topup_payment_method_choose";
    }

    /**
     * Sends the filled-in top-up. The Boolean in the response is not read: any success opens the
     * details screen for the same top-up with the flag true. Failures go to
     * FragmentResultListener's own handling.
     */
    protected void createAutoTopUp() {
        executeRequest().createAutoTopUp(mAutoTopUp,
                new FragmentResultListener<WrappedResultDto<Boolean>>(this) {
                    @Override
                    public void onSuccess(WrappedResultDto<Boolean> response) {
                        // The reply can arrive after the fragment has been detached, and then no
                        // navigation happens.
                        if (isAdded()) {
                            AutoTopUpDetailsFragment fragment = AutoTopUpDetailsFragment.newInstance(
                                    mAutoTopUp,
                                    true);
                            showFragmentIfPossible(fragment);
                        }
                    }
                });
    }

    private void initViews() {
        // The list stays hidden until methods are loaded, so no row can be tapped before
        // mPaymentMethods is filled.
        mPaymentMethodsListView.setVisibility(View.GONE);
        mPaymentMethodsListView.setOnItemClickListener(mOnPaymentMethodClickListener);

        mNoInternetView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenData();
            }
        });
    }

    protected void showPaymentMethodsAdapter(PaymentMethodDto[] methods) {
        mPaymentMethodsListView.setVisibility(View.VISIBLE);
        PaymentMethodsAdapter paymentMethodsAdapter = new PaymentMethodsAdapter(getActivity(),
                methods);
        mPaymentMethodsListView.setAdapter(paymentMethodsAdapter);
    }

    private AdapterView.OnItemClickListener mOnPaymentMethodClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while isLoading() reports true.
            if (isLoading()) {
                return;
            }
            PaymentMethodDto paymentMethodDto = mPaymentMethods[position];

            // The name is set before the account flow starts, so mAutoTopUp already carries it
            // when a selection callback submits the top-up.
            mAutoTopUp.setPayment(paymentMethodDto.getName());

            // The three credit card names share one branch. Each branch gets a stored or new
            // account id for its method, wraps it in AutopopupOptionsDto and submits. Any other
            // name throws, so a method the server adds needs its own case here.
            switch (paymentMethodDto.getName()) {
                case PaymentMethodUtils.CREDITCARD:
                case PaymentMethodUtils.CREDITCARD_CS2:
                case PaymentMethodUtils.CREDITCARD_DE:
                    PaymentSettingsUtils.getOrCreateCreditCard(AutoTopUpPaymentChooserFragment.this,
                            new OnCreditCardSelectedListener() {
                                @Override
                                public void onSelected(long creditCardInfoId) {
                                    // The selection can finish after the activity has begun
                                    // finishing, and then nothing is submitted.
                                    if (isActivityFinishing()) {
                                        return;
                                    }
                                    AutopopupOptionsDto options = new AutopopupOptionsDto(
                                            creditCardInfoId);
                                    mAutoTopUp.setOptions(options);
                                    createAutoTopUp();
                                }
                            });
                    break;
                case PaymentMethodUtils.PAYPAL:
                    PaymentSettingsUtils.getOrCreatePayPal(AutoTopUpPaymentChooserFragment.this,
                            new OnPayPalSelectedListener() {
                                @Override
                                public void onSelected(long paypalInfoId) {
                                    if (isActivityFinishing()) {
                                        return;
                                    }
                                    AutopopupOptionsDto options = new AutopopupOptionsDto(
                                            paypalInfoId);
                                    mAutoTopUp.setOptions(options);
                                    createAutoTopUp();
                                }
                            });
                    break;
                case PaymentMethodUtils.SEPA:
                    PaymentSettingsUtils.getOrCreateSepa(AutoTopUpPaymentChooserFragment.this,
                            new OnSepaSelectedListener() {
                                @Override
                                public void onSelected(long sepaInfoId) {
                                    if (isActivityFinishing()) {
                                        return;
                                    }
                                    AutopopupOptionsDto options = new AutopopupOptionsDto(
                                            sepaInfoId);
                                    mAutoTopUp.setOptions(options);
                                    createAutoTopUp();
                                }
                            });
                    break;
                default:
                    throw new IllegalStateException("Non existing payment method selected");
            }
        }
    };

    /**
     * Created together with the fragment, so it exists before loadScreenData first runs. On
     * success it keeps the array for tap lookups and fills the list.
     */
    private ResultListener<PaymentMethods> mPaymentMethodsListener = new FragmentResultListener
            <PaymentMethods>(this) {
        @Override
        public void onSuccess(PaymentMethods methods) {
            if (!isAdded()) {
                return;
            }
            mPaymentMethods = methods.getMethods();
            showPaymentMethodsAdapter(mPaymentMethods);
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            if (!isAdded()) {
                return;
            }
            // The base failure handling runs first, then the error view shows the failure so the
            // user can retry.
            super.onFailure(errorInfo);
            mNoInternetView.onDataLoadingFailed(errorInfo);
        }
    };
}
