/*
 * Holds the string ids of the payment fields and a factory that turns an id into the field
 * controller bound to its view in the given container. The id passed in becomes the controller's
 * id, which FieldInfo.writeValue uses as the key of the payment parameter, so these strings are
 * also the parameter names sent with a payment. Each controller looks up its view in root, and the
 * FieldInfo constructor throws IllegalArgumentException if the layout lacks that view.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.view.View;
import android.view.ViewGroup;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.shop.payment.fields.BankField;
import net.cytenix.alphacomm.shop.payment.fields.BirthdayField;
import net.cytenix.alphacomm.shop.payment.fields.FirstNameField;
import net.cytenix.alphacomm.shop.payment.fields.GenderField;
import net.cytenix.alphacomm.shop.payment.fields.HouseNumberField;
import net.cytenix.alphacomm.shop.payment.fields.LastNameField;
import net.cytenix.alphacomm.shop.payment.fields.MsIsdnField;
import net.cytenix.alphacomm.shop.payment.fields.StreetNameField;
import net.cytenix.alphacomm.shop.payment.fields.ZipCodeField;

public final class FieldsIds {

    /**
     * These values serve both as switch labels in createPaymentMethodField and as payment
     * parameter keys, so changing one changes both.
     */
    public static final String PAYMENT_FIELD_COUNTRYCODE = "countrycode";
    public static final String PAYMENT_FIELD_GENDER = "gender";
    public static final String PAYMENT_FIELD_FIRSTNAME = "firstname";
    public static final String PAYMENT_FIELD_LASTNAME = "lastname";
    public static final String PAYMENT_FIELD_USERNAME = "usermane";
    public static final String PAYMENT_FIELD_MSISDN = "msisdn";
    public static final String PAYMENT_FIELD_CITY = "city";
    public static final String PAYMENT_FIELD_ZIPCODE = "zipcode";
    public static final String PAYMENT_FIELD_STREET = "street";
    public static final String PAYMENT_FIELD_BIRTHDAY = "birthday";
    public static final String PAYMENT_FIELD_HOUSE_NUMBER = "number";

    // alias
    public static final String PAYMENT_FIELD_ALIAS = "aliasId";
    public static final String PAYMENT_FIELD_BANK = "bank";
    public static final String PAYMENT_FIELD_BANKACCOUNTNUMBER = "bankaccountnumber";


    //paypal
    public static final String PAYMENT_FIELD_PAYPAL_DEVICE_ID = "pp-device";

    private FieldsIds() {
    }

    /**
     * Create view controller for payment field
     *
     * @param pId    field id
     * @param root   container
     * @param banks  banks array
     * @param order  order whose phone number fills the msisdn field
     * @return view controller
     */
    public static FieldInfo<? extends View> createPaymentMethodField(String pId, ViewGroup root, BankDto[] banks, final Order order) {
        // pId must not be null, since switching on a null String throws NullPointerException.
        // banks is passed on only for the bank field and order is read only for the msisdn field,
        // so for other ids either may be null here.
        switch (pId) {
            case PAYMENT_FIELD_FIRSTNAME: {
                return new FirstNameField(pId, root, R.id.first_name);
            }
            case PAYMENT_FIELD_LASTNAME: {
                return new LastNameField(pId, root, R.id.last_name);
            }
            case PAYMENT_FIELD_CITY: {
                return new NonEmptyEditTextField(pId, root, R.id.city);
            }
            case PAYMENT_FIELD_ZIPCODE: {
                return new ZipCodeField(pId, root, R.id.post_code);
            }
            case PAYMENT_FIELD_STREET: {
                return new StreetNameField(pId, root, R.id.street);
            }
            case PAYMENT_FIELD_GENDER: {
                return new GenderField(pId, root, R.id.gender);
            }
            case PAYMENT_FIELD_HOUSE_NUMBER: {
                return new HouseNumberField(pId, root, R.id.house_number);
            }
            case PAYMENT_FIELD_MSISDN: {
                // The order's phone number becomes the initial text; on a debug device MsIsdnField
                // replaces it.
                return new MsIsdnField(pId, root, R.id.msisdn, order.getPhoneNumber());
            }
            case PAYMENT_FIELD_BANK: {
                return new BankField(pId, root, R.id.bank, banks);
            }
            case PAYMENT_FIELD_BIRTHDAY: {
                return new BirthdayField(pId, root, R.id.birthday);
            }
            case PAYMENT_FIELD_COUNTRYCODE: {
                // The country code uses the generic spinner field rather than a dedicated class.
                return new SpinnerField(pId, root, R.id.country);
            }
            default: {
                // Ids without a case here, such as the username, alias, bank account number and
                // PayPal device ids, yield null, so callers must check the result.
                return null;
            }
        }
    }
}
