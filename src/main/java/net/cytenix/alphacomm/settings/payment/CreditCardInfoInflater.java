package net.cytenix.alphacomm.settings.payment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CreditCardDto;

/**
 * Builds the detail view for one stored credit card. Fields with no value are hidden rather than
 * shown blank.
 */
public class CreditCardInfoInflater implements IPaymentMethodInfoInflater {

    private final CreditCardDto mCreditCardDto;

    public CreditCardInfoInflater(CreditCardDto creditCard) {
        mCreditCardDto = creditCard;
    }

    @Override
    public View obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // convertView is not reused: rows of other payment methods have another layout.
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.i_credit_card_info, parent, false);
        SepaInfoInflater.setValue(group, R.id.card_name_container, R.id.card_name, mCreditCardDto.getCardName());
        SepaInfoInflater.setValue(group, R.id.card_number_container, R.id.card_number, mCreditCardDto.getCardNumber());
        SepaInfoInflater.setValue(group, R.id.card_brand_container, R.id.card_brand, mCreditCardDto.getCardBrand());
        SepaInfoInflater.setValue(group, R.id.card_expiry_container, R.id.card_expiry, mCreditCardDto.getCardExp());
        return group;
    }

    /**
     * The brand followed by the card number as the server sends it, e.g. "VISA XXXX XXXX XXXX
     * 1234"; the number alone when the brand is missing.
     */
    @Override
    public String getTitle() {
        String brand = mCreditCardDto.getCardBrand();
        String number = mCreditCardDto.getCardNumber();
        if (TextUtils.isEmpty(brand)) {
            return number;
        }
        return TextUtils.isEmpty(number) ? brand : brand + " " + number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CreditCardInfoInflater that = (CreditCardInfoInflater) o;

        return mCreditCardDto.equals(that.mCreditCardDto);
    }

    @Override
    public int hashCode() {
        return mCreditCardDto.hashCode();
    }
}
