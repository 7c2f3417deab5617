package net.cytenix.alphacomm.shop.payment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;

/**
 * Payment method rows with icon and title, the cost added to the title when there is one. The
 * same row serves lists and spinners (as the shown item and in the drop-down). Disabled methods
 * are shown greyed and cannot be picked.
 */
public class PaymentMethodsAdapter extends ArrayAdapter<PaymentMethodDto> {

    private static final int LAYOUT_ID = R.layout.i_payment_method;

    private final LayoutInflater mInflater;

    public PaymentMethodsAdapter(Context context, PaymentMethodDto[] methods) {
        super(context, LAYOUT_ID, methods);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = ViewHolder.obtain(mInflater, convertView, parent);

        final PaymentMethodDto method = getItem(position);

        // Methods without cost show the plain title, e.g. "PayPal", others "PayPal (0,50 €)".
        if (method.getCost().compareTo(BigDecimal.ZERO) > 0) {
            holder.title.setText(PaymentMethodUtils.getPaymentMethodTitleWithPrice(getContext(), method));
        } else {
            holder.title.setText(PaymentMethodUtils.getPaymentMethodTitle(getContext(), method));
        }

        // The app's own icon wins; the logo from the backend is the fallback for unknown methods.
        int iconId = PaymentMethodUtils.drawableIdByPaymentMethod(method.getName());
        if (iconId > 0) {
            // A logo still loading for the row's previous method must not replace the icon.
            Picasso.get().cancelRequest(holder.icon);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(iconId);
        } else if (!TextUtils.isEmpty(method.getLogoUrl())) {
            holder.icon.setVisibility(View.VISIBLE);
            Picasso.get().load(method.getLogoUrl()).into(holder.icon);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // Set on every bind, because a recycled row may come from a method with another state.
        holder.root.setAlpha(method.isEnabled() ? 1f : 0.5f);

        return holder.root;
    }

    /**
     * Holder pattern class to decrease "findViewById" calls.
     */
    static class ViewHolder {

        View root;
        ImageView icon;
        TextView title;

        static ViewHolder obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
            if (convertView == null) {
                final View root = inflater.inflate(LAYOUT_ID, parent, false);
                final ViewHolder holder = new ViewHolder();
                holder.root = root;
                holder.icon = root.findViewById(R.id.icon);
                holder.title = root.findViewById(R.id.title);
                root.setTag(holder);
                return holder;
            }
            return (ViewHolder) convertView.getTag();
        }
    }
}
