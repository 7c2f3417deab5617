/*
 * Shows one list row per phone number with its balance and payment-method icon, and fetches
 * balances lazily through an injected IBalanceLoader. getView reuses rows through ViewHolder. An
 * item that is already loaded is drawn from its stored balance; otherwise a load starts and the
 * row shows a loading state until the callback fills the item. Because rows are recycled, each
 * callback first checks that its row still shows the same number. addNew reconciles the list with
 * a fresh array of numbers.
 */
package net.cytenix.alphacomm.autopopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.OnResultListener;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class AutoTopUpAdapter extends ArrayAdapter<AutoTopUp> {

    private static final int LAYOUT_ID = R.layout.i_auto_top_up;

    private static final String TAG = AutoTopUpAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;

    private final IBalanceLoader mBalanceLoader;

    public AutoTopUpAdapter(Context context, String[] msisdnList, IBalanceLoader balanceLoader) {
        this(context, createAutoTopUpItems(msisdnList), balanceLoader);
    }

    public AutoTopUpAdapter(Context context, List<AutoTopUp> items, IBalanceLoader balanceLoader) {
        super(context, LAYOUT_ID, items);
        mBalanceLoader = balanceLoader;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final ViewHolder holder = ViewHolder.obtain(mInflater, convertView, parent);

        final AutoTopUp item = getItem(position);

        // The text set here is what isResponseBelongsToThisItem later compares, after stripping
        // non-digits, to tell whether a callback still matches this row.
        holder.phoneNumber.setText(item.getMsisdn());

        if (item.isLoaded()) {
            if (item.getBalance() != null) {
                showBalanceLoaded(holder, item, item.getBalance());
            } else {
                CLogger.wtf(TAG, "How it is possible - data is Loaded and balance is null!");
            }
        } else {
            loadBalance(holder, item);
        }

        return holder.root;
    }

    public ArrayList<AutoTopUp> getItems() {

        // Copies the items in position order. addNew iterates this copy, so removing items from
        // the adapter does not disturb the loop.
        final ArrayList<AutoTopUp> list = new ArrayList<>(getCount());

        for (int i = 0; i < getCount(); i++) {
            list.add(getItem(i));
        }

        return list;
    }

    private void loadBalance(final ViewHolder holder, final AutoTopUp item) {
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.update.setVisibility(View.GONE);
        holder.balance.setText(R.string.loading);
        // The holder may be rebound to another item before the callback arrives, so both callbacks
        // check ownership before touching the row.
        mBalanceLoader.load(item, new OnResultListener<AutoTopUpDto>() {

            @Override
            public void onResult(AutoTopUpDto result) {
                if (isResponseBelongsToThisItem()) {
                    // The result is written into the item before drawing, so the data stays with
                    // the item and not with the recycled row.
                    item.fill(result);
                    showBalanceLoaded(holder, item, result.getBalance());
                }
            }

            @Override
            public void onFailure(ErrorInfo errorMessage) {
                if (isResponseBelongsToThisItem()) {
                    // On failure the row is switched to its loaded layout with a zero balance, so
                    // the refresh button appears. The balance text is then replaced with the
                    // failure message.
                    showBalanceLoaded(holder, item, BigDecimal.ZERO);
                    holder.balance.setText(R.string.failed_to_load_balance);
                    item.clear();
                }
            }

            private boolean isResponseBelongsToThisItem() {
                // Both sides are reduced to digits, so formatting added by the watcher does not
                // matter: a row showing "12 34" matches the number "1234".
                return holder.getPhoneNumber().equals(Utils.replaceAllNonDigit(item.getMsisdn()));
            }

        });
    }

    protected void showBalanceLoaded(final ViewHolder holder, final AutoTopUp item, BigDecimal balance) {
        CharSequence formatMoney = ValuesFormatter.formatMoney(getContext(), balance);

        final String balanceText = getContext().getString(R.string.frm_your_balance, formatMoney);
        holder.balance.setText(balanceText);
        holder.progressBar.setVisibility(View.GONE);
        holder.update.setVisibility(View.VISIBLE);

        // The listener is registered again on every bind, so the refresh button of a recycled row
        // reloads the item it currently shows.
        holder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBalance(holder, item);
            }
        });

        if (item.getPayment() != null) {

            int paymentMethodDrawableId = PaymentMethodUtils.drawableIdByPaymentMethod(item.getPayment());

            // A non-positive id means there is no drawable for this payment method. The icon is
            // then cleared so a recycled row does not keep the previous item's icon.
            if (paymentMethodDrawableId > 0) {
                holder.icon.setImageResource(paymentMethodDrawableId);
            } else {
                holder.icon.setImageDrawable(null);
            }
        } else {
            holder.icon.setImageDrawable(null);
        }
    }

    public void addNew(String[] msisdns) {
        List<AutoTopUp> newItems = createAutoTopUpItems(msisdns);
        List<AutoTopUp> existingItems = getItems();

        // Numbers are matched by exact string equality, so the same number written with different
        // formatting is treated as new.
        for (AutoTopUp newItem : newItems) {
            boolean isNewItem = true;

            for (AutoTopUp existingItem : existingItems) {
                if (existingItem.getMsisdn().equals(newItem.getMsisdn())) {
                    isNewItem = false;
                    break;
                }
            }

            if (isNewItem) {
                add(newItem);
            }
        }

        // Existing items whose number is missing from msisdns are removed, while kept items keep
        // their loaded state. For example, existing [A, B] with msisdns [B, C] adds C, removes A
        // and leaves B untouched.
        for (AutoTopUp existingItem : existingItems) {
            if (!Arrays.asList(msisdns).contains(existingItem.getMsisdn())) {
                remove(existingItem);
            }
        }
    }

    public static interface IBalanceLoader {

        void load(AutoTopUp item, OnResultListener<AutoTopUpDto> listener);

    }

    static class ViewHolder {

        ViewGroup root;

        TextView phoneNumber;

        ImageView icon;

        TextView balance;

        View update;

        View progressBar;

        static ViewHolder obtain(LayoutInflater inflater, final View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with attachToRoot false because the list attaches the row itself. The
                // holder is stored in the tag so later calls can reuse it.
                final ViewGroup root = (ViewGroup) inflater.inflate(LAYOUT_ID, parent, false);
                final ViewHolder holder = new ViewHolder();
                holder.root = root;
                holder.phoneNumber = root.findViewById(R.id.phone_number);
                holder.icon = root.findViewById(R.id.icon);
                holder.balance = root.findViewById(R.id.balance);
                holder.update = root.findViewById(R.id.update);
                holder.progressBar = root.findViewById(R.id.progress_bar);
                // The watcher is attached only when a row is inflated, so recycled rows never
                // collect extra watchers.
                holder.phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(holder.phoneNumber));
                root.setTag(holder);
                return holder;
            } else {
                return (ViewHolder) convertView.getTag();
            }
        }

        String getPhoneNumber() {
            return Utils.replaceAllNonDigit(phoneNumber.getText().toString());
        }
    }

    public static List<AutoTopUp> createAutoTopUpItems(String[] msisdnList) {
        final List<AutoTopUp> items = new ArrayList<>();

        // Keeps input order and any duplicates; a null array throws NullPointerException.
        for (String msisdn : msisdnList) {
            items.add(new AutoTopUp(msisdn));
        }

        return items;
    }

}
