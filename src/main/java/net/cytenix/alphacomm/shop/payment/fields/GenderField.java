package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.SpinnerField;

/**
 * Spinner with the salutations of R.array.payment_field_genders; the value sent is the entry at
 * the same position in R.array.payment_field_gender_values ("male" or "female").
 */
public class GenderField extends SpinnerField {

    private final String[] mValues;

    public GenderField(String id, ViewGroup root, int gender) {
        super(id, root, gender);
        mValues = getContext().getResources().getStringArray(R.array.payment_field_gender_values);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.payment_field_genders, R.layout.i_spinner);
        adapter.setDropDownViewResource(R.layout.i_drop_down);
        getView().setAdapter(adapter);
    }

    @Override
    public String getValue() {
        return mValues[getView().getSelectedItemPosition()];
    }
}
