// Stand-in for the content server's calls behind the section screen's drawers, which can't be
// had: the content guide file in the edition asked for, the pictures of sections, the search for
// sections and the user's magazines. Data in stubs/server/data/ (contentGuide.json; the sections
// and magazines FlapServer and SectionMenuCalls keep); FlapServer hands it these calls.
package server;

import static server.FlapServer.readJson;
import static server.FlapServer.success;
import static server.FlapServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Calls (query userid where a user is concerned):
 * <ul>
 * <li>GET files/contentGuide.json?edition=: the content guide of the edition ("standard", the
 * default, or "featured") {groups: [the editions], sections: [{title, type, targets: [{remoteId,
 * title, service, image, tile: {size}}]}]}.</li>
 * <li>POST sectionImages?userid= {sectionids: [...]}: under each section's id that has a picture
 * (its own, else its first item's) {smallURL, mediumURL, largeURL, xlargeURL}.</li>
 * <li>GET search?q=: the sections whose title or id holds the query (any case), as a content guide
 * section {title, query, targets: [{remoteId, title, service, description, image}]}.</li>
 * <li>GET magazines?userid=: {magazines: the user's own, contributorMagazines: those the user
 * contributes to}, each {remoteid, sectionId, service, title, feedType, image, author,
 * magazineVisibility}.</li>
 * </ul>
 */
final class DrawerCalls {
    private final JsonObject contentGuide;
    private final JsonObject sections;

    DrawerCalls(File dataDir, JsonObject sections) throws IOException {
        this.contentGuide = readJson(dataDir, "contentGuide.json").getAsJsonObject();
        this.sections = sections;
    }

    /**
     * Answers the call, or null for a call it doesn't know.
     */
    JsonElement handle(String call, Map<String, String> query, JsonElement request) {
        switch (call) {
            case "sectionImages": return sectionImages(request.getAsJsonObject());
            case "search": return search(query.get("q"));
            case "magazines": return magazines(query.get("userid"));
            default: return null;
        }
    }

    /**
     * The content guide of the edition, or null for an edition the guide doesn't come in.
     */
    JsonElement contentGuide(String edition) {
        return contentGuide.getAsJsonObject("editions").get(edition == null ? "standard" : edition);
    }

    private static String imageUrl(JsonObject object) {
        JsonElement image = object.get("image");
        return image != null && image.isJsonObject() ? string(image.getAsJsonObject(), "url") : null;
    }

    /** The section's picture: its own, else the first of its items that has one; null for none. */
    private String sectionImage(JsonObject section) {
        String url = imageUrl(section);
        if (url == null && section.has("items")) {
            for (JsonElement item : section.getAsJsonArray("items")) {
                url = imageUrl(item.getAsJsonObject());
                if (url != null) {
                    break;
                }
            }
        }
        return url;
    }

    private JsonObject sectionImages(JsonObject request) {
        JsonObject reply = success();
        JsonArray ids = request.has("sectionids") ? request.getAsJsonArray("sectionids") : new JsonArray();
        for (JsonElement id : ids) {
            JsonElement section = sections.get(id.getAsString());
            String url = section != null && section.isJsonObject() ? sectionImage(section.getAsJsonObject()) : null;
            if (url != null) {
                JsonObject sizes = new JsonObject();
                for (String size : new String[]{"smallURL", "mediumURL", "largeURL", "xlargeURL"}) {
                    sizes.addProperty(size, url);
                }
                reply.add(id.getAsString(), sizes);
            }
        }
        return reply;
    }

    private JsonObject search(String query) {
        JsonObject reply = success();
        String wanted = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        reply.addProperty("title", "Sections for \"" + (query == null ? "" : query.trim()) + "\"");
        reply.addProperty("query", query);
        JsonArray targets = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : sections.entrySet()) {
            if (wanted.isEmpty() || !entry.getValue().isJsonObject()) {
                continue;
            }
            JsonObject section = entry.getValue().getAsJsonObject();
            String title = string(section, "title");
            if (entry.getKey().toLowerCase(Locale.ROOT).contains(wanted) || title != null && title.toLowerCase(Locale.ROOT).contains(wanted)) {
                JsonObject target = new JsonObject();
                target.addProperty("remoteId", entry.getKey());
                target.addProperty("title", title);
                target.addProperty("service", section.has("service") ? string(section, "service") : "flipboard");
                target.addProperty("description", string(section, "description"));
                String url = sectionImage(section);
                if (url != null) {
                    JsonObject image = new JsonObject();
                    image.addProperty("url", url);
                    target.add("image", image);
                }
                targets.add(target);
            }
        }
        reply.add("targets", targets);
        return reply;
    }

    private JsonObject magazines(String uid) {
        JsonArray own = new JsonArray();
        JsonArray contributed = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : sections.entrySet()) {
            if (!entry.getValue().isJsonObject() || !"magazine".equals(string(entry.getValue().getAsJsonObject(), "feedType"))) {
                continue;
            }
            JsonObject section = entry.getValue().getAsJsonObject();
            JsonObject author = section.getAsJsonObject("author");
            boolean owner = uid != null && author != null && uid.equals(string(author, "userId"));
            boolean contributor = false;
            for (JsonElement person : section.has("contributors") ? section.getAsJsonArray("contributors") : new JsonArray()) {
                contributor |= uid != null && uid.equals(string(person.getAsJsonObject(), "userId"));
            }
            if (!owner && !contributor) {
                continue;
            }
            JsonObject magazine = new JsonObject();
            magazine.addProperty("remoteid", entry.getKey());
            magazine.addProperty("sectionId", entry.getKey());
            magazine.addProperty("service", string(section, "service"));
            magazine.addProperty("title", string(section, "title"));
            magazine.addProperty("feedType", "magazine");
            magazine.addProperty("magazineVisibility", "public");
            if (section.has("image")) {
                magazine.add("image", section.get("image"));
            }
            magazine.add("author", author);
            (owner ? own : contributed).add(magazine);
        }
        JsonObject reply = success();
        reply.add("magazines", own);
        reply.add("contributorMagazines", contributed);
        return reply;
    }
}
