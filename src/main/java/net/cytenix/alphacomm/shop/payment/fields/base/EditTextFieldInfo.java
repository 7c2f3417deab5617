/*
 * Base for text fields checked by a single regular expression: subclasses supply the pattern and
 * the error string resource, and validate applies them to the current text.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.view.ViewGroup;
import android.widget.EditText;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.utils.DebugUtils;

public abstract class EditTextFieldInfo extends FieldInfo<EditText> {

    public EditTextFieldInfo(final String id, final ViewGroup root, final int edituser) {
        super(id, root, edituser);
        if (DebugUtils.isDebugDevice(root.getContext())) {
            getView().setText("AAA");
        }
    }

    protected abstract Pattern getPattern();

    protected abstract int getErrorId();

    @Override
    public boolean validate() {
        boolean result;
        // matches() requires the entire text to fit the pattern, not just a part of it.
        result = getPattern().matcher(getText()).matches();
        if (!result) {
            getView().setError(getString(getErrorId()));
        }
        return result;

    }

    @Override
    public String getValue() {
        return getView().getText().toString();
    }

    /**
     * Validation reads this; getValue is what writeValue stores.
     */
    protected String getText() {
        return getView().getText().toString();
    }
}
