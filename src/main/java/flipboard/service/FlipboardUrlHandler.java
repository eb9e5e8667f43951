/*
 * Turns an app link into an action. The scheme is checked first, then the host picks between
 * launching a section screen and opening a web address; any other link returns false so the caller
 * can handle it. Sections come from the user held by FlipboardManager.instance, and an unknown
 * section is registered as pending before its launch intent is built and started.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import flipboard.util.AndroidUtil;

/**
 * Opens the app's own links ("flipboard:" scheme):
 * flipboard://showSection?sectionid=ID[&title=T&service=S] opens that section (one the user
 * doesn't follow is kept for the visit only), and flipboard://openUrl?url=U opens the web address.
 */
public final class FlipboardUrlHandler {

    /**
     * Only the static method is used, so no instances are made.
     */
    private FlipboardUrlHandler() {
    }

    /**
     * Opens the link if it is one of the app's; false if it is not (or names no section).
     * usageExtras go with the section opened (where the reader came from); title names what is
     * opened (the section, the web page) where the link gives no title.
     */
    public static boolean handleUrl(Context context, Uri uri, Bundle usageExtras, String title) {
        // Calling equals on the constant also turns a link with no scheme into false.
        if (!"flipboard".equals(uri.getScheme())) {
            return false;
        }
        if ("showSection".equals(uri.getHost())) {
            String sectionId = uri.getQueryParameter("sectionid");
            if (sectionId == null) {
                return false;
            }
            User user = FlipboardManager.instance.getUser();
            Section2 section = user.findSection(sectionId);
            // The user doesn't follow this section, so a new one is built from the link.
            if (section == null) {
                String linkTitle = uri.getQueryParameter("title");
                String service = uri.getQueryParameter("service");
                section = new Section2(sectionId, linkTitle != null ? linkTitle : title, service != null ? service : "flipboard", null, false);
                user.addPendingSection(section);
            }
            // An empty Bundle stands in for missing extras, so getLaunchIntent always gets a
            // bundle.
            Intent intent = section.getLaunchIntent(context, usageExtras != null ? usageExtras : new Bundle());
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as the application or a service.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        // An openUrl link without a url parameter falls through to false.
        if ("openUrl".equals(uri.getHost()) && uri.getQueryParameter("url") != null) {
            AndroidUtil.openUrl(context, uri.getQueryParameter("url"), title);
            return true;
        }
        return false;
    }
}
