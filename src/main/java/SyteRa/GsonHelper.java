/*
 * Provides a Gson instance that writes byte arrays as Base64 strings instead of arrays of numbers
 * and reads them back the same way. The adapter is registered for the byte[] type hierarchy, so
 * every byte[] field in a serialized object goes through it, while other types keep Gson's default
 * handling.
 */
package SyteRa;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

public class GsonHelper {
    public static final Gson BinarySupportedGson = new GsonBuilder().registerTypeHierarchyAdapter(byte[].class,
            new ByteArrayToBase64TypeAdapter()).create();
    
    static class ByteArrayToBase64TypeAdapter implements JsonDeserializer<byte[]>, JsonSerializer<byte[]> {
        /**
         * A string that Base64.decode rejects with an IOException yields null, so the field ends
         * up null instead of failing the whole parse.
         */
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            byte[] dec = null;
            try {
                dec = Base64.decode(json.getAsString());
            } catch (IOException e) {
                
            }
            return dec;
            
        }

        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            // Each array becomes a single JSON string value.
            return new JsonPrimitive(Base64.encodeBytes(src));
        }
    }
}
