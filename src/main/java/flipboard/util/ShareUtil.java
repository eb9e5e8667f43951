/*
 * Builds a section's link from its remote id and hands it to the share sheet or the clipboard.
 * showCharges asks the server for the section's charges and copies them into the section's
 * metadata before passing the reply on, so a successful callback sees the metadata already
 * updated. Every path goes through FlipboardManager.instance, which has to exist first.
 */
package flipboard.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.json.ItemArchiveWriter;
import flipboard.json.JsonObject;
import flipboard.json.JsonParser;
import flipboard.model.FeedItem;
import flipboard.model.SectionMetadata;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback;
import flipboard.service.Section2;

import java.io.IOException;

/**
 * Passes a section on: its link, shared or copied, and what it charges.
 */
public final class ShareUtil {

    private ShareUtil() {
    }

    /**
     * The section's link: its address on the content server.
     */
    private static String getLink(Section2 section) {
        // The remote id is percent-encoded so it stays one query value: an id "a b&c" becomes
        // sectionid=a%20b%26c.
        return FlipboardManager.instance.resolveUrl("sectionLink?sectionid=" + Uri.encode(section.getRemoteId()));
    }

    /**
     * Hands the magazine's title and link to the system's share sheet.
     */
    public static void shareMagazine(Section2 section, FlipboardActivity activity) {
        // The chooser offers any app taking plain text; the title goes in as subject and the link
        // as text.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, section.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, getLink(section));
        activity.startActivity(Intent.createChooser(intent, section.getTitle()));
    }

    /**
     * Puts the section's link on the clipboard.
     */
    public static void copyLink(FlipboardActivity activity, Section2 section) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(section.getTitle(), getLink(section)));
    }

    /**
     * Fetches what the section charges (asked for the item standing for it, if any) in the
     * background: the charges go into the section's metadata before the callback gets the
     * server's reply, or the error.
     */
    public static void showCharges(final Section2 section, FeedItem sectionItem, final ResultCallback callback) {
        // Example: remote id "s1" and item id "i9" give "charges?sectionid=s1&itemid=i9". With no
        // item, or an item without an id, only the sectionid part is sent.
        String call = "charges?sectionid=" + Uri.encode(section.getRemoteId());
        if (sectionItem != null && sectionItem.id != null) {
            call += "&itemid=" + Uri.encode(sectionItem.id);
        }
        FlipboardManager.instance.getFlap().call(call, null, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                SectionMetadata charges;
                try {
                    // The reply is written back to bytes and parsed as SectionMetadata, and only
                    // its charges field is copied over. A parse error goes to onFailure with the
                    // exception text and leaves the metadata untouched.
                    charges = new JsonParser(ItemArchiveWriter.toBytes(result)).parse(SectionMetadata.class);
                } catch (IOException e) {
                    callback.onFailure(e.toString());
                    return;
                }
                section.getMetadata().charges = charges.charges;
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }
}
