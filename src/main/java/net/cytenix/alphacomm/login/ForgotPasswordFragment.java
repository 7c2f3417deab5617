/*
 * Runs a two-step password reset. In the first step only the email field counts: submit is enabled
 * while it validates, and a successful forgotPassword request reveals the code container, locks
 * the email and focuses the code field. The second step is recognised purely by that container
 * being visible; submit then validates code, new password and confirmation, marks every failing
 * field and focuses the first one. When all three pass, it sends resetPassword and pops back on
 * success. mEmailSent is kept in instance state so initViews can reopen the second step after
 * recreation.
 */
package net.cytenix.alphacomm.login;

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

public class ForgotPasswordFragment extends BaseFragment {
    private EditText mEmail;
    private EditText mCode;
    private EditText mNewPassword;
    private EditText mNewPasswordConfirm;

    private View mSubmit;
    private View mInputCodeContainer;

    /**
     * Set only after the server accepted the email; the current step is read from container
     * visibility, and this flag just restores that visibility after recreation.
     */
    private boolean mEmailSent;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.reset_password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mEmailSent = savedInstanceState.getBoolean("email_sent");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmail = view.findViewById(R.id.email);
        mSubmit = view.findViewById(R.id.submit);
        mInputCodeContainer = view.findViewById(R.id.input_code_container);
        mCode = view.findViewById(R.id.code);
        mNewPassword = view.findViewById(R.id.new_password);
        mNewPasswordConfirm = view.findViewById(R.id.new_password_confirm);

        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("email_sent", mEmailSent);
    }

    private void initViews() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        final TextWatcherStub textWatcher = new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Each watched field re-evaluates the button, because the enabled rule depends on
                // the step and, in the second step, on all three fields together.
                updateSubmitButton();
            }
        };

        // Attached to the email and confirmation fields, the last field of each step, so the
        // keyboard's Done there behaves like tapping submit.
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmit();
                    return true;
                }
                return false;
            }
        };

        mEmail.addTextChangedListener(textWatcher);
        mCode.addTextChangedListener(textWatcher);
        mNewPasswordConfirm.addTextChangedListener(textWatcher);
        mEmail.setOnEditorActionListener(editorActionListener);
        mNewPasswordConfirm.setOnEditorActionListener(editorActionListener);
        mNewPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateSubmitButton();
                // The confirmation field is shown only while the new password has text; clearing
                // the password hides it again.
                mNewPasswordConfirm.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // Runs before updateSubmitButton so the button state is computed for the restored step
        // rather than the email step.
        if (mEmailSent) {
            showInputCodeContainer();
        }

        updateSubmitButton();
    }

    protected void onSubmit() {
        // onSubmit is also reached from the keyboard's Done action, which ignores the button's
        // disabled state, so every field is validated again here.
        if (isEmailStep()) {
            if (isEmailValid()) {
                sendEmail(getEmail());
            } else {
                mEmail.setError(getString(R.string.invalid_email));
            }
        } else {
            // focusedView keeps the first invalid field in the order code, password, confirmation.
            // For example, with a valid code, a too-short password and a mismatched confirmation,
            // both password fields get errors and focus goes to the new password.
            View focusedView = null;
            if (!isCodeValid()) {
                mCode.setError(getString(R.string.invalid_code));
                focusedView = mCode;
            } else {
                mCode.setError(null);
            }

            if (!isNewPasswordValid()) {
                mNewPassword.setError(getString(R.string.invalid_password));
                focusedView = focusedView == null ? mNewPassword : focusedView;
            } else {
                mNewPassword.setError(null);
            }

            if (!isNewPasswordConfirmValid()) {
                // This also fails whenever the new password itself is invalid, so a bad password
                // marks both fields even if they match.
                mNewPasswordConfirm.setError(getString(R.string.passwords_not_same));
                focusedView = focusedView == null ? mNewPasswordConfirm : focusedView;
            } else {
                mNewPasswordConfirm.setError(null);
            }

            if (focusedView != null) {
                focusedView.requestFocus();
            } else {
                // The email is read from the disabled field, so it is the same address the code
                // was sent to.
                sendCode(getEmail(), getCode(), getNewPassword());
            }
        }
    }

    private void sendCode(String email, String code, String password) {
        executeRequest().resetPassword(email, code, password, new FragmentResultListener<WrappedResultDto<String>>(this) {
            @Override
            public void onSuccess(WrappedResultDto result) {
                // The response may arrive after the fragment is detached; then no toast is shown
                // and nothing is popped.
                if (!isAdded()) {
                    return;
                }
                Dialogs.showToast(getActivity(), R.string.password_successfully_changed);
                popBackStackIfPossible();
            }
        });
    }

    private void sendEmail(String email) {
        executeRequest().forgotPassword(email, new FragmentResultListener<WrappedResultDto<String>>(this) {
            @Override
            public void onSuccess(WrappedResultDto result) {
                if (!isAdded()) {
                    return;
                }
                // Set only on success, so a failed request leaves the screen in the email step.
                mEmailSent = true;
                showInputCodeContainer();
            }
        });
    }

    private void showInputCodeContainer() {
        mInputCodeContainer.setVisibility(View.VISIBLE);
        // Disabling the email keeps the address used in the second step equal to the one the code
        // was requested for.
        mEmail.setEnabled(false);
        mCode.requestFocus();
    }

    private boolean isEmailStep() {
        // The visible code container is the single source of truth for the step; there is no
        // separate step field.
        return mInputCodeContainer.getVisibility() != View.VISIBLE;
    }

    private void updateSubmitButton() {
        if (isEmailStep()) {
            mSubmit.setEnabled(isEmailValid());
        } else {
            mSubmit.setEnabled(isCodeValid() && isNewPasswordValid() && isNewPasswordConfirmValid());
        }
    }

    protected String getEmail() {
        return mEmail.getText().toString();
    }

    protected boolean isEmailValid() {
        return ValuesValidator.isEmailValid(getEmail());
    }

    protected String getCode() {
        return mCode.getText().toString();
    }

    protected boolean isCodeValid() {
        return ValuesValidator.isForgotPasswordCodeValid(getCode());
    }

    protected String getNewPassword() {
        return mNewPassword.getText().toString();
    }

    protected boolean isNewPasswordValid() {
        return ValuesValidator.isPasswordValid(getNewPassword());
    }

    protected String getNewPasswordConfirm() {
        return mNewPasswordConfirm.getText().toString();
    }

    protected boolean isNewPasswordConfirmValid() {
        // Requires a valid new password as well as an exact, case-sensitive match, so an empty
        // password never passes by matching an empty confirmation.
        return isNewPasswordValid() && getNewPasswordConfirm().equals(getNewPassword());
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "screen_forgot_password";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_forget_password;
    }
}
