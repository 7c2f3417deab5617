/*
 * Exposes a map of bank keys to values as a BankDto array, built on the first getBanks call and
 * then cached.
 */
package net.cytenix.alphacomm.network.dto;

import java.util.Map;

public class BanksDto {
    private Map<String, String> mBanks;
    private BankDto[] mBankDtos;

    public BankDto[] getBanks() {
        // Stays null while the map is null; element order follows the map's iteration order.
        if (mBankDtos == null && mBanks != null) {
            mBankDtos = new BankDto[mBanks.size()];

            int index = 0;

            for (Map.Entry<String, String> entry : mBanks.entrySet()) {
                mBankDtos[index] = new BankDto(entry.getKey(), entry.getValue());

                index++;
            }
        }

        return mBankDtos;
    }
}
