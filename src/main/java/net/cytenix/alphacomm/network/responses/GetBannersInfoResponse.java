/*
 * Response holding an array of banner DTOs; its payload getter drops null entries, and it reports
 * no error.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.BannerInfoDto;
import net.cytenix.alphacomm.network.responses.basic.IdResponse;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public class GetBannersInfoResponse extends IdResponse<BannerInfoDto[]> {

    private BannerInfoDto[] mBanners;

    @Override
    public BannerInfoDto[] getPayload() {
        if(mBanners != null) {
            int nullObjectsCount = 0;
            for(BannerInfoDto dto : mBanners) {
                if(dto == null) {
                    nullObjectsCount += 1;
                }
            }

            // Compaction happens once: [a, null, b] counts one null, copies a and b into a new
            // array of length 2 and stores it, so later calls find no nulls and return that same
            // array.
            if(nullObjectsCount > 0) {
                BannerInfoDto[] newArray = new BannerInfoDto[mBanners.length - nullObjectsCount];
                int tmpIndex = 0;
                for(BannerInfoDto dto : mBanners) {
                    if(dto != null) {
                        newArray[tmpIndex++] = dto;
                    }
                }
                mBanners = newArray;
            }

        }
        return mBanners;
    }

    @Override
    public ErrorInfo getError() {
        // Always null, so this response never reports an error through getError.
        return null;
    }
}
