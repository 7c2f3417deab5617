package net.cytenix.alphacomm.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android Spanned aware string format method.
 * <p>
 * This is a replacement for the built in {@link String#format(String, Object...)} method.
 * Unlike the built in method it preserves Spans from the format string and args.
 * <p>
 * All parts of the original format string that are not format placeholders are preserved,
 * also if they have Spans on them. All parameters that will be embedded in the string and
 * are {@link Spanned} keep their Spans.
 */

public class SpanFormatter {
    private SpanFormatter() {
        // Do not instantiate this class
    }

    public static SpannedString format(CharSequence format, Object... args) {
        return format(Locale.getDefault(), format, args);
    }

    public static SpannedString format(Locale locale, CharSequence format, Object... args) {
        SpannableStringBuilder out = new SpannableStringBuilder(format);

        int i = 0;
        int next = 0;
        // The search resumes after each replacement, so inserted text is never re-read as a
        // placeholder.
        while (i < out.length()) {
            Matcher m = FORMAT_SEQUENCE.matcher(out);
            if (!m.find(i)) {
                break;
            }

            int start = m.start();
            int end = m.end();

            String index = m.group(1);
            String otherParams = m.group(2);
            String conversion = m.group(3);

            CharSequence replacement;
            // "%%" becomes a literal percent and uses no argument.
            if ("%".equals(conversion)) {
                replacement = "%";
            } else {
                int argumentIndex;
                // An unnumbered placeholder takes the next argument, "<" reuses the previous one,
                // and "2$" maps to args[1]. A "<" before any unnumbered placeholder gives index -1
                // and throws.
                if ("".equals(index)) {
                    argumentIndex = next++;
                } else if ("<".equals(index)) {
                    argumentIndex = next - 1;
                } else {
                    argumentIndex = Integer.parseInt(index.substring(0, index.length() - 1)) - 1;
                }

                Object arg = args[argumentIndex];
                // A Spanned argument is inserted as-is only for %s, and any width or flags are
                // then not applied. All other cases go through String.format.
                if ("s".equals(conversion) && arg instanceof Spanned) {
                    replacement = (Spanned) arg;
                } else {
                    String tmp = "%" + otherParams + conversion;
                    replacement = String.format(locale, tmp, arg);
                }
            }
            out.replace(start, end, replacement);
            i = start + replacement.length();
        }

        return new SpannedString(out);
    }

    /**
     * Group 1 is "n$", "<" or empty; group 2 holds flags, width and precision; group 3 is the
     * conversion, with t/T taking a second letter for date and time.
     */
    public static final Pattern FORMAT_SEQUENCE = Pattern.compile("%([0-9]+\\$|<?)([^a-zA-z%]*)([[a-zA-Z%]&&[^tT]]|[tT][a-zA-Z])");
}
