/*
 * Builds the server's call URLs, sends them through request as a GET or as a JSON POST, and parses
 * the replies. Calls that take a callback run on FlipboardManager's single background thread.
 * Their callbacks therefore run on that thread too, in the order the calls were made. getFeed,
 * getSectionInfo and markSeen instead block the caller and throw IOException. The item calls go
 * through itemRequest. It copies an item's new social state out of the same reply bytes before the
 * callback hears of the reply. A status other than 200, or a failed read, always becomes an
 * IOException, which the callback calls turn into a failure message.
 */
package flipboard.service;

import flipboard.io.NetworkManager;
import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonObject;
import flipboard.json.JsonParser;
import flipboard.model.Category;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.model.UsagePages;
import flipboard.model.UsageSectionState;
import flipboard.util.Callback;
import flipboard.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;

/**
 * The app's client for its content server. Every request goes through NetworkManager to the
 * base URL of the "server_url" setting. The user state calls answer JSON objects with a "success"
 * flag and, on failure, an "errormessage".
 */
public final class FlapClient {
    /**
     * Logs the failures that no caller hears of directly, such as sendUsage's and the request
     * failures of call.
     */
    static final Log log = Log.getLog("flap");

    /**
     * Returns the task without starting it; the caller sets its callback and starts it, as
     * FlipboardManager.rebuildToc does. With allSections false, this method adds none of the
     * user's sections to the task.
     */
    public TocBuildTask buildToc(User user, boolean newUser, boolean allSections) {
        TocBuildTask task = new TocBuildTask(this, user, newUser);
        if (allSections) {
            task.addAll(user.sections);
        }
        return task;
    }

    /**
     * Blocks the caller on a GET of "firstLaunch". FlipboardManager.loadFirstLaunchConfig makes
     * sure config.json is loaded before calling this.
     */
    public UsagePages getFirstLaunchConfig() throws IOException {
        return new JsonParser(request("firstLaunch", null)).parse(UsagePages.class);
    }

    /**
     * Returns the content of a remote file, e.g. "config.json"; the content guide comes in the
     * edition the user chose (FlipboardManager.isFeaturedEnabled).
     */
    public byte[] fetchFile(String name) throws IOException {
        // The edition is read at every call, so a file fetched after the setting changes comes in
        // the new edition. With the setting off, "config.json" becomes
        // "files/config.json?edition=standard". name is not URL-encoded, so it must already be a
        // valid path.
        return request("files/" + name + "?edition=" + (FlipboardManager.instance.isFeaturedEnabled() ? "featured" : "standard"), null);
    }

    /**
     * Pushes the user state, based on the state's revision, in the background. The reply holds
     * the stored state with its new revision, or "conflict" if the server's revision is another.
     */
    public void updateUserState(User user, UsageSectionState state, UserStateUpdateCallback callback) {
        // The state is both the POST body and, through its revision, part of the query. A failed
        // request still answers the callback, with success false and errormessage set (see
        // stateRequest).
        FlipboardManager.instance.runInBackground(() -> stateRequest("updateUserState?userid=" + user.uid + "&revision=" + state.getRevision(), state, callback));
    }

    /**
     * Asks for the user state in the background; the reply holds it if the server's revision is
     * not the given one.
     */
    public void userSync(User user, int revision, UserSyncCallback callback) {
        // A GET without a body; the callback hears on the background thread, never on the main
        // one.
        FlipboardManager.instance.runInBackground(() -> stateRequest("userSync?userid=" + user.uid + "&revision=" + revision, null, callback));
    }

    /**
     * The same GET as userSync under the call name "autoSync", answered with the same StateReply
     * shape; a failed request gives success false.
     */
    public void autoSync(User user, int revision, AutoSyncCallback callback) {
        FlipboardManager.instance.runInBackground(() -> stateRequest("autoSync?userid=" + user.uid + "&revision=" + revision, null, callback));
    }

    /**
     * Sends usage events (JSON) at once; a failure is only logged.
     */
    public void sendUsage(byte[] json) {
        // Blocks the caller and is never retried, so the events are dropped when the request
        // fails.
        try {
            request("usage", json);
        } catch (IOException e) {
            log.warning(e);
        }
    }

