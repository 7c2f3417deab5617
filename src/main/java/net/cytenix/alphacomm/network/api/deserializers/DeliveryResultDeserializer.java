package net.cytenix.alphacomm.network.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import net.cytenix.alphacomm.network.dto.DeliveryResult;
import net.cytenix.alphacomm.network.dto.DeliveryResultDto;

/**
 * Reads a DeliveryResult from either form the server sends: a bare string, which is the top-up
 * code or the number that was topped up, or an object with the DeliveryResultDto fields
 * (topupCode, fileContent, fileMimetype, fileExtension). Writing is left to Gson, which uses the
 * runtime class, so the object form reads back here.
 */
public class DeliveryResultDeserializer implements JsonDeserializer<DeliveryResult> {

    @Override
    public DeliveryResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json.isJsonPrimitive()) {
            return new DeliveryResultDto(json.getAsString(), null, null, null);
        }
        if (json.isJsonObject()) {
            return context.deserialize(json, DeliveryResultDto.class);
        }
        throw new JsonParseException("Delivery result expected as a string or an object: " + json);
    }
}
