// Stand-in for the content server's notifications, which can't be had: each user's notifications
// and the items shared with the user, served by FlapServer's feed calls as two sections of the
// user's own. Every user starts with the notifications of stubs/server/data/notifications.json;
// tests add more with add. FlapServer hands it the section id of each page it builds.
package server;

import static server.FlapServer.findItem;
import static server.FlapServer.readJson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Two sections, per user (query userid of FlapServer's feed and buildToc calls), paged as
 * FlapServer pages any section:
 * <ul>
 * <li>auth/flipboard/curator%2Fnotifications: the user's notifications, newest first. A
 * notification is an item whose items are the items it is about (given in the data by their ids
 * in sections.json, "itemIds"). The user sees them with FlapServer's markSeen, which marks them
 * "seen" in what is served; the others are unread (unreadCount).</li>
 * <li>auth/flipboard/curator/magazine/sharedwithyou: the items of the user's "sharedwith"
 * notifications, newest first.</li>
 * </ul>
 */
public final class NotificationCalls {
    static final String NOTIFICATIONS = "auth/flipboard/curator%2Fnotifications";
    static final String SHARED_WITH_YOU = "auth/flipboard/curator/magazine/sharedwithyou";

    private final JsonObject sections;
    /** FlapServer's items seen per user, as "sectionId itemId". */
    private final Map<String, Set<String>> seen;
    private final JsonArray starting = new JsonArray();
    private final Map<String, JsonArray> byUser = new HashMap<>();

    NotificationCalls(File dataDir, JsonObject sections, Map<String, Set<String>> seen) throws IOException {
        this.sections = sections;
        this.seen = seen;
        JsonObject data = readJson(dataDir, "notifications.json").getAsJsonObject();
        for (JsonElement notification : data.getAsJsonArray("notifications")) {
            starting.add(expand(notification.getAsJsonObject()));
        }
    }

    /**
     * The items of the section for the user: its notifications, or the items shared with it; for
     * any other section all, the section's own items.
     */
    synchronized JsonArray items(String uid, String remoteId, JsonArray all) {
        if (remoteId.equals(NOTIFICATIONS)) {
            return notifications(uid);
        }
        if (remoteId.equals(SHARED_WITH_YOU)) {
            JsonArray shared = new JsonArray();
            for (JsonElement notification : notifications(uid)) {
                JsonObject note = notification.getAsJsonObject();
                if (note.get("type").getAsString().equals("sharedwith") && note.has("items")) {
                    shared.addAll(note.getAsJsonArray("items"));
                }
            }
            return shared;
        }
        return all;
    }

    /**
     * Titles the info of the user's two sections.
     */
    void addInfo(String remoteId, JsonObject info) {
        if (remoteId.equals(NOTIFICATIONS)) {
            info.addProperty("title", "Notifications");
        } else if (remoteId.equals(SHARED_WITH_YOU)) {
            info.addProperty("title", "Shared with you");
        }
    }

    /**
     * How many of the user's notifications the user hasn't seen.
     */
    public synchronized int unreadCount(String uid) {
        Set<String> userSeen = seen.getOrDefault(uid, Collections.emptySet());
        int unread = 0;
        for (JsonElement notification : notifications(uid)) {
            if (!userSeen.contains(NOTIFICATIONS + " " + notification.getAsJsonObject().get("id").getAsString())) {
                unread++;
            }
        }
        return unread;
    }

    /**
     * Gives the user a new notification (a JSON object with at least "id", "type" and "text";
     * "itemIds" are made its items), the newest.
     */
    public synchronized void add(String uid, String json) {
        notifications(uid).asList().add(0, expand(JsonParser.parseString(json).getAsJsonObject()));
    }

    private JsonArray notifications(String uid) {
        return byUser.computeIfAbsent(uid, id -> starting.deepCopy());
    }

    /**
     * The notification with the items its itemIds name, found among the sections' items.
     */
    private JsonObject expand(JsonObject notification) {
        if (notification.has("itemIds")) {
            JsonArray items = new JsonArray();
            for (JsonElement id : notification.getAsJsonArray("itemIds")) {
                JsonObject item = findItem(sections, id.getAsString());
                if (item != null) {
                    items.add(item.deepCopy());
                }
            }
            notification.remove("itemIds");
            notification.add("items", items);
        }
        return notification;
    }
}
