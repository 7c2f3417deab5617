/*
 * Static helpers used across the app: money-amount scaling, digit filtering, SHA-1 hex hashing,
 * device and locale strings, integer and class checks, Bundle and URL parameter reading, and
 * sharing text or a Base64 image through the Android chooser. Each method stands alone with no
 * shared state except the constant HUNDRED, which both scales amounts and serves as the sample
 * value for detecting the currency symbol position through ValuesFormatter. The image share path
 * runs decodeBase64ToBitmap, then saveBitmapToFile, then hands a FileProvider URI to the chooser.
 */
package net.cytenix.alphacomm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.view.AdditionalTextSpan;

public class Utils {
    private static final String TAG = "Utils";

    private static final BigDecimal HUNDRED = new BigDecimal("100");

    private Utils() {

    }

    /**
     * Divides by 100 using DECIMAL32 precision (7 significant digits, half-even rounding). For
     * example, 1999 gives 19.99.
     */
    public static BigDecimal amountToPrice(BigDecimal amount) {
        return amount.divide(HUNDRED, MathContext.DECIMAL32);
    }

    public static String replaceAllNonDigit(CharSequence s) {
        return s.toString().replaceAll("[^\\d]", "");
    }
    /**
     * A plus sign survives only when it is the first character and more digits follow. "+49 (151)
     * 2" gives "+491512", while a lone "+" gives "".
     */
    public static String replaceAllNonDigitExceptPlus(CharSequence s) {
        boolean hasPlusBeforeReplace = s.length() > 1 && s.charAt(0) == '+';
        String result = s.toString().replaceAll("[^\\d]", "");
        if(hasPlusBeforeReplace) {
            result = '+'+result;
        }
        return result;
    }

