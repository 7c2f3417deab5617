package net.cytenix.alphacomm.shop.payment.fields.base;

import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;

/**
 * Text field that only has to hold something other than white space, e.g. the city.
 */
public class NonEmptyEditTextField extends EditTextFieldInfo {

    private static final Pattern NON_EMPTY = Pattern.compile("^.*\\S.*$", Pattern.DOTALL);

    public NonEmptyEditTextField(String id, ViewGroup root, int editText) {
        super(id, root, editText);
    }

    @Override
    protected Pattern getPattern() {
        return NON_EMPTY;
    }

    @Override
    protected int getErrorId() {
        return R.string.payment_field_required_error;
    }
}