    /**
     * Fetches a section's items for the user: with pageKey the page after it; else, with
     * newerThan (the id of the newest item the client has), the items newer than that one, or,
     * when the server no longer has it or newerThan is null, the first page (reply.replace).
     */
    FeedReply getFeed(User user, Section2 section, String pageKey, String newerThan) throws IOException {
        // Each value is URL-encoded, and a null uid or section id becomes an empty parameter such
        // as "&sectionid=" (see encode).
        StringBuilder call = new StringBuilder("feed?userid=").append(encode(user.uid)).append("&sectionid=").append(encode(section.getRemoteId()));
        // pageKey takes precedence: when both are given, newerThan is not sent at all.
        if (pageKey != null) {
            call.append("&pageKey=").append(encode(pageKey));
        } else if (newerThan != null) {
            call.append("&newerThan=").append(encode(newerThan));
        }
        return new JsonParser(request(call.toString(), null)).parse(FeedReply.class);
    }

    /**
     * Fetches a section's info (reply.sectionInfo) without its items.
     */
    FeedReply getSectionInfo(User user, Section2 section) throws IOException {
        return new JsonParser(request("sectionInfo?userid=" + encode(user.uid) + "&sectionid=" + encode(section.getRemoteId()), null)).parse(FeedReply.class);
    }

    /**
     * Tells the server that the user has seen the items of the section.
     */
    void markSeen(User user, String sectionId, List<String> itemIds) throws IOException {
        // The section id and the item ids go in the JSON body, unlike getFeed, which puts the
        // section id in the query.
        JsonObject body = new JsonObject().set("sectionid", sectionId).set("items", itemIds);
        StateReply reply = new JsonParser(request("markSeen?userid=" + encode(user.uid), ItemArchiveWriter.toBytes(body))).parse(StateReply.class);
        // A reply that parses but reports no success is turned into an IOException as well.
        // Callers such as FlipboardManager.markItemSeen therefore treat a refusal like a network
        // failure and keep the ids.
        if (!reply.success) {
            throw new IOException(reply.errormessage);
        }
    }

    /**
     * Null becomes the empty string, so a missing id still yields a well-formed query. Java always
     * supports UTF-8, so the catch only rethrows the checked exception as an unchecked one.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reply to the user state calls; a failed request gives one with success false. */
    static final class StateReply {
        boolean success;
        /**
         * Only the server's reply sets this; a StateReply made for a failed request leaves it
         * false, as well as success and state.
         */
        boolean conflict;
        String errormessage;
        UsageSectionState state;
    }

    /**
     * Runs on the background thread. A request or parse that throws IOException gives a fresh
     * StateReply with only errormessage set, so the callback hears once either way.
     */
    private void stateRequest(String call, UsageSectionState body, Callback<StateReply> callback) {
        StateReply reply;
        try {
            reply = new JsonParser(request(call, body == null ? null : ItemArchiveWriter.toBytes(body))).parse(StateReply.class);
        } catch (IOException e) {
            reply = new StateReply();
            reply.errormessage = e.toString();
        }
        callback.onResult(reply);
    }

    /**
     * Sends a GET, or a POST when body is not null, and returns the reply's bytes.
     */
    byte[] request(String call, byte[] body) throws IOException {
        // Every call is resolved against the "server_url" setting, which is read anew each time,
        // so a changed setting applies from the next request.
        String url = FlipboardManager.instance.resolveUrl(call);
        HttpRequestBase request;
        // Only a null body makes a GET. The empty arrays the item calls pass still make a POST,
        // with an empty JSON entity.
        if (body == null) {
            request = new HttpGet(url);
        } else {
            HttpPost post = new HttpPost(url);
            ByteArrayEntity entity = new ByteArrayEntity(body);
            entity.setContentType("application/json");
            post.setEntity(entity);
            request = post;
        }
        NetworkManager network = NetworkManager.instance;
        HttpResponse response = network.execute(request);
        byte[] bytes;
        // The body is read and the stream closed before the status is checked, so an error reply's
        // content is consumed and then dropped.
        try (InputStream in = network.getResponseStream(request, response)) {
            bytes = in.readAllBytes();
        }
        int status = response.getStatusLine().getStatusCode();
        // Only 200 counts as success: a 204 or 304 also throws, with a message such as "HTTP 304
        // for " followed by the URL.
        if (status != HttpStatus.SC_OK) {
            throw new IOException("HTTP " + status + " for " + url);
        }
        return bytes;
    }

