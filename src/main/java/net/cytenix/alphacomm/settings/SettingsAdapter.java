/*
 * Supplies the rows of the settings list. The constructor fills the adapter with every
 * SettingsItemEnum constant except AUTO_TOP_UP. getView binds each row's icon and text through a
 * cached ViewHolder and forwards row clicks to the OnSettingsItemClickListener passed in by the
 * owner.
 */
package net.cytenix.alphacomm.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.Singletons;

public class SettingsAdapter extends ArrayAdapter<SettingsItemEnum> {

    private final static int LAYOUT_ID = R.layout.i_settings_item;

    private final LayoutInflater mLayoutInflater;
    /**
     * Supplied by the owning fragment and called with the constant of the clicked row.
     */
    private final OnSettingsItemClickListener mOnSettingsItemClickListener;

    public SettingsAdapter(Context context, OnSettingsItemClickListener onSettingsItemClickListener) {
        super(context, LAYOUT_ID, createSettingsValues());
        mLayoutInflater = LayoutInflater.from(context);
        mOnSettingsItemClickListener = onSettingsItemClickListener;
    }

    private static SettingsItemEnum[] createSettingsValues() {
        // The result has one slot fewer than the constant count, which fits because exactly one
        // constant is skipped; with the six constants it holds five in declaration order: E_MAIL,
        // CHANGE_PASSWORD, PAYMENT_SETTINGS, LOGOUT, DELETE_ACCOUNT. Skipping a second constant
        // with this sizing would leave a trailing null.
        final SettingsItemEnum[] values = SettingsItemEnum.values();
        int validIndex = 0;
        SettingsItemEnum[] result = new SettingsItemEnum[values.length - 1];
        for (int i = 0; i < values.length; i++) {
            if (values[i] != SettingsItemEnum.AUTO_TOP_UP) {
                result[validIndex++] = values[i];
            }
        }
        return result;
    }

    /**
     * Implementation of {@link android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)}
     * method. Returns the {@link android.view.View} for the specified position in the list
     * constructed in the way declared in {@link #ViewHolder}. Calls
     * ({@link net.cytenix.alphacomm.settings.SettingsAdapter.OnSettingsItemClickListener}) on
     * view's click.
     */
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final ViewHolder viewHolder = ViewHolder.obtain(mLayoutInflater, v);

        final SettingsItemEnum settingsItem = getItem(position);

        viewHolder.image.setImageResource(settingsItem.getIconId());
        // The E_MAIL row shows the logged-in user's name instead of its label.
        // SettingsFragment.onLoginSuccess and clearBackStack rebind the rows so this refreshes.
        if (settingsItem == SettingsItemEnum.E_MAIL) {
            viewHolder.text.setText(Singletons.getAuthManager().getUserName());
        } else {
            viewHolder.text.setText(settingsItem.getText(getContext()));
        }

        // The listener is replaced on every bind because a recycled row view can show a different
        // item; the new closure reports the item at the current position.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSettingsItemClickListener.onItemClick(settingsItem);
            }
        });

        return viewHolder.root;
    }

    public interface OnSettingsItemClickListener {

        void onItemClick(SettingsItemEnum settingsItem);
    }

    /**
     * Holder pattern class to decrease "findById" calls.
     */
    static class ViewHolder {

        ViewGroup root;
        ImageView image;
        TextView text;

        /**
         * A null view means a fresh row: it is inflated without a parent and its holder is stored
         * as the view's tag. A non-null view is taken to come from this method, so its tag is cast
         * back to a holder.
         */
        static ViewHolder obtain(LayoutInflater inflater, View v) {
            if (v == null) {
                v = inflater.inflate(LAYOUT_ID, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.root = (ViewGroup) v;
                viewHolder.image = v.findViewById(R.id.image);
                viewHolder.text = v.findViewById(R.id.text);
                v.setTag(viewHolder);

                return viewHolder;
            }

            return (ViewHolder) v.getTag();
        }
    }
}
