package com.mivorio.dev245803.app276390;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link in the app that views it, usually the browser.
 */
final class ExternalLinkOpener {

    static void openLink(final Context context, final String url) {
        // Uri.parse does not check the url, so a malformed one fails only when no activity accepts
        // it.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Outside an activity the viewer needs a task of its own
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Any other exception from startActivity reaches the caller.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app views it, such as the empty link of an entry that has none
        }
    }
}
