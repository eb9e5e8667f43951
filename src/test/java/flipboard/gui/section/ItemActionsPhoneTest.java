/*
 * Tests the item actions on a phone-sized portrait screen: the AttributionPhone row, its like and
 * comment buttons, the author popover and the links in its text. Each test opens the first
 * section, finds an item's row through ItemActionsTest.itemView, clicks or taps it, and calls
 * SectionTest.settle so queued work and UI updates finish before anything is read. Results are
 * checked three ways: the button's drawable resource id and visible count text, intents started by
 * the action, and what the test server's itemActions records or returns to another user's query.
 * clearStarted is called before an action so that nextStarted returns only that action's intent.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import flipboard.AppHarness;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.app.TestFlipboardApplication;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.DateUtil;

/**
 * The actions on a section page's items on a phone, from the launcher on: a status's attribution
 * is the phone row, with its time, text, counts and like and comment buttons, its avatar's author
 * popover and its links.
 */
@Config(qualifiers = "w360dp-h640dp-port")
public class ItemActionsPhoneTest extends AppHarness {

    /**
     * Takes the first Attribution in the item's view tree; on this phone configuration it must be
     * an AttributionPhone, so the cast fails the test if a tablet or small row is shown, and
     * get(0) throws if the item has no attribution at all.
     */
    static AttributionPhone row(SectionTabletActivity activity, String id) {
        return (AttributionPhone) views(ItemActionsTest.itemView(activity, id), v -> v instanceof Attribution).get(0);
    }

    /**
     * Returns the resource id that Robolectric recorded when the icon drawable was created, so
     * tests can compare it with R.drawable ids; the button must be an AttributionButtonWithText or
     * the cast throws.
     */
    static int icon(View button) {
        return shadowOf(((AttributionButtonWithText) button).icon.getDrawable()).getCreatedFromResId();
    }

    /** The phone row shows the status's time, text and counts; the avatar shows the author popover; a tap opens the source. */
    @Test
    public void phoneRowShowsTheStatusCountsAndAuthorPopover() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        AttributionPhone row = row(activity, "news-7");
        assertTrue(ItemActionsTest.texts(row).contains("Crews are still working on the east side lines. Thanks for your patience!"));
        // The expected label comes from the same DateUtil.formatTime call, so locale and time zone
        // don't matter; the 1000L keeps the millisecond product in long, since the seconds value
        // times 1000 is far past the int limit of 2147483647.
        assertEquals(DateUtil.formatTime(activity, 1699978400 * 1000L).toString(), ((TextView) row.findViewById(R.id.item_time_label_view)).getText().toString());
        // news-7 has no link to share, so the row has exactly two buttons.
        assertEquals("like and comment, no link to share", 2, ItemActionsTest.buttons(row).size());
        assertEquals(R.drawable.attribution_like, icon(ItemActionsTest.buttons(row).get(0)));
        // news-13 already has likes and a comment, so its like button shows the count icon with
        // "2" and its comment button shows "1".
        List<View> counted = ItemActionsTest.buttons(row(activity, "news-13"));
        assertEquals(List.of("2"), ItemActionsTest.texts(counted.get(0)));
        assertEquals(R.drawable.attribution_like_count, icon(counted.get(0)));
        assertEquals(List.of("1"), ItemActionsTest.texts(counted.get(1)));

        // A tap on the avatar shows a PopupWindow; the latest popup's content holds the author's
        // name, then the follow button.
        row.findViewById(R.id.avatar_view).performClick();
        ViewGroup popover = (ViewGroup) ItemActionsTest.popup().getContentView();
        assertEquals(List.of("Ben Okafor", activity.getString(R.string.follow_button)), ItemActionsTest.texts(popover));
        clearStarted();
        // The popover's first child is the author's name; tapping it opens the author's section by
        // its "auth/social/…" id.
        popover.getChildAt(0).performClick();
        assertEquals("auth/social/ben", nextStarted().getStringExtra("sid"));

