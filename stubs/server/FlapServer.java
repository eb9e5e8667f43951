// Stand-in for the app's content server, which can't be had: serves the first-run configuration,
// remote files, sections with their items, and keeps each user's state, from stubs/server/data/.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls (path below the base URL, query userid and revision where a user is concerned):
 * GET firstLaunch, GET files/NAME, POST buildToc?userid=&newUser=, POST updateUserState?userid=&revision=,
 * GET userSync|autoSync?userid=&revision=, POST usage. Requests are handled one at a time.
 */
public final class FlapServer {
    static final int PAGE_SIZE = 3;
    static final String COVER_STORIES = "auth/flipboard/coverstories";

    /** One user's state as the app stores it, and its revision (-1: none yet). */
    static final class UserRecord {
        int revision = -1;
        JsonObject state;
    }

    private final HttpServer http;
    private final File dataDir;
    private final JsonObject sections;
    private final Map<String, UserRecord> users = new HashMap<>();
    private final List<JsonElement> usageEvents = new ArrayList<>();
    public final ItemActions itemActions;
    private int lastUid = 1000;

    public FlapServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.sections = readJson("sections.json").getAsJsonObject();
        this.itemActions = new ItemActions(dataDir);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FlapServer server = new FlapServer(args.length > 0 ? Integer.parseInt(args[0]) : 8808, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        server.start();
        System.out.println("content server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(exchange.getRequestURI().getPath().lastIndexOf('/') + 1);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        JsonElement request = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        JsonElement reply;
        if (exchange.getRequestURI().getPath().contains("/files/")) {
            // Only plain names in the data folder are served.
            File file = new File(dataDir, call);
            reply = call.endsWith(".json") && file.isFile() ? readJson(call) : null;
        } else {
            switch (call) {
                case "firstLaunch": reply = readJson("firstLaunch.json"); break;
                case "buildToc": reply = buildToc(query.get("userid"), Boolean.parseBoolean(query.get("newUser")), request.getAsJsonObject()); break;
                case "updateUserState": reply = updateUserState(user(query.get("userid")), Integer.parseInt(query.get("revision")), request.getAsJsonObject()); break;
                case "userSync":
                case "autoSync": reply = userSync(user(query.get("userid")), Integer.parseInt(query.get("revision"))); break;
                case "usage": usageEvents.add(request); reply = success(); break;
                case "social": case "like": case "unlike": case "comment": case "commentAction": case "removeComment": case "share": case "flip": case "follow": case "flagItem": reply = itemActions.handle(call, query, request.getAsJsonObject(), sections); break;
                default: reply = null;
            }
        }
        byte[] out = reply == null ? "{\"success\":false,\"errormessage\":\"not found\"}".getBytes(StandardCharsets.UTF_8) : new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private UserRecord user(String uid) {
        return users.computeIfAbsent(uid, id -> new UserRecord());
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    /**
     * Gives an anonymous user ("0") a new uid, takes a new user's state (its starting sections),
     * and answers the first page of each requested section, in request order.
     */
    private JsonObject buildToc(String uid, boolean newUser, JsonObject request) {
        JsonObject reply = success();
        if (uid.equals("0")) {
            uid = String.valueOf(++lastUid);
            reply.addProperty("userid", uid);
        }
        UserRecord user = user(uid);
        if (newUser && request.has("state")) {
            store(user, request.getAsJsonObject("state"));
        }
        List<String> sectionIds = new ArrayList<>();
        if (user.state != null) {
            for (JsonElement section : feedState(user.state).getAsJsonArray("blocks")) {
                sectionIds.add(section.getAsJsonObject().get("remoteid").getAsString());
            }
        } else {
            for (JsonElement section : request.getAsJsonArray("sections")) {
                sectionIds.add(section.getAsJsonObject().get("remoteId").getAsString());
            }
        }
        JsonArray replies = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("sections")) {
            JsonObject section = element.getAsJsonObject();
            String remoteId = section.get("remoteId").getAsString();
            JsonObject sectionReply = new JsonObject();
            sectionReply.addProperty("remoteId", remoteId);
            JsonArray items = new JsonArray();
            if (remoteId.equals(COVER_STORIES)) {
                // The first item of each of the user's sections.
                for (String id : sectionIds) {
                    JsonArray sectionItems = items(id);
                    if (sectionItems.size() > 0) {
                        items.add(itemActions.annotate(uid, sectionItems.get(0)));
                    }
                }
            } else {
                JsonArray all = items(remoteId);
                int start = section.has("pageKey") ? Integer.parseInt(section.get("pageKey").getAsString()) : 0;
                for (int i = start; i < all.size() && i < start + PAGE_SIZE; i++) {
                    items.add(itemActions.annotate(uid, all.get(i)));
                }
                if (start + PAGE_SIZE < all.size()) {
                    sectionReply.addProperty("pageKey", String.valueOf(start + PAGE_SIZE));
                }
            }
            sectionReply.add("items", items);
            replies.add(sectionReply);
        }
        reply.add("sections", replies);
        return reply;
    }

    private JsonArray items(String remoteId) {
        JsonObject section = sections.getAsJsonObject(remoteId);
        return section == null ? new JsonArray() : section.getAsJsonArray("items");
    }

    /**
     * Stores the state pushed by the client if it was based on the current revision.
     */
    private JsonObject updateUserState(UserRecord user, int baseRevision, JsonObject state) {
        if (baseRevision != user.revision) {
            JsonObject reply = new JsonObject();
            reply.addProperty("success", false);
            reply.addProperty("conflict", true);
            reply.addProperty("errormessage", "revision conflict: " + baseRevision + " is not " + user.revision);
            return reply;
        }
        store(user, state);
        JsonObject reply = success();
        reply.add("state", user.state);
        return reply;
    }

    private JsonObject userSync(UserRecord user, int revision) {
        JsonObject reply = success();
        if (user.state != null && user.revision != revision) {
            reply.add("state", user.state);
        }
        return reply;
    }

    // The app's user state keeps its revision as feedData.cursor and its sections (remoteid,
    // title, service) as feedData.feedState.blocks.

    private static JsonObject feedState(JsonObject state) {
        return state.getAsJsonObject("feedData").getAsJsonObject("feedState");
    }

    private void store(UserRecord user, JsonObject state) {
        user.revision++;
        state.getAsJsonObject("feedData").addProperty("cursor", String.valueOf(user.revision));
        user.state = state;
    }
}
