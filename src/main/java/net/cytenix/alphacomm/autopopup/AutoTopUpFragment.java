/*
 * Lets the user create or edit an automatic top-up made of a phone number, an amount and at least
 * one trigger event: low credit, plan due, or a chosen day of the month. The AutoTopUp passed to
 * newInstance sets the mode. Without one, submit builds a new AutoTopUp and opens the payment
 * chooser. With one, the number and amount are prefilled and locked, and submit sends an update
 * request whose success closes the back stack. Every input listener and onResume call
 * updateSubmitButton, so submit stays enabled only while number, amount and an event are all
 * valid.
 */
package net.cytenix.alphacomm.autopopup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.AutopopupEventsDto;
import net.cytenix.alphacomm.network.dto.CalendarDto;
import net.cytenix.alphacomm.network.dto.CalendarOptionsDto;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.shop.input.InputNumberInnerFragment;
import net.cytenix.alphacomm.shop.product.CategoryView;
import net.cytenix.alphacomm.utils.MimicsClickListener;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.view.NoInternetView;

public class AutoTopUpFragment extends BaseFragment
{
    /**
     * The item being edited, read from the arguments in onCreate; null means create mode (see
     * isEditMode). In edit mode submit overwrites its fields through fill before sending the
     * update.
     */
    private AutoTopUp mAutoTopUp;
    /**
     * Providers from the last successful getProviders response; initProductPanel uses only the
     * first category of the first provider.
     */
    private ProviderDto[] mProviders;

    // @formatter:off
    private NoInternetView mTryAgainView;
    private CategoryView  mCategoryView;

    private InputNumberInnerFragment mInputNumberFragment;

    private CheckBox mPlanIsDueCheckBox;
    private CheckBox mDayOfMonthCheckBox;
    private CheckBox mCreditLessCheckBox;
    private Spinner  mDayOfMonthSpinner;

    private Button   mSubmit;
    // @formatter:on

    private FragmentResultListener<WrappedResultDto<Boolean>> mUpdateResultListener = new FragmentResultListener<WrappedResultDto<Boolean>>(this)
    {
        // On a successful update, shows a toast and pops the back stack; the isAdded check skips
        // all UI work if the response arrives after the fragment was detached.
        @Override
        public void onSuccess(WrappedResultDto<Boolean> result)
        {
            if (!isAdded())
            {
                return;
            }

            Dialogs.showToast(getActivity(),
                R.string.auto_top_up_item_updated);

            clearBackStackIfPossible();
        }
    };

    public static AutoTopUpFragment newInstance()
    {
        // A null argument puts the fragment in create mode.
        return newInstance(null);
    }

