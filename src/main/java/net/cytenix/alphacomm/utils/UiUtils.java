/*
 * Small static view helpers: enabling or disabling several views at once, reading a color from the
 * current theme, and hiding the soft keyboard for an activity's window or for an EditText.
 */
package net.cytenix.alphacomm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Utilities for easy access to resources.
 */
@SuppressWarnings("unused")
public class UiUtils {

    private UiUtils() {
        // no instantiation
    }

    public static void setEnabled(boolean enabled, View...views) {
        for (View view : views) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Resolves the attribute, reads its color and recycles the TypedArray in finally, so it is
     * released even if reading fails. An attribute without a color gives TRANSPARENT, while any
     * exception gives WHITE.
     */
    public static int getColorFromTheme(Context context, int attr) {
        try {
            TypedArray a = obtainStyledAttributeResource(context, attr);
            try {
                return a.getColor(0, Color.TRANSPARENT);
            } finally {
                a.recycle();
            }
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    private static TypedArray obtainStyledAttributeResource(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // The array holds only this one attribute, which is why the caller reads the color at
        // index 0.
        int[] attrs = new int[]{attr};
        return context.obtainStyledAttributes(value.resourceId, attrs);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
