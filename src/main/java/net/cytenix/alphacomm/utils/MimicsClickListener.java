package net.cytenix.alphacomm.utils;

import android.view.View;

/**
 * OnClickListener that given views will perform a "onClick" call
 */
public class MimicsClickListener implements View.OnClickListener {

    private final View[] mViews;

    public MimicsClickListener(View... views) {
        mViews = views;
    }

    @Override
    public void onClick(View v) {
        for (View view : mViews) {
            view.performClick();
        }
    }
}
