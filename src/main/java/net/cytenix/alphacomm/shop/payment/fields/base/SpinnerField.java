package net.cytenix.alphacomm.shop.payment.fields.base;

import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.Locale;

/**
 * Binds a payment parameter to the item chosen in a spinner. The plain field serves the country
 * spinner, whose rows are Locales; subclasses map other rows to their parameter values.
 */
public class SpinnerField extends FieldInfo<Spinner> {

    public SpinnerField(String id, ViewGroup root, int spinner) {
        super(id, root, spinner);
    }

    /**
     * Valid as soon as any row is chosen; a spinner without rows has none.
     */
    @Override
    public boolean validate() {
        return getView().getSelectedItemPosition() != AdapterView.INVALID_POSITION;
    }

    /**
     * The ISO code of a chosen country, e.g. "DE"; the text of any other row.
     */
    @Override
    public String getValue() {
        Object item = getView().getSelectedItem();
        if (item instanceof Locale) {
            return ((Locale) item).getCountry();
        }
        return String.valueOf(item);
    }
}
