package net.cytenix.alphacomm.shop.input;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.ValuesFormatter;

/**
 * The shop's number screen: asks for the phone number to top up when the chosen product requires
 * one, then goes on to the payment methods with the number on the order.
 */
public class InputNumberFragment extends BaseFragment {

    //region Params

    private Order mOrder;

    private InputNumberInnerFragment mInputNumberFragment;
    private Button mNext;

    //endregion

    //region Factory methods

    public static InputNumberFragment newInstance(Order order) {
        InputNumberFragment fragment = new InputNumberFragment();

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
        return R.layout.f_input_number;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.input_number_title);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_input_number";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.title)).setText(mOrder.getProduct().getTitle());
        ((TextView) view.findViewById(R.id.product_price)).setText(
                ValuesFormatter.formatMoney(getActivity(), mOrder.getProduct().getPrice()));

        // Declared in this fragment's layout, so it is found through the child manager.
        mInputNumberFragment = (InputNumberInnerFragment) getChildFragmentManager().findFragmentById(R.id.input_number);
        mInputNumberFragment.setOnDataChangeListener(new OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                updateNextButton();
            }
        });

        mNext = view.findViewById(R.id.next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });

        // A number entered before (e.g. when coming back from the payment methods) is shown again.
        if (mOrder.getPhoneNumber() != null) {
            mInputNumberFragment.setValidNumber(mOrder.getPhoneNumber());
        }

        updateNextButton();
    }

    //endregion

    //region Process

    protected void onNextPressed() {
        String phoneNumber = mInputNumberFragment.validatePhoneNumber(true);
        if (phoneNumber == null) {
            return;
        }

        UiUtils.hideKeyboard(getActivity());
        mOrder.setPhoneNumber(phoneNumber);
        navigateToPaymentMethods(mOrder);
    }

    private void updateNextButton() {
        mNext.setEnabled(mInputNumberFragment.isPhoneNumberValid());
    }

    //endregion
}