    /**
     * Emits two lowercase hex digits per byte, high nibble first. The & 0x0F mask is needed
     * because the byte is sign-extended to int before the shift: for byte -1 (0xFF), >>> 4 gives
     * 0x0FFFFFFF, and the mask reduces it to 15, which gives "f". The do-while runs exactly twice,
     * once for each nibble.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes each char as one byte, so text.length() equals the byte count.
        // Characters that cannot be mapped become '?' and are still hashed.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Produces, for example, "Android-13".
     */
    public static String getUserAgent() {
        StringBuilder sb = new StringBuilder();
        sb.append("Android");
        sb.append("-");
        sb.append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    /**
     * The result is capped at 16 characters. When Installation.id returns null, a new random UUID
     * is used; its 36-character form is cut to 16, hyphens included, for example
     * "1b4e28ba-2fa1-11". That fallback is not stored, so it differs on each call.
     */
    public static String getUid(Context context) {
        String uid = Installation.id(context);
        if (uid != null) {
            if (uid.length() > 16) {
                uid = uid.substring(0, 16);
            }
        } else {
            uid = UUID.randomUUID().toString();
            if (uid.length() > 16) {
                uid = uid.substring(0, 16);
            }
        }
        return uid;
    }

    public static String getPhoneLocaleCapitals() {
        return Locale.getDefault().getLanguage().toUpperCase();
    }

    public static String getDeviceLocale() {
        return Locale.getDefault().toString();
    }

    public static boolean isInteger(String s) {
        return isInteger(s, 10);
    }

    /**
     * Checks characters only, not magnitude, so an over-long digit string still returns true. ""
     * and "-" return false, "-12" returns true, "+5" returns false, and with radix 16 "ff" returns
     * true.
     */
    public static boolean isInteger(String s, int radix) {
        if(s.isEmpty()) return false;
        for(int i = 0; i < s.length(); i++) {
            if(i == 0 && s.charAt(i) == '-') {
                if(s.length() == 1) return false;
                else continue;
            }
            if(Character.digit(s.charAt(i), radix) < 0) return false;
        }
        return true;
    }

    /**
     * asSubclass throws ClassCastException when clazz is not assignable to superclass. The same
     * class and implemented interfaces count as subclasses.
     */
    public static boolean isSubclass(Class<?> clazz, Class<?> superclass) {
        try {
            clazz.asSubclass(superclass);
            return true;
        } catch (ClassCastException e) {
            CLogger.v(TAG, clazz + " is not a subcalss of " + superclass);
            return false;
        }
    }

    /**
     * Returns true whenever an active network is reported; isConnected is not checked on it.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * getParcelableArray returns Parcelable[], which cannot be cast to T[]. Arrays.copyOf with the
     * target array class builds an array of the requested type, and it throws ArrayStoreException
     * if an element is not of that type. A missing key gives null.
     */
    public static <T> T[] readParcelableArray
            (Bundle bundle, String key, Class<T[]> clazz) {
        Parcelable[] array = bundle.getParcelableArray(key);
        return array != null ? Arrays.copyOf(array, array.length, clazz) : null;
    }

    /**
     * The cast is unchecked, so a value of the wrong type fails with ClassCastException where the
     * caller assigns it.
     */
    public static <T extends Serializable> T getSerializable(Bundle data, String key) {
        return (T) data.getSerializable(key);
    }

    /**
     * Formats 100 with no fraction digits and checks whether the text begins with the APP_LOCALE
     * currency symbol. formatMoney installs that same symbol, so the comparison matches the app's
     * actual money output.
     */
    public static AdditionalTextSpan.Position getCurrencySymbolPosition(Context context) {
        String formattedMoney = ValuesFormatter.formatMoneyInt(context, HUNDRED).toString();
        String currencySymbol = Currency.getInstance(BuildConfig.APP_LOCALE).getSymbol();
        if (formattedMoney.startsWith(currencySymbol)) {
            return AdditionalTextSpan.Position.LEFT;
        } else {
            return AdditionalTextSpan.Position.RIGHT;
        }
    }

    @Nullable
    public static String getUrlParameterString(String link, String parameterName) {
        try {
            // getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs
            // such as "mailto:x"; those are logged and give null.
            return Uri.parse(link).getQueryParameter(parameterName);
        } catch (UnsupportedOperationException ex) {
            CLogger.logStackTrace(ex);
            return null;
        }
    }

    /**
     * "?id=12" gives 12L; a missing or non-numeric value such as "?id=abc" gives null.
     */
    @Nullable
    public static Long getUrlParameterLong(String link, String parameterName) {
        String parameter = getUrlParameterString(link, parameterName);

        if (parameter == null)
            return null;

        try {
            return Long.parseLong(parameter);

        } catch (NumberFormatException ex) {
            CLogger.logStackTrace(ex);
            return null;
        }
    }

    public static boolean isDirectOrder(Order order) {
        // Any delivery string that contains "direct" anywhere counts.
        return !TextUtils.isEmpty(order.getDelivery()) && order.getDelivery().contains("direct");
    }

    /**
     * Only the template's own * and # characters are encoded; code is inserted afterwards and is
     * left unencoded.
     */
    public static String getTopupNumber(String code) {
        return BuildConfig.TOP_UP_CODE.replace("*", Uri.encode("*"))
                .replace("#", Uri.encode("#")).replace("CODE",  code);
    }

    public static Bitmap decodeBase64ToBitmap(String input) {
        // Malformed Base64 throws IllegalArgumentException, and bytes that are not an image make
        // decodeByteArray return null.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);

        // Decode the Base64 encoded string into a Bitmap
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    public static void shareMessage(Activity activity, String title, String email, String message) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setChooserTitle(title);

        if (!TextUtils.isEmpty(email)) {
            builder.addEmailTo(email);
        }

        builder.setSubject(activity.getString(R.string.app_name))
                .setText(message)
                .startChooser();
    }

    public static void shareImage(Activity activity, String title, String email, String base64) {
        Bitmap bitmapImage = decodeBase64ToBitmap(base64);
        // Bytes that are no image decode to null, and there is nothing to share.
        if (bitmapImage == null) {
            return;
        }

        // Always the same file, so each share overwrites the previous image.
        File imagePath = new File(activity.getFilesDir(), "gift.jpeg");
        saveBitmapToFile(bitmapImage, imagePath, 100);
        // The bitmap is released once written, because only the file is shared from here on.
        bitmapImage.recycle();

        // The authority must match a FileProvider registered for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(activity, "net.cytenix.alphacomm.aufladen.fileprovider", imagePath);
        Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                .setStream(contentUri)
                .addEmailTo(email)
                .getIntent()
                .setData(contentUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent = Intent.createChooser(shareIntent, title);
        activity.startActivity(shareIntent);
    }

    /**
     * Errors are printed and swallowed, and the stream is closed in finally whether or not
     * compress succeeded. A quality of 100 is the highest JPEG quality.
     */
    private static void saveBitmapToFile(Bitmap bitmapImage, File pictureFile, int quality) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
