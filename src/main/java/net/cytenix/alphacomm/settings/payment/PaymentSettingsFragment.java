/*
 * Shows the user's stored payment methods (credit card, PayPal, SEPA) in an expandable list and
 * lets them add or delete each one. After the view is created, initViews builds an empty adapter,
 * then loadScreenData fetches the payment list and fills the adapter with one row set per method.
 * A method with stored accounts gets rows that expand and collapse; a method with none gets a
 * placeholder whose click starts the add flow. Deleting a method turns its row back into such a
 * placeholder by swapping in the matching add listener.
 */
package net.cytenix.alphacomm.settings.payment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.OnResultListener;
import net.cytenix.alphacomm.view.NoInternetView;

/**
 * A fragment for managing current user payment method settings.
 */
public class PaymentSettingsFragment extends BaseFragment {

    /**
     * Created in initViews and shared by every network callback; it must exist before
     * loadScreenData runs, because the success callback adds groups to it.
     */
    private PaymentSettingsAdapter mAdapter;
    private ExpandableListView mPaymentSettings;
    private NoInternetView mTryAgainView;

    /**
     * Each of the three add listeners starts the web add flow for one method and passes a callback
     * that tracks the given event name on success. They are also reused after a deletion as the
     * click handler of the emptied row.
     */
    View.OnClickListener mAddCreditCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentSettingsUtils.addCreditCardPaymentMethod(
                    PaymentSettingsFragment.this,
                    createOnSuccessListener(R.string.payment_method_creditcard,
                            "payment_add_cc"));
        }
    };

    View.OnClickListener mAddPayPalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentSettingsUtils.addPayPalPaymentMethod(
                    PaymentSettingsFragment.this,
                    createOnSuccessListener(R.string.payment_method_paypal,
                            "payment_add_paypal"));
        }
    };

    View.OnClickListener mAddSepaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PaymentSettingsUtils.addSepaPaymentMethod(
                    PaymentSettingsFragment.this,
                    createOnSuccessListener(R.string.payment_method_sepa,
                            "payment_add_sepa"));
        }
    };

    public static PaymentSettingsFragment newInstance() {
        return new PaymentSettingsFragment();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.payment_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain an ExpandableListView with the platform list id and a
        // NoInternetView container, or the casts and later calls fail.
        mPaymentSettings = view.findViewById(android.R.id.list);
        mTryAgainView = view.findViewById(R.id.no_internet_container);
        // The order matters: loadScreenData uses mAdapter and mTryAgainView, which initViews sets
        // up first.
        initViews();
        loadScreenData();
    }

    protected void loadScreenData() {
        // Switches the NoInternetView into its loading state; its try-again button calls this same
        // method again.
        mTryAgainView.onDataLoadingStarted();
        executeRequest().getPaymentList(new FragmentResultListener<PaymentListDto>(this) {
            @Override
            public void onSuccess(PaymentListDto paymentListDto) {
                // The response can arrive after the fragment is detached, when getString and
                // adapter updates no longer make sense, so the result is dropped.
                if (!PaymentSettingsFragment.this.isAdded()) return;
                // Each method follows the same rule: a non-null, non-empty array adds rows for the
                // stored accounts with an expand/collapse toggle, and otherwise a placeholder row
                // with the add listener. getGroupCount is read before addItem adds anything, so
                // the toggle holds the index of the first new group. For example, if the
                // credit-card step added one group, the PayPal toggle gets position 1.
                if (paymentListDto.getCreditcard() != null && paymentListDto.getCreditcard().length > 0) {
                    addItem(PaymentSettingsField.newCreditCards(paymentListDto.getCreditcard()),
                            new OnExpandCollapseListener(mAdapter.getGroupCount()));
                } else {
                    addItem(PaymentSettingsField.newCreditCards(), mAddCreditCardListener);
                }
                if (paymentListDto.getPaypal() != null && paymentListDto.getPaypal().length > 0) {
                    addItem(PaymentSettingsField.newPayPals(paymentListDto.getPaypal()),
                            new OnExpandCollapseListener(mAdapter.getGroupCount()));
                } else {
                    addItem(PaymentSettingsField.newPayPal(), mAddPayPalListener);
                }
                if (paymentListDto.getSepaDirectDebit() != null && paymentListDto.getSepaDirectDebit().length > 0) {
                    addItem(PaymentSettingsField.newSepas(paymentListDto.getSepaDirectDebit()),
                            new OnExpandCollapseListener(mAdapter.getGroupCount()));
                } else {
                    addItem(PaymentSettingsField.newSepa(), mAddSepaListener);
                }
            }

            @Override
            public void onFailure(ErrorInfo info) {
                // Base failure handling runs first, then the NoInternetView shows the error so the
                // user can retry.
                if (!PaymentSettingsFragment.this.isAdded()) return;
                super.onFailure(info);
                mTryAgainView.onDataLoadingFailed(info);
            }
        });
    }

    /**
     * All given fields share the one click listener. The list is redrawn once, after the loop,
     * rather than once per field. An empty array adds nothing but still triggers a redraw.
     */
    protected void addItem(PaymentSettingsField[] items, View.OnClickListener clickListener) {
        for (PaymentSettingsField item : items) {
            mAdapter.add(item, clickListener);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        mTryAgainView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScreenData();
            }
        });

        // The adapter starts empty. A delete click only opens an OK/Cancel dialog, and
        // deletePaymentAccountInfo runs only from its positive button.
        mAdapter = new PaymentSettingsAdapter(getActivity(), new ArrayList<PaymentSettingsField>(),
                new PaymentSettingsAdapter.OnDeleteClickListener() {
                    @Override
                    public void onClick(final PaymentSettingsField item) {
                        // The method's display name comes from the item's own text resource and is
                        // inserted into both the dialog title and the message.
                        final String method = getString(item.getTextResId());
                        String title = getString(R.string.delete_payment_info, method);
                        String msg = getString(R.string.delete_payment_message, method);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is closed before the request starts, so progress
                                // shows on the row itself.
                                dialog.dismiss();
                                deletePaymentAccountInfo(item);
                            }
                        };
                        Dialogs.showOkCancelDialog(getActivity(), title, msg, listener);
                    }
                });
        mPaymentSettings.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_payment_settings;
    }

    /**
     * Marks the row busy, picks the delete endpoint from the item type, and on success turns the
     * row into an add placeholder. Either way, onExecutionFinished clears the busy flag.
     */
    protected void deletePaymentAccountInfo(final PaymentSettingsField item) {
        // The flag is set and the list redrawn before the request is sent, so the row shows its
        // pending state at once.
        item.setIsExecuting(true);
        mAdapter.notifyDataSetChanged();
        FragmentResultListener<WrappedResultDto<Boolean>> fragmentResultListener =
                new FragmentResultListener<WrappedResultDto<Boolean>>(this) {

            @Override
            public void onExecutionFinished() {
                if (!PaymentSettingsFragment.this.isAdded()) return;
                super.onExecutionFinished();
                // Clears the busy flag set before the request and redraws the row; skipped if the
                // fragment is detached.
                item.setIsExecuting(false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(WrappedResultDto<Boolean> response) {
                if (!PaymentSettingsFragment.this.isAdded()) return;
                // The item stays in the adapter but is marked as no longer existing. Its click
                // listener is replaced so that tapping it starts adding that method again. For
                // example, deleting a PayPal row tracks payment_remove_paypal and wires
                // mAddPayPalListener.
                item.setIsExist(false);
                View.OnClickListener clickListener = null;
                String action = null;
                switch (item.getType()) {
                    case PAY_PAL:
                        action = "payment_remove_paypal";
                        clickListener = mAddPayPalListener;
                        break;
                    case CREDIT_CARD:
                        action = "payment_remove_cc";
                        clickListener = mAddCreditCardListener;
                        break;
                    case SEPA:
                        action = "payment_remove_sepa";
                        clickListener = mAddSepaListener;
                        break;
                }
                // If the type matches none of the three cases, action stays null, so no event is
                // tracked and the row gets a null click listener.
                if (!TextUtils.isEmpty(action)) PaymentSettingsFragment.this.trackEvent(action);
                mAdapter.putClickListener(item, clickListener);
                mAdapter.notifyDataSetChanged();
            }
        };
        // The item's id is sent to the delete endpoint for its type, and the shared listener
        // handles every outcome.
        switch (item.getType()) {
            case PAY_PAL:
                executeRequest().deletePaypal(item.getId(), fragmentResultListener);
                break;
            case CREDIT_CARD:
                executeRequest().deleteCreditCard(item.getId(), fragmentResultListener);
                break;
            case SEPA:
                executeRequest().deleteSepa(item.getId(), fragmentResultListener);
                break;
        }
    }

    /**
     * paymentMethodNameId is a string resource naming the method, used in the success title.
     * actionName is tracked only on success, not on failure.
     */
    OnResultListener<String> createOnSuccessListener(final int paymentMethodNameId, final String actionName) {
        // Returned by every add listener and handed to PaymentSettingsUtils, which calls it when
        // the web add flow ends.
        return new OnResultListener<String>() {
            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // An error dialog needs a live activity, so the failure is dropped when the
                // fragment is detached or the activity is finishing.
                if (!isAdded() || isActivityFinishing()) return;
                Dialogs.showError(getActivity(), errorInfo);
            }

            @Override
            public void onResult(String url) {
                // The returned URL is not used here; the fragment only tracks the event and
                // confirms the addition with the method name inserted into the title.
                if (!isAdded()) return;
                trackEvent(actionName);
                String title = getString(R.string.frm_account_added, getString(paymentMethodNameId));
                String msg = getString(R.string.account_added_message);
                Dialogs.showOkDialog(getActivity(), title, msg);
            }
        };
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "screen_payment_settings";
    }

    /**
     * The group index is fixed when the listener is created, so it stays correct only while groups
     * are not reordered or removed before it.
     */
    class OnExpandCollapseListener implements View.OnClickListener {
        private final int mPosition;

        OnExpandCollapseListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The click toggles the group, collapsing it if expanded and expanding it otherwise.
            if (mPaymentSettings.isGroupExpanded(mPosition)) {
                mPaymentSettings.collapseGroup(mPosition);
            } else {
                mPaymentSettings.expandGroup(mPosition);
            }
        }
    }
}
