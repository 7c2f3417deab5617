/*
 * Validates a postcode EditText against four fixed patterns and accepts the text when any one of
 * them matches all of it; otherwise an error string is set on the view.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;
import android.widget.EditText;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.DebugUtils;

public class ZipCodeField extends FieldInfo<EditText> {
    private static final String TAG = "ZipCodeField";

    // ZIP code patterns...
    private static final Pattern ZIP_HOLLAND = Pattern.compile("^[1-9][0-9]{3}[ ]?[A-Za-z]{2}$");
    private static final Pattern ZIP_GERMANY = Pattern.compile("^[1-9][0-9]{4}$");
    /**
     * Allows a leading zero: 01234 matches only this pattern, while 12345 matches both German
     * patterns.
     */
    private static final Pattern ZIP_GERMANY2 = Pattern.compile("^[0-9][1-9][0-9]{3}$");
    /**
     * Four digits without a leading zero, e.g. 1234; the Dutch pattern adds two letters, as in
     * 1234 AB or 1234AB.
     */
    private static final Pattern ZIP_BELGIUM = Pattern.compile("^[1-9][0-9]{3}$");

    public ZipCodeField(String id, ViewGroup root, int zipcode) {
        super(id, root, zipcode);
        if (DebugUtils.isDebugDevice(root.getContext())) {
            getView().setText("55555");
        }
    }

    @Override
    public boolean validate() {
        // Every check runs even after a match, so 12345 logs twice; any match makes the result
        // true.
        boolean result = false;
        if (ZIP_HOLLAND.matcher(getZipCode()).matches()) {
            CLogger.d(TAG, "Dutch Zip Code");
            result = true;
        }
        if (ZIP_GERMANY.matcher(getZipCode()).matches()) {
            CLogger.d(TAG, "German Zip Code");
            result = true;
        }
        if (ZIP_GERMANY2.matcher(getZipCode()).matches()) {
            CLogger.d(TAG, "German Zip Code");
            result = true;
        }
        if (ZIP_BELGIUM.matcher(getZipCode()).matches()) {
            CLogger.d(TAG, "Belgium Zip Code");
            result = true;
        }

        if (!result) {
            getView().setError(getString(R.string.credit_card_data_postcode_error));
        }
        return result;
    }

    @Override
    public String getValue() {
        return getView().getText().toString();
    }

    /**
     * Validation reads this, while writeValue stores getValue, so overriding it changes only what
     * is checked.
     */
    protected String getZipCode() {
        return getView().getText().toString();
    }
}
