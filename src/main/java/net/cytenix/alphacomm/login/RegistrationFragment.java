/*
 * Runs a registration screen that collects an email and a password typed twice, then registers the
 * account and immediately logs in with the same credentials. Each edit re-checks the fields to
 * enable or disable the submit button and to show or clear the password mismatch error.
 * onViewCreated must bind all four views before initViews attaches listeners, because every
 * watcher and getter reads those fields. startLoading and stopLoading disable and re-enable every
 * input, so the fields cannot be edited while loading is shown.
 */
package net.cytenix.alphacomm.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

public class RegistrationFragment extends BaseFragment {

    /**
     * Starts as the optional prefilled email from newInstance, then onSubmit overwrites it with
     * the submitted email for the follow-up login.
     */
    private String mLogin;
    /**
     * Holds the submitted password only so the registration success callback can pass it to login.
     */
    private String mPass;
    private EditText mEmail;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private Button mSubmit;
    /**
     * Passed to trackEvent only after both registration and the follow-up login succeed.
     */
    private String mRegisterEventName;

    /**
     * Passes a null login, so initViews leaves the email field empty because
     * TextUtils.isEmpty(null) is true.
     */
    public static RegistrationFragment newInstance(String registerEventName) {
        return RegistrationFragment.newInstance(null, registerEventName);
    }

    /**
     * The values are assigned straight to the instance fields rather than placed in arguments; a
     * null or empty login leaves the email field blank.
     */
    public static RegistrationFragment newInstance(String login, String registerEventName) {
        RegistrationFragment fragment = new RegistrationFragment();
        fragment.mLogin = login;
        fragment.mRegisterEventName = registerEventName;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_registr;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.registration);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmail = view.findViewById(R.id.email);
        mPassword = view.findViewById(R.id.password);
        mConfirmPassword = view.findViewById(R.id.confirm_password);
        mSubmit = view.findViewById(R.id.submit);
        initViews();
        // Runs after the listeners are attached so the button's first state matches the fields;
        // with only a prefilled email, arePasswordsSame is false, so the button starts disabled.
        updateSubmitButtonAvailability();
    }

    private void initViews() {
        if (!TextUtils.isEmpty(mLogin)) {
            mEmail.setText(mLogin);
        }
        mEmail.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButtonAvailability();
            }
        });
        mPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButtonAvailability();
                updatePasswordNotSameError();

                // The confirmation field appears once the password has at least one character, and
                // GONE removes it from the layout again when the password is cleared.
                if (s.length() > 0) {
                    mConfirmPassword.setVisibility(View.VISIBLE);
                } else {
                    mConfirmPassword.setVisibility(View.GONE);
                }
            }
        });
        mConfirmPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButtonAvailability();
                updatePasswordNotSameError();
            }
        });
        // The keyboard's done action on the confirmation field goes through the same validation as
        // the button; returning true consumes the action, and other actions fall through.
        mConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmit();
                    return true;
                }

                return false;
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    /**
     * Shows the mismatch error only when both fields are non-empty and differ. Example: "abc"
     * against "" clears the error, and "abc" against "abd" shows it. The length checks are needed
     * because arePasswordsSame also returns false for empty fields.
     */
    protected void updatePasswordNotSameError() {
        if (!arePasswordsSame()
                && getPassword().length() > 0
                && getConfirmPassword().length() > 0) {
            setPasswordsNotSameError();
        } else {
            mConfirmPassword.setError(null);
        }
    }

    /**
     * Checks all three conditions without stopping early, so every failing field shows its error
     * at once. The method returns before any network call if any check fails.
     */
    protected void onSubmit() {
        boolean hasErrors = false;

        if (!isEmailValid()) {
            mEmail.setError(getString(R.string.invalid_email));
            hasErrors = true;
        }

        if (!isPasswordValid()) {
            mPassword.setError(getString(R.string.invalid_password));
            hasErrors = true;
        }

        // Unlike updatePasswordNotSameError, this flags an empty confirmation too, because
        // arePasswordsSame needs both fields to be non-empty.
        if (!arePasswordsSame()) {
            setPasswordsNotSameError();
            hasErrors = true;
        }

        if (hasErrors) {
            return;
        }

        UiUtils.hideKeyboard(getActivity());
        // Stored so mRegistrationResultListener can log in with exactly the credentials that were
        // registered.
        mLogin = getEmail();
        mPass = getPassword();
        executeRequest().register(Utils.getUid(getActivity()), getEmail(), getPassword(), mRegistrationResultListener);
    }

    private void setPasswordsNotSameError() {
        mConfirmPassword.setError(getString(R.string.passwords_not_same));
    }

    /**
     * True only when the two fields are equal and non-empty, so two empty fields ("" and "") count
     * as not the same.
     */
    protected boolean arePasswordsSame() {
        return getPassword().equals(getConfirmPassword())
                && getPassword().length() > 0
                && getConfirmPassword().length() > 0;
    }

    private void updateSubmitButtonAvailability() {
        // The button is enabled only when all three checks pass.
        boolean enabled = isEmailValid() && isPasswordValid() && arePasswordsSame();
        mSubmit.setEnabled(enabled);
    }

    private boolean isEmailValid() {
        return ValuesValidator.isEmailValid(getEmail());
    }

    private String getEmail() {
        return mEmail.getText().toString();
    }

    private boolean isPasswordValid() {
        return ValuesValidator.isPasswordValid(getPassword());
    }

    protected String getPassword() {
        return mPassword.getText().toString();
    }

    private String getConfirmPassword() {
        return mConfirmPassword.getText().toString();
    }

    @Override
    public void startLoading() {
        super.startLoading();
        setUiControlsEnabled(false);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        setUiControlsEnabled(true);
    }

    protected void setUiControlsEnabled(boolean enabled) {
        UiUtils.setEnabled(enabled, mEmail, mPassword, mConfirmPassword, mSubmit);
    }

    /**
     * When registration succeeds, it chains a login with the stored mLogin and mPass. Both
     * callbacks return early if the fragment is no longer added, which avoids using getActivity or
     * dialogs after detach.
     */
    ResultListener<RegistrationInfo> mRegistrationResultListener = new FragmentResultListener<RegistrationInfo>(this) {
        @Override
        public void onSuccess(RegistrationInfo res) {
            if (!isAdded()) {
                return;
            }

            executeRequest()
                    .login(Utils.getUid(getActivity()), mLogin, mPass, true, new FragmentResultListener<LoginResult>(RegistrationFragment.this) {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            if (!isAdded()) {
                                return;
                            }

                            // The event is tracked only after the account has been created and
                            // logged in.
                            trackEvent(mRegisterEventName);
                            Dialogs.showOkDialog(getActivity(), R.string.registration,
                                    R.string.registration_successful_message);
                            // The tab drops the registration and login screens and shows its
                            // content for the new account.
                            clearBackStackIfPossible();
                        }
                    });
        }
    };

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_registration";
    }
}
