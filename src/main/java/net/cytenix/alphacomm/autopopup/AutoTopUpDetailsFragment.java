/*
 * Shows one auto top-up's number, payment method, charge amount and the conditions that trigger
 * it, with actions that depend on delivery mode. The AutoTopUp and the mode flag travel in the
 * fragment arguments and are read in onCreate before initViews uses them. In normal mode the user
 * can delete the top-up after confirming, or open AutoTopUpFragment to edit it. In delivery mode
 * deletion is hidden, and both the submit button and the back press pop back to
 * AutoTopUpListFragment.
 */
package net.cytenix.alphacomm.autopopup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.ValuesFormatter;

/**
 * This screen provide possibilities to delete selected autopopup
 */
public class AutoTopUpDetailsFragment extends BaseFragment {

    private AutoTopUp mAutoTopUp;

    private boolean mDeliveryMode;

    public static AutoTopUpDetailsFragment newInstance(AutoTopUp autoTopUp) {
        // Defaults to normal mode, where the remove button is shown and submit opens the editor.
        return newInstance(autoTopUp, false);
    }

    public static AutoTopUpDetailsFragment newInstance(AutoTopUp autoTopUp, boolean deliveryMode) {
        AutoTopUpDetailsFragment fragment = new AutoTopUpDetailsFragment();
        Bundle arguments = new Bundle();
        // The "auto_popup" and "delivery_mode" keys must match the ones read in onCreate.
        arguments.putSerializable("auto_popup", autoTopUp);
        arguments.putBoolean("delivery_mode", deliveryMode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_autotopup_details;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_auto_topup_details";
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.auto_topup_details);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments here ensures mAutoTopUp is set before onViewCreated calls
        // initViews.
        mAutoTopUp = (AutoTopUp) getArguments().getSerializable("auto_popup");
        mDeliveryMode = getArguments().getBoolean("delivery_mode");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public boolean onBackPressed() {
        // In delivery mode the back press is consumed and returns to the list instead of the
        // previous screen.
        if (mDeliveryMode) {
            finishAutoTopupFlow();
            return true;
        }
        return super.onBackPressed();
    }

    private void initViews(View view) {
        TextView phoneNumber = view.findViewById(R.id.phone_number);
        phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(phoneNumber));
        phoneNumber.setText(mAutoTopUp.getMsisdn());

        // With an empty payment, the name view keeps whatever text its layout defines.
        if (!TextUtils.isEmpty(mAutoTopUp.getPayment())) {
            String paymentMethod = PaymentMethodUtils.getPaymentMethodTitle(getActivity(), mAutoTopUp.getPayment());
            TextView paymentMethodName = view.findViewById(R.id.payment_method_name);
            paymentMethodName.setText(paymentMethod);
        }

        // The price is formatted as money and inserted into the charge message.
        String amount = ValuesFormatter.formatMoneyInt(getActivity(), mAutoTopUp.getPrice()).toString();
        ((TextView) view.findViewById(R.id.amount_text)).setText(getString(R.string.frm_when_we_will_charge_your_credit, amount));

        View remove = view.findViewById(R.id.remove);
        if (mDeliveryMode) {
            remove.setVisibility(View.GONE);
        } else {
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialogs.showOkCancelDialog(getActivity(), R.string.delete_autotopup_title, R.string.delete_autotopup_message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only runs after the user confirms the dialog; the number identifies
                            // the top-up, and the outcome goes to mAutoPopupDeleteListener.
                            executeRequest().deleteAutoTopUp(mAutoTopUp.getMsisdn(), mAutoPopupDeleteListener);
                        }
                    });
                }
            });
        }

        Button submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDeliveryMode) {
                    finishAutoTopupFlow();
                } else {
                    AutoTopUpFragment fragment = AutoTopUpFragment.newInstance(mAutoTopUp);
                    // Hands the same AutoTopUp to the editor screen.
                    showFragmentIfPossible(fragment);
                }
            }
        });
        // The label matches the click behaviour above: go home in delivery mode, otherwise edit.
        submit.setText(mDeliveryMode ? R.string.go_to_home : R.string.edit);

        initChargeConditionsView(view);
    }

    protected void finishAutoTopupFlow() {
        // The fragment may already be detached, for example after a late back press, so nothing is
        // popped then.
        if (!isAdded()) {
            return;
        }

        // Targets the back-stack entry named after AutoTopUpListFragment's simple name, so that
        // list must have been added under this name.
        popBackStackIfPossible(AutoTopUpListFragment.class.getSimpleName());
    }

    /**
     * A network response can arrive after the fragment is gone, so onSuccess checks isAdded before
     * showing the toast and popping one level.
     */
    private ResultListener<WrappedResultDto<Boolean>> mAutoPopupDeleteListener = new FragmentResultListener<WrappedResultDto<Boolean>>(AutoTopUpDetailsFragment.this) {

        @Override
        public void onSuccess(WrappedResultDto<Boolean> response) {
            if (!isAdded()) {
                return;
            }
            Dialogs.showToast(getActivity(), R.string.autotopup_deleted);
            popBackStackIfPossible();
        }

    };

    private void initChargeConditionsView(View view) {

        // Each condition checks events for null on its own, so a missing events object hides all
        // three condition rows.
        boolean isLowBalanceEnabled = mAutoTopUp.getEvents() != null && mAutoTopUp.getEvents().isLowBalance();

        View lowBalanceContainer = view.findViewById(R.id.once_the_credit_less_than_container);
        lowBalanceContainer.setVisibility(isLowBalanceEnabled ? View.VISIBLE : View.GONE);
        if (isLowBalanceEnabled) {
            // The threshold shown is the fixed value 5 formatted as money, not a value read from
            // the AutoTopUp.
            final String fromString = getString(R.string.frm_once_the_credit_less_than, ValuesFormatter.formatMoneyInt(getActivity(), 5));
            ((TextView) view.findViewById(R.id.once_the_credit_less_than)).setText(fromString);
        }

        boolean isMrcChargingEnabled = mAutoTopUp.getEvents() != null && mAutoTopUp.getEvents().isMrcCharging();

        View mrcChargingContainer = view.findViewById(R.id.when_plan_is_due_container);
        mrcChargingContainer.setVisibility(isMrcChargingEnabled ? View.VISIBLE : View.GONE);

        // The calendar condition needs events, calendar and options all non-null and options
        // enabled; any missing level hides the day-of-month row.
        boolean isCalendarEnabled = mAutoTopUp.getEvents() != null && mAutoTopUp.getEvents().getCalendar() != null
                && mAutoTopUp.getEvents().getCalendar().getOptions() != null
                && mAutoTopUp.getEvents().getCalendar().getOptions().isEnabled();

        View calendarContainer = view.findViewById(R.id.day_of_month_container);
        calendarContainer.setVisibility(isCalendarEnabled ? View.VISIBLE : View.GONE);
        if (isCalendarEnabled) {
            // The day of month from the options fills the message, and the same chain was already
            // checked for null above.
            final String fromString = getString(R.string.frm_on_day_of_month, mAutoTopUp.getEvents().getCalendar().getOptions().getDom());
            ((TextView) view.findViewById(R.id.day_of_month)).setText(fromString);
        }

    }

}
