/*
 * A text view whose text is always the "powered by" string, a space, and the brand string in upper
 * case. The brand part is coloured, bold and 1.2 times the view's text size.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import net.cytenix.alphacomm.R;

public class PoweredByAlphacomTextView extends AppCompatTextView {

    private static final float ALPHACOMM_SIZE_INCREASE = 1.2f;

    public PoweredByAlphacomTextView(Context context) {
        super(context);

        init();
    }

    public PoweredByAlphacomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PoweredByAlphacomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Any text set from XML attributes is replaced here. Locale.US keeps the upper-casing
     * independent of the device locale. The spans start at poweredBy.length(), so they also cover
     * the joining space. With a 40 px text size, the brand is drawn at 48 px.
     */
    private void init() {
        final int mainStringColor = ContextCompat.getColor(getContext(), R.color.alphacom_color);

        final String poweredBy = getContext().getString(R.string.powered_by);
        final String alphacomm = getContext().getString(R.string.alphacomm).toUpperCase(Locale.US);
        final String text = poweredBy + " " + alphacomm;
        final SpannableStringBuilder span = new SpannableStringBuilder(text);
        final int start = poweredBy.length();
        final int end = span.length();
        span.setSpan(new ForegroundColorSpan(mainStringColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan((int) (getTextSize() * ALPHACOMM_SIZE_INCREASE)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(span);
    }
}
