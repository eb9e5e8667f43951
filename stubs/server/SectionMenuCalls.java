// Stand-in for the content server's calls behind the section page's menu and a magazine owner's
// actions, which can't be had: posts written to a section, magazines with their contributors,
// invites, followers and charges, each service's subsections, the magazines an item is in, and the
// users' profiles made from their magazines.
// Data in stubs/server/data/ (magazines.json, subsections.json); FlapServer hands it the calls it
// doesn't answer itself.
package server;

import static server.FlapServer.encode;
import static server.FlapServer.findItem;
import static server.FlapServer.readJson;
import static server.FlapServer.string;
import static server.FlapServer.success;
import static server.FlapServer.failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls (query userid where a user is concerned; POST bodies are JSON objects; people are
 * answered as authors {userId, remoteId, name, type}):
 * <ul>
 * <li>POST compose?userid= {sectionid, text}: the user's post becomes the section's newest item
 * (in a magazine only its owner and contributors may post; its info names composeService for
 * them).</li>
 * <li>GET sectionMetadata?sectionid=: {title, followers, contributors}.</li>
 * <li>GET charges?sectionid=&amp;itemid=: {charges: [{title, price}]}; charges are kept per
 * section, the item standing for the section changes nothing.</li>
 * <li>POST inviteContributor?userid= {sectionid, title, imageUrl, recipient, message, invite}:
 * with invite (the owner only) a new invite, {result: its text, meta: {permalink: its link}};
 * else {result: the id of a section listing the magazine's followers}.</li>
 * <li>GET invite?sectionid=&amp;token=: the open invite {remoteId, inviteToken, title}; a
 * magazine's feed carries it as "invite" for the user it was sent to (its recipient, a uid).</li>
 * <li>POST acceptInvite?userid= {sectionid, token}: the user becomes a contributor; an invite is
 * used once.</li>
 * <li>POST removeContributor?userid= {sectionid, contributorid} (the owner only): answers as
 * sectionMetadata.</li>
 * <li>GET subsections?service=&amp;sectionid=: {subsections: [{remoteId, title, sectionGroupId,
 * selected}]}, selected for the given section.</li>
 * <li>GET sectionItems?itemid=&amp;pageKey=: the magazines the item is in, a page at a time:
 * {categories: [{id: itemid, items: [{id, title, description, image, authors}], pageKey}]}, pageKey
 * there while more follow.</li>
 * <li>GET sectionLink?sectionid=: what a shared link of the section shows: {remoteId, title,
 * service, feedType}.</li>
 * </ul>
 * Magazines are sections (feedType "magazine") of FlapServer's sections, so that its feed calls
 * serve their items and info; their contributors are kept there too. So are the users' profiles
 * (feedType "profile", "profile/UID"), made from the magazines (see addProfiles).
 */
final class SectionMenuCalls {
    static final int PAGE_SIZE = 2;

    /** What is kept of a magazine besides its section. */
    static final class Magazine {
        String owner;
        final List<String> followers = new ArrayList<>();
        JsonArray charges;
        /** The open invites by token. */
        final Map<String, JsonObject> invites = new HashMap<>();
    }

    private final JsonObject sections;
    private final JsonObject users;
    private final JsonObject subsections;
    private final Map<String, Magazine> magazines = new LinkedHashMap<>();
    private int lastPost;
    private int lastInvite;

    /**
     * Adds the data's magazines to the sections, their items copied from the sections' items.
     */
    SectionMenuCalls(File dataDir, JsonObject sections) throws IOException {
        this.sections = sections;
        JsonObject data = readJson(dataDir, "magazines.json").getAsJsonObject();
        this.users = data.getAsJsonObject("users");
        this.subsections = readJson(dataDir, "subsections.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("magazines").entrySet()) {
            addMagazine(entry.getKey(), entry.getValue().getAsJsonObject());
        }
        addProfiles();
    }

    /**
     * Makes (again) each user's profile a section of its own, "profile/UID" (feedType "profile"),
     * from the magazines as they are now: the user as its author, the items of the magazines the
     * user owns, and as sidebar groups those magazines ("magazines", with the magazine count and
     * their readers, the followers) and the ones the user contributes to ("contributor"). The
     * cover is the first owned magazine's image.
     */
    private void addProfiles() {
        List<String> uids = new ArrayList<>(users.keySet());
        for (Map.Entry<String, JsonElement> section : sections.entrySet()) {
            if (section.getKey().startsWith("profile/") && !uids.contains(section.getKey().substring(8))) {
                uids.add(section.getKey().substring(8));
            }
        }
        for (String uid : uids) {
            addProfile(uid);
        }
    }

    /**
     * Makes the profile of the section id "profile/UID" if there is none yet, for any user (one
     * the data doesn't name is "User UID").
     */
    void ensureProfile(String sectionId) {
        if (sectionId != null && sectionId.startsWith("profile/") && !sections.has(sectionId)) {
            addProfile(sectionId.substring(8));
        }
    }

    private void addProfile(String uid) {
        JsonObject profile = new JsonObject();
        profile.addProperty("title", name(uid));
        profile.addProperty("service", "flipboard");
        profile.addProperty("feedType", "profile");
        JsonObject author = person(uid);
        String[] names = name(uid).split(" ", 2);
        author.addProperty("firstName", names[0]);
        author.addProperty("lastName", names.length > 1 ? names[1] : "");
        author.addProperty("service", "flipboard");
        author.addProperty("followable", true);
        profile.add("author", author);
        JsonArray owned = new JsonArray();
        JsonArray contributed = new JsonArray();
        JsonArray items = new JsonArray();
        int readers = 0;
        for (Map.Entry<String, Magazine> entry : magazines.entrySet()) {
            JsonObject section = sections.getAsJsonObject(entry.getKey());
            JsonObject thumb = new JsonObject();
            thumb.addProperty("type", "section");
            thumb.addProperty("id", entry.getKey());
            thumb.addProperty("remoteId", entry.getKey());
            thumb.addProperty("title", string(section, "title"));
            thumb.addProperty("service", "flipboard");
            if (section.has("image")) {
                thumb.add("image", section.get("image"));
            }
            if (uid.equals(entry.getValue().owner)) {
                owned.add(thumb);
                readers += entry.getValue().followers.size();
                for (JsonElement item : section.getAsJsonArray("items")) {
                    items.add(item.deepCopy());
                }
                if (!profile.has("coverImage") && section.has("image")) {
                    profile.add("coverImage", section.getAsJsonObject("image").get("url"));
                }
            } else if (isContributor(entry.getKey(), uid)) {
                contributed.add(thumb);
            }
        }
        JsonArray stats = new JsonArray();
        stats.add(stat("magazineCount", owned.size(), "Magazines"));
        stats.add(stat("readers", readers, "Readers"));
        JsonObject magazineGroup = new JsonObject();
        magazineGroup.addProperty("type", "magazines");
        magazineGroup.add("stats", stats);
        magazineGroup.add("items", owned);
        JsonObject contributorGroup = new JsonObject();
        contributorGroup.addProperty("type", "contributor");
        contributorGroup.add("items", contributed);
        JsonArray groups = new JsonArray();
        groups.add(magazineGroup);
        groups.add(contributorGroup);
        profile.add("sidebarGroups", groups);
        profile.add("items", items);
        sections.add("profile/" + uid, profile);
    }

    private static JsonObject stat(String key, int value, String label) {
        JsonObject stat = new JsonObject();
        stat.addProperty("key", key);
        stat.addProperty("value", String.valueOf(value));
        stat.addProperty("label", label);
        return stat;
    }

    /**
     * Answers the call, or null for a call it doesn't know.
     */
    JsonElement handle(String call, Map<String, String> query, JsonElement request) {
        String uid = query.get("userid");
        switch (call) {
            case "compose": return compose(uid, request.getAsJsonObject());
            case "sectionMetadata": return metadata(query.get("sectionid"));
            case "charges": return charges(query.get("sectionid"));
            case "inviteContributor": return inviteContributor(uid, request.getAsJsonObject());
            case "invite": return invite(query.get("sectionid"), query.get("token"));
            case "acceptInvite": return acceptInvite(uid, request.getAsJsonObject());
            case "removeContributor": return removeContributor(uid, request.getAsJsonObject());
            case "subsections": return subsections(query.get("service"), query.get("sectionid"));
            case "sectionItems": return sectionItems(query.get("itemid"), query.get("pageKey"));
            case "sectionLink": return sectionLink(query.get("sectionid"));
            default: return null;
        }
    }

    void addMagazine(String remoteId, JsonObject data) {
        Magazine magazine = new Magazine();
        magazine.owner = data.get("owner").getAsString();
        for (JsonElement follower : data.getAsJsonArray("followers")) {
            magazine.followers.add(follower.getAsString());
        }
        magazine.charges = data.getAsJsonArray("charges");
        JsonObject section = new JsonObject();
        section.addProperty("title", data.get("title").getAsString());
        section.addProperty("description", data.get("description").getAsString());
        section.addProperty("service", "flipboard");
        section.addProperty("feedType", "magazine");
        if (data.has("image")) {
            section.add("image", data.get("image"));
        }
        section.add("author", person(magazine.owner));
        section.addProperty("canInviteContributors", true);
        JsonArray contributors = new JsonArray();
        for (JsonElement contributor : data.getAsJsonArray("contributors")) {
            contributors.add(person(contributor.getAsString()));
        }
        section.add("contributors", contributors);
        JsonArray items = new JsonArray();
        for (JsonElement id : data.getAsJsonArray("itemIds")) {
            JsonObject item = findItem(sections, id.getAsString());
            if (item != null) {
                items.add(item.deepCopy());
            }
        }
        section.add("items", items);
        sections.add(remoteId, section);
        magazines.put(remoteId, magazine);
    }

    private String name(String uid) {
        return users.has(uid) ? users.get(uid).getAsString() : "User " + uid;
    }

    private JsonObject person(String uid) {
        JsonObject author = new JsonObject();
        author.addProperty("userId", uid);
        author.addProperty("remoteId", "profile/" + uid);
        author.addProperty("name", name(uid));
        author.addProperty("type", "author");
        return author;
    }

    private boolean isContributor(String sectionId, String uid) {
        for (JsonElement contributor : sections.getAsJsonObject(sectionId).getAsJsonArray("contributors")) {
            if (uid.equals(string(contributor.getAsJsonObject(), "userId"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user may post to the section: to a magazine only its owner and contributors. */
    private boolean canPost(String uid, String sectionId) {
        Magazine magazine = magazines.get(sectionId);
        return magazine == null || uid.equals(magazine.owner) || isContributor(sectionId, uid);
    }

    /** Names in a magazine's info, for a user who may post to it, the service posts go to. */
    void addComposeService(String uid, String sectionId, JsonObject info) {
        if (uid != null && magazines.containsKey(sectionId) && canPost(uid, sectionId)) {
            info.addProperty("composeService", "flipboard");
        }
    }

    private JsonObject compose(String uid, JsonObject request) {
        String sectionId = string(request, "sectionid");
        String text = string(request, "text");
        JsonObject section = sectionId == null ? null : sections.getAsJsonObject(sectionId);
        if (section == null) {
            return failure("no section " + sectionId);
        }
        if (!canPost(uid, sectionId)) {
            return failure("only the magazine's owner and contributors post to it");
        }
        if (text == null || text.trim().isEmpty()) {
            return failure("the post is empty");
        }
        JsonObject item = new JsonObject();
        item.addProperty("type", "status");
        item.addProperty("service", "flipboard");
        item.addProperty("id", "post-" + (++lastPost));
        item.addProperty("text", text);
        item.addProperty("authorDisplayName", name(uid));
        item.addProperty("authorUsername", uid);
        item.addProperty("dateCreated", System.currentTimeMillis() / 1000);
        if (!section.has("items")) {
            section.add("items", new JsonArray());
        }
        section.getAsJsonArray("items").asList().add(0, item);
        JsonObject reply = success();
        reply.add("item", item);
        return reply;
    }

    private JsonObject metadata(String sectionId) {
        JsonObject section = sectionId == null ? null : sections.getAsJsonObject(sectionId);
        if (section == null) {
            return failure("no section " + sectionId);
        }
        JsonObject reply = success();
        reply.addProperty("title", string(section, "title"));
        JsonArray followers = new JsonArray();
        Magazine magazine = magazines.get(sectionId);
        for (String uid : magazine != null ? magazine.followers : new ArrayList<String>()) {
            followers.add(person(uid));
        }
        reply.add("followers", followers);
        reply.add("contributors", section.has("contributors") ? section.get("contributors") : new JsonArray());
        return reply;
    }

    private JsonObject charges(String sectionId) {
        if (sectionId == null || !sections.has(sectionId)) {
            return failure("no section " + sectionId);
        }
        Magazine magazine = magazines.get(sectionId);
        JsonObject reply = success();
        reply.add("charges", magazine != null ? magazine.charges : new JsonArray());
        return reply;
    }

    private JsonObject inviteContributor(String uid, JsonObject request) {
        String sectionId = string(request, "sectionid");
        Magazine magazine = sectionId == null ? null : magazines.get(sectionId);
        if (magazine == null) {
            return failure("not a magazine: " + sectionId);
        }
        JsonObject section = sections.getAsJsonObject(sectionId);
        JsonObject reply = success();
        if (request.has("invite") && request.get("invite").getAsBoolean()) {
            if (!uid.equals(magazine.owner)) {
                return failure("only the magazine's owner invites contributors");
            }
            String title = string(request, "title");
            if (title == null || title.isEmpty()) {
                title = string(section, "title");
            }
            String token = "invite-" + (++lastInvite);
            JsonObject invite = new JsonObject();
            invite.addProperty("remoteId", sectionId);
            invite.addProperty("inviteToken", token);
            invite.addProperty("title", title);
            invite.addProperty("imageUrl", string(request, "imageUrl"));
            invite.addProperty("invitedBy", uid);
            invite.addProperty("recipient", string(request, "recipient"));
            magazine.invites.put(token, invite);
            String message = string(request, "message");
            reply.addProperty("result", message != null && !message.isEmpty() ? message : name(uid) + " invites you to contribute to \"" + title + "\"");
            JsonObject meta = new JsonObject();
            meta.addProperty("permalink", "invite?sectionid=" + encode(sectionId) + "&token=" + encode(token));
            reply.add("meta", meta);
        } else {
            String followersId = sectionId + "/followers";
            JsonObject followers = new JsonObject();
            followers.addProperty("title", "Followers of " + string(section, "title"));
            followers.addProperty("service", "flipboard");
            followers.addProperty("feedType", "followers");
            JsonArray items = new JsonArray();
            for (String follower : magazine.followers) {
                JsonObject item = new JsonObject();
                item.addProperty("type", "section");
                item.addProperty("service", "flipboard");
                item.addProperty("id", "follower-" + follower);
                item.addProperty("title", name(follower));
                item.addProperty("remoteId", "profile/" + follower);
                JsonObject profile = new JsonObject();
                profile.addProperty("remoteId", "profile/" + follower);
                profile.addProperty("title", name(follower));
                profile.addProperty("service", "flipboard");
                profile.addProperty("feedType", "profile");
                item.add("section", profile);
                items.add(item);
            }
            followers.add("items", items);
            sections.add(followersId, followers);
            reply.addProperty("result", followersId);
        }
        return reply;
    }

    private JsonObject invite(String sectionId, String token) {
        Magazine magazine = sectionId == null ? null : magazines.get(sectionId);
        JsonObject invite = magazine == null || token == null ? null : magazine.invites.get(token);
        if (invite == null) {
            return failure("no open invite " + token + " to " + sectionId);
        }
        JsonObject reply = success();
        reply.addProperty("remoteId", sectionId);
        reply.addProperty("inviteToken", token);
        reply.addProperty("title", string(invite, "title"));
        return reply;
    }

    /**
     * Puts in a magazine's feed reply an open invite to it whose recipient is the user, as GET
     * invite gives it.
     */
    void addInvite(String uid, String sectionId, JsonObject reply) {
        Magazine magazine = sectionId == null ? null : magazines.get(sectionId);
        for (JsonObject open : magazine != null ? magazine.invites.values() : new ArrayList<JsonObject>()) {
            if (uid != null && uid.equals(string(open, "recipient"))) {
                reply.add("invite", invite(sectionId, string(open, "inviteToken")));
                return;
            }
        }
    }

    private JsonObject acceptInvite(String uid, JsonObject request) {
        String sectionId = string(request, "sectionid");
        String token = string(request, "token");
        Magazine magazine = sectionId == null ? null : magazines.get(sectionId);
        if (magazine == null || token == null || magazine.invites.remove(token) == null) {
            return failure("no open invite " + token + " to " + sectionId);
        }
        if (!uid.equals(magazine.owner) && !isContributor(sectionId, uid)) {
            sections.getAsJsonObject(sectionId).getAsJsonArray("contributors").add(person(uid));
            addProfiles();
        }
        JsonObject reply = success();
        reply.addProperty("remoteId", sectionId);
        reply.addProperty("title", string(sections.getAsJsonObject(sectionId), "title"));
        return reply;
    }

    private JsonObject removeContributor(String uid, JsonObject request) {
        String sectionId = string(request, "sectionid");
        String contributorId = string(request, "contributorid");
        Magazine magazine = sectionId == null ? null : magazines.get(sectionId);
        if (magazine == null) {
            return failure("not a magazine: " + sectionId);
        }
        if (!uid.equals(magazine.owner)) {
            return failure("only the magazine's owner removes contributors");
        }
        JsonArray contributors = sections.getAsJsonObject(sectionId).getAsJsonArray("contributors");
        for (int i = 0; i < contributors.size(); i++) {
            if (contributorId != null && contributorId.equals(string(contributors.get(i).getAsJsonObject(), "remoteId"))) {
                contributors.remove(i);
                addProfiles();
                return metadata(sectionId);
            }
        }
        return failure("no contributor " + contributorId + " in " + sectionId);
    }

    private JsonObject subsections(String service, String sectionId) {
        JsonArray list = new JsonArray();
        JsonArray groups = service != null && subsections.has(service) ? subsections.getAsJsonArray(service) : new JsonArray();
        for (JsonElement element : groups) {
            JsonObject group = element.getAsJsonObject();
            for (JsonElement sectionElement : group.getAsJsonArray("sections")) {
                JsonObject section = sectionElement.getAsJsonObject();
                JsonObject subsection = new JsonObject();
                subsection.addProperty("remoteId", string(section, "remoteId"));
                subsection.addProperty("title", string(section, "title"));
                subsection.addProperty("sectionGroupId", string(group, "id"));
                subsection.addProperty("selected", string(section, "remoteId").equals(sectionId));
                list.add(subsection);
            }
        }
        JsonObject reply = success();
        reply.add("subsections", list);
        return reply;
    }

    private JsonObject sectionItems(String itemId, String pageKey) {
        if (itemId == null) {
            return failure("no item");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : sections.entrySet()) {
            if (!magazines.containsKey(entry.getKey())) {
                continue;
            }
            JsonObject section = entry.getValue().getAsJsonObject();
            for (JsonElement item : section.getAsJsonArray("items")) {
                if (itemId.equals(string(item.getAsJsonObject(), "id"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", entry.getKey());
                    row.addProperty("sectionId", entry.getKey());
                    row.addProperty("title", string(section, "title"));
                    row.addProperty("description", string(section, "description"));
                    if (section.has("image")) {
                        row.add("image", section.get("image"));
                    }
                    JsonObject magazine = new JsonObject();
                    magazine.addProperty("remoteId", entry.getKey());
                    magazine.addProperty("name", string(section, "title"));
                    magazine.addProperty("type", "magazine");
                    JsonArray authors = new JsonArray();
                    authors.add(magazine);
                    authors.add(section.get("author"));
                    row.add("authors", authors);
                    rows.add(row);
                    break;
                }
            }
        }
        int start;
        try {
            start = pageKey == null ? 0 : Integer.parseInt(pageKey);
        } catch (NumberFormatException e) {
            return failure("bad page key " + pageKey);
        }
        JsonObject category = new JsonObject();
        category.addProperty("id", itemId);
        JsonArray items = new JsonArray();
        for (int i = start; i < rows.size() && i < start + PAGE_SIZE; i++) {
            items.add(rows.get(i));
        }
        category.add("items", items);
        if (start + PAGE_SIZE < rows.size()) {
            category.addProperty("pageKey", String.valueOf(start + PAGE_SIZE));
        }
        JsonArray categories = new JsonArray();
        categories.add(category);
        JsonObject reply = success();
        reply.add("categories", categories);
        return reply;
    }

    private JsonObject sectionLink(String sectionId) {
        JsonObject section = sectionId == null ? null : sections.getAsJsonObject(sectionId);
        if (section == null) {
            return failure("no section " + sectionId);
        }
        JsonObject reply = success();
        reply.addProperty("remoteId", sectionId);
        reply.addProperty("title", string(section, "title"));
        reply.addProperty("service", string(section, "service"));
        reply.addProperty("feedType", string(section, "feedType"));
        return reply;
    }
}
