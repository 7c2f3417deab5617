/*
 * The typed text is parsed again by getBirthday on each validate and getValue call, so nothing is
 * cached between them; validate marks the EditText with the error text on failure, while getValue
 * just yields null.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.view.ViewGroup;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;
import net.cytenix.alphacomm.utils.DebugUtils;

/**
 * Date of birth typed as "TT.MM.JJJJ", e.g. "24.12.1990", and sent as "yyyy-MM-dd", e.g.
 * "1990-12-24". Only real dates before today pass.
 */
public class BirthdayField extends FieldInfo<EditText> {

    private static final String INPUT_PATTERN = "dd.MM.yyyy";
    private static final String VALUE_PATTERN = "yyyy-MM-dd";
    private static final Pattern INPUT_FORMAT = Pattern.compile("^[0-9]{1,2}\\.[0-9]{1,2}\\.[0-9]{4}$");

    public BirthdayField(String id, ViewGroup root, int birthday) {
        super(id, root, birthday);
        if (DebugUtils.isDebugDevice(root.getContext())) {
            // A valid date on debug devices, so the form can be submitted without typing.
            getView().setText("01.01.1980");
        }
    }

    @Override
    public boolean validate() {
        Date birthday = getBirthday();
        boolean result = birthday != null && birthday.before(new Date());
        if (!result) {
            getView().setError(getString(R.string.payment_field_birthday_error));
        }
        return result;
    }

    @Override
    public String getValue() {
        Date birthday = getBirthday();
        // Locale.US keeps ASCII digits in the sent value whatever the device language.
        return birthday != null ? new SimpleDateFormat(VALUE_PATTERN, Locale.US).format(birthday) : null;
    }

    /**
     * Null unless the text is a real calendar date with a four-digit year: "1.2.1990" passes,
     * "31.02.1990" (not lenient) and "1.2.90" fail.
     */
    protected Date getBirthday() {
        String text = getView().getText().toString().trim();
        // Checked before parsing, since parse may stop before the end of the text and would read
        // "1.2.90" as the year 90.
        if (!INPUT_FORMAT.matcher(text).matches()) {
            return null;
        }
        DateFormat format = new SimpleDateFormat(INPUT_PATTERN, Locale.US);
        // A lenient parser would roll "31.02.1990" over to 3 March 1990 instead of failing.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
