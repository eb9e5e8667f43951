/*
 * Sections are collected through add and addAll; start then runs build in the background with one
 * buildToc request. For each loaded section, observers hear IN_PROGRESS true, then an EXCEPTION or
 * the applied items, then IN_PROGRESS false, then notifyReply. Sections are matched to the
 * server's replies by position. The optional callback comes last.
 */
package flipboard.service;

import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonObject;
import flipboard.json.JsonParser;
import flipboard.model.FeedItem;
import flipboard.model.UsageSectionState;
import flipboard.util.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the first items of a set of sections with one server request and reports each section's
 * progress to its observers. For a new user the server also takes the user's sections as the
 * starting user state, and a logged-out user gets the uid the server gives it.
 */
public final class TocBuildTask {
    final FlapClient flap;
    final User user;
    final boolean newUser;
    /**
     * Kept in first-add order, which is also the order of the request.
     */
    final List<Section2> sections = new ArrayList<>();
    /**
     * May stay null, in which case nobody is told when build ends.
     */
    Callback<Object> callback;

    TocBuildTask(FlapClient flap, User user, boolean newUser) {
        this.flap = flap;
        this.user = user;
        this.newUser = newUser;
    }

    public void add(Section2 section) {
        // Duplicates are dropped, so a section added twice is requested and notified once.
        if (!this.sections.contains(section)) {
            this.sections.add(section);
        }
    }

    public void addAll(List<Section2> sections) {
        for (Section2 section : sections) {
            add(section);
        }
    }

    public void setCallback(Callback<Object> callback) {
        this.callback = callback;
    }

    public void start() {
        // build does network and disk work, so it never runs on the caller's thread.
        FlipboardManager.instance.runInBackground(this::build);
    }

    /** The server's reply: the new anonymous uid if one was given, and the sections in request order. */
    static final class Reply {
        String userid;
        List<FeedReply> sections;
    }

    private void build() {
        // Placeholders (service sections waiting for an account) are not loaded.
        List<Section2> toLoad = new ArrayList<>();
        List<JsonObject> requested = new ArrayList<>();
        for (Section2 section : this.sections) {
            // Placeholders are left out of both toLoad and the request, and their observers hear
            // nothing at all.
            if (!section.isPlaceholder()) {
                toLoad.add(section);
                requested.add(new JsonObject().set("remoteId", section.getRemoteId()).set("title", section.getTitle()));
                section.notifyObservers(BuildState.IN_PROGRESS, Boolean.TRUE);
            }
        }
        JsonObject body = new JsonObject();
        body.set("sections", requested);
        // The starting state lists all of the user's sections except coverStories, not only the
        // ones being loaded.
        if (this.newUser) {
            UsageSectionState state = new UsageSectionState((UsageSectionState) null);
            for (Section2 section : this.user.sections) {
                if (section != this.user.coverStories) {
                    state.addSection(section.toStateSection());
                }
            }
            body.set("state", state);
        }
        Reply reply = null;
        NetworkException error = null;
        try {
            byte[] bytes = this.flap.request("buildToc?userid=" + this.user.uid + "&newUser=" + this.newUser, ItemArchiveWriter.toBytes(body));
            reply = new JsonParser(bytes).parse(Reply.class);
            // A logged-out new user adopts the uid the server gave. A logged-in new user, or one
            // who got no uid, is synced instead. An existing user gets neither.
            if (this.newUser && !this.user.isLoggedIn() && reply.userid != null) {
                this.user.setUid(reply.userid);
            } else if (this.newUser) {
                this.user.sync();
            }
        } catch (IOException e) {
            error = new NetworkException(e);
        }
        List<Section2> built = new ArrayList<>();
        List<FeedReply> builtReplies = new ArrayList<>();
        // All results are reported before any section finishes, so an observer that watches
        // only some sections has seen every error when the first of them finishes.
        for (int i = 0; i < toLoad.size(); i++) {
            Section2 section = toLoad.get(i);
            if (error != null) {
                section.notifyObservers(BuildState.EXCEPTION, error);
                continue;
            }
            // Replies come in request order, which is toLoad's order. Example: with [A
            // placeholder, B, C], toLoad is [B, C], and reply.sections.get(1) is C's.
            FeedReply sectionReply = reply.sections.get(i);
            List<FeedItem> items = sectionReply.items;
            FeedItem alert = null;
            // The first item of type alert fails the whole section with that item. Its other items
            // are not applied and the section is not saved.
            for (FeedItem item : items) {
                if ("alert".equals(item.type)) {
                    alert = item;
                    break;
                }
            }
            if (alert != null) {
                section.notifyObservers(BuildState.EXCEPTION, new ArticleException(alert));
            } else {
                // Only a clean reply is applied, clears the refresh flag and is stored. The reply
                // is kept so notifyReply can run after every build has ended.
                section.applyReply(sectionReply, false);
                built.add(section);
                builtReplies.add(sectionReply);
                section.setNeedsRefresh(false);
                this.user.saveSection(section, true);
            }
        }
        // Every loaded section hears the end of its build, whether it failed or was built.
        // SectionObserver reacts to this event.
        for (Section2 section : toLoad) {
            section.notifyObservers(BuildState.IN_PROGRESS, Boolean.FALSE);
        }
        // Then, as after any fetch of its feed, each built section tells what came.
        for (int i = 0; i < built.size(); i++) {
            built.get(i).notifyReply(builtReplies.get(i), false);
        }
        // The callback gets toLoad, so placeholders are left out and failed sections are included.
        if (this.callback != null) {
            this.callback.onResult(toLoad);
        }
    }
}
