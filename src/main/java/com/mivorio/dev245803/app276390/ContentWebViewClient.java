/*
 * Routes web view navigation for a content fragment. It mirrors page start and finish into the
 * fragment's loading flag and callbacks, and decides for each url whether another app or the web
 * view handles it. Every branch returns true, so the web view never loads a url by itself. Where a
 * hand-off fails, loadUrl is called explicitly.
 */
package com.mivorio.dev245803.app276390;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ContentWebViewClient extends WebViewClient {
	final RSSContentFragment fragment;
	
	private ContentWebViewClient(RSSContentFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The byte argument is ignored and only selects this package-visible overload.
	 */
	ContentWebViewClient(RSSContentFragment fragment, byte dummy) {
		this(fragment);
	}

	@Override
	public final void onPageFinished(final WebView view, final String url) {
		// The flag is cleared before the callback runs, so onPageLoadFinished sees the updated
		// state.
		fragment.isLoading = false;
		fragment.onPageLoadFinished();
	}

	@Override
	public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		fragment.isLoading = true;
		fragment.onPageLoadStarted();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// Hand special schemes over to other apps, falling back to the web view
		if (url.startsWith("tel:")) {
			try {
				final Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				fragment.startActivity(telIntent);
			} catch (Exception ex) {
				view.loadUrl(url);
			}
		} else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("market://")) {
			try {
				final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				fragment.startActivity(viewIntent);				
			} catch (Exception ex) {
				view.loadUrl(url);
			}
		} else {
			final WebView.HitTestResult result = view.getHitTestResult();
			// hasLink is true only when the hit test reports something under the touch.
			final boolean hasLink = ((result != null) && (result.getType() != WebView.HitTestResult.UNKNOWN_TYPE));
			if (hasLink) {
				try {
					// Asset urls stay in the web view. Other links go to ExternalLinkOpener, and
					// fall back to the web view if no activity can handle them.
					if (URLUtil.isAssetUrl(url)) {
						view.loadUrl(url);
					} else {
			            try {
							ExternalLinkOpener.openLink(view.getContext(), url);
						} catch (ActivityNotFoundException ex2) {
							view.loadUrl(url);
						}
					}
				} catch (Exception ex) {
					view.loadUrl(url);
				}
			} else {
				view.loadUrl(url);
			}
		}
		
		return true;
	}
}
