/*
 * Checks user input: phone numbers through libphonenumber, email addresses through a regex or
 * Android's built-in pattern, and password or code fields by non-emptiness. The phone validators
 * return a normalized "+<country code><national number>" string, or null when the input is
 * rejected.
 */
package net.cytenix.alphacomm.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cytenix.alphacomm.BuildConfig;

public class ValuesValidator {
    private static final String TAG = "ValuesValidator";

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");


    private ValuesValidator() {

    }

    /**
     * Numbers without an international prefix are read as German, and the result must belong to
     * the country calling code of BuildConfig.APP_LOCALE.
     */
    public static String validateMobilePhone(String mobilePhone) {
        return validateMobilePhone(mobilePhone, "DE", BuildConfig.APP_LOCALE);
    }

    private static String validateMobilePhone(String mobilePhone, String countryCode, Locale desiredLocale) {
        // Rejects input with fewer than 9 digits before parsing is attempted.
        if(Utils.replaceAllNonDigit(mobilePhone).length() < 9) {
            return null;
        }

        // Get the shared instance of the Google phone util
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            // getCountryCodeForRegion returns 0 for an unknown region, and then no number can
            // match.
            String countryCodeDesiredLocale = String.valueOf(phoneUtil.getCountryCodeForRegion(desiredLocale.getCountry()));
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(mobilePhone, countryCode);

            if (phoneNumber != null
                    && phoneUtil.isValidNumber(phoneNumber)
                    && countryCodeDesiredLocale.equals(String.valueOf(phoneNumber.getCountryCode()))) {
                // For example, "0151 23456789" parsed as DE gives "+4915123456789", provided it is
                // valid and APP_LOCALE's country also has calling code 49.
                return "+" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
            }
        } catch (NumberParseException e) {
            CLogger.d(TAG, "Invalid phone number: " + mobilePhone + ", localeCode:" + countryCode + ", desiredLocale:" + desiredLocale + ". ERROR:" + e.getMessage());
        }

        return null;
    }

    private static String validateInternationalMobilePhone(String mobilePhone) {
        if(Utils.replaceAllNonDigit(mobilePhone).length() < 9) {
            return null;
        }

        // Only explicit international forms pass, so "0049…" and "+49…" are accepted while "0151…"
        // is rejected.
        if (!mobilePhone.startsWith("+") && !mobilePhone.startsWith("00")) {
            return null;
        }

        // Get the shared instance of the Google phone util
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            // The device's default country is the fallback region; it has no effect when the
            // prefix already fixes the country.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(mobilePhone, Locale.getDefault().getCountry());

            if (phoneNumber != null && phoneUtil.isValidNumber(phoneNumber)) {
                return "+" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
            }
        } catch (NumberParseException e) {
            CLogger.d(TAG, "Invalid international phone number: " + mobilePhone);
        }

        return null;
    }

    public static boolean isEmailValid_old(String email) {
        CharSequence inputStr = email;
        Matcher matcher = EMAIL_PATTERN.matcher(inputStr);

        return matcher.matches();
    }

    public static boolean isEmailValid(String email) {
        // Surrounding whitespace is trimmed first. A null email throws NullPointerException.
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Accepts any non-null, non-empty text.
     */
    public static boolean isPasswordValid(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isForgotPasswordCodeValid(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * An empty string returns true. Character.isDigit also accepts non-ASCII digits such as
     * Arabic-Indic ones.
     */
    public static boolean isAllDigits(String s) {
        for (int i = 0; i < s.length(); i ++) {
            if (!Character.isDigit(s.charAt(i)))
                return false;
        }
        return true;

    }
}
