package net.cytenix.alphacomm.settings.payment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds the detail view of one stored payment account, shown when its row in the payment
 * settings list is expanded.
 */
public interface IPaymentMethodInfoInflater {

    View obtain(LayoutInflater inflater, View convertView, ViewGroup parent);

    /**
     * Short text naming the account in its collapsed row, e.g. the card number or PayPal label.
     */
    String getTitle();

    /**
     * Shows the value in the text view, or hides the whole container when the value is null or
     * empty.
     */
    static void setValue(View group, int containerId, int valueId, String value) {
        if (TextUtils.isEmpty(value)) {
            group.findViewById(containerId).setVisibility(View.GONE);
        } else {
            ((TextView) group.findViewById(valueId)).setText(value);
        }
    }
}
