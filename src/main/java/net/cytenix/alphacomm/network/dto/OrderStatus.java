package net.cytenix.alphacomm.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Status of an order as the server names it. A value the server sends that is not listed here is
 * parsed as null, which OrderDto.getStatus() turns into UNKNOWN.
 */
public enum OrderStatus {

    @SerializedName("paid")
    PAID("Bezahlt"),

    @SerializedName("pending")
    PENDING("In Bearbeitung"),

    @SerializedName("failed")
    FAILED("Fehlgeschlagen"),

    @SerializedName("cancelled")
    CANCELLED("Storniert"),

    @SerializedName("unknown")
    UNKNOWN("Unbekannt");

    private final String mDisplayName;

    OrderStatus(String displayName) {
        mDisplayName = displayName;
    }

    /**
     * German text shown for the status in the history and the order details.
     */
    public String getDisplayName() {
        return mDisplayName;
    }
}
