/*
 * Response holding an array of provider DTOs, returned as stored including any null entries, and
 * never reporting an error.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.responses.basic.IdResponse;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public class GetProductsResponse extends IdResponse<ProviderDto[]> {

    private ProviderDto[] mProviders;

    @Override
    public ProviderDto[] getPayload() {
        return mProviders;
    }

    @Override
    public ErrorInfo getError() {
        return null;
    }
}
