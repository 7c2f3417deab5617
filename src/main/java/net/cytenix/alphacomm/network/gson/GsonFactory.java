/*
 * Builds one shared Gson instance configured for loose server JSON and hands it out from create().
 * Long values may arrive as JSON numbers or strings, and an empty string becomes null. Booleans
 * may arrive as true/false, as numbers or as numeric strings. Fields whose names start with "m"
 * are mapped to JSON keys without that prefix, and null fields are written rather than omitted.
 * The adapters and the naming strategy hold no state of their own, so the single cached Gson
 * shares them across all callers.
 */
package net.cytenix.alphacomm.network.gson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

import net.cytenix.alphacomm.network.api.deserializers.DateSerializer;
import net.cytenix.alphacomm.network.api.deserializers.DeliveryResultDeserializer;
import net.cytenix.alphacomm.network.dto.DeliveryResult;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Factory class for Gson instance. It is a singleton of course, constructor private.
 */
public class GsonFactory {
    /**
     * Null until the first create() call, then holds the instance returned on every later call.
     */
    private static Gson sGson;

    public static Gson create() {
        // The instance is built only once, so every caller gets the same adapters, naming and null
        // handling; serializeNulls makes null fields appear as JSON null instead of being dropped.
        if (sGson == null) {
            sGson = new GsonBuilder()
                    .registerTypeAdapter(long.class, LONG_TYPE_ADAPTER)
                    .registerTypeAdapter(Long.class, LONG_TYPE_ADAPTER)
                    .registerTypeAdapter(boolean.class, BOOLEAN_AS_INT_ADAPTER)
                    .registerTypeAdapter(Boolean.class, BOOLEAN_AS_INT_ADAPTER)
                    .registerTypeAdapter(Date.class, new DateSerializer())
                    .registerTypeAdapter(DeliveryResult.class, new DeliveryResultDeserializer())
                    .setFieldNamingStrategy(new AndroidCodeStyleNamingStrategy()).serializeNulls().create();
        }
        return sGson;
    }

    /**
     * Registered for both long and Long, so either field type is read through here.
     */
    private static final TypeAdapter<Number> LONG_TYPE_ADAPTER = new TypeAdapter<Number>() {
        public void write(JsonWriter writer, Number value) throws IOException {
            // A null Number is written as JSON null by JsonWriter.value(Number).
            writer.value(value);
        }

        public Number read(JsonReader reader) throws IOException {
            // A JSON null must be consumed with nextNull so the reader moves past it before
            // returning.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            } else {
                try {
                    // nextString also accepts a JSON number token, so both 42 and "42" give 42L;
                    // "" gives null; "4.2" or "abc" fails in parseLong and is rethrown as
                    // JsonSyntaxException.
                    String nextString = reader.nextString();
                    if ("".equals(nextString)) {
                        return null;
                    }
                    return Long.parseLong(nextString);
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            }
        }
    };

    /**
     * Converts booleans both ways. For example true gives true, 0 gives false, 3 gives true, "1"
     * gives true, "TRUE" gives true, "yes" gives false, and JSON null gives false rather than
     * null.
     */
    private static final TypeAdapter<Boolean> BOOLEAN_AS_INT_ADAPTER = new TypeAdapter<Boolean>() {
        @Override
        public void write(final JsonWriter out, final Boolean value) throws IOException {
            // Null Boolean values are written as JSON null; non-null values are written as
            // true/false, never as 0/1.
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Boolean read(JsonReader reader) throws IOException {
            JsonToken peek = reader.peek();
            switch (peek) {
                case BOOLEAN:
                    return reader.nextBoolean();
                case NULL:
                    reader.nextNull();
                    // The null token is consumed, and false is returned in its place, so Boolean
                    // fields read from JSON null end up false.
                    return false;
                case NUMBER:
                    return intToBoolean(reader.nextInt());
                case STRING:
                    String stringValue = reader.nextString();
                    // A string is parsed as an int only when Utils.isInteger accepts it; otherwise
                    // Boolean.parseBoolean is used, which is true only for "true" in any letter
                    // case.
                    return Utils.isInteger(stringValue) ? intToBoolean(Integer.parseInt(stringValue)) : Boolean.parseBoolean(stringValue);
                default:
                    // Arrays and objects end up here and throw IllegalStateException, not
                    // JsonSyntaxException.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }

        // Zero maps to false; any other value, negative included, maps to true.
        protected boolean intToBoolean(int value) {
            return value != 0;
        }
    };

    /**
     * Maps field names for both reading and writing. For example, mPhoneNumber becomes
     * phoneNumber, and the letter after the prefix is lowercased, so mURL becomes uRL.
     */
    private static class AndroidCodeStyleNamingStrategy implements FieldNamingStrategy {
        @Override
        public String translateName(final Field f) {
            // get the name of the field
            String name = f.getName();
            if (name.startsWith("m")) {
                // translate the name to a format where you only lower case the first letter
                return name.substring(1, 2).toLowerCase() + name.substring(2);
            }
            // return the default name for the field
            return name;
        }
    }

    /**
     * Private so the class is used only through its static create().
     */
    private GsonFactory() {
    }
}
