// Stand-in for the content server's calls on items and their authors, which can't be had: likes,
// comments (add, flag, remove), shares, flips into a user's magazine, following and reporting an
// author. Part of FlapServer (stubs/server); the comments and likes items start with are in
// stubs/server/data/social.json.
package server;

import static server.FlapServer.success;
import static server.FlapServer.failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Calls (query userid always; the reply has "success", and "errormessage" when it is false):
 * <ul>
 * <li>GET social?itemid= : the item's social state for the user, {liked, socialCounts: {likes,
 * comments, shares, items}}, items being its comments (type "comment", newest last) without those
 * of authors the user flagged.</li>
 * <li>POST like?itemid= and unlike?itemid= : the user likes the item, or no longer; answers the
 * social state.</li>
 * <li>POST comment?itemid= {text, authorName} : adds the user's comment; answers the social state
 * and the new comment ("comment").</li>
 * <li>POST commentAction?itemid=&commentid=&action= : "reportComment" flags the comment: its
 * author's comments are left out of what the user is answered from then on.</li>
 * <li>POST removeComment?itemid=&commentid= : removes a comment of the user's own; another's is
 * refused.</li>
 * <li>POST share?itemid= : counts a share of the item.</li>
 * <li>POST flip?magazineid= {item, magazineTitle} : puts the item first in the magazine's section
 * (sections.json's shape: {title, items}) and counts a share.</li>
 * <li>POST follow?service=&username= : the user follows the author; "already followed" fails.</li>
 * <li>POST flagItem?sectionid=&itemid=&type= {authorUsername, service} : records the report
 * (type "reportUser": the user reports the item's author).</li>
 * </ul>
 * Muting an author is part of the user state (updateUserState), not a call of its own.
 */
public final class ItemActions {

    /** One item's likes, shares and comments. */
    static final class Social {
        final Set<String> likers = new LinkedHashSet<>();
        int shares;
        final List<JsonObject> comments = new ArrayList<>();
    }

    private final Map<String, Social> items = new HashMap<>();
    /** Per user, the ids of the comment authors the user flagged. */
    private final Map<String, Set<String>> flaggedAuthors = new HashMap<>();
    /** Per user, the authors followed as "service/username". */
    private final Map<String, Set<String>> follows = new HashMap<>();
    /** Per user, the reports made, each {type, sectionid, itemid, authorUsername, service}. */
    private final Map<String, List<JsonObject>> reports = new HashMap<>();
    private int lastCommentId;

    /**
     * Reads the items' starting likes, shares and comments (data/social.json, if there): per item
     * id {likes: [user ids], shares, comments: [comment objects]}.
     */
    public ItemActions(File dataDir) throws IOException {
        File file = new File(dataDir, "social.json");
        if (!file.isFile()) {
            return;
        }
        JsonObject data = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            if (entry.getKey().startsWith("_")) {
                continue;
            }
            JsonObject itemData = entry.getValue().getAsJsonObject();
            Social social = social(entry.getKey());
            if (itemData.has("likes")) {
                for (JsonElement uid : itemData.getAsJsonArray("likes")) {
                    social.likers.add(uid.getAsString());
                }
            }
            if (itemData.has("shares")) {
                social.shares = itemData.get("shares").getAsInt();
            }
            if (itemData.has("comments")) {
                for (JsonElement comment : itemData.getAsJsonArray("comments")) {
                    social.comments.add(withAuthor(comment.getAsJsonObject()));
                }
            }
        }
    }

    /**
     * Answers one of the calls above for the user in query's "userid"; sections is the server's
     * section data, which a flip adds to.
     */
    public synchronized JsonObject handle(String call, Map<String, String> query, JsonObject request, JsonObject sections) {
        String uid = query.get("userid");
        String itemId = query.get("itemid");
        switch (call) {
            case "social":
                return socialReply(uid, itemId);
            case "like":
                social(itemId).likers.add(uid);
                return socialReply(uid, itemId);
            case "unlike":
                social(itemId).likers.remove(uid);
                return socialReply(uid, itemId);
            case "comment":
                return comment(uid, itemId, request);
            case "commentAction":
                return commentAction(uid, itemId, query.get("commentid"), query.get("action"));
            case "removeComment":
                return removeComment(uid, itemId, query.get("commentid"));
            case "share":
                social(itemId).shares++;
                return socialReply(uid, itemId);
            case "flip":
                return flip(uid, query.get("magazineid"), request, sections);
            case "follow":
                return follow(uid, query.get("service") + "/" + query.get("username"));
            case "flagItem":
                return flagItem(uid, query, request);
            default:
                return null;
        }
    }

    private Social social(String itemId) {
        return items.computeIfAbsent(itemId, id -> new Social());
    }

    /**
     * The item's social state as the user sees it: comments of authors the user flagged are left
     * out, and so is their count.
     */
    private JsonObject socialReply(String uid, String itemId) {
        Social social = social(itemId);
        Set<String> flagged = flaggedAuthors.getOrDefault(uid, new HashSet<>());
        JsonArray comments = new JsonArray();
        for (JsonObject comment : social.comments) {
            if (!flagged.contains(authorKey(comment))) {
                comments.add(comment.deepCopy());
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("likes", social.likers.size());
        counts.addProperty("comments", comments.size());
        counts.addProperty("shares", social.shares);
        counts.add("items", comments);
        JsonObject reply = success();
        reply.addProperty("itemid", itemId);
        reply.addProperty("liked", social.likers.contains(uid));
        reply.add("socialCounts", counts);
        return reply;
    }

    /**
     * The comment with its author as an author object (authors), whose section is the app user's
     * profile, "auth/user/USERID".
     */
    private static JsonObject withAuthor(JsonObject comment) {
        if (!comment.has("authors") && comment.has("authorUserId")) {
            String userId = comment.get("authorUserId").getAsString();
            JsonObject author = new JsonObject();
            author.addProperty("type", "author");
            author.addProperty("remoteId", "auth/user/" + userId);
            author.addProperty("name", comment.get("authorName").getAsString());
            author.addProperty("service", "user");
            author.addProperty("userId", userId);
            JsonArray authors = new JsonArray();
            authors.add(author);
            comment.add("authors", authors);
        }
        return comment;
    }

    /** Who wrote the comment: the app user's id, or the service's author id. */
    private static String authorKey(JsonObject comment) {
        JsonElement userId = comment.get("authorUserId");
        return userId != null && !userId.isJsonNull() ? "user:" + userId.getAsString() : "author:" + comment.get("authorId").getAsString();
    }

    /**
     * A copy of a section's item as the user is answered it: an item with an id can be liked and
     * commented on (a section link, type "section", is followed instead), with its counts and
     * whether the user likes it.
     */
    public synchronized JsonObject annotate(String uid, JsonElement item) {
        JsonObject copy = item.getAsJsonObject().deepCopy();
        if (copy.has("id") && !"section".equals(copy.has("type") ? copy.get("type").getAsString() : null)) {
            JsonObject state = socialReply(uid, copy.get("id").getAsString());
            state.getAsJsonObject("socialCounts").remove("items");
            copy.addProperty("likeable", true);
            copy.addProperty("commentable", true);
            copy.add("liked", state.get("liked"));
            copy.add("socialCounts", state.get("socialCounts"));
        }
        return copy;
    }

    private JsonObject comment(String uid, String itemId, JsonObject request) {
        String text = request.has("text") ? request.get("text").getAsString().trim() : "";
        if (text.isEmpty()) {
            return failure("empty comment");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("type", "comment");
        comment.addProperty("id", "comment-" + (++lastCommentId));
        comment.addProperty("authorUserId", uid);
        comment.addProperty("authorId", uid);
        comment.addProperty("authorName", request.has("authorName") && !request.get("authorName").isJsonNull() ? request.get("authorName").getAsString() : "User " + uid);
        comment.addProperty("message", text);
        comment.addProperty("timestamp", System.currentTimeMillis() / 1000);
        comment.addProperty("isPublic", true);
        social(itemId).comments.add(withAuthor(comment));
        JsonObject reply = socialReply(uid, itemId);
        reply.add("comment", comment.deepCopy());
        return reply;
    }

    private JsonObject findComment(String itemId, String commentId) {
        for (JsonObject comment : social(itemId).comments) {
            if (comment.get("id").getAsString().equals(commentId)) {
                return comment;
            }
        }
        return null;
    }

    private JsonObject commentAction(String uid, String itemId, String commentId, String action) {
        JsonObject comment = findComment(itemId, commentId);
        if (comment == null) {
            return failure("no comment " + commentId);
        }
        if (!"reportComment".equals(action)) {
            return failure("unknown action " + action);
        }
        flaggedAuthors.computeIfAbsent(uid, id -> new HashSet<>()).add(authorKey(comment));
        return socialReply(uid, itemId);
    }

    private JsonObject removeComment(String uid, String itemId, String commentId) {
        JsonObject comment = findComment(itemId, commentId);
        if (comment == null) {
            return failure("no comment " + commentId);
        }
        JsonElement author = comment.get("authorUserId");
        if (author == null || author.isJsonNull() || !author.getAsString().equals(uid)) {
            return failure("not your comment");
        }
        social(itemId).comments.remove(comment);
        return socialReply(uid, itemId);
    }

    private JsonObject flip(String uid, String magazineId, JsonObject request, JsonObject sections) {
        JsonObject item = request.getAsJsonObject("item");
        if (magazineId == null || item == null || !item.has("id")) {
            return failure("nothing to flip");
        }
        JsonObject magazine = sections.getAsJsonObject(magazineId);
        if (magazine == null) {
            magazine = new JsonObject();
            magazine.addProperty("title", request.has("magazineTitle") ? request.get("magazineTitle").getAsString() : magazineId);
            magazine.add("items", new JsonArray());
            sections.add(magazineId, magazine);
        }
        JsonArray magazineItems = magazine.getAsJsonArray("items");
        String id = item.get("id").getAsString();
        for (int i = 0; i < magazineItems.size(); i++) {
            if (id.equals(magazineItems.get(i).getAsJsonObject().get("id").getAsString())) {
                return failure("already in the magazine");
            }
        }
        // Newest first, as the sections' items are.
        magazineItems.asList().add(0, item.deepCopy());
        social(id).shares++;
        return socialReply(uid, id);
    }

    private JsonObject follow(String uid, String author) {
        if (!follows.computeIfAbsent(uid, id -> new HashSet<>()).add(author)) {
            return failure("already followed");
        }
        JsonObject reply = success();
        reply.addProperty("following", true);
        return reply;
    }

    private JsonObject flagItem(String uid, Map<String, String> query, JsonObject request) {
        JsonObject report = new JsonObject();
        report.addProperty("type", query.get("type"));
        report.addProperty("sectionid", query.get("sectionid"));
        report.addProperty("itemid", query.get("itemid"));
        for (String key : new String[]{"authorUsername", "service"}) {
            if (request.has(key)) {
                report.add(key, request.get(key));
            }
        }
        reports.computeIfAbsent(uid, id -> new ArrayList<>()).add(report);
        return success();
    }

    // For tests: what the server holds.

    /** How many users like the item. */
    public synchronized int likes(String itemId) {
        return social(itemId).likers.size();
    }

    public synchronized int shares(String itemId) {
        return social(itemId).shares;
    }

    /** The messages of the item's comments, oldest first. */
    public synchronized List<String> comments(String itemId) {
        List<String> messages = new ArrayList<>();
        for (JsonObject comment : social(itemId).comments) {
            messages.add(comment.get("message").getAsString());
        }
        return messages;
    }

    public synchronized boolean isFollowing(String uid, String service, String username) {
        return follows.getOrDefault(uid, new HashSet<>()).contains(service + "/" + username);
    }

    /** The reports the user made, as {type, sectionid, itemid, authorUsername, service} JSON. */
    public synchronized List<String> reports(String uid) {
        List<String> made = new ArrayList<>();
        for (JsonObject report : reports.getOrDefault(uid, new ArrayList<>())) {
            made.add(report.toString());
        }
        return made;
    }
}
