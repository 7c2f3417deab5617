/*
 * Fills the expanded detail view of one SEPA direct-debit account from a SepaDto, hiding each
 * field that has no value. Its title is the account holder, and instances compare equal when their
 * DTOs do.
 */
package net.cytenix.alphacomm.settings.payment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.SepaDto;

public class SepaInfoInflater implements IPaymentMethodInfoInflater {

    private final SepaDto mSepaDto;

    public SepaInfoInflater(SepaDto sepa) {
        mSepaDto = sepa;
    }

    @Override
    public View obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // A fresh layout is inflated on every call and convertView is ignored. Because of this,
        // hidden containers never carry over from a previous account.
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.i_sepa_info, parent, false);
        setValue(group, R.id.account_holder_container, R.id.account_holder, mSepaDto.getAccountHolder());
        setValue(group, R.id.iban_container, R.id.iban, mSepaDto.getIban());
        setValue(group, R.id.bic_container, R.id.bic, mSepaDto.getBic());
        setValue(group, R.id.bank_container, R.id.bank, mSepaDto.getBankName());
        setValue(group, R.id.first_name_container, R.id.first_name, mSepaDto.getFirstname());
        setValue(group, R.id.last_name_container, R.id.last_name, mSepaDto.getLastname());
        setValue(group, R.id.street_container, R.id.street, mSepaDto.getStreet());
        setValue(group, R.id.house_number_container, R.id.house_number, mSepaDto.getNumber());
        setValue(group, R.id.post_code_container, R.id.post_code, mSepaDto.getZipcode());
        setValue(group, R.id.city_container, R.id.city, mSepaDto.getCity());
        return group;
    }

    /**
     * A null or empty value hides the field's whole container; otherwise the text goes into its
     * EditText. For example, a null BIC sets bic_container to GONE.
     */
    static void setValue(View group, int containerId, int resId, String value) {
        if (TextUtils.isEmpty(value)) {
            group.findViewById(containerId).setVisibility(View.GONE);
        } else {
            EditText editText = group.findViewById(resId);
            editText.setText(value);
        }
    }

    @Override
    public String getTitle() {
        return mSepaDto.getAccountHolder();
    }

    /**
     * Equality and hashCode both delegate to the wrapped SepaDto, so two inflaters for equal DTOs
     * are interchangeable in hashed collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SepaInfoInflater that = (SepaInfoInflater) o;

        return mSepaDto.equals(that.mSepaDto);

    }

    @Override
    public int hashCode() {
        return mSepaDto.hashCode();
    }
}
