package net.cytenix.alphacomm.settings.payment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.PayPalAgreementDto;

/**
 * Builds the detail view for one PayPal billing agreement. Fields with no value are hidden rather
 * than shown blank.
 */
public class PayPalInfoInflater implements IPaymentMethodInfoInflater {

    private final PayPalAgreementDto mPayPalAgreementDto;

    public PayPalInfoInflater(PayPalAgreementDto payPal) {
        mPayPalAgreementDto = payPal;
    }

    @Override
    public View obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // convertView is not reused: rows of other payment methods have another layout.
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.i_paypal_info, parent, false);
        SepaInfoInflater.setValue(group, R.id.paypal_label_container, R.id.paypal_label, mPayPalAgreementDto.getLabel());
        SepaInfoInflater.setValue(group, R.id.first_name_container, R.id.first_name, mPayPalAgreementDto.getFirstname());
        SepaInfoInflater.setValue(group, R.id.last_name_container, R.id.last_name, mPayPalAgreementDto.getLastname());
        SepaInfoInflater.setValue(group, R.id.street_container, R.id.street, mPayPalAgreementDto.getStreet());
        SepaInfoInflater.setValue(group, R.id.house_number_container, R.id.house_number, mPayPalAgreementDto.getNumber());
        SepaInfoInflater.setValue(group, R.id.post_code_container, R.id.post_code, mPayPalAgreementDto.getZipcode());
        SepaInfoInflater.setValue(group, R.id.city_container, R.id.city, mPayPalAgreementDto.getCity());
        SepaInfoInflater.setValue(group, R.id.msisdn_container, R.id.msisdn, mPayPalAgreementDto.getMsisdn());
        return group;
    }

    @Override
    public String getTitle() {
        // The label names the agreement (usually the PayPal e-mail); null or empty when missing.
        return mPayPalAgreementDto.getLabel();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayPalInfoInflater that = (PayPalInfoInflater) o;

        return mPayPalAgreementDto.equals(that.mPayPalAgreementDto);
    }

    @Override
    public int hashCode() {
        return mPayPalAgreementDto.hashCode();
    }
}
