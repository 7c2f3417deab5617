package net.cytenix.alphacomm.settings.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
}
