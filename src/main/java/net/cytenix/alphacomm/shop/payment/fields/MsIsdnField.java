/*
 * Binds the phone number EditText: it attaches a formatting watcher and sets a starting number,
 * and validate marks the view with an error when the text is rejected.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;
import android.widget.EditText;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.DebugUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.ValuesValidator;

public class MsIsdnField extends FieldInfo<EditText> {

    /**
     * The watcher is attached before setText, so both the given number and the debug number pass
     * through it.
     */
    public MsIsdnField(String id, ViewGroup root, int mobile, String msisdn) {
        super(id, root, mobile);

        // add mask
        getView().addTextChangedListener(new PhoneNumberTextWatcher(getView()));
        //set value
        getView().setText(msisdn);
        // debug
        if (DebugUtils.isDebugDevice(root.getContext())) {
            getView().setText(Constants.PHONE_NUMBER);
        }
    }

    @Override
    public boolean validate() {
        // A non-null result from the validator counts as valid.
        boolean result = ValuesValidator.validateMobilePhone(getValue()) != null;
        if (!result) {
            String s = getString(R.string.incorrect_phone, "DE");
            getView().setError(s);
        }
        return result;
    }

    @Override
    public String getValue() {
        return getView().getText().toString();
    }
}
