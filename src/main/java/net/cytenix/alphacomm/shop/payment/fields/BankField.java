package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.shop.payment.fields.base.SpinnerField;

/**
 * Spinner listing the banks by name; the value sent is the chosen bank's id. Without banks the
 * spinner stays empty and the field never validates.
 */
public class BankField extends SpinnerField {

    public BankField(String id, ViewGroup root, int bank, BankDto[] banks) {
        super(id, root, bank);
        ArrayAdapter<BankDto> adapter = new ArrayAdapter<>(getContext(), R.layout.i_spinner,
                banks != null ? banks : new BankDto[0]);
        adapter.setDropDownViewResource(R.layout.i_drop_down);
        getView().setAdapter(adapter);
    }

    @Override
    public String getValue() {
        return ((BankDto) getView().getSelectedItem()).getId();
    }
}
