/*
 * Contract for responses: a typed payload plus error info.
 */
package net.cytenix.alphacomm.network.responses.basic;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

public interface IResponse<E> {
    E getPayload();

    ErrorInfo getError();
}
