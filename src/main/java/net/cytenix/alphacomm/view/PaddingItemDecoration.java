/*
 * Gives each RecyclerView item the same pixel offset on all four sides. Offsets of neighbouring
 * items add up, so the gap between two items is twice the padding.
 */
package net.cytenix.alphacomm.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mItemPadding;

    public PaddingItemDecoration(final int itemPadding) {
        mItemPadding = itemPadding;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.bottom = mItemPadding;
        outRect.top = mItemPadding;
        outRect.left = mItemPadding;
        outRect.right = mItemPadding;
    }
}