    /**
     * Sends the call in the background, a POST of body (a model or JsonObject) when it is not
     * null, else a GET. Its reply is a JSON object with a "success" flag: the callback gets the
     * reply when it is set, else the reply's "errormessage" or what failed.
     */
    public void call(String call, Object body, ResultCallback callback) {
        // The request, the parsing and the callback all run on the background thread, never on the
        // main thread.
        FlipboardManager.instance.runInBackground(() -> {
            JsonObject reply;
            try {
                // An IOException from ItemArchiveWriter.toBytes on the body lands in the same
                // catch, so it fails the callback like a network error.
                reply = new JsonParser(request(call, body == null ? null : ItemArchiveWriter.toBytes(body))).parseObject();
            } catch (IOException e) {
                log.warning(e);
                callback.onFailure(e.toString());
                return;
            }
            // A reply that parsed but reports no success is not logged, unlike a request that
            // failed.
            if (reply.getBoolean("success")) {
                callback.onSuccess(reply);
            } else {
                callback.onFailure(reply.getString("errormessage"));
            }
        });
    }

    // Calls on items and their authors. Each answers in the background: the callback gets the
    // reply, or its "errormessage" when it says no success. A reply that carries the item's
    // social state is applied to the item first (see applySocial).

    /**
     * The item's social state for the user: whether the user likes it and its counts and
     * comments.
     */
    public void getSocial(User user, FeedItem item, ResultCallback callback) {
        // A GET without a body. On success, the item's liked flag and counts are updated before
        // the callback hears (see itemRequest).
        itemRequest("social?userid=" + user.uid + "&itemid=" + encode(item.id), null, item, callback);
    }

