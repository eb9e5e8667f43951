// Stand-in for the app's content server, which can't be had: serves the first-run configuration,
// remote files, sections with their items (in pages, and what is newer than the client has) and
// their images, records the items each user has seen, and keeps each user's state, from
// stubs/server/data/.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Calls (path below the base URL, query userid and revision where a user is concerned):
 * GET firstLaunch, GET files/NAME, POST buildToc?userid=&newUser=, POST updateUserState?userid=&revision=,
 * GET userSync|autoSync?userid=&revision=, POST usage,
 * GET feed?userid=&sectionid=[&pageKey=|&newerThan=], GET sectionInfo?userid=&sectionid=,
 * POST markSeen?userid= {sectionid, items: [ids]},
 * GET images/NAME.png, the drawers' (DrawerCalls) and the ad server's (AdServer). Requests, and items added by addItem, are handled one at a time.
 * <p>
 * A section's page is an object {remoteId, items, pageKey, replace, sectionInfo, sidebarGroups,
 * coverItems}: pageKey (the id of the page's last item) is there while further items follow,
 * replace is set on a first page (it replaces what the client has), sidebarGroups and coverItems
 * come only on a first page and with what is newer. Items are newest first. Image
 * URLs are kept relative in the data ("images/news.png") and answered on the server's own address.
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
    public final AdServer ads;
    private final SectionMenuCalls menuCalls;
    public final NotificationCalls notifications;
    private final Map<String, UserRecord> users = new HashMap<>();
    /** Per user, the items seen as "sectionId itemId". */
    private final Map<String, Set<String>> seen = new HashMap<>();
    private final List<JsonElement> usageEvents = new ArrayList<>();
    public final ItemActions itemActions;
    private final DrawerCalls drawerCalls;
    private int lastUid = 1000;
    /** How many times each user made each call, by "call userid". */
    private final Map<String, Integer> calls = new HashMap<>();

    public FlapServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.sections = readJson(dataDir, "sections.json").getAsJsonObject();
        this.ads = new AdServer(dataDir);
        this.menuCalls = new SectionMenuCalls(dataDir, sections);
        this.itemActions = new ItemActions(dataDir);
        this.notifications = new NotificationCalls(dataDir, sections, seen);
        this.drawerCalls = new DrawerCalls(dataDir, sections);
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

    /** The JSON of the data folder's file of the name. */
    static JsonElement readJson(File dataDir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(exchange.getRequestURI().getPath().lastIndexOf('/') + 1);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        JsonElement request = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        calls.merge(call + " " + query.get("userid"), 1, Integer::sum);
        JsonElement reply;
        if (exchange.getRequestURI().getPath().contains("/images/")) {
            // Only plain names in the data's image folder are served.
            File file = new File(new File(dataDir, "images"), call);
            byte[] image = call.endsWith(".png") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
            try (OutputStream os = exchange.getResponseBody()) {
                if (image != null) {
                    os.write(image);
                }
            }
            return;
        } else if (exchange.getRequestURI().getPath().contains("/files/")) {
            // Only plain names in the data folder are served.
            File file = new File(dataDir, call);
            reply = call.equals("contentGuide.json") ? drawerCalls.contentGuide(query.get("edition")) : call.endsWith(".json") && file.isFile() ? readJson(dataDir, call) : null;
        } else {
            switch (call) {
                case "firstLaunch": reply = readJson(dataDir, "firstLaunch.json"); break;
                case "buildToc": reply = buildToc(query.get("userid"), Boolean.parseBoolean(query.get("newUser")), request.getAsJsonObject()); break;
                case "updateUserState": reply = updateUserState(user(query.get("userid")), Integer.parseInt(query.get("revision")), request.getAsJsonObject()); break;
                case "userSync":
                case "autoSync": reply = userSync(user(query.get("userid")), Integer.parseInt(query.get("revision"))); break;
                case "usage": usageEvents.add(request); reply = success(); break;
                case "ad": case "adImpression": case "adClick": reply = ads.handle(call, query); break;
                case "adImage": ads.sendImage(exchange, query); return;
                case "feed": menuCalls.ensureProfile(query.get("sectionid")); reply = feed(query.get("userid"), query.get("sectionid"), query.get("pageKey"), query.get("newerThan"));
                    menuCalls.addInvite(query.get("userid"), query.get("sectionid"), reply.getAsJsonObject()); break;
                case "sectionInfo": menuCalls.ensureProfile(query.get("sectionid")); reply = section(query.get("userid"), query.get("sectionid"), false); reply.getAsJsonObject().addProperty("success", true); break;
                case "markSeen": reply = markSeen(query.get("userid"), request.getAsJsonObject()); break;
                case "social": case "like": case "unlike": case "comment": case "commentAction": case "removeComment": case "share": case "flip": case "follow": case "flagItem": reply = itemActions.handle(call, query, request.getAsJsonObject(), sections); break;
                case "sectionImages": case "search": case "magazines": reply = drawerCalls.handle(call, query, request); break;
                default: reply = menuCalls.handle(call, query, request);
            }
        }
        if (reply != null) {
            reply = reply.deepCopy();
            absoluteImages(reply, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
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

    /** A reply that says the call succeeded (the stand-in's calls all start from it). */
    static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    /** A reply that says the call failed, and why. */
    static JsonObject failure(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("errormessage", message);
        return reply;
    }

    /** The string under the key, or null. */
    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The value URL-encoded, for a query. */
    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** The first item with the id among the sections' items, or null. */
    static JsonObject findItem(JsonObject sections, String id) {
        for (Map.Entry<String, JsonElement> section : sections.entrySet()) {
            if (section.getValue().isJsonObject() && section.getValue().getAsJsonObject().has("items")) {
                for (JsonElement item : section.getValue().getAsJsonObject().getAsJsonArray("items")) {
                    if (id.equals(string(item.getAsJsonObject(), "id"))) {
                        return item.getAsJsonObject();
                    }
                }
            }
        }
        return null;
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
        List<String> sectionIds = userSectionIds(uid);
        if (user.state == null) {
            for (JsonElement section : request.getAsJsonArray("sections")) {
                sectionIds.add(section.getAsJsonObject().get("remoteId").getAsString());
            }
        }
        JsonArray replies = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("sections")) {
            JsonObject section = element.getAsJsonObject();
            String remoteId = section.get("remoteId").getAsString();
            if (remoteId.equals(COVER_STORIES)) {
                replies.add(page(uid, remoteId, coverStories(sectionIds), null));
            } else {
                replies.add(page(uid, remoteId, items(remoteId), null));
            }
        }
        reply.add("sections", replies);
        return reply;
    }

    private JsonArray items(String remoteId) {
        JsonObject section = sections.getAsJsonObject(remoteId);
        return section == null ? new JsonArray() : section.getAsJsonArray("items");
    }

    /**
     * The first item of each of the sections, each marked as one whose being seen is tracked.
     */
    private JsonArray coverStories(List<String> sectionIds) {
        JsonArray items = new JsonArray();
        for (String id : sectionIds) {
            JsonArray sectionItems = items(id);
            if (sectionItems.size() > 0) {
                JsonObject item = sectionItems.get(0).getAsJsonObject().deepCopy();
                item.addProperty("trackSeen", true);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The page of the section's items after the item whose id is pageKey, or null if there is no
     * such item; for a null pageKey the first page, which replaces what the client has.
     */
    private JsonObject page(String uid, String remoteId, JsonArray all, String pageKey) {
        all = notifications.items(uid, remoteId, all);
        int start = pageKey == null ? 0 : indexOf(all, pageKey) + 1;
        if (start == 0 && pageKey != null) {
            return null;
        }
        JsonObject reply = section(uid, remoteId, pageKey == null);
        JsonArray items = new JsonArray();
        for (int i = start; i < all.size() && i < start + PAGE_SIZE; i++) {
            items.add(item(uid, remoteId, all.get(i)));
        }
        if (start + PAGE_SIZE < all.size()) {
            reply.addProperty("pageKey", id(all.get(start + PAGE_SIZE - 1)));
        }
        reply.add("items", items);
        reply.addProperty("replace", pageKey == null);
        return reply;
    }

    /**
     * A section's reply without its items: its id and info, with its sidebar groups and cover
     * items when first is set.
     */
    private JsonObject section(String uid, String remoteId, boolean first) {
        JsonObject reply = new JsonObject();
        reply.addProperty("remoteId", remoteId);
        JsonObject data = sections.getAsJsonObject(remoteId);
        JsonObject info = new JsonObject();
        info.addProperty("remoteId", remoteId);
        if (remoteId.equals(COVER_STORIES)) {
            info.addProperty("title", "Cover Stories");
            info.addProperty("feedType", "coverstories");
        }
        for (Map.Entry<String, JsonElement> field : data == null ? new JsonObject().entrySet() : data.entrySet()) {
            if (!field.getKey().equals("items") && !field.getKey().equals("sidebarGroups") && !field.getKey().equals("coverItems")) {
                info.add(field.getKey(), field.getValue());
            }
        }
        if (data != null && !info.has("service")) {
            // The data's sections are the server's own, unless they name another service.
            info.addProperty("service", "flipboard");
        }
        notifications.addInfo(remoteId, info);
        menuCalls.addComposeService(uid, remoteId, info);
        reply.add("sectionInfo", info);
        if (first && data != null && data.has("sidebarGroups")) {
            reply.add("sidebarGroups", data.get("sidebarGroups"));
        }
        if (first && data != null && data.has("coverItems")) {
            JsonArray coverItems = new JsonArray();
            for (JsonElement item : data.getAsJsonArray("coverItems")) {
                coverItems.add(item(uid, remoteId, item));
            }
            reply.add("coverItems", coverItems);
        }
        return reply;
    }

    /**
     * A copy of the item, marked seen if the user has seen it in the section.
     */
    private JsonObject item(String uid, String remoteId, JsonElement item) {
        JsonObject copy = itemActions.annotate(uid, item);
        if (seen.getOrDefault(uid, Collections.emptySet()).contains(remoteId + " " + id(item))) {
            copy.addProperty("seen", true);
        }
        return copy;
    }

    private static String id(JsonElement item) {
        JsonElement id = item.getAsJsonObject().get("id");
        return id == null ? null : id.getAsString();
    }

    private static int indexOf(JsonArray items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(id(items.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A section's items for the user: with newerThan, the ones newer than that item, or, when the
     * section no longer has it (or the client has none), its first page marked "replace"; else
     * the page after pageKey (see page).
     */
    private JsonObject feed(String uid, String remoteId, String pageKey, String newerThan) {
        JsonArray all = remoteId.equals(COVER_STORIES) ? coverStories(userSectionIds(uid)) : items(remoteId);
        all = notifications.items(uid, remoteId, all);
        if (pageKey != null || newerThan == null || indexOf(all, newerThan) < 0) {
            JsonObject page = page(uid, remoteId, all, pageKey);
            if (page == null) {
                return failure("no item " + pageKey + " in " + remoteId);
            }
            page.addProperty("success", true);
            return page;
        }
        JsonObject reply = section(uid, remoteId, true);
        reply.addProperty("success", true);
        JsonArray items = new JsonArray();
        for (int i = 0; i < indexOf(all, newerThan); i++) {
            items.add(item(uid, remoteId, all.get(i)));
        }
        reply.add("items", items);
        return reply;
    }

    /** The ids of the sections in the user's state, in order. */
    private List<String> userSectionIds(String uid) {
        List<String> ids = new ArrayList<>();
        UserRecord user = user(uid);
        if (user.state != null) {
            for (JsonElement section : feedState(user.state).getAsJsonArray("blocks")) {
                ids.add(section.getAsJsonObject().get("remoteid").getAsString());
            }
        }
        return ids;
    }

    /**
     * Records the items the user has seen in a section.
     */
    private JsonObject markSeen(String uid, JsonObject request) {
        Set<String> userSeen = seen.computeIfAbsent(uid, id -> new HashSet<>());
        String remoteId = request.get("sectionid").getAsString();
        for (JsonElement id : request.getAsJsonArray("items")) {
            userSeen.add(remoteId + " " + id.getAsString());
        }
        return success();
    }

    /**
     * Whether the user has seen the item in the section (for tests).
     */
    public synchronized boolean hasSeen(String uid, String sectionId, String itemId) {
        return seen.getOrDefault(uid, Collections.emptySet()).contains(sectionId + " " + itemId);
    }

    /**
     * The ids of the sections in the user's state as the app last stored it, in order (for tests).
     */
    public synchronized List<String> getSectionIds(String uid) {
        return userSectionIds(uid);
    }

    /**
     * The usage and tracking events the app sent (POST usage), oldest first (for tests).
     */
    public synchronized List<JsonElement> getUsageEvents() {
        return new ArrayList<>(usageEvents);
    }

    /**
     * Adds an item (a JSON object with at least "type" and "id") as the newest of the section, which
     * is made, titled with its id, if the data has none.
     */
    public synchronized void addItem(String sectionId, String json) {
        if (!sections.has(sectionId)) {
            JsonObject section = new JsonObject();
            section.addProperty("title", sectionId);
            section.add("items", new JsonArray());
            sections.add(sectionId, section);
        }
        items(sectionId).asList().add(0, JsonParser.parseString(json));
    }

    /**
     * Adds a magazine (a JSON object as in magazines.json: title, description, owner, contributors,
     * followers, charges, itemIds) under the id, for a test whose user must own one: users get
     * their uids in the order they first come (see buildToc), so the data's owners are not a
     * given test's user.
     */
    public synchronized void addMagazine(String remoteId, String json) {
        menuCalls.addMagazine(remoteId, JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * Gives the section a new title, as its info tells it from then on (for tests).
     */
    public synchronized void setTitle(String sectionId, String title) {
        sections.getAsJsonObject(sectionId).addProperty("title", title);
    }

    /**
     * How many times the user (uid) has made the call (e.g. "search") so far (for tests).
     */
    public synchronized int calls(String call, String uid) {
        return calls.getOrDefault(call + " " + uid, 0);
    }

    /**
     * Makes the data's relative image URLs ("images/NAME") absolute on the base URL, in place.
     */
    private static void absoluteImages(JsonElement element, String base) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                JsonElement value = field.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().startsWith("images/")) {
                    field.setValue(new JsonPrimitive(base + value.getAsString()));
                } else {
                    absoluteImages(value, base);
                }
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonElement value = array.get(i);
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().startsWith("images/")) {
                    array.set(i, new JsonPrimitive(base + value.getAsString()));
                } else {
                    absoluteImages(value, base);
                }
            }
        }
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
