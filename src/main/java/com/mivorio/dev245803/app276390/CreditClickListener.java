package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.view.View;

/**
 * Opens the developer's page from the About dialog's logo and banner.
 */
final class CreditClickListener implements View.OnClickListener {

    final Context context;

    CreditClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // The link comes from the credit_url string; if no app views it, the click does nothing.
        ExternalLinkOpener.openLink(context, context.getString(R.string.credit_url));
    }
}
