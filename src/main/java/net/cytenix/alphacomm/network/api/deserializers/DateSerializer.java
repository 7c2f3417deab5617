package net.cytenix.alphacomm.network.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Dates travel as whole seconds since the epoch, like the X-Time header and the server's
 * currentTime. Accepts 1464001234 and "1464001234"; the milliseconds are dropped on writing.
 * Gson handles JSON null itself, so neither method sees it.
 */
public class DateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private static final long MILLIS_IN_SECOND = 1000;

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getTime() / MILLIS_IN_SECOND);
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            return new Date(json.getAsLong() * MILLIS_IN_SECOND);
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException e) {
            throw new JsonParseException("Date expected as seconds since the epoch: " + json, e);
        }
    }
}
