/*
 * Each parser holds one reader, set from bytes, a stream or a string, and every read method hands
 * that reader to the shared Gson with a target type. One read uses up the input, so reading again
 * needs setInput. Numbers that land in untyped places become Long when whole and Double otherwise.
 */
package flipboard.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import flipboard.model.ContentGuide;
import flipboard.model.ContributorInvite;
import flipboard.model.LightboxSet;
import flipboard.model.ServicesResponse;
import flipboard.model.StateSection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads JSON into models (bound by field name) or into a JsonObject. Bad JSON gives an
 * IOException.
 */
public final class JsonParser {
    /**
     * Shared with ItemArchiveWriter, so writing and reading use the same settings. LONG_OR_DOUBLE
     * makes 5 read as 5L and 5.5 as 5.5 in maps and JsonObjects, instead of Gson's default Double.
     */
    static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private Reader input;

    public JsonParser(byte[] bytes) {
        // Reads the whole array; a null array throws NullPointerException.
        setInput(bytes, 0, bytes.length);
    }

    public JsonParser(InputStream in) {
        // The stream is decoded as UTF-8 whatever its declared charset, and the parser does not
        // close it.
        input = new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    public JsonParser(String json) {
        input = new StringReader(json);
    }

    public void setInput(byte[] bytes, int offset, int length) {
        input = new InputStreamReader(new ByteArrayInputStream(bytes, offset, length), StandardCharsets.UTF_8);
    }

    public <T> T parse(Class<T> type) throws IOException {
        return read(type);
    }

    public JsonObject parseObject() throws IOException {
        return read(JsonObject.class);
    }

    /**
     * Reads a JSON array of sections.
     */
    public List<StateSection> readFeedBlocks() throws IOException {
        // TypeToken carries the element type, so each element is bound as a StateSection, not as a
        // map.
        return read(TypeToken.getParameterized(List.class, StateSection.class).getType());
    }

    private <T> T read(Type type) throws IOException {
        try {
            // Gson's syntax and I/O errors both extend JsonParseException, so both become
            // IOException here.
            return gson.fromJson(input, type);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads a contributor invite, as ContributorInvite.toString writes it.
     */
    public ContributorInvite readContributorInvite() throws IOException {
        return read(ContributorInvite.class);
    }

    /**
     * Reads the hint lightboxes (assets' lightboxes.json).
     */
    public LightboxSet parseLightboxSet() throws IOException {
        return read(LightboxSet.class);
    }

    /**
     * Reads the server's services.json.
     */
    public ServicesResponse readServicesResponse() throws IOException {
        return read(ServicesResponse.class);
    }

    /**
     * Reads the content guide (the server's contentGuide.json).
     */
    public ContentGuide parseContentGuide() throws IOException {
        return read(ContentGuide.class);
    }
}
