package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.EditTextFieldInfo;

/**
 * Checked by the same name rule as the first name, e.g. "von Stein" or "Müller-Lüdenscheidt".
 */
public class LastNameField extends EditTextFieldInfo {

    public LastNameField(String id, ViewGroup root, int lastName) {
        super(id, root, lastName);
    }

    @Override
    protected Pattern getPattern() {
        return FirstNameField.NAME_PATTERN;
    }

    @Override
    protected int getErrorId() {
        return R.string.payment_field_last_name_error;
    }
}
