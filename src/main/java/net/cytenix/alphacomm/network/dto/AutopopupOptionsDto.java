package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

/**
 * Options of an auto top-up: the id of the stored payment account (credit card, PayPal agreement
 * or SEPA direct debit) it is paid with. Sent as "options", e.g. {"aliasId":42}.
 */
public class AutopopupOptionsDto implements Serializable {

    private long mAliasId;

    public AutopopupOptionsDto(long aliasId) {
        mAliasId = aliasId;
    }
}
