package net.cytenix.alphacomm.shop.payment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldsIds;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Form for the data a payment method needs before the order can be created. Only the fields the
 * backend asked for are shown; once all of them are valid their values become the order's
 * payment parameters and the order overview opens.
 */
public class PaymentMethodFieldsFragment extends BaseFragment {

    private Order mOrder;
    private String[] mFieldIds;
    private BankDto[] mBanks;

    private final List<FieldInfo<? extends View>> mFields = new ArrayList<>();

    /**
     * @param fields ids of the fields to ask for, see {@link FieldsIds}
     * @param banks  banks for the bank field, or null when none is asked for
     */
    public static PaymentMethodFieldsFragment newInstance(Order order, String[] fields, BankDto[] banks) {
        PaymentMethodFieldsFragment fragment = new PaymentMethodFieldsFragment();
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        args.putStringArray("fields", fields);
        args.putParcelableArray("banks", banks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mOrder = (Order) args.getSerializable("order");
        mFieldIds = args.getStringArray("fields");
        mBanks = Utils.readParcelableArray(args, "banks", BankDto[].class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_method_fields;
    }

    @Override
    protected String getActionBarTitle() {
        return PaymentMethodUtils.getPaymentMethodTitle(getActivity(), mOrder.getPaymentMethod());
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_payment_method_fields";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initCountries((Spinner) view.findViewById(R.id.country));

        // Every view starts hidden; creating a field shows its view. Ids without a form control
        // (e.g. aliasId) give no field and are not asked for.
        mFields.clear();
        for (String fieldId : mFieldIds) {
            FieldInfo<? extends View> field = FieldsIds.createPaymentMethodField(fieldId,
                    (ViewGroup) view, mBanks, mOrder);
            if (field != null) {
                mFields.add(field);
            }
        }

        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitPressed();
            }
        });
    }

    /**
     * Fills the country spinner, starting at the app's country. The adapter's check mark follows
     * the spinner's choice.
     */
    private void initCountries(Spinner countries) {
        final CountriesAdapter adapter = new CountriesAdapter(getActivity(), BuildConfig.APP_LOCALE,
                BuildConfig.APP_LOCALE);
        countries.setAdapter(adapter);
        countries.setSelection(adapter.getSelectedIndex());
        countries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Every field is checked, so all invalid ones show their errors; focus goes to the first.
     */
    protected void onSubmitPressed() {
        Map<String, String> paymentParams = new HashMap<>();
        View firstInvalidField = null;
        for (FieldInfo<? extends View> field : mFields) {
            if (!field.writeValue(paymentParams) && firstInvalidField == null) {
                firstInvalidField = field.getView();
            }
        }

        if (firstInvalidField != null) {
            firstInvalidField.requestFocus();
            return;
        }

        UiUtils.hideKeyboard(getActivity());
        mOrder.setPaymentMethodParams(paymentParams);
        showFragmentIfPossible(OrderDetailsFragment.newInstance(mOrder));
    }
}
