/*
 * Static shortcuts over JsonMapper's shared Gson. serialize writes through a JsonWriter and
 * reports Gson's I/O failures as a checked IOException.
 */
package unnamed;

import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Writes objects as JSON text by field name, handing on to Gson (the same mapping as JsonMapper).
 */
public final class JsonSerializer {
    private JsonSerializer() {
    }

    public static String toJson(Object value) {
        return JsonMapper.GSON.toJson(value);
    }

    public static String serialize(Object value) throws IOException {
        StringWriter out = new StringWriter();
        JsonWriter writer = new JsonWriter(out);
        try {
            // Uses the runtime class, so subclass fields are written. A null value is written as
            // the JSON literal null.
            JsonMapper.GSON.toJson(value, value == null ? Object.class : value.getClass(), writer);
        } catch (JsonIOException e) {
            throw new IOException(e);
        }
        writer.flush();
        return out.toString();
    }
}
