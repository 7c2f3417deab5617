package net.cytenix.alphacomm.settings.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cytenix.alphacomm.R;

/**
 * Expandable list of payment accounts: one group per {@link PaymentSettingsField}, with the
 * account's details as its only child while the account exists. Each row has its own click
 * listener and a delete button for existing accounts.
 */
public class PaymentSettingsAdapter extends BaseExpandableListAdapter {

    private static final int LAYOUT_ID = R.layout.i_payment_settings;

    private final LayoutInflater mInflater;
    private final List<PaymentSettingsField> mItems;
    private final Map<PaymentSettingsField, View.OnClickListener> mClickListeners = new HashMap<>();
    private final OnDeleteClickListener mOnDeleteClickListener;

    public PaymentSettingsAdapter(Context context, List<PaymentSettingsField> items,
                                  OnDeleteClickListener onDeleteClickListener) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mOnDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Appends the row. The list is not redrawn; the caller calls notifyDataSetChanged.
     */
    public void add(PaymentSettingsField item, View.OnClickListener clickListener) {
        mItems.add(item);
        putClickListener(item, clickListener);
    }

    /**
     * Replaces the listener a tap on the row calls; null makes the row do nothing.
     */
    public void putClickListener(PaymentSettingsField item, View.OnClickListener clickListener) {
        mClickListeners.put(item, clickListener);
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        PaymentSettingsField item = getGroup(groupPosition);
        return item.isExist() && item.getInfoInflater() != null ? 1 : 0;
    }

    @Override
    public PaymentSettingsField getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public IPaymentMethodInfoInflater getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getInfoInflater();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ViewHolder holder = ViewHolder.obtain(mInflater, convertView, parent);
        final PaymentSettingsField item = getGroup(groupPosition);

        holder.icon.setImageResource(item.getType().getIconResId());
        holder.title.setText(item.getTextResId());
        // An existing account shows its own name, an empty row invites to add one.
        if (item.isExist()) {
            holder.subtitle.setText(item.getInfoInflater() != null ? item.getInfoInflater().getTitle() : null);
        } else {
            holder.subtitle.setText(item.getType().getAddTextResId());
        }

        // While a request runs the progress replaces the delete button.
        holder.progressBar.setVisibility(item.isExecuting() ? View.VISIBLE : View.GONE);
        holder.remove.setVisibility(item.isExist() && !item.isExecuting() ? View.VISIBLE : View.GONE);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDeleteClickListener.onClick(item);
            }
        });

        // Set on every bind because recycled rows would otherwise keep the listener of the item
        // they showed before. Taps are ignored while the row is busy.
        final View.OnClickListener clickListener = mClickListeners.get(item);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && !item.isExecuting()) {
                    clickListener.onClick(v);
                }
            }
        });

        return holder.root;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        return getChild(groupPosition, childPosition).obtain(mInflater, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public interface OnDeleteClickListener {

        void onClick(PaymentSettingsField item);
    }

    /**
     * Holder pattern class to decrease "findById" calls.
     */
    static class ViewHolder {

        ViewGroup root;
        ImageView icon;
        TextView title;
        TextView subtitle;
        View progressBar;
        View remove;

        static ViewHolder obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewGroup root = (ViewGroup) inflater.inflate(LAYOUT_ID, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.root = root;
                holder.icon = root.findViewById(R.id.icon);
                holder.title = root.findViewById(R.id.title);
                holder.subtitle = root.findViewById(R.id.subtitle);
                holder.progressBar = root.findViewById(R.id.progress_bar);
                holder.remove = root.findViewById(R.id.remove);
                root.setTag(holder);
                return holder;
            }
            // A recycled group view always carries the holder stored in its tag when it was
            // created.
            return (ViewHolder) convertView.getTag();
        }
    }
}
