/*
 * Lets the user change a password through three fields (current, new and confirmation). Text
 * watchers call updateSubmitButton on each edit, so the submit control is enabled only while all
 * three checks pass. Both the submit click and the keyboard Done action on the confirmation field
 * go through onSubmitPressed. That method runs validate, which sets inline errors, and only when
 * it passes sends executeRequest().changePassword with the current and new values. On success the
 * screen tracks an event, shows a toast and pops itself off the back stack.
 */
package net.cytenix.alphacomm.settings;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class ChangePasswordFragment extends BaseFragment {

    private EditText mPassword;
    private EditText mNewPassword;
    private EditText mConfirmNewPassword;

    private View mSubmit;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_change_password;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.change_password);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPassword = view.findViewById(R.id.password);
        mNewPassword = view.findViewById(R.id.new_password);
        mConfirmNewPassword = view.findViewById(R.id.new_password_confirm);
        mSubmit = view.findViewById(R.id.submit);
        initViews();
        // Sets the initial enabled state from whatever the fields hold at creation, since the
        // watchers only fire on later edits.
        updateSubmitButton();
    }

    private void initViews() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitPressed();
            }
        });

        // One watcher is shared by the current-password and confirmation fields; the new-password
        // field gets its own below because it also toggles the confirmation field.
        final TextWatcherStub passwordWatcher = new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSubmitButton();
            }
        };
        mPassword.addTextChangedListener(passwordWatcher);
        mConfirmNewPassword.addTextChangedListener(passwordWatcher);

        mConfirmNewPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits even while the submit control is disabled, so validate then marks
                // the invalid fields and moves focus instead of sending anything.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmitPressed();
                    return true;
                }

                return false;
            }
        });

        mNewPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSubmitButton();
                // The confirmation field is GONE while the new password is empty and becomes
                // visible as soon as it holds one character.
                mConfirmNewPassword.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    protected void onSubmitPressed() {
        if (validate()) {
            executeRequest().changePassword(getPassword(), getNewPassword(), new FragmentResultListener<WrappedResultDto<String>>(this) {
                @Override
                public void onSuccess(WrappedResultDto result) {
                    // The result can arrive after the fragment has left its activity, when
                    // getActivity would give null and the toast and back-stack pop cannot run.
                    if (!isAdded()) return;

                    trackEvent("account_password_changed");
                    Dialogs.showToast(getActivity(), R.string.password_successfully_changed);
                    popBackStackIfPossible();
                }

            });
        }
    }

    protected void updateSubmitButton() {
        boolean enable = isPasswordValid() && isNewPasswordValid()
                && isNewPasswordConfirmValid();
        mSubmit.setEnabled(enable);
    }

    /**
     * Checks the fields in the order current, new, confirmation, setting or clearing each error
     * and focusing the first failing one; e.g. a valid current password, an invalid new one and a
     * mismatched confirmation put errors on the last two, focus the new-password field and return
     * false.
     */
    protected boolean validate() {
        View firstInvalidField = null;

        if (!isPasswordValid()) {
            mPassword.setError(getString(R.string.invalid_password));
            firstInvalidField = mPassword;
        } else {
            mPassword.setError(null);
        }

        if (!isNewPasswordValid()) {
            mNewPassword.setError(getString(R.string.invalid_password));
            if (firstInvalidField == null) firstInvalidField = mNewPassword;
        } else {
            mNewPassword.setError(null);
        }

        if (!isNewPasswordConfirmValid()) {
            mConfirmNewPassword.setError(getString(R.string.passwords_not_same));
            if (firstInvalidField == null) firstInvalidField = mConfirmNewPassword;
        } else {
            mConfirmNewPassword.setError(null);
        }

        if (firstInvalidField != null) {
            firstInvalidField.requestFocus();
        }

        return firstInvalidField == null;
    }

    private boolean isPasswordValid() {
        return ValuesValidator.isPasswordValid(getPassword());
    }

    private boolean isNewPasswordValid() {
        return ValuesValidator.isPasswordValid(getNewPassword());
    }

    /**
     * Passes only when the confirmation satisfies the validator and equals the new password
     * exactly, with case and whitespace counted.
     */
    private boolean isNewPasswordConfirmValid() {
        return ValuesValidator.isPasswordValid(getNewPasswordConfirm())
                && getNewPassword().equals(getNewPasswordConfirm());
    }

    private String getPassword() {
        return mPassword.getText().toString();
    }

    private String getNewPassword() {
        return mNewPassword.getText().toString();
    }

    private String getNewPasswordConfirm() {
        return mConfirmNewPassword.getText().toString();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_change_password";
    }
}
