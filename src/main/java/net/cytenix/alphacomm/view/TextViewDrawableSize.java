package net.cytenix.alphacomm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.cytenix.alphacomm.R;

/**
 * TextView whose compound drawables all take one fixed size instead of their intrinsic one, so
 * images of any size line up beside the text.
 */
public class TextViewDrawableSize extends AppCompatTextView {

    private int mDrawableWidth;
    private int mDrawableHeight;

    public TextViewDrawableSize(Context context) {
        super(context);
        init();
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewDrawableSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Drawables set from XML while the super constructor ran get the size here.
     */
    private void init() {
        mDrawableWidth = getResources().getDimensionPixelSize(R.dimen.text_view_drawable_width);
        mDrawableHeight = getResources().getDimensionPixelSize(R.dimen.text_view_drawable_height);
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    public int getDrawableWidth() {
        return mDrawableWidth;
    }

    public int getDrawableHeight() {
        return mDrawableHeight;
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right,
                                                        Drawable bottom) {
        // Called by the super constructor before the size is known.
        if (mDrawableWidth == 0 || mDrawableHeight == 0) {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
            return;
        }
        setSize(left);
        setSize(top);
        setSize(right);
        setSize(bottom);
        setCompoundDrawables(left, top, right, bottom);
    }

    private void setSize(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, mDrawableWidth, mDrawableHeight);
        }
    }
}