    public static AutoTopUpFragment newInstance(AutoTopUp autoTopUp)
    {
        AutoTopUpFragment fragment = new AutoTopUpFragment();

        Bundle args = new Bundle();
        // The key must match the one read in onCreate; in create mode null is stored under it.
        args.putSerializable("auto_popup", autoTopUp);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getActionBarTitle()
    {
        return getString(R.string.auto_topup);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Relies on newInstance having set the arguments; a null value here selects create mode.
        mAutoTopUp = (AutoTopUp) args.getSerializable("auto_popup");
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mTryAgainView = view.findViewById(R.id.no_internet_container);

        mCreditLessCheckBox = view.findViewById(R.id.once_the_credit_less_than);
        mPlanIsDueCheckBox = view.findViewById(R.id.when_plan_is_due);
        mDayOfMonthCheckBox = view.findViewById(R.id.day_of_month);
        mDayOfMonthSpinner = view.findViewById(R.id.day_of_month_spinner);
        mSubmit = view.findViewById(R.id.submit);
        mCategoryView = view.findViewById(R.id.product_panel);
        // The number input is a child fragment declared in the layout, so it must be looked up
        // before initViews attaches its data-change listener.
        mInputNumberFragment = (InputNumberInnerFragment) getChildFragmentManager().findFragmentById(R.id.input_number);

        // Views must be bound first because initViews registers listeners on them and
        // loadScreenData uses mTryAgainView.
        initViews(view);
        loadScreenData(view);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Recomputed on resume so the button matches inputs that may have changed or been restored
        // while the screen was away.
        updateSubmitButton();
    }

    private void initViews(View view)
    {
        mTryAgainView.setOnTryAgainClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadScreenData(getView());
            }
        });

        mCategoryView.getCustomAmountView().hideDoneButton();

        TextView onceTheCreditIsLess = view.findViewById(R.id.once_the_credit_less_than_label);
        // Fills the money amount 5, formatted as an integer, into the low-credit label text.
        onceTheCreditIsLess.setText(getString(R.string.frm_once_the_credit_less_than,
            ValuesFormatter.formatMoneyInt(getActivity(), 5).toString()));
        onceTheCreditIsLess.setOnClickListener(new MimicsClickListener(mCreditLessCheckBox));
        view.findViewById(R.id.when_plan_is_due_label).setOnClickListener(new MimicsClickListener(mPlanIsDueCheckBox));

        view.findViewById(R.id.day_of_month_label_part_1).setOnClickListener(
            new MimicsClickListener(mDayOfMonthCheckBox));
        view.findViewById(R.id.day_of_month_label_part_2).setOnClickListener(
            new MimicsClickListener(mDayOfMonthCheckBox));
        // All three checkboxes end up calling updateSubmitButton, so checking or unchecking any of
        // them re-evaluates whether submit is allowed.
        mDayOfMonthCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateSubmitButton();
            }
        });

        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateSubmitButton();
            }
        };

        mPlanIsDueCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        mCreditLessCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        // Entries "1." to "28.", days that exist in every month; position p means day p + 1, which
        // validateEvents adds and the edit prefill subtracts.
        String[] values = new String[28];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = Integer.toString(i + 1) + ".";
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
            getActivity(), R.layout.i_spinner, values);
        adapter.setDropDownViewResource(R.layout.i_drop_down);
        mDayOfMonthSpinner.setAdapter(adapter);

        OnDataChangedListener dataChangedListener = new OnDataChangedListener()
        {
            @Override
            public void onDataChanged()
            {
                updateSubmitButton();
            }
        };
        // One listener is shared by the number input and the amount view, so an edit in either
        // re-evaluates the submit button.
        mInputNumberFragment.setOnDataChangeListener(dataChangedListener);
        mCategoryView.getCustomAmountView().setOnDataChangeListener(dataChangedListener);

        mSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSubmitPressed();
            }
        });

        // Edit mode locks the number and amount and prefills every control from the stored item.
        if (isEditMode() && mAutoTopUp != null)
        {
            mInputNumberFragment.disableInput();
            mCategoryView.getCustomAmountView().disableInput();

            TextView autoTopUpTitle = view.findViewById(R.id.auto_topup_title);
            autoTopUpTitle.setText(R.string.phone_number_for_recharging);

            TextView amount = view.findViewById(R.id.title);
            amount.setText(R.string.recharge_amount);

            // The payment row appears only when a payment method is stored; otherwise it keeps the
            // visibility set in the layout.
            if (!TextUtils.isEmpty(mAutoTopUp.getPayment()))
            {
                String paymentTitle = PaymentMethodUtils.getPaymentMethodTitle(getActivity(), mAutoTopUp.getPayment());

                view.findViewById(R.id.payment_method_container).setVisibility(View.VISIBLE);

                TextView paymentMethod = view.findViewById(R.id.payment_method_name);
                paymentMethod.setText(paymentTitle);
            }

            mInputNumberFragment.setValidNumber(mAutoTopUp.getMsisdn());
            // BigDecimal.equals also compares scale, so only a zero with scale 0 skips the
            // prefill; a price such as 0.00 is still set as the amount.
            if (!mAutoTopUp.getPrice().equals(BigDecimal.ZERO))
            {
                mCategoryView.getCustomAmountView().setAmount(mAutoTopUp.getPrice());
            }

            if (mAutoTopUp.getEvents() != null)
            {
                AutopopupEventsDto events = mAutoTopUp.getEvents();

                // setChecked fires the checked-change listeners registered above, so each call
                // also refreshes the submit button.
                mPlanIsDueCheckBox.setChecked(events.isMrcCharging());
                mCreditLessCheckBox.setChecked(events.isLowBalance());

                if (events.getCalendar() != null && events.getCalendar().getOptions() != null)
                {
                    mDayOfMonthCheckBox.setChecked(events.getCalendar().getOptions().isEnabled());
                    // The stored day is 1-based: day 15 selects position 14, whose label is "15.".
                    // A day of 0 or less leaves the spinner on its default first entry.
                    if (events.getCalendar().getOptions().getDom() > 0)
                    {
                        mDayOfMonthSpinner.setSelection(events.getCalendar().getOptions().getDom() - 1);
                    }
                }
            }

            mSubmit.setText(R.string.update);
        }
    }

    /**
     * All three validators run before the null check, so each one runs even when an earlier one
     * fails; a null from any of them blocks submission.
     */
    protected void onSubmitPressed()
    {
        String msisdn = mInputNumberFragment.validatePhoneNumber(true);
        BigDecimal amount = mCategoryView.getCustomAmountView().validate();

        AutopopupEventsDto events = validateEvents();

        if (amount != null && msisdn != null && events != null)
        {
            // In create mode payment is chosen on the next screen. In edit mode the existing item
            // is updated in place and sent directly.
            if (mAutoTopUp == null)
            {
                AutoTopUp autoTopUp = new AutoTopUp(msisdn, amount, events);
                showFragmentIfPossible(AutoTopUpPaymentChooserFragment.newInstance(autoTopUp));
            }
            else
            {
                mAutoTopUp.fill(msisdn, amount, events);

                executeRequest().updateAutoTopUp(mAutoTopUp, mUpdateResultListener);
            }
        }
    }

    /**
     * Returns null after showing a toast when no event is selected. The calendar options are
     * always built from the spinner even when the day checkbox is off: unchecked with position 4
     * gives CalendarOptionsDto(false, 5).
     */
    private AutopopupEventsDto validateEvents()
    {
        boolean isLowBalance = mCreditLessCheckBox.isChecked();
        boolean isMrc = mPlanIsDueCheckBox.isChecked();
        CalendarOptionsDto options =
            new CalendarOptionsDto(mDayOfMonthCheckBox.isChecked(), mDayOfMonthSpinner.getSelectedItemPosition() + 1);

        if (!isLowBalance && !isMrc && !options.isEnabled())
        {
            Dialogs.showToast(getActivity(), R.string.select_event_for_charging);
            return null;
        }

        return new AutopopupEventsDto(isLowBalance, isMrc, new CalendarDto(options));
    }

    private void loadScreenData(final View view)
    {
        // The content is shown before the request and hidden again in onProvidersLoadFailed, which
        // shows the try-again view above it instead.
        view.findViewById(R.id.content).setVisibility(View.VISIBLE);
        // Both callbacks below return early when the fragment is no longer added. Failures run the
        // base listener's handling first and then switch to the try-again view.
        mTryAgainView.onDataLoadingStarted();

        executeRequest().getProviders(new FragmentResultListener<ProviderDto[]>(this)
        {
            @Override
            public void onSuccess(ProviderDto[] result)
            {
                if (!isAdded())
                {
                    return;
                }

                mProviders = result;
                onProvidersLoaded();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo)
            {
                if (!isAdded())
                {
                    return;
                }

                super.onFailure(errorInfo);

                onProvidersLoadFailed(errorInfo);
            }
        });
    }

    protected void onProvidersLoaded()
    {
        // The view can already be destroyed while the fragment is still added, so both checks are
        // needed before touching getView().
        if (!isAdded() || getView() == null)
        {
            return;
        }

        initProductPanel(mProviders);
        getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    protected void onProvidersLoadFailed(ErrorInfo errorInfo)
    {
        if (!isAdded() || getView() == null)
        {
            return;
        }

        mTryAgainView.onDataLoadingFailed(errorInfo);
        getView().findViewById(R.id.content).setVisibility(View.GONE);
    }

    /**
     * In edit mode the product panel is hidden. In create mode it shows the first provider's first
     * category if one exists, and picking a product copies its price into the custom amount field.
     */
    private void initProductPanel(ProviderDto[] providers)
    {
        if (isEditMode())
        {
            mCategoryView.setVisibility(View.GONE);
        }
        else
        {
            // With no providers or no categories, no data is set, but the selection listener is
            // still attached.
            if (providers.length > 0 && providers[0].getCategories() != null && providers[0].getCategories().length > 0)
            {
                mCategoryView.setData(providers[0].getCategories()[0], providers[0], true);
            }

            mCategoryView.setOnProductSelectedListener(
                new CategoryView.OnProductSelectedListener()
                {
                    @Override
                    public void onProductSelected(ProductDto product, CategoryDto category, ProviderDto provider)
                    {
                        mCategoryView.getCustomAmountView().setAmount(product.getPrice());
                    }
                });
        }
    }

    private boolean isEditMode()
    {
        return mAutoTopUp != null;
    }

    protected void updateSubmitButton()
    {
        // Only reads the current state and shows no messages; the toasts come from the validators
        // in onSubmitPressed.
        boolean isPhoneNumberCorrect = mInputNumberFragment.isPhoneNumberValid();
        boolean isAmountCorrect = mCategoryView.getCustomAmountView().isAmountCorrect();
        boolean isCheckerChecked = mCreditLessCheckBox.isChecked() || mPlanIsDueCheckBox.isChecked() ||
            mDayOfMonthCheckBox.isChecked();

        mSubmit.setEnabled(isPhoneNumberCorrect && isAmountCorrect && isCheckerChecked);
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        // The same analytics name is reported in both create and edit mode.
        return "screen_auto_topup_create";
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.f_autotopup_create;
    }
}
