/*
 * Wraps a non-cancelable AlertDialog that asks for a password, checks it locally, and hands it to
 * a subclass-defined request through onExecuteRequest. While the request runs, a progress bar
 * shows and the field and buttons are disabled. The result then closes the dialog and reports onOk
 * or onCancel, or keeps it open with an inline error or a toast. Button clicks are wired in an
 * OnShowListener, so mPositiveButton and mNeutralButton stay null until the dialog is first shown.
 */
package net.cytenix.alphacomm.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.UiUtils;
import net.cytenix.alphacomm.utils.ValuesValidator;

public abstract class InputPasswordDialog {
    private final AlertDialog mAlertDialog;
    private Dialogs.OnOkCancelListener mOnOkCancelListener;
    private final Context mContext;
    private Button mPositiveButton;
    private Button mNeutralButton;
    private ProgressBar mProgressBar;
    private EditText mPasswordEditText;

    public InputPasswordDialog(Context context, int titleResId) {
        mContext = context;
        AlertDialog.Builder builder
            = new AlertDialog.Builder(context, R.style.DialogTheme);
        View customView = LayoutInflater.from(mContext).inflate(R.layout.d_input_password, null);
        // Back presses and outside taps cannot close it, so it closes only through Cancel or a
        // successful request.
        builder.setCancelable(false);
        String title = mContext.getString(titleResId);
        int color = ContextCompat.getColor(mContext, R.color.alphacom_color);
        SpannableStringBuilder titleStringBuilder  = new SpannableStringBuilder(title);
        // Colors the whole title, from index 0 to its length, with the app color.
        titleStringBuilder.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setTitle(titleStringBuilder);
        builder.setMessage(getString(R.string.this_action_requires_password));
        builder.setView(customView);
        mProgressBar = customView.findViewById(R.id.progress_bar);
        mPasswordEditText = customView.findViewById(R.id.password);
        // The keyboard's Done action submits just like OK, and returning true consumes the action.
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onPasswordSelected();
                    return true;
                }
                return false;
            }
        });

        // Click listeners are attached in the OnShowListener below.
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.setNeutralButton(getString(R.string.cancel), null);

        mAlertDialog = builder.create();
        // Buttons exist only after show, so they are looked up here. Giving them their own View
        // listeners replaces the default handler, which would dismiss the dialog on every tap and
        // so close it even after a failed check.
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                mPositiveButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                mPositiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onPasswordSelected();
                    }
                });

                mNeutralButton = mAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                mNeutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel reports onCancel before dismissing.
                        if (mOnOkCancelListener != null) {
                            mOnOkCancelListener.onCancel();
                        }
                        mAlertDialog.dismiss();
                    }
                });
            }
        });
    }

    public AlertDialog show() {
        mAlertDialog.show();
        return mAlertDialog;
    }

    public void setOnOkCancelListener(Dialogs.OnOkCancelListener onOkCancelListener) {
        mOnOkCancelListener = onOkCancelListener;
    }

    /**
     * Invalid input gets an inline error and sends no request. Otherwise the controls are locked
     * and the request starts; the listener below unlocks them.
     */
    protected void onPasswordSelected() {
        if (!isPasswordValid()) {
            setInvalidPasswordError();
            return;
        }
        startLoading();

        ResultListener<Boolean> resultListener = new ResultListener<Boolean>() {
            @Override
            public void onExecutionFinished() {
                // Each callback checks isShowing, so results that arrive after the dialog is
                // closed change nothing and report nothing.
                if (mAlertDialog.isShowing()) {
                    stopLoading();
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                if (!mAlertDialog.isShowing()) {
                    return;
                }
                mAlertDialog.dismiss();
                if (mOnOkCancelListener != null) {
                    // result must be non-null because it is unboxed here. true reports onOk and
                    // false reports onCancel.
                    if (result) {
                        mOnOkCancelListener.onOk();
                    } else {
                        mOnOkCancelListener.onCancel();
                    }
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (!mAlertDialog.isShowing()) {
                    return;
                }
                // A wrong password is marked on the field and the dialog stays open for another
                // try. Any other error becomes a toast.
                if (errorInfo.getCode() == ErrorCodes.INVALID_CREDENTIALS) {
                    setInvalidPasswordError();
                } else {
                    Dialogs.showError(mContext, errorInfo);
                }
            }
        };
        // The field's text is converted to a String for the request.
        onExecuteRequest(getPassword().toString(), resultListener);
    }

    protected void setInvalidPasswordError() {
        mPasswordEditText.setError(getString(R.string.invalid_password));
        mPasswordEditText.requestFocus();
    }

    protected void stopLoading() {
        mProgressBar.setVisibility(View.GONE);
        setUiControlsEnabled(true);
    }

    protected void startLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        setUiControlsEnabled(false);
    }

    /**
     * UiUtils sets the enabled state of all three views together. The buttons are assigned in
     * onShow.
     */
    protected void setUiControlsEnabled(boolean enabled) {
        UiUtils.setEnabled(enabled, mNeutralButton, mPositiveButton, mPasswordEditText);
    }

    protected String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * ValuesValidator sets the local rules, and input that fails them never reaches
     * onExecuteRequest.
     */
    protected boolean isPasswordValid() {
        return ValuesValidator.isPasswordValid(getPassword());
    }

    protected CharSequence getPassword() {
        return mPasswordEditText.getText();
    }

    /**
     * Subclasses send the password and report through resultListener. Its onExecutionFinished
     * unlocks the controls, and onSuccess or onFailure decides whether the dialog closes.
     */
    protected abstract void onExecuteRequest(String password,
        ResultListener<Boolean> resultListener);
}
