/*
 * Runs a manual top-up screen where the user enters a voucher code and, through an embedded child
 * fragment, a phone number. The code's text watcher and the child's data-change listener both call
 * the same validity check, which enables the top-up button only for a 13-character trimmed code
 * and a non-empty validated number. Pressing the button shows the activity's loading state and
 * sends both values through checkoutVoucher, then shows the result in a dialog. While resumed, the
 * window resizes for the keyboard, and it switches back to panning on pause.
 */
package net.cytenix.alphacomm.manualtopup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import net.cytenix.alphacomm.MainActivity;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.VoucherDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.shop.input.InputNumberInnerFragment;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.UiUtils;

public class InputCodeFragment extends BaseFragment {

    EditText mInputCode;
    Button mPerformTopUpButton;
    Button mBackButton;
    InputNumberInnerFragment mInputNumberFragment;

    public static InputCodeFragment newInstance() {
        return new InputCodeFragment();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.scan_code);
    }

    @Override
    public int getLayoutId() {
        return R.layout.f_input_code;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInputCode = view.findViewById(R.id.input_code);
        mInputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableViews(isDataValid());
            }
        });

        // The child fragment is declared in this layout under input_number, and the cast requires
        // it to be an InputNumberInnerFragment.
        mInputNumberFragment = (InputNumberInnerFragment) getChildFragmentManager().findFragmentById(R.id.input_number);
        mInputNumberFragment.setHasPhoneConfirmation(false);
        mInputNumberFragment.setOnDataChangeListener(new OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                enableViews(isDataValid());
            }
        });

        mPerformTopUpButton = view.findViewById(R.id.perform_topup_button);
        mPerformTopUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideKeyboard(getActivity());
                ((MainActivity) getActivity()).startLoading();
                final String voucher = mInputCode.getText().toString().trim();
                // Same call as in isDataValid, which treats an empty or null result as an invalid
                // number.
                final String phoneNumber = mInputNumberFragment.validatePhoneNumber(false);
                Singletons.getRestApi().checkoutVoucher(
                        phoneNumber,
                        voucher,
                        new FragmentResultListener<VoucherDto>(InputCodeFragment.this) {
                    @Override
                    public void onSuccess(final VoucherDto voucherDto) {
                        // If the activity is finishing, this returns before showing the dialog or
                        // calling stopLoading.
                        if (isActivityFinishing()) {
                            return;
                        }

                        // getResultMessage supplies a string resource id, which getString resolves
                        // to the text shown to the user.
                        String message = getString(voucherDto.getResultMessage());

                        Dialogs.showOkDialog(getActivity(), "", message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The screen closes only on a successful transaction; on failure
                                // it stays open with the entered data.
                                if (voucherDto.isTransactionSuccessful()) {
                                    popBackStackIfPossible();
                                }
                            }
                        });

                        ((MainActivity) getActivity()).stopLoading();
                    }
                });
            }
        });

        mBackButton = view.findViewById(R.id.back_to_home);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStackIfPossible();
            }
        });

        // The button starts disabled until an edit or a data change from the number field reports
        // valid input.
        enableViews(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // SOFT_INPUT_ADJUST_RESIZE shrinks the layout above the keyboard on this screen; onPause
        // switches the shared activity window back to ADJUST_PAN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void enableViews(boolean enabled) {
        mPerformTopUpButton.setEnabled(enabled);
    }

    private boolean isDataValid() {
        final String voucher = mInputCode.getText().toString().trim();
        final String phoneNumber = mInputNumberFragment.validatePhoneNumber(false);

        // Example: " 1234567890123 " trims to 13 characters and passes if the number is non-empty,
        // while a 12-character code fails.
        return !TextUtils.isEmpty(voucher) && !TextUtils.isEmpty(phoneNumber) && (voucher.length() == 13);
    }

    // disable this screen analytics
    @Override
    protected String getAnalyticsScreenName() {
        // Returning null turns off screen analytics for this fragment.
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
