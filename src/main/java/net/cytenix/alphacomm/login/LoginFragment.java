/*
 * Login screen whose label text, prefilled email, analytics names and optional result receiver are
 * configured through a Builder. The Builder's values are packed into fragment arguments by
 * newInstance and unpacked into fields in onCreate, so they survive recreation. Submit validates
 * email and password, hides the keyboard and sends a login request with the device uid and the
 * remain-logged-in choice. A successful login tracks analytics, sends RESULT_OK to the receiver
 * and pops the screen. Email, password and submit are disabled while a request is loading, and
 * separate links open registration or password reset.
 */
package net.cytenix.alphacomm.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.LoginEvent;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.utils.MimicsClickListener;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesValidator;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;

/**
 * If a ResultReceiver is supplied, it gets exactly one result: RESULT_OK after a successful login,
 * or RESULT_CANCELED when the screen is destroyed first. Leaving it for another screen, such as
 * the registration, sends nothing, as the user can still come back and log in.
 */
public class LoginFragment extends BaseFragment {
    private EditText mEmail;
    private EditText mPassword;
    private Button mSubmit;
    private CheckBox mRemainLoggedIn;

    private View mRegister;
    private View mForgotPassword;

    /**
     * These fields are filled from the arguments in onCreate; strings the Builder never set come
     * back null.
     */
    ResultReceiver mResultReceiver;
    String mLogin;
    String mLoginMessage;
    /**
     * Used as the event name on a successful login, with the submitted email as its value.
     */
    String mLoginEventName;
    String mLoginAnalyticsScreenName;
    boolean mWasLoggedIn;
    /**
     * This guards the single send shared by the login listener and onDestroy.
     */
    private boolean mResultWasSent;

    /**
     * Every option is optional: unset strings stay null, wasLoggedIn stays false, and a null
     * resultReceiver means no result is ever sent.
     */
    public static class Builder {
        ResultReceiver resultReceiver;
        String login;
        String loginMessage;
        String loginEvent;
        String analyticsScreenName;
        boolean wasLoggedIn;

        public Builder resultReceiver(ResultReceiver resultReceiver)
        {
            this.resultReceiver = resultReceiver;
            return this;
        }

        public Builder wasLoggedIn(boolean wasLoggedIn)
        {
            this.wasLoggedIn = wasLoggedIn;
            return this;
        }

        public Builder login(String login)
        {
            this.login = login;
            return this;
        }

        public Builder loginMessage(String loginMessage)
        {
            this.loginMessage = loginMessage;
            return this;
        }

        public Builder loginAnalyticsEvent(String loginEvent)
        {
            this.loginEvent = loginEvent;
            return this;
        }

        public Builder analyticsScreenName(String screenName)
        {
            this.analyticsScreenName = screenName;
            return this;
        }

        public LoginFragment build()
        {
            // newInstance is private, so code outside this class can create the fragment through
            // the Builder only.
            return LoginFragment.newInstance(this);
        }
    }

    /**
     * Created together with the fragment and passed to every login request. A success arriving
     * after the fragment is gone is ignored, so the receiver keeps whatever result onDestroy
     * already sent.
     */
    FragmentResultListener<LoginResult> mLoginResultListener = new FragmentResultListener<LoginResult>(this) {
        @Override
        public void onSuccess(LoginResult result) {
            if (!isAdded()) {
                return;
            }
            // mLogin holds the email that was actually submitted, because onSubmit overwrites it
            // before sending the request.
            trackEvent(mLoginEventName, mLogin);
            if (mRemainLoggedIn.isChecked()) {
                trackEvent("option_90_days");
            }
            if (mResultReceiver != null && !mResultWasSent) {
                // The flag is set before sending and before popping. This stops onDestroy from
                // also sending RESULT_CANCELED.
                mResultWasSent = true;
                mResultReceiver.send(Activity.RESULT_OK, new Bundle());
            }
            popBackStackIfPossible();
        }
    };

