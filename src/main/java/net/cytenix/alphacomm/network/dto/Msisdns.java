package net.cytenix.alphacomm.network.dto;

/**
 * The phone numbers that have an auto top-up.
 */
public class Msisdns {

    private String[] mMsisdns;

    /**
     * Returns the held array without copying; it may be null.
     */
    public String[] getMsisdns() {
        return mMsisdns;
    }
}
