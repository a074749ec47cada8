package com.mivorio.dev245803.app276390;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar work shared by the radio screens: the accent colour, the home button, the default
 * title, and the menu items every screen offers (About).
 */
final class ActionBarHelper {

    static int getAccentColor(Context context) {
        // The accent is the resource secondary_color, the same on every screen; the context is
        // only used to reach the resources.
        return context.getResources().getColor(R.color.secondary_color);
    }

    static void setHomeButtonEnabled(ActionBar actionBar, boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    /**
     * A new ColorDrawable is made on each call, and the bar keeps the last one set.
     */
    static void applyAccentColor(ActionBar actionBar, int color) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    // Called from onStart, when the bar may not exist.
    static void refreshAccentColor(ActionBar actionBar, int color) {
        if (actionBar != null) {
            applyAccentColor(actionBar, color);
        }
    }

    static String getDefaultTitle(Context context, int color) {
        return context.getString(R.string.app_name);
    }

    /**
     * Handles the items of default_options_menu that no screen handles itself; About opens
     * dialog 0.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        // Any other item returns false, so the caller's own handling or the default menu handling
        // can take it.
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
