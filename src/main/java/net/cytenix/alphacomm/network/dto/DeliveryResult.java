package net.cytenix.alphacomm.network.dto;

import android.os.Parcelable;

/**
 * What a paid product delivers. The server sends it either as a bare string (the code or the
 * number that was topped up) or as an object; see DeliveryResultDeserializer.
 */
public interface DeliveryResult extends Parcelable {

    /**
     * The delivered code or number; may be null or empty.
     */
    String getValue();
}
