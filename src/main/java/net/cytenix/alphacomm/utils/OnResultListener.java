/*
 * Adds onFailure, which receives an ErrorInfo, to the success callback.
 */
package net.cytenix.alphacomm.utils;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

public interface OnResultListener<E> extends OnSuccessListener<E> {

    void onFailure(ErrorInfo error);
}
