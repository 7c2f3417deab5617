/*
 * Single-method callback that delivers a result of type E.
 */
package net.cytenix.alphacomm.utils;

public interface OnSuccessListener<E> {

    void onResult(E result);
}
