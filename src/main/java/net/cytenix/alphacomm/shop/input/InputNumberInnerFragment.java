package net.cytenix.alphacomm.shop.input;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

/**
 * Phone number input embedded in other screens (by the id input_number). It holds the number and,
 * unless turned off, a second field that must repeat it. Being only a part of a screen, it is a
 * plain Fragment: it sets no title and tracks no screen.
 */
public class InputNumberInnerFragment extends Fragment {

    //region Params

    private EditText mPhoneNumber;
    private EditText mPhoneNumberConfirmation;

    /**
     * The settings are kept here as well, so calls made before the views exist still apply.
     */
    private boolean mHasPhoneConfirmation = true;
    private boolean mInputEnabled = true;

    private OnDataChangedListener mOnDataChangeListener;

    //endregion

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_input_number_inner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPhoneNumber = view.findViewById(R.id.input_phone_number);
        mPhoneNumberConfirmation = view.findViewById(R.id.input_phone_number_confirmation);

        // Any edit clears the shown errors and lets the host re-check its own state.
        TextWatcherStub dataChangeWatcher = new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                mPhoneNumber.setError(null);
                mPhoneNumberConfirmation.setError(null);
                notifyDataChanged();
            }
        };
        mPhoneNumber.addTextChangedListener(dataChangeWatcher);
        mPhoneNumberConfirmation.addTextChangedListener(dataChangeWatcher);

        updateViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mPhoneNumber = null;
        mPhoneNumberConfirmation = null;
    }

    //endregion

    //region Public API

    /**
     * With confirmation the number counts only when both fields hold the same valid number.
     */
    public void setHasPhoneConfirmation(boolean hasPhoneConfirmation) {
        mHasPhoneConfirmation = hasPhoneConfirmation;
        updateViews();
    }

    public void setOnDataChangeListener(OnDataChangedListener listener) {
        mOnDataChangeListener = listener;
    }

    /**
     * Returns the number in international form (e.g. "+491701234567"), or null when it is not a
     * valid mobile number or the confirmation differs. With showErrors the wrong field shows why.
     */
    public String validatePhoneNumber(boolean showErrors) {
        if (mPhoneNumber == null) {
            return null;
        }

        String phoneNumber = ValuesValidator.validateMobilePhone(mPhoneNumber.getText().toString());
        if (phoneNumber == null) {
            if (showErrors) {
                mPhoneNumber.setError(getString(R.string.incorrect_phone, "DE"));
            }
            return null;
        }

        // Both fields are compared after normalising, so "0170 1234567" confirms "+491701234567".
        if (mHasPhoneConfirmation) {
            String confirmation = ValuesValidator.validateMobilePhone(mPhoneNumberConfirmation.getText().toString());
            if (!phoneNumber.equals(confirmation)) {
                if (showErrors) {
                    mPhoneNumberConfirmation.setError(getString(R.string.input_number_mismatch));
                }
                return null;
            }
        }

        return phoneNumber;
    }

    /**
     * Silent check, for enabling buttons while typing.
     */
    public boolean isPhoneNumberValid() {
        return validatePhoneNumber(false) != null;
    }

    public void disableInput() {
        mInputEnabled = false;
        updateViews();
    }

    /**
     * Fills in a number known to be valid, in both fields, so it passes the confirmation.
     */
    public void setValidNumber(String phoneNumber) {
        if (mPhoneNumber == null) {
            return;
        }

        mPhoneNumber.setText(phoneNumber);
        mPhoneNumberConfirmation.setText(phoneNumber);
    }

    //endregion

    //region Process

    private void updateViews() {
        if (mPhoneNumber == null) {
            return;
        }

        mPhoneNumberConfirmation.setVisibility(mHasPhoneConfirmation ? View.VISIBLE : View.GONE);
        mPhoneNumber.setEnabled(mInputEnabled);
        mPhoneNumberConfirmation.setEnabled(mInputEnabled);
    }

    protected void notifyDataChanged() {
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onDataChanged();
        }
    }

    //endregion
}
