// Stand-in for the ad server, which can't be had: serves the full-page ads of stubs/server/data/ads.json
// (their images from the same folder) for a section and page, and records the impressions and
// clicks the app reports. It answers on the content server stand-in's address (FlapServer).
package server;

import static server.FlapServer.encode;
import static server.FlapServer.readJson;
import static server.FlapServer.success;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Calls (path below the base URL): GET ad?section_id=&page= answers the section's first ad placed
 * after that page ("ad"), or none; GET adImpression?ad=&section_id= and
 * adClick?ad=&section_id=&hotspot= (each with tracking_ids= when the app sends some) record one
 * impression or click; GET adImage?name= sends an image of the data folder. The image, impression
 * and click URLs of an ad are relative to the base URL.
 */
public final class AdServer {
    private final File dataDir;
    /** Section id to its ads, in page order. */
    private final JsonObject ads;
    private final List<JsonObject> impressions = new ArrayList<>();
    private final List<JsonObject> clicks = new ArrayList<>();

    AdServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.ads = readJson(dataDir, "ads.json").getAsJsonObject();
    }

    /**
     * Answers the JSON calls.
     */
    synchronized JsonObject handle(String call, Map<String, String> query) {
        JsonObject reply = success();
        switch (call) {
            case "ad":
                JsonObject ad = nextAd(query.get("section_id"), Integer.parseInt(query.getOrDefault("page", "0")));
                if (ad != null) {
                    reply.add("ad", ad);
                }
                break;
            case "adImpression":
                impressions.add(record(query));
                break;
            case "adClick":
                clicks.add(record(query));
                break;
            default:
                break;
        }
        return reply;
    }

    /**
     * Sends the PNG image named by the query's name, a plain name in the data folder; 404 for any
     * other.
     */
    void sendImage(HttpExchange exchange, Map<String, String> query) throws IOException {
        String name = query.getOrDefault("name", "");
        File file = new File(dataDir, name);
        byte[] out = name.endsWith(".png") && !name.contains("/") && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(out.length > 0 ? 200 : 404, out.length > 0 ? out.length : -1);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The impressions recorded, oldest first: ad, section_id and tracking_ids as sent. */
    public synchronized List<JsonObject> getImpressions() {
        return new ArrayList<>(impressions);
    }

    /** The clicks recorded, oldest first: ad, section_id, hotspot and tracking_ids as sent. */
    public synchronized List<JsonObject> getClicks() {
        return new ArrayList<>(clicks);
    }

    /**
     * The section's first ad with a page index above page, with its URLs filled in; null when
     * there is none.
     */
    private JsonObject nextAd(String sectionId, int page) {
        JsonArray sectionAds = sectionId != null && ads.has(sectionId) ? ads.getAsJsonArray(sectionId) : new JsonArray();
        for (JsonElement element : sectionAds) {
            if (element.getAsJsonObject().get("pageIndex").getAsInt() > page) {
                JsonObject ad = element.getAsJsonObject().deepCopy();
                String adQuery = "ad=" + encode(ad.get("id").getAsString()) + "&section_id=" + encode(sectionId);
                ad.addProperty("impressionValue", "adImpression?" + adQuery);
                for (JsonElement assetElement : ad.getAsJsonArray("assets")) {
                    JsonObject asset = assetElement.getAsJsonObject();
                    asset.addProperty("image", "adImage?name=" + encode(asset.get("image").getAsString()));
                    JsonArray hotspots = asset.getAsJsonArray("hotspots");
                    for (int i = 0; hotspots != null && i < hotspots.size(); i++) {
                        hotspots.get(i).getAsJsonObject().addProperty("clickValue", "adClick?" + adQuery + "&hotspot=" + i);
                    }
                }
                return ad;
            }
        }
        return null;
    }

    private static JsonObject record(Map<String, String> query) {
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            record.addProperty(entry.getKey(), entry.getValue());
        }
        return record;
    }
}