    private static LoginFragment newInstance(Builder builder)
    {
        LoginFragment fragment = new LoginFragment();
        Bundle arguments = new Bundle();
        // The receiver travels as a Parcelable argument, so the same receiver is available again
        // after recreation.
        arguments.putParcelable("result_receiver", builder.resultReceiver);
        arguments.putString("login", builder.login);
        arguments.putString("login_message", builder.loginMessage);
        arguments.putString("login_event", builder.loginEvent);
        arguments.putString("analytics_name", builder.analyticsScreenName);
        arguments.putBoolean("is_logged_in", builder.wasLoggedIn);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getActionBarTitle()
    {
        return getString(R.string.login);
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return mLoginAnalyticsScreenName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mResultReceiver = getArguments().getParcelable("result_receiver");
        mLogin = getArguments().getString("login");
        mLoginMessage = getArguments().getString("login_message");
        mLoginEventName = getArguments().getString("login_event");
        mLoginAnalyticsScreenName = getArguments().getString("analytics_name");
        mWasLoggedIn = getArguments().getBoolean("is_logged_in");
        // Tracked in every onCreate, including when the fragment is recreated from its saved
        // state.
        trackEvent(new LoginEvent());
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.f_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mEmail = view.findViewById(R.id.email);
        mPassword = view.findViewById(R.id.password);
        mSubmit = view.findViewById(R.id.submit);
        mRegister = view.findViewById(R.id.register);
        mForgotPassword = view.findViewById(R.id.forgot_password);
        mRemainLoggedIn = view.findViewById(R.id.remain_logged_in);

        initViews(view);
        updateSubmitButtonAvailability();
    }

    private void initViews(View view)
    {
        // A non-empty login prefills the email, and the text watcher added below then keeps the
        // submit state in sync.
        if (!TextUtils.isEmpty(mLogin)) {
            mEmail.setText(mLogin);
        }
        if (!TextUtils.isEmpty(mLoginMessage)) {
            TextView labelView = view.findViewById(R.id.login_header);
            labelView.setText(mLoginMessage);
        }
        mEmail.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s)
            {
                updateSubmitButtonAvailability();
            }
        });
        mPassword.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s)
            {
                updateSubmitButtonAvailability();
            }
        });
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmit();
                    return true;
                }
                return false;
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onSubmit();
            }
        });
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                RegistrationFragment registrationFragment = RegistrationFragment.newInstance("register");
                showFragmentIfPossible(registrationFragment);
            }
        });
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ForgotPasswordFragment fragment = ForgotPasswordFragment.newInstance();
                showFragmentIfPossible(fragment);
            }
        });

        View rememberMeLabel = view.findViewById(R.id.remain_logged_in_label);
        CheckBox rememberMeCheckbox = view.findViewById(R.id.remain_logged_in);

        // The label uses the checkbox looked up again by the same id as mRemainLoggedIn, so it
        // refers to the same view.
        rememberMeLabel.setOnClickListener(new MimicsClickListener(rememberMeCheckbox));
    }

    protected void onSubmit()
    {
        // Both fields are checked before deciding, so both errors can show at once; unlike
        // password reset, no field is focused.
        boolean cancel = false;

        if (!isEmailValid()) {
            mEmail.setError(getString(R.string.invalid_email));
            cancel = true;
        }

        if (!isPasswordValid()) {
            mPassword.setError(getString(R.string.invalid_password));
            cancel = true;
        }

        if (!cancel) {
            UiUtils.hideKeyboard(getActivity());

            // Stored before the request so the success listener reports the email that was sent
            // rather than a prefilled value.
            mLogin = getEmail();
            String uid = Utils.getUid(getActivity());

            executeRequest().login(uid,
                                   mLogin,
                                   getPassword(),
                                   mRemainLoggedIn.isChecked(),
                                   mLoginResultListener
            );
        }
    }

    private void updateSubmitButtonAvailability()
    {
        // The button is only a hint: onSubmit repeats both checks, because the keyboard's Done
        // action on the password calls it directly.
        mSubmit.setEnabled(isEmailValid() && isPasswordValid());
    }

    private boolean isEmailValid()
    {
        return ValuesValidator.isEmailValid(getEmail());
    }

    private String getEmail()
    {
        return mEmail.getText().toString();
    }
    
    private boolean isPasswordValid()
    {
        return ValuesValidator.isPasswordValid(getPassword());
    }

    protected String getPassword()
    {
        return mPassword.getText().toString();
    }

    @Override
    public void startLoading()
    {
        super.startLoading();
        // Only email, password and submit are disabled; the register and forgot-password links and
        // the checkbox stay active during loading.
        setUiControlsEnabled(false);
    }

    @Override
    public void stopLoading()
    {
        super.stopLoading();
        setUiControlsEnabled(true);
    }

    protected void setUiControlsEnabled(boolean uiControlsEnabled)
    {
        UiUtils.setEnabled(uiControlsEnabled, mEmail, mPassword, mSubmit);
    }

    @Override
    public boolean onBackPressed()
    {
        return super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Sends RESULT_CANCELED only if the success path has not already sent a result; the flag
        // is set before sending, as in that path.
        if (mResultReceiver != null && !mResultWasSent) {
            mResultWasSent = true;
            mResultReceiver.send(Activity.RESULT_CANCELED, new Bundle());
        }
    }
}
