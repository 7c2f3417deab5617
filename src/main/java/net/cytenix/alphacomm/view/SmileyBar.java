package net.cytenix.alphacomm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five smileys, from angry to delighted. Tapping one sets the rating to its place, 1 to
 * 5; the chosen one is shown fully, the others faded. 0 means none was chosen yet.
 */
public class SmileyBar extends LinearLayout {

    private static final String[] SMILEYS = {
            "\uD83D\uDE20", // angry face
            "\uD83D\uDE41", // slightly frowning face
            "\uD83D\uDE10", // neutral face
            "\uD83D\uDE42", // slightly smiling face
            "\uD83D\uDE0D"  // smiling face with heart-eyes
    };

    private static final float SMILEY_TEXT_SIZE_SP = 32;
    private static final float UNSELECTED_ALPHA = 0.4f;

    private int mRating;

    public SmileyBar(Context context) {
        super(context);
        init();
    }

    public SmileyBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmileyBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < SMILEYS.length; i++) {
            final int rating = i + 1;
            TextView smiley = new TextView(getContext());
            smiley.setText(SMILEYS[i]);
            smiley.setTextSize(TypedValue.COMPLEX_UNIT_SP, SMILEY_TEXT_SIZE_SP);
            smiley.setGravity(Gravity.CENTER);
            smiley.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(rating);
                }
            });
            addView(smiley, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setRating(0);
    }

    public int getRating() {
        return mRating;
    }

    private void setRating(int rating) {
        mRating = rating;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i + 1 == rating ? 1f : UNSELECTED_ALPHA);
        }
    }
}
