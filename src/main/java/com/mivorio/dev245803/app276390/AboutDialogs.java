/*
 * Builds the about dialog by inflating a layout under a themed context, filling in the version and
 * linked credit text, and hiding the separator and analytics notice. The logo and banner share one
 * click listener, and the result is wrapped in an AlertDialog with an OK button. Every view lookup
 * is null-checked, so a layout that lacks any of these views still produces a dialog. The version
 * line comes from getAppVersion.
 */
package com.mivorio.dev245803.app276390;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {

    /**
     * Creates a new about dialog for the Activity context.
     *
     * @param context The Activity context to use (required).
     */
    static AlertDialog createAboutDialog(final Context context) {
        final String title = String.format("About %s", context.getString(R.string.app_name));
        // The same themed wrapper is used to inflate the view and to build the dialog, so both
        // take the AboutDialog style.
        final Context dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        final View aboutView = View.inflate(dialogContext, R.layout.about_dialog, null);

        final TextView versionView = (TextView)aboutView.findViewById(R.id.app_version);
        if(null != versionView) {
            // The string resource holds markup, so it is parsed with Html.fromHtml after the
            // version name is formatted into it. The version is an empty string when the package
            // lookup fails.
            versionView.setText(Html.fromHtml(
                context.getString(R.string.about_dialog_app_version,
                    getAppVersion(context))));
        }

        final TextView developedBy = (TextView)aboutView.findViewById(R.id.app_developer);
        if(null != developedBy) {
            // Without LinkMovementMethod, links inside the parsed HTML would show but would not
            // respond to taps.
            developedBy.setMovementMethod(LinkMovementMethod.getInstance());
            developedBy.setText(Html.fromHtml(
                context.getString(R.string.about_dialog_developed_by_as_link)));
            developedBy.setVisibility(View.VISIBLE);
        }

        // One listener instance serves both the logo and the banner views.
        final CreditClickListener aboutDialogOnClickListener = new CreditClickListener(context);

        final View aboutSeparator = aboutView.findViewById(R.id.about_separator);
        if(null != aboutSeparator) {
            aboutSeparator.setVisibility(View.GONE);
        }

        final TextView creditBlurb = (TextView)aboutView.findViewById(R.id.about_mivorio);
        if(null != creditBlurb) {
            // As with the developer line, the movement method lets the links in the blurb respond
            // to taps.
            creditBlurb.setMovementMethod(LinkMovementMethod.getInstance());
            creditBlurb.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb)));
        }

        final View creditLogo = aboutView.findViewById(R.id.mivorio_logo);
        if(null != creditLogo) {
            creditLogo.setOnClickListener(aboutDialogOnClickListener);
        }

        final View creditBanner = aboutView.findViewById(R.id.mivorio_banner);
        if(null != creditBanner) {
            creditBanner.setOnClickListener(aboutDialogOnClickListener);
        }

        final View analyticsNotice = aboutView.findViewById(R.id.analytics_notice);
        if(null != analyticsNotice) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // A positive button with a null listener only dismisses the dialog.
        return new AlertDialog.Builder(dialogContext).setTitle(title).setView(aboutView)
                .setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Fetches and returns android:versionName value from AndroidManifest.xml.
     *
     * @return A string representation of this application's version code name.
     */
    private static String getAppVersion(final Context ctx) {
        // Stays empty when the package is not found, because the exception is swallowed.
        String appVersion = "";

        try {
            appVersion = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
        }

        return appVersion;
    }

}
