package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.EditTextFieldInfo;

/**
 * A name starting with a letter, then letters, spaces, apostrophes, hyphens or dots, e.g.
 * "Anna-Lena" or "O'Neill".
 */
public class FirstNameField extends EditTextFieldInfo {

    static final Pattern NAME_PATTERN = Pattern.compile("^\\p{L}[\\p{L} '\\-.]*$");

    public FirstNameField(String id, ViewGroup root, int firstName) {
        super(id, root, firstName);
    }

    @Override
    protected Pattern getPattern() {
        return NAME_PATTERN;
    }

    @Override
    protected int getErrorId() {
        return R.string.payment_field_first_name_error;
    }
}
