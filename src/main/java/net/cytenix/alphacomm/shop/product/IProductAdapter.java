package net.cytenix.alphacomm.shop.product;

import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A product list adapter that reports row clicks itself, so the rows can keep their own click
 * handling (e.g. a card) instead of the list's.
 */
public interface IProductAdapter extends ListAdapter {

    void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);
}
