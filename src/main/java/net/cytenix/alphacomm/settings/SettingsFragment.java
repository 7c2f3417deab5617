/*
 * Hosts the settings list and routes each row click to its action: opening the change-password or
 * payment screen, or confirming logout or account deletion through a dialog before calling
 * notifyLogout. An auto top-up screen can also be requested from outside through
 * navigateToAutoTopUp. The isAutoTopUp flag carries that request until a view exists, and
 * showAutoTopUpFragment clears it. Login and back-stack clearing rebind the list so that the
 * e-mail row shows the current user.
 */
package net.cytenix.alphacomm.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.autopopup.AutoTopUpListFragment;
import net.cytenix.alphacomm.basic.RegisteredFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsFragment;

public class SettingsFragment extends RegisteredFragment {

    /**
     * Pending request to open the auto top-up screen, set by navigateToAutoTopUp and consumed at
     * once or in onViewCreated; showAutoTopUpFragment always resets it to false.
     */
    private boolean isAutoTopUp = false;

    private ListView mSettingsListView;
    private SettingsAdapter mSettingsAdapter;

    private final SettingsAdapter.OnSettingsItemClickListener mOnSettingsItemClickListener = new
            SettingsAdapter.OnSettingsItemClickListener() {
        @Override
        public void onItemClick(SettingsItemEnum settingsItem) {
            switch (settingsItem) {
                case CHANGE_PASSWORD: {
                    final ChangePasswordFragment changePasswordFragment = ChangePasswordFragment
                            .newInstance();
                    showFragmentIfPossible(changePasswordFragment);
                    break;
                }
                case PAYMENT_SETTINGS: {
                    trackEvent("account_payment_settings");
                    final PaymentSettingsFragment fragment = PaymentSettingsFragment.newInstance();
                    showFragmentIfPossible(fragment);
                    break;
                }
                case LOGOUT: {
                    // Logout asks for confirmation first; the listener passed to the dialog tracks
                    // the event and calls notifyLogout.
                    final String title = getString(R.string.logout);
                    final String message = getString(R.string.are_you_sure_want_to_logout);
                    Dialogs.showOkCancelDialog(getActivity(), title, message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    trackEvent("account_log_off");
                                    notifyLogout();
                                }
                            });
                    break;
                }
                case DELETE_ACCOUNT: {
                    Dialogs.showDeleteAccountDialog(getActivity(), new Dialogs.OnOkCancelListener() {
                        @Override
                        public void onOk() {
                            // The dialog's OK can come after the fragment is detached, when
                            // getActivity is null and the toast cannot be shown.
                            if (!isAdded()) return;

                            trackEvent("account_delete");
                            Dialogs.showToast(getActivity(), R.string
                                    .account_successfully_removed);
                            notifyLogout();
                        }

                        @Override
                        public void onCancel() {
                            // Do nothing.
                        }
                    });
                    break;
                }
                case AUTO_TOP_UP:
                    showAutoTopUpFragment();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.f_settings;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.settings);
    }

    @Override
    public void navigateToAutoTopUp() {
        // Clears the stack and opens the screen at once when the view exists; otherwise the flag
        // opens it on the next onViewCreated.
        clearBackStackIfPossible();
        // Set before the view check so both paths share one rule: showAutoTopUpFragment resets it,
        // and with no view it survives until the view is created.
        isAutoTopUp = true;
        if (getView() != null) {
            showAutoTopUpFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSettingsListView = view.findViewById(android.R.id.list);
        initViews();
        // Handles a request made by navigateToAutoTopUp while no view existed.
        if (isAutoTopUp) {
            showAutoTopUpFragment();
        }
    }

    private void initViews() {
        // Each new view brings a fresh ListView with no adapter, so a new adapter is created and
        // bound per view; the check keeps one from being set twice on the same list.
        if (mSettingsListView.getAdapter() == null) {
            mSettingsAdapter = new SettingsAdapter(getActivity(), mOnSettingsItemClickListener);
            mSettingsListView.setAdapter(mSettingsAdapter);
        }
    }

    protected void showAutoTopUpFragment() {
        final AutoTopUpListFragment autoTopUpFragment = AutoTopUpListFragment.newInstance();
        showFragmentIfPossible(autoTopUpFragment);

        // Cleared after the screen is shown so that a later onViewCreated does not open it again.
        isAutoTopUp = false;
    }

    @Override
    protected String getLoginScreenMessage() {
        return getString(R.string.login_header_settings);
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();

        // Null until the first onViewCreated; when it is set, rebinding makes the e-mail row pick
        // up the user name from the auth manager.
        if (mSettingsAdapter != null) {
            mSettingsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean clearBackStack() {
        // A registration ends here without a login result: rebind the E_MAIL row as well.
        if (mSettingsAdapter != null) {
            mSettingsAdapter.notifyDataSetChanged();
        }

        return super.clearBackStack();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_settings";
    }

    @Override
    protected String getLoginAnalyticsScreenName() {
        return "screen_login_settings";
    }

    @Override
    protected String getLoginEventName() {
        return "user_login_history";
    }
}
