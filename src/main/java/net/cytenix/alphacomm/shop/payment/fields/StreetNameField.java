package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.EditTextFieldInfo;

/**
 * A street name without the house number: letters, digits, spaces and the marks ' - . /, starting
 * with a letter or digit, e.g. "Hauptstr." or "Straße des 17. Juni".
 */
public class StreetNameField extends EditTextFieldInfo {

    private static final Pattern STREET_PATTERN = Pattern.compile("^[\\p{L}0-9][\\p{L}0-9 '\\-./]*$");

    public StreetNameField(String id, ViewGroup root, int street) {
        super(id, root, street);
    }

    @Override
    protected Pattern getPattern() {
        return STREET_PATTERN;
    }

    @Override
    protected int getErrorId() {
        return R.string.payment_field_street_error;
    }
}
