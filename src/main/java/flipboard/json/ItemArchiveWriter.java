/*
 * Serializes any value to UTF-8 bytes with JsonParser's shared Gson and wraps Gson's I/O failure
 * in an IOException.
 */
package flipboard.json;

import com.google.gson.JsonIOException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes models, lists and JsonObjects as JSON (UTF-8), the form JsonParser reads back.
 */
public final class ItemArchiveWriter {

    private ItemArchiveWriter() {
    }

    public static byte[] toBytes(Object value) throws IOException {
        try {
            return JsonParser.gson.toJson(value).getBytes(StandardCharsets.UTF_8);
        } catch (JsonIOException e) {
            // Other Gson exceptions are not caught and reach the caller.
            throw new IOException(e);
        }
    }
}
