package net.cytenix.alphacomm.network.dto;

/**
 * URL of a payment provider page.
 */
public class UrlDto {

    private String mUrl;

    public String getUrl() {
        return mUrl;
    }
}
