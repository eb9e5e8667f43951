/*
 * Gathers Android helpers used across the UI: preference writes, screen and locale queries, view
 * updates that skip unchanged values, recursive view walks, intent launching, attribution icon
 * choice and a search for the first item with a large enough image. Nearly all methods are static,
 * and the screen queries read the application's resources. The single instance, reached through
 * getInstance, only carries a thread-safe list of tab titles that readers can iterate while it
 * changes.
 */
package flipboard.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedInfo;
import flipboard.model.FeedItem;
import flipboard.model.GroupTemplate;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AndroidUtil {
    private AndroidUtil() {
    }

    /**
     * Writes the edits in the background.
     */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /**
     * Writes the edits before returning; true when they were written.
     */
    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // When the system returns no keyguard service, the screen counts as unlocked rather than
        // failing.
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Sets the text only when it differs, so an unchanged text causes no new layout.
     */
    public static void setText(TextView view, String text) {
        // TextUtils.equals compares characters, so a styled text with the same characters as text
        // counts as equal and is not replaced; two nulls also count as equal.
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }

    /**
     * True when the current locale is written right to left.
     */
    public static boolean isRtl() {
        // Depends only on the default locale, not on any view's or the configuration's layout
        // direction.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    // Attribution button icons. The subtle style is carried by the button's background.

    public static int getCommentIcon(FeedInfo feedInfo, boolean subtle) {
        return R.drawable.attribution_comment;
    }

    /**
     * Liked by the user, liked by others only, or not liked at all.
     */
    public static int getLikeIcon(FeedInfo feedInfo, boolean subtle, boolean active, boolean hasCount) {
        // active wins over hasCount: an item the user liked shows the liked icon whatever its
        // count.
        if (active) {
            return R.drawable.attribution_liked;
        }
        return hasCount ? R.drawable.attribution_like_count : R.drawable.attribution_like;
    }

    public static int getShareIcon(FeedInfo feedInfo, boolean subtle) {
        return R.drawable.attribution_share;
    }

    public static int getFlipIcon(boolean subtle) {
        return R.drawable.attribution_flip;
    }

    public static int getAuthorIcon(boolean subtle) {
        return R.drawable.attribution_author;
    }

    /**
     * Opens the web address in the app that shows such addresses (the browser), titled title when
     * that app shows titles. Without such an app it is only logged.
     */
    public static void openUrl(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity, such as the
            // application, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; any other failure of startActivity reaches
            // the caller.
            Log.main.warning("no app opens %s", url);
        }
    }

    /**
     * The screen's width in pixels, in its current orientation.
     */
    public static int getScreenWidth() {
        return FlipboardApplication.instance.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return FlipboardApplication.instance.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The first item, a group's items included, whose image has at least minArea pixels; null
     * when there is none (or no list).
     */
    public static FeedItem findItemWithImage(List<FeedItem> items, int minArea) {
        // This also ends the recursion for a group whose items list is null: that group yields
        // null and the scan goes on to the next item.
        if (items == null) {
            return null;
        }
        for (FeedItem item : items) {
            // For a group, found is the first qualifying item inside it, at any depth; for a plain
            // item it is the item itself, tested on the next line. For example, with minArea 10000
            // an item whose image area is 2500 is passed over and one of 12000 is returned.
            FeedItem found = item.isGroup() ? findItemWithImage(item.items, minArea) : item;
            // Items with no image, or an image without a URL, never match, even when minArea is 0.
            if (found != null && found.image != null && found.image.getUrl() != null && found.image.getArea() >= minArea) {
                return found;
            }
        }
        return null;
    }

    /**
     * Sets the visibility only when it differs, so an unchanged view causes no new layout.
     */
    public static void setVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Whether the action bar can place a text button at the start side; that takes the relative
     * (start/end) gravity of API 14.
     */
    public static boolean isTextButtonSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * The text with its HTML tags and entities turned into plain text.
     */
    public static String formatText(String text) {
        // FROM_HTML_MODE_LEGACY separates block elements with blank lines; trim removes those left
        // at either end, so "<p>Hi</p>" gives "Hi".
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final AndroidUtil instance = new AndroidUtil();

    /**
     * The titles of the tabs the app's tab strip shows, as its owner last set them.
     */
    public final List<CharSequence> tabs = new CopyOnWriteArrayList<>();

    public static AndroidUtil getInstance() {
        return instance;
    }

    /**
     * Whether this build of the app fixes the screens' orientation.
     */
    public static boolean isOrientationForced() {
        // The value comes from a boolean resource, so resource qualifiers such as screen size can
        // give it different values.
        return FlipboardApplication.instance.getResources().getBoolean(R.bool.orientation_forced);
    }

    /**
     * The template of a profile's first page on tablets: the bio, the summary and an item.
     */
    public static GroupTemplate getProfileTemplate() {
        return FlipboardApplication.instance.getTemplate("Profile");
    }

    /**
     * Lets the view take touches, or makes it ignore them.
     */
    public static void setTouchEnabled(View view, boolean enabled) {
        // setEnabled on a group does not reach its children; setViewState with a depth does.
        view.setEnabled(enabled);
    }

    /**
     * Hands each view inside the group, at any depth, to the callback.
     */
    public static void forEachView(ViewGroup group, Callback<View> callback) {
        // Visits depth first in child order, handing each child over before its own children, so a
        // parent always comes before its descendants. The group itself is not passed to the
        // callback.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            callback.onResult(child);
            if (child instanceof ViewGroup) {
                forEachView((ViewGroup) child, callback);
            }
        }
    }

    /**
     * The length in pixels of dp density-independent pixels on the context's screen.
     */
    public static float dpToPixels(float dp, Context context) {
        // For example, 16 dp on a screen of density 2.0 gives 32.0 pixels; the result is not
        // rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Whether an installed app handles the intent.
     */
    public static boolean hasActivityFor(Context context, Intent intent) {
        // Lets a caller check before starting the intent instead of catching
        // ActivityNotFoundException.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Enables the view, or disables it, and its children down to depth levels below it (0: the
     * view alone).
     */
    public static void setViewState(View view, boolean enabled, int depth) {
        // depth counts down by one per level. With depth 1 a group and its direct children change
        // and its grandchildren keep their state; a depth of 0 or less changes the view alone.
        view.setEnabled(enabled);
        if (depth > 0 && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewState(group.getChildAt(i), enabled, depth - 1);
            }
        }
    }

    /**
     * The URL of the first picture among the items (inside groups too), or null.
     */
    public static String getFirstImageUrl(List<FeedItem> items) {
        // minArea 0 accepts any image that has a URL. A non-null result therefore always has an
        // image with a URL, which the next line relies on.
        FeedItem item = findItemWithImage(items, 0);
        return item != null ? item.image.getUrl() : null;
    }
}
