package net.cytenix.alphacomm.utils;

/**
 * Callback for a view or fragment whose entered data changed, so its owner can check it again.
 */
public interface OnDataChangedListener {

    void onDataChanged();
}
