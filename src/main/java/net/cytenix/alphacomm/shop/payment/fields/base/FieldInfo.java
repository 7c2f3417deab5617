package net.cytenix.alphacomm.shop.payment.fields.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import net.cytenix.alphacomm.utils.Utils;

/**
 * Binds a payment parameter id to one view in the form.
 */
public abstract class FieldInfo<E extends View> {

    private final E mView;

    private final String mId;


    public FieldInfo(final String pId, ViewGroup root, int view) {
        mId = pId;
        // No runtime type check: a view of another type fails only when used as E.
        mView = root.findViewById(view);
        // Fails at construction when the layout lacks the view.
        if (mView == null) {
            throw new IllegalArgumentException("container doesn't contain view with id: " + view);
        }
        // Every field created for a payment method is made visible.
        mView.setVisibility(View.VISIBLE);
    }

    public String getId() {
        return mId;
    }

    public E getView() {
        return mView;
    }

    public boolean isEditText() {
        return Utils.isSubclass(mView.getClass(), EditText.class);
    }

    public boolean isSpinner() {
        return Utils.isSubclass(mView.getClass(), Spinner.class);
    }

    protected Context getContext() {
        return mView.getContext();
    }

    protected String getString(int res, Object... format) {
        return getContext().getString(res, format);
    }

    public abstract String getValue();

    public abstract boolean validate();

    /**
     * Add value to payment parameters and validate field
     *
     * @param map payment parameters
     * @return true - if value is correct. False - otherwise
     */
    public boolean writeValue(final Map<String, String> map) {
        // On failure the map is left untouched, and validate() may have set an error on the view.
        if (validate()) {
            map.put(mId, getValue());
            return true;
        }
        return false;
    }

}