    /**
     * Likes the item, or unlikes it; a success also calls the task's onActionComplete with the
     * action, "like" or "unlike".
     */
    public void likeItem(User user, Section2 section, FeedItem item, boolean like, ActionTask callback) {
        String action = like ? "like" : "unlike";
        // new byte[0] makes this a POST with an empty body (see request). A null section sends an
        // empty sectionid.
        itemRequest(action + "?userid=" + user.uid + "&itemid=" + encode(item.id) + "&sectionid=" + encode(section != null ? section.getSectionId() : null), new byte[0], item, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // The task's onSuccess comes before onActionComplete. Both run only after
                // itemRequest has applied the reply's social state to the item.
                callback.onSuccess(result);
                callback.onActionComplete(null, action, item.id);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * Adds the user's comment to the item, under authorName (null: the server names the user).
     */
    public void comment(User user, FeedItem item, String text, String authorName, ResultCallback callback) {
        JsonObject body = new JsonObject().set("text", text).set("authorName", authorName);
        // toBytes runs here on the caller's thread, so a serialization failure throws
        // IllegalStateException before any request is queued.
        itemRequest("comment?userid=" + user.uid + "&itemid=" + encode(item.id), toBytes(body), item, callback);
    }

    /**
     * Acts on a comment of the item, e.g. "reportComment".
     */
    public void commentAction(User user, FeedItem item, String commentId, String action, ResultCallback callback) {
        // The action goes URL-encoded in the query, and the POST body is empty. The item is passed
        // so that a reply carrying its social state updates it.
        itemRequest("commentAction?userid=" + user.uid + "&itemid=" + encode(item.id) + "&commentid=" + encode(commentId) + "&action=" + encode(action), new byte[0], item, callback);
    }

    /**
     * Removes a comment of the user's own from the item; the server refuses another's.
     */
    public void removeComment(User user, FeedItem item, String commentId, ResultCallback callback) {
        // The item is passed, so a successful reply that carries social state, such as fewer
        // comments, updates the item before the callback.
        itemRequest("removeComment?userid=" + user.uid + "&itemid=" + encode(item.id) + "&commentid=" + encode(commentId), new byte[0], item, callback);
    }

    /**
     * Counts a share of the item, e.g. after its link was sent.
     */
    public void shareItem(User user, Section2 section, FeedItem item, ResultCallback callback) {
        // Like likeItem, this sends an empty POST, and the item's social state is taken from the
        // reply when it is there.
        itemRequest("share?userid=" + user.uid + "&itemid=" + encode(item.id) + "&sectionid=" + encode(section != null ? section.getSectionId() : null), new byte[0], item, callback);
    }

    /**
     * Flips the item into the user's magazine: the magazine then holds it.
     */
    public void flipItem(User user, Section2 section, FeedItem item, Magazine magazine, ResultCallback callback) {
        // The whole item is serialized into the body. magazine.remoteid picks the magazine in the
        // query, while the magazine's title goes in the body.
        JsonObject body = new JsonObject().set("item", item).set("magazineTitle", magazine.title);
        itemRequest("flip?userid=" + user.uid + "&magazineid=" + encode(magazine.remoteid) + "&sectionid=" + encode(section != null ? section.getSectionId() : null), toBytes(body), item, callback);
    }

    /**
     * Follows the item's author; the server answers "already followed" if the user does.
     */
    public void followAuthor(User user, FeedItem item, Section2 section, ResultCallback callback) {
        // item is passed as null, so this reply never changes any item's social state.
        itemRequest("follow?userid=" + user.uid + "&service=" + encode(item.service) + "&username=" + encode(item.authorUsername) + "&sectionid=" + encode(section != null ? section.getSectionId() : null), new byte[0], null, callback);
    }

    /**
     * Reports the item to the server, type saying what for (e.g. "reportUser": its author).
     */
    public void flagItem(User user, Section2 section, FeedItem item, String type, ResultCallback callback) {
        JsonObject body = new JsonObject().set("authorUsername", item.authorUsername).set("service", item.service);
        // This is again a call with a null item, so the reply leaves the item's likes and counts
        // as they are.
        itemRequest("flagItem?userid=" + user.uid + "&sectionid=" + encode(section != null ? section.getSectionId() : null) + "&itemid=" + encode(item.id) + "&type=" + encode(type), toBytes(body), null, callback);
    }

    /** The social state of an item in a reply of the item calls. */
    static final class SocialReply {
        boolean success;
        boolean liked;
        /**
         * applySocial treats a null value here as a reply without social state.
         */
        Category socialCounts;
    }

    /**
     * Sends the call (a POST when body is not null) in the background and answers the callback.
     * When item is not null and the reply carries its social state, the state is applied first.
     */
    private void itemRequest(String call, byte[] body, FeedItem item, ResultCallback callback) {
        FlipboardManager.instance.runInBackground(() -> {
            JsonObject reply;
            try {
                // The bytes are kept so the same reply can be parsed twice: once as a plain object
                // for the callback, and once as a SocialReply for the item.
                byte[] bytes = request(call, body);
                reply = new JsonParser(bytes).parseObject();
                // The social state is applied only on success and before the callback, so a
                // callback that reads the item sees the new counts.
                if (item != null && reply.getBoolean("success")) {
                    applySocial(item, new JsonParser(bytes).parse(SocialReply.class));
                }
            } catch (IOException e) {
                // Unlike call, this path does not log a failed request; only the callback hears of
                // it.
                callback.onFailure(e.toString());
                return;
            }
            if (reply.getBoolean("success")) {
                callback.onSuccess(reply);
            } else {
                callback.onFailure(reply.getString("errormessage"));
            }
        });
    }

    /**
     * Takes the server's counts, comments and liked flag for the item and tells its views.
     */
    private static void applySocial(FeedItem item, SocialReply social) {
        // A successful reply without counts leaves the item alone, including its liked flag. Calls
        // whose reply lacks counts therefore don't clear what is shown.
        if (social.socialCounts == null) {
            return;
        }
        item.socialCounts = social.socialCounts;
        item.liked = social.liked;
        // This runs on the background thread, so the item's listeners are told off the main
        // thread.
        item.notifySocialUpdate();
    }

    /**
     * Turns a serialization failure into an unchecked exception, so the item calls need no throws
     * clause. The exception is thrown on the caller's thread.
     */
    private static byte[] toBytes(Object body) {
        try {
            return ItemArchiveWriter.toBytes(body);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
