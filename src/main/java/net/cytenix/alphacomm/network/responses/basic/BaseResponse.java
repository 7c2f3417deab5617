/*
 * Generic response whose payload is the stored result and whose error is the stored error info;
 * either may be null.
 */
package net.cytenix.alphacomm.network.responses.basic;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

public abstract class BaseResponse<E> extends IdResponse<E> {

    private E mResult;

    private ErrorInfo mError;

    @Override
    public E getPayload() {
        return mResult;
    }

    @Override
    public ErrorInfo getError() {
        return mError;
    }
}
