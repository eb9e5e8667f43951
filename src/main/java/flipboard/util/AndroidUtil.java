package flipboard.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedInfo;

import java.util.Locale;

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
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Sets the text only when it differs, so an unchanged text causes no new layout.
     */
    public static void setText(TextView view, String text) {
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }

    /**
     * True when the current locale is written right to left.
     */
    public static boolean isRtl() {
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
     * The length in pixels of dp density-independent pixels on the context's screen.
     */
    public static float dpToPixels(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
