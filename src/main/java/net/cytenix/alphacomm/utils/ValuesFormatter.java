/*
 * Turns money values, dates and phone numbers into display text using formatters built once for
 * BuildConfig.NATIVE_APP_LOCALE. The money formatter is a single shared instance. Each formatMoney
 * call rewrites its currency symbol and fraction digits before formatting, so no setting from an
 * earlier call carries over. The phone formatters insert spaces at fixed positions into numbers
 * that start with '+'.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;

public class ValuesFormatter {
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM, BuildConfig.NATIVE_APP_LOCALE);
    private static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.MEDIUM, BuildConfig.NATIVE_APP_LOCALE);

    private static final DecimalFormat MONEY_FORMAT = ((DecimalFormat)NumberFormat.getCurrencyInstance(BuildConfig.NATIVE_APP_LOCALE));

    private ValuesFormatter() {

    }

    /**
     * Two fraction digits, for example 5 gives a value shown with ",00" or ".00" depending on the
     * locale.
     */
    public static CharSequence formatMoney(Context context, Object price) {
        return formatMoney(context, price, 2);
    }

    public static CharSequence formatMoneyInt(Context context, Object price) {
        return formatMoney(context, price, 0);
    }

    /**
     * Null input gives null. getDecimalFormatSymbols returns a copy, so the edited symbols take
     * effect only after setDecimalFormatSymbols. Setting both min and max fixes the digit count;
     * with digits 0, 12.5 rounds half-even to 12.
     */
    public static CharSequence formatMoney(Context context, Object price, int digits) {
        if (price == null) {
            return null;
        }

        DecimalFormatSymbols symbols = MONEY_FORMAT.getDecimalFormatSymbols();

        String currencySymbol = Currency.getInstance(BuildConfig.APP_LOCALE).getSymbol();
        symbols.setCurrencySymbol(currencySymbol);
        MONEY_FORMAT.setDecimalFormatSymbols(symbols);

        MONEY_FORMAT.setMaximumFractionDigits(digits);
        MONEY_FORMAT.setMinimumFractionDigits(digits);

        return MONEY_FORMAT.format(price);
    }

    public static CharSequence formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    public static CharSequence formatDateTime(Context context, Date date) {
        String time = TIME_FORMAT.format(date);
        String dateString = DATE_FORMAT.format(date);
        int color = ContextCompat.getColor(context, R.color.alphacom_color);

        String combo = time + ' ' + dateString;
        SpannableStringBuilder result = new SpannableStringBuilder(combo);
        // Colors only the time part, from index 0 to the length of the time text.
        result.setSpan(new ForegroundColorSpan(color), 0, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return result;
    }

    /**
     * Edits in place, inserting a space at index 3 and then at index 7. "+491512345" becomes "+49
     * 1512345" and then "+49 151 2345". A text of exactly "+49" gains a trailing space.
     */
    public static void formatPhoneNumberCustom(Editable editable) {
        if(editable.length() > 0 && editable.charAt(0) == '+') { //should start with +
            String spaceChar = " ";
            if (editable.length() == 3 || editable.length() > 3 && editable.charAt(3) != ' ') {
                editable.replace(3, 3, spaceChar);
            }
            if (editable.length() == 7 || editable.length() > 7 && editable.charAt(7) != ' ') {
                editable.replace(7, 7, spaceChar);
            }
        }
    }

    /**
     * Same spacing as the Editable version, but it returns a new string. The input must be
     * non-empty, because charAt(0) throws on "".
     */
    public static String formatPhoneNumberCustom(String input) {
        if(input.charAt(0) == '+') {
            String result = input;
            String spaceChar = " ";
            if (result.length() == 3 || result.length() > 3 && result.charAt(3) != ' ') {
                result = result.substring(0, 3) + spaceChar + result.substring(3);
            }
            if (result.length() == 7 || result.length() > 7 && result.charAt(7) != ' ') {
                result = result.substring(0, 7) + spaceChar + result.substring(7);
            }
            return result;
        }
        return input;
    }
}
