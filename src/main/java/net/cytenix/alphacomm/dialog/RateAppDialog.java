/*
 * Builds a non-cancelable rating dialog whose positive button walks a three-screen ViewFlipper:
 * first a smiley rating, then either a feedback form for low ratings or a store prompt for high
 * ones. The constructor inflates the layout and creates the AlertDialog, but the button click
 * handlers are attached in the show listener, because AlertDialog only returns its buttons once
 * the dialog is shown. Sending feedback successfully and opening the store both write a "rated"
 * preference flag and dismiss the dialog. Callers only construct the dialog and call show().
 */
package net.cytenix.alphacomm.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.SmileyBar;

public class RateAppDialog {
    protected static final String TAG = "RateAppDialog";
    /**
     * Indices of the ViewFlipper's children; they must match the child order in the inflated
     * layout.
     */
    private static final int SCREEN_RATE_APP = 0;
    private static final int SCREEN_FEEDBACK = 1;
    private static final int SCREEN_GOOGLE_PLAY = 2;
    private final Context mContext;
    ViewFlipper mViewFlipper;
    TextView mMessageText;
    SmileyBar mSmileyBar;
    EditText mFeedback;
    Button mPositiveButton;
    Button mNegativeButton;
    private final AlertDialog mAlertDialog;

    public RateAppDialog(final Context context) {
        mContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.d_rate_app, null);

        // Back presses and outside taps do not close the dialog, so it ends only through the
        // buttons.
        builder.setCancelable(false);

        String appName = context.getString(R.string.app_name);
        int secondaryColor = ContextCompat.getColor(context, R.color.alphacom_color);

        SpannableStringBuilder ssb = new SpannableStringBuilder(appName);
        // The whole app name, from index 0 to its length, is tinted with the secondary color.
        ssb.setSpan(new ForegroundColorSpan(secondaryColor), 0, appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(ssb);
        builder.setView(view);

        mViewFlipper = view.findViewById(R.id.view_flipper);
        mMessageText = view.findViewById(R.id.message);
        mSmileyBar = view.findViewById(R.id.smiley_bar);
        mFeedback = view.findViewById(R.id.feedback_input);

        final SharedPreferenceHelper spHelper = new SharedPreferenceHelper(context);

        // A null listener means AlertDialog installs no handler that dismisses after a click, so
        // the handler set in onShow can keep the dialog open while switching screens.
        builder.setPositiveButton(context.getString(R.string.rate_dialog_submit), null);
        builder.setNegativeButton(context.getString(R.string.rate_dialog_close), null);
        mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // This runs on each show, so the handlers are reattached every time the dialog
                // appears.
                mPositiveButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                mPositiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A rating of 0 makes this button do nothing, whatever screen is
                        // displayed.
                        if (mSmileyBar.getRating() == 0) return;

                        if (mViewFlipper.getDisplayedChild() == SCREEN_RATE_APP) {
                            // For example, a rating of 2 opens the feedback form, while a rating
                            // of 3 or more opens the store prompt and relabels both buttons to yes
                            // and no.
                            if (mSmileyBar.getRating() < 3) {
                                mViewFlipper.setDisplayedChild(SCREEN_FEEDBACK);
                            } else {
                                mViewFlipper.setDisplayedChild(SCREEN_GOOGLE_PLAY);
                                mPositiveButton.setText(mContext.getString(R.string.rate_dialog_yes));
                                mNegativeButton.setText(mContext.getString(R.string.rate_dialog_no));
                            }
                        } else if (mViewFlipper.getDisplayedChild() == SCREEN_FEEDBACK) {
                            String session = Singletons.getAuthManager().getSession();
                            int rating = mSmileyBar.getRating();
                            String feedbackText = mFeedback.getText().toString().trim();

                            // Empty or whitespace-only feedback sends nothing and leaves the
                            // dialog open.
                            if (TextUtils.isEmpty(feedbackText)) {
                                return;
                            }

                            // The request carries the session, the rating and the trimmed text.
                            // Success sets the flag and closes the dialog. Failure shows a toast
                            // and keeps the dialog open, so the user can retry.
                            Singletons.getRestApi().sendFeedback(session, rating, feedbackText, new ResultListener<WrappedResultDto<Boolean>>() {
                                @Override
                                public void onExecutionFinished() {

                                }

                                @Override
                                public void onSuccess(WrappedResultDto<Boolean> result) {
                                    spHelper.writeBoolean("rated", true);
                                    mAlertDialog.dismiss();
                                }

                                @Override
                                public void onFailure(ErrorInfo error) {
                                    Toast.makeText(context, context.getString(R.string.unhandled_error), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else if (mViewFlipper.getDisplayedChild() == SCREEN_GOOGLE_PLAY) {
                            // launchMarket swallows a missing store app. The flag is written and
                            // the dialog is dismissed either way.
                            launchMarket(mContext);
                            spHelper.writeBoolean("rated", true);
                            mAlertDialog.dismiss();
                        }
                    }
                });
                mNegativeButton = mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                mNegativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes from any screen without writing the "rated" flag, including the
                        // store prompt, where this button reads no.
                        mAlertDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Returns the dialog so the caller can attach further listeners or dismiss it.
     */
    public AlertDialog show() {
        mAlertDialog.show();
        return mAlertDialog;
    }

    private void launchMarket(Context context) {
        // Opens the app's store page through the market: scheme. If no activity handles it, the
        // exception is only logged and the caller continues.
        Uri uri = Uri.parse("market://details?id=net.cytenix.alphacomm.aufladen");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            CLogger.e(TAG, e.getMessage());
        }
    }
}
