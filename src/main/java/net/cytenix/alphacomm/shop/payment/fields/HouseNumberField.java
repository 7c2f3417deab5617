package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.EditTextFieldInfo;
import net.cytenix.alphacomm.utils.DebugUtils;

/**
 * A house number with an optional letter and an optional range or fraction, e.g. "12", "12a",
 * "12 b", "12-14" or "7/1".
 */
public class HouseNumberField extends EditTextFieldInfo {

    private static final Pattern HOUSE_NUMBER_PATTERN =
            Pattern.compile("^[0-9]+ ?[A-Za-z]?( ?[-/] ?[0-9]+ ?[A-Za-z]?)?$");

    public HouseNumberField(String id, ViewGroup root, int houseNumber) {
        super(id, root, houseNumber);
        if (DebugUtils.isDebugDevice(root.getContext())) {
            // Replaces the base class's "AAA", which is no house number.
            getView().setText("1");
        }
    }

    @Override
    protected Pattern getPattern() {
        return HOUSE_NUMBER_PATTERN;
    }

    @Override
    protected int getErrorId() {
        return R.string.payment_field_house_number_error;
    }
}
