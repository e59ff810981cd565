/*
 * All mapping goes through one shared Gson, also used by JsonSerializer, built with a factory that
 * is asked first for every type. The factory hands each type to Gson's usual adapter. Only when
 * Gson refuses a type with JsonIOException does it substitute an adapter that writes toString()
 * and rethrows that refusal on reading.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Maps JSON to objects and back by field name, handing on to Gson. fromJson gives null for
 * null or empty text and throws Gson's JsonSyntaxException for text that is not the expected JSON.
 * A platform class whose fields the runtime keeps closed (e.g. a buffer inside a ScanResult) is
 * written as its text form.
 */
public class JsonMapper {
    /**
     * One static instance. Gson caches adapters per type, so the factory runs once per type.
     */
    static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new ClosedTypeAsText()).create();

    public <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public String toJson(Object value) {
        return GSON.toJson(value);
    }

    private static final class ClosedTypeAsText implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
            try {
                // getDelegateAdapter skips this factory, so the adapter Gson would otherwise
                // choose is returned unchanged.
                return gson.getDelegateAdapter(this, type);
            } catch (JsonIOException closed) {
                return new TypeAdapter<T>() {
                    @Override
                    public void write(JsonWriter out, T value) throws IOException {
                        if (value == null) {
                            out.nullValue();
                        } else {
                            out.value(value.toString());
                        }
                    }

                    @Override
                    public T read(JsonReader in) {
                        // Reading such a type fails with the same exception Gson raised when the
                        // adapter was created.
                        throw closed;
                    }
                };
            }
        }
    }
}