        AttributionPhone linked = row(ItemActionsTest.openLoaded("topic/community", "Community"), "community-1");
        clearStarted();
        // A tap on a status row that carries a link opens that link in a viewer through
        // ACTION_VIEW.
        linked.performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/people/mia/status/1", web.getDataString());
    }

    /** Like and unlike change the button and count, reach the stand-in, and another client sees them. */
    @Test
    public void likeAndUnlikeReachTheStandInAndOtherClients() throws IOException {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        View like = ItemActionsTest.buttons(row(activity, "news-7")).get(0);
        // The like is first taken on screen and then sent to the server; settle lets the request
        // finish before the checks.
        like.performClick();
        SectionTest.settle();
        assertEquals(R.drawable.attribution_liked, icon(like));
        assertEquals(List.of("1"), ItemActionsTest.texts(like));
        assertEquals(1, TestFlipboardApplication.server.itemActions.likes("news-7"));
        // Queried as a different user id, the count includes the test user's like, but "liked"
        // stays false because that like is not theirs.
        JsonObject other = ItemActionsTest.ask("social?userid=2101&itemid=news-7");
        assertEquals(1, other.getAsJsonObject("socialCounts").get("likes").getAsInt());
        assertFalse(other.get("liked").getAsBoolean());

        // A second tap unlikes: the icon goes back to the plain like drawable, and at zero the
        // count label is hidden, so texts returns an empty list.
        like.performClick();
        SectionTest.settle();
        assertEquals(R.drawable.attribution_like, icon(like));
        assertEquals(List.of(), ItemActionsTest.texts(like));
        assertEquals(0, ItemActionsTest.ask("social?userid=2101&itemid=news-7").getAsJsonObject("socialCounts").get("likes").getAsInt());
    }

    /** On a phone: the comment button opens the status's social card. */
    @Test
    public void commentButtonOpensTheSocialCard() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        // Button 1 is the comment button; its tap opens the "social_card" dialog, and card fails
        // the test if that dialog is missing.
        ItemActionsTest.buttons(row(activity, "news-13")).get(1).performClick();
        SectionTest.settle();
        assertTrue(ItemActionsTest.texts(ItemActionsTest.card(activity)).contains("Great photo!"));
    }

    /** A topic named in a row's text links to its section, cached for the user; disabled links open nothing. */
    @Test
    public void topicLinkOpensItsSectionUnlessLinksAreDisabled() {
        // Opening the first section sets up the user and the app before openLoaded adds another
        // section.
        SectionTest.openFirstSection();
        User user = FlipboardManager.instance.getUser();
        TextView body = (TextView) row(ItemActionsTest.openLoaded("topic/community", "Community"), "community-1").findViewById(R.id.item_body_view);
        Spanned text = (Spanned) body.getText();
        // The body text has exactly one clickable span, and it covers the topic's name.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Science", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        clearStarted();
        // The global flag is reset in finally, so a failing click can't leave links disabled for
        // later tests; while it is set the span starts nothing and adds no section.
        FlipboardManager.linksDisabled = true;
        try {
            links[0].onClick(body);
        } finally {
            FlipboardManager.linksDisabled = false;
        }
        assertNull(nextStarted());
        assertNull(user.findSection("topic/science"));
        // With links enabled, the same span opens the topic's section and caches it on the user.
        links[0].onClick(body);
        Intent topic = nextStarted();
        assertEquals("topic/science", topic.getStringExtra("sid"));
        assertNotNull(user.findSection("topic/science"));
    }

    /** Error path: a like made offline is taken back and the user is told. */
    @Test
    public void offlineLikeIsTakenBack() {
        SectionTabletActivity activity = SectionTest.openFirstSection();
        View like = ItemActionsTest.buttons(row(activity, "news-13")).get(0);
        // Offline, the like click fails after the optimistic change, so the row must return to its
        // earlier state.
        setOnline(false);
        like.performClick();
        SectionTest.settle();
        // Going back online before the asserts means a failed assertion can't leave the app
        // offline.
        setOnline(true);
        assertEquals(R.drawable.attribution_like_count, icon(like));
        assertEquals(List.of("2"), ItemActionsTest.texts(like));
        assertTrue(screen(activity).contains(activity.getString(R.string.like_failed)));
        assertEquals(2, TestFlipboardApplication.server.itemActions.likes("news-13"));
    }
}
